/*
 * Shows one numbered tab per media URL and switches playback between them. currIndex, starting at
 * 0, marks the highlighted tab. Tapping another tab stores its index, sets that URL on the shared
 * ProgramBean, asks the fragment to play it, and redraws so the highlight moves. Tapping the
 * highlighted tab does nothing.
 */
package cn.ellelia.yboxclient.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.ProgramBean;
import cn.ellelia.yboxclient.fragment.SelfmediaFragment;

public class SelfHeadAdapter extends BaseAdapter {

	private String[] mediaUrls;
	private LayoutInflater mInflater;
	private Activity act;
	private int currIndex = 0;

	private SelfmediaFragment parentFragment;
	
	private ProgramBean programBean;
	
	public SelfHeadAdapter(String[] mediaUrls, Activity act, SelfmediaFragment parentFragment, ProgramBean programBean) {
		this.mediaUrls = mediaUrls;
		this.mInflater = act.getLayoutInflater();
		this.act = act;
		this.parentFragment = parentFragment;
		this.programBean = programBean;
	}

	@Override
	public int getCount() {
		return mediaUrls.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the 1-based label shown on the tab, not a URL.
		return position + 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on each call, so convertView is not reused and every redraw
		// rebuilds all tabs.
		View view = mInflater.inflate(R.layout.fragment_self_head_item, null);
		TextView text = (TextView) view.findViewById(R.id.text);
		text.setText(""+(position + 1));
		final int pp = position;
		if(position == currIndex){
			text.setBackground(act.getResources().getDrawable(R.drawable.text_line_bg));
		}else{
			text.setBackgroundColor(act.getResources().getColor(R.color.comment_list_back));
		}
		text.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(currIndex != pp){
					currIndex = pp;
					programBean.setMediaUrl(mediaUrls[pp]);
					parentFragment.playProgram(programBean, false);
					notifyDataSetChanged();
				}				
			}
			
		});
		return view;
	}
}
