/*
 * A cancellable dialog with no title that shows a grid of 17 head image names, "head1" through
 * "head17", and passes the tapped name to a registered HeadCallBack before closing itself. The
 * names are built when the view is created and handed to HeadImageAdapter together with the
 * attached activity.
 */
package cn.ellelia.yboxclient.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.adapter.HeadImageAdapter;

public class HeadImageDialogFragment extends DialogFragment {

    public static final String TAG = HeadImageDialogFragment.class.getSimpleName();

    /**
     * Kept from onAttach so the adapter built in onCreateView has an Activity.
     */
    private Activity activity;
    private GridView imageGv;
    private HeadImageAdapter adapter;

    private static final int IMAGENUM = 17;
    /**
     * Filled by initImages, and its length sets how many items the grid shows.
     */
    private String[] images = new String[IMAGENUM];

    private HeadCallBack callBack;

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CommonDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_headimage, null);
        imageGv = (GridView) view.findViewById(R.id.head_image_gv);
        imageGv.setOnItemClickListener(new HeadImageItemOnclickListener());
        initImages();
        adapter = new HeadImageAdapter(images, activity);
        imageGv.setAdapter(adapter);
        return view;
    }
    
    private void initImages() {
        for (int i=0; i<IMAGENUM; i++) {
            // Numbering starts at 1, so i = 0 gives "head1" and i = 16 gives "head17".
            images[i] = String.format("%s%d", "head", i+1);
        }
    }

    private class HeadImageItemOnclickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String itemImageName = adapter.getItem(position);
            // setCallBack must have been called before an item is tapped, since callBack is used
            // here without a null check.
            callBack.setHeadImage(itemImageName);
            dismiss();
        }
    }
    
    public void setCallBack(HeadCallBack callBack) {
        this.callBack = callBack;
    }
    
    /**
     * Receives the chosen image name, and the dialog dismisses itself right after the call.
     */
    public interface HeadCallBack {
        void setHeadImage(String imageName);
    }
    
}
