/*
 * Shows a grid of live TV programs and switches the player to the one tapped. onCreateView builds
 * the grid and a Handler, then initData submits a task to a thread pool that posts
 * DATA_REQUEST_FIRST back to that handler. On that message the handler creates the IpTvAdapter
 * over the list and attaches it to the grid. A tap looks up the fragment in R.id.video_layout
 * through the FragmentManager given by setFm; if that fragment is a visible MediaPlayerFragment it
 * receives the program's name, bean and URL, and the tapped item is then marked current in the
 * adapter.
 */
package cn.ellelia.yboxclient.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.adapter.IpTvAdapter;
import cn.ellelia.yboxclient.bean.ProgramBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IptvFragment extends Fragment {
    private int DATA_REQUEST_FIRST = 1;
    private View view;
    private FragmentManager fm;
    private GridView gridview;
    private IpTvAdapter adapter;
    private Activity cxt;
    /**
     * A pool of ten threads; the only task submitted here just posts one message.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(10);
    private Handler handler;
    private List<ProgramBean> list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_program_iptv, container, false);
        cxt = getActivity();
        gridview = (GridView) view.findViewById(R.id.program_iptv_gridview);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                ProgramBean bean = (ProgramBean) adapter.getItem(position);
                // fm has to be set through setFm before the first tap.
                Fragment exist = fm.findFragmentById(R.id.video_layout);
                if (exist != null && exist.isVisible() && exist instanceof MediaPlayerFragment) {
                    MediaPlayerFragment fragment = (MediaPlayerFragment) exist;
                    fragment.setLivePlayParams(bean != null ? bean.getName() : "", bean, bean.getIpTvUrl());
                }
                adapter.setCurrentProgram(bean);
                adapter.notifyDataSetChanged();
            }
        });
        // The list starts empty, and this same list is later passed to the adapter.
        list = new ArrayList<>();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DATA_REQUEST_FIRST) {
                    // The adapter is created only here, so it exists only once this message has
                    // been handled.
                    adapter = new IpTvAdapter(cxt, list);
                    gridview.setAdapter(adapter);
                }
            }
        };
        // the background task posts to handler, so it must exist first
        initData();

        return view;
    }

    /**
     * Supplies the manager used to find the player fragment when a program is tapped.
     */
    protected void setFm(FragmentManager fm) {
        this.fm = fm;
    }

    private void initData() {

        executorService.submit(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = DATA_REQUEST_FIRST;
                handler.sendMessage(message);
            }
        });
    }
}
