/*
 * Displays ProgramBean items passed in through the fragment arguments in a grid backed by
 * HacBuyAdapter. newIntance stores the list as a parcelable array under the key "programlist",
 * onCreate reads it back, and onCreateView hands it to the adapter. The pull-to-refresh gesture
 * fetches nothing: after a one-second sleep it sets the same list on the adapter again.
 */
package cn.ellelia.yboxclient.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.adapter.HacBuyAdapter;
import cn.ellelia.yboxclient.bean.ProgramBean;

import java.util.ArrayList;

/**
 * 显示传入的节目列表
 */
public class AllProgramFragment extends Fragment {

    private View view;
    //节目列表
    private ArrayList<ProgramBean> programList = new ArrayList<>();

    private SwipeRefreshLayout swipeRefreshLayout;
    private GridView mGridView;
    private HacBuyAdapter hacBuyAdapter;
    /**
     * Argument key shared by newIntance and onCreate; both must use it to carry the list.
     */
    private static final String key = "programlist";

    /**
     * putParcelableArrayList requires ProgramBean to be Parcelable.
     */
    public static AllProgramFragment newIntance(ArrayList<ProgramBean> programList){
        AllProgramFragment allProgramFragment = new AllProgramFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(key, programList);
        allProgramFragment.setArguments(bundle);
        return allProgramFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments the field keeps its empty initial list. With arguments the bundle's
        // list replaces it, and that list is null if the key is absent.
        if(null != bundle) {
            programList = bundle.getParcelableArrayList(key);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_hasbuy, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        // The spinner colour comes from a colour resource id.
        swipeRefreshLayout.setColorScheme(R.color.app_color);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                SystemClock.sleep(1000);
                // Reapplies the same programList held since onCreate, so nothing new appears.
                hacBuyAdapter.setProgramList(programList);
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        mGridView = (GridView) view.findViewById(R.id.recycler_view);
        hacBuyAdapter = new HacBuyAdapter(getActivity(), programList);
        mGridView.setAdapter(hacBuyAdapter);

        // Sets the spinner's end offset to 24dp converted to pixels; for example, at density 2.0
        // that is 48 pixels.
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));
        // The refreshing flag is set and cleared around a synchronous setProgramList call.
        swipeRefreshLayout.setRefreshing(true);
        hacBuyAdapter.setProgramList(programList);
        //刷新完毕
        swipeRefreshLayout.setRefreshing(false);

        return view;
    }
}
