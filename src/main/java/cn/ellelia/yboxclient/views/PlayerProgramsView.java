/*
 * A slide-in panel that pages through frequency entries, showing one ListView of programs per
 * entry, with the current program handed to each list's adapter. It starts invisible; show and
 * dismiss toggle visibility with optional slide animations and tell the completion listener, and a
 * button in the layout dismisses it. setFreqList and refreshProgramStatus trigger a full rebind of
 * all pages. A tapped row is reported as its page index and row position.
 */
package cn.ellelia.yboxclient.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.adapter.ProgramAdapter;
import cn.ellelia.yboxclient.bean.FrequencyBean;
import cn.ellelia.yboxclient.bean.ProgramBean;
import cn.ellelia.yboxclient.face.IShowDismissCompleteListener;

import java.util.ArrayList;
import java.util.List;

public class PlayerProgramsView extends RelativeLayout {
	private List<FrequencyBean> freqList;
	private PagerAdapter adapter;
	private ViewPager viewPager;
	private PagerTabStrip tabStrip;
	private IPlayerProgramItemListener programItemListener;
	/**
	 * Tracks visibility as set by show and dismiss; the constructor starts it false to match
	 * INVISIBLE.
	 */
	private boolean show;
	private IShowDismissCompleteListener showDismissListener;
	private ProgramBean currentProgram;

	public PlayerProgramsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		adapter = new ProgramPageAdapter();
		show = false;
		setVisibility(View.INVISIBLE);
		LayoutInflater.from(context).inflate(R.layout.layout_player_program, this, true);
		findViewById(R.id.sharepush).setOnClickListener(new PushClickListener());
		viewPager = (ViewPager) findViewById(R.id.player_program_viewpager);
		viewPager.setAdapter(adapter);
		tabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
		tabStrip.setTabIndicatorColorResource(R.color.player_program_indicator_line);
		tabStrip.setTextColor(Color.WHITE);
		tabStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tabStrip.setDrawFullUnderline(true);
	}

	public PlayerProgramsView(Context context) {
		this(context, null);
	}

	public void setPlayerProgramItemListener(IPlayerProgramItemListener listener) {
		this.programItemListener = listener;
	}
	
	public void setShowDismissCompleteListener(IShowDismissCompleteListener listener){
		this.showDismissListener = listener;
	}

	public boolean isShow() {
		return show;
	}

	/**
	 * The completion listener is called right after the animation starts, not when it ends;
	 * dismiss behaves the same way.
	 */
	public void show(boolean animation) {
		if (animation) {
			startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right));
		}
		setVisibility(VISIBLE);
		show = true;
		if(showDismissListener != null){
			showDismissListener.showComplete(this);
		}
	}

	public void dismiss(boolean animation) {
		if (animation) {
			startAnimation(AnimationUtils.loadAnimation(getContext(),
					android.R.anim.slide_out_right));
		}
		setVisibility(INVISIBLE);
		show = false;
		if(showDismissListener != null){
			showDismissListener.dismissComplete(this);
		}
	}
	
	/**
	 * Replaces the data and rebinds every page. The tab strip appears only for two or more
	 * entries: with one entry, or a null or empty list, it is GONE.
	 */
	public void setFreqList(List<FrequencyBean> freqlist, ProgramBean currentProgramBean) {
		this.freqList = freqlist;
		this.currentProgram = currentProgramBean;
		adapter.notifyDataSetChanged();
		if (tabStrip != null) {
			tabStrip.setVisibility(freqlist != null && freqlist.size() > 1 ? View.VISIBLE
					: View.GONE);
		}
	}
	
	/**
	 * Rebinds all pages against the stored current program without changing the data; this works
	 * because getItemPosition returns POSITION_NONE.
	 */
	public void refreshProgramStatus() {
		adapter.notifyDataSetChanged();
	}

	private class ProgramPageAdapter extends PagerAdapter {
		/**
		 * ListViews cached by page index; destroyItem removes them from the pager but keeps them
		 * here for reuse.
		 */
		private List<ListView> views;

		@Override
		public int getCount() {
			return freqList == null ? 0 : freqList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (views != null && views.size() > position) {
				container.removeView(views.get(position));
			}
		}
		
		/**
		 * Reporting every page as gone makes notifyDataSetChanged destroy and re-instantiate all
		 * pages, so instantiateItem rebinds each program list.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;//确保刷新正确渲染节目状态
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (views == null) {
				views = new ArrayList<ListView>();
			}
			ListView lstView = null;
			ProgramAdapter adapter = null;
			// The first visit to a page builds and caches its ListView, with a click listener
			// bound to this page index; later visits reuse the cached one.
			if(views.size() <= position){
				lstView = new ListView(getContext());
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				lstView.setLayoutParams(lp);
				lstView.setCacheColorHint(Color.parseColor("#00000000"));
				Drawable divider = getResources().getDrawable(R.drawable.player_program_list_divider);
				lstView.setDivider(divider);
				lstView.setSelector(R.drawable.player_share_list_bcg);
				lstView.setDividerHeight(1);
				lstView.setOnItemClickListener(new ProgramItemClickListener(position));
				views.add(position, lstView);
				adapter = new ProgramAdapter(getContext(), currentProgram);
				lstView.setAdapter(adapter);
			}else{
				lstView = views.get(position);
			}
			if(lstView != null){
				adapter = (ProgramAdapter) lstView.getAdapter();
				// Every instantiation, new or cached, rebinds the list to this entry's programs
				// and the current program.
				adapter.setProgramList(freqList.get(position).getProgramList(), currentProgram);
				container.addView(lstView);
			}
			return lstView;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Empty title when there is no data.
			if (freqList == null || freqList.isEmpty()) {
				return "";
			}
			return freqList.get(position).getFreqName();
		}
	}
	
	private class ProgramItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Page index captured when the ListView is built, because the AdapterView callback gives
		 * only the row position.
		 */
		private int tabIndex = 0;
		
		public ProgramItemClickListener(int listIndex){
			this.tabIndex = listIndex;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (programItemListener != null) {
				programItemListener.onItemClick(tabIndex, position);
			}
		}
		
	}
	
	/**
	 * The button with id sharepush hides the panel with animation.
	 */
	private class PushClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			dismiss(true);
		}
	}
	
	public interface IPlayerProgramItemListener{
		public void onItemClick(int tabIndex, int position);
	}
	
}
