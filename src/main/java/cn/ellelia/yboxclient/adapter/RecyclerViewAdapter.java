/*
 * Feeds a two-column grid of program cards into a RecyclerView, optionally preceded by a header
 * row and a branch row that arrive as ready-made Views. getItemCount and getTTCount both count
 * those leading rows. isHead and isBranch place them at positions 0 and 1, or the branch at 0 when
 * there is no header. onBindViewHolder and the click handler subtract getTTCount to reach the
 * program list index. getItemViewType alternates left and right card types so onCreateViewHolder
 * can give each column its own margins, and every setter calls notifyDataSetChanged so positions
 * are recomputed after a change.
 */
package cn.ellelia.yboxclient.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.GuideBean;
import cn.ellelia.yboxclient.bean.ProgramBean;
import cn.ellelia.yboxclient.fragment.TabHomeFragment;
import cn.ellelia.yboxclient.helper.ApHelper;
import cn.ellelia.yboxclient.utils.LogUtil;
import cn.ellelia.yboxclient.utils.Util;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	private Activity context;
	private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_ITEM_LEFT = 1;
    private static final int ITEM_VIEW_TYPE_ITEM_RIGHT = 2;
    private static final int ITEM_VIEW_TYPE_BRANCH = 3;
    /**
     * Program currently playing; bind shows the pause icon on the card whose name and iptv flag
     * match it.
     */
    private ProgramBean currentProgram;
	/**
	 * Screen density used to turn dp values into pixels for card margins and card height.
	 */
	private float density;
	/**
	 * Computed once in the constructor and applied to both image views of every card.
	 */
	private float itemViewHeight;
	/**
	 * Passed unchanged, with navid, to the fragment's playProgram when a card is clicked.
	 */
	private String navtype;
	private String navid;
	private View headView;
	private View branchView;
	
	/**
	 * Must be set through setParentFragment before any card is clicked, because the click handler
	 * calls it directly.
	 */
	private TabHomeFragment parentFragment;
	
	private List<ProgramBean> mProgramList;
	
	public RecyclerViewAdapter(Activity context, List<ProgramBean> mProgramList, View headView, View branchView, float density, String navtype, String navid) {
		this.mProgramList = mProgramList;
		this.context = context;
		this.headView = headView;
		this.branchView = branchView;
		this.density = density;
		this.navid = navid;
		this.navtype = navtype;
		// A null list is swapped for an empty one so getItemCount and get never see null;
		// setProgramList does the same.
		if(mProgramList == null){
			this.mProgramList = new ArrayList<ProgramBean>();
		}
		itemViewHeight = getItemViewHeight();
	}
	private float getItemViewHeight(){
		// Card height subtracts the 12 dp of horizontal margins the two columns use, halves the
		// rest for one column, then applies an 11:16 height-to-width ratio. For a 1080 px screen
		// at density 3: (1080 - 36) / 2 = 522, and 522 * 11/16 = 358.875, which is cast to 358 px
		// where it is applied.
		float scWidth = context.getWindowManager().getDefaultDisplay().getWidth();
		float itemWidth = (scWidth - 12 * density) / 2;
		float itemHeight = itemWidth * (11f / 16f);//长宽比
		return itemHeight;
	}
	
	public void setCurrentProgram(ProgramBean currentProgram) {
		this.currentProgram = currentProgram;
	}
	public void setParentFragment(TabHomeFragment parentFragment) {
		this.parentFragment = parentFragment;
	}
	public void setProgramList(List<ProgramBean> programList) {
		this.mProgramList = programList;
		if(mProgramList == null){
			this.mProgramList = new ArrayList<ProgramBean>();
		}
		notifyDataSetChanged();
	}
	public void setHead(View headView) {
		this.headView = headView;
		notifyDataSetChanged();
	}
	public void setNullHead() {
		this.headView = null;
		notifyDataSetChanged();
	}
	public void setBranch(View branchView) {
		this.branchView = branchView;
		notifyDataSetChanged();
	}
	@Override
	public int getItemViewType(int position) {
		if(isHead(position)){
			return ITEM_VIEW_TYPE_HEADER;
		}else if(isBranch(position)){
			return ITEM_VIEW_TYPE_BRANCH;
		}else{
			if(getItemCount() == 0){
				return ITEM_VIEW_TYPE_ITEM_LEFT;
			}else{
				// The difference is the number of leading header and branch rows, and the parity
				// is flipped for one row so the first program is always a left card. With a header
				// only, the first program sits at position 1, which is odd and maps to LEFT. With
				// both a header and a branch it sits at position 2, which is even and is also
				// LEFT.
				if(getItemCount() - mProgramList.size() == 0){
					return (position%2 == 0) ? ITEM_VIEW_TYPE_ITEM_LEFT : ITEM_VIEW_TYPE_ITEM_RIGHT;
				}else if(getItemCount() - mProgramList.size() == 1){
					return (position%2 == 0) ? ITEM_VIEW_TYPE_ITEM_RIGHT : ITEM_VIEW_TYPE_ITEM_LEFT;
				}else if(getItemCount() - mProgramList.size() == 2){
					return (position%2 == 0) ? ITEM_VIEW_TYPE_ITEM_LEFT : ITEM_VIEW_TYPE_ITEM_RIGHT;
				}
			}
		}
		return ITEM_VIEW_TYPE_ITEM_LEFT;
	}
	@Override
	public int getItemCount() {		
		int count = mProgramList == null ? 0 : mProgramList.size();
		if(headView != null){
			count += 1;
		}
		if(branchView != null){
			count += 1;
		}
		return count;
	}
	
	public boolean isHead(int position) {
		return position == 0 && headView != null;
	}
	public boolean isBranch(int position) {
		if (headView != null) {
			return position == 1 && branchView != null;
		} else {
			return position == 0 && branchView != null;
		}
	}
	// number of leading header/branch rows before the program items
	private int getTTCount(){
		int count = 0;
		if(headView != null){
			count += 1;
		}
		if(branchView != null){
			count += 1;
		}
		return count;
	}
	@SuppressLint("NewApi")
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder sholder, int position) {
		// Header and branch views arrive already built, so there is nothing to bind for them.
		if(isHead(position) || isBranch(position)){
			return;
		}
	
		// Shifts past the leading rows: with a header and a branch present, position 2 reads list
		// index 0.
		final ProgramBean bean = mProgramList.get(position - getTTCount());
		final RecyclerViewViewHoldr holder = (RecyclerViewViewHoldr)sholder;
		// Self-media card: shows the cover image, play count and source, and hides the guide text
		// and the progress bar.
		if(bean.getM_zmt() == 1){//自媒体节目
			holder.zmt_view.setVisibility(View.VISIBLE);
			holder.iptvname.setText(bean.getName());
			holder.iptvname.setVisibility(View.VISIBLE);
			holder.playBtn.setVisibility(View.GONE);
			holder.cmmbicon.setVisibility(View.GONE);
			holder.programIcon.getLayoutParams().height = (int) itemViewHeight;
			holder.programLocalIcon.getLayoutParams().height = (int) itemViewHeight;
			holder.programIcon.setDefaultImageResId(R.drawable.x_820_a);
			// With a cover URL, the network image loads through the app's shared Volley image
			// loader. Otherwise the local image view shows the default drawable, so exactly one of
			// the two image views is visible.
			if (!Util.isEmpty(bean.getCoverImgUrl())) {
				holder.programIcon.setVisibility(View.VISIBLE);
				holder.programIcon.setImageUrl(bean.getCoverImgUrl(), MyApplication.getInstance().getImageLoader());
				holder.programIcon.setScaleType(ImageView.ScaleType.FIT_XY);
				
				holder.programLocalIcon.setVisibility(View.GONE);
			} else {
				holder.programIcon.setVisibility(View.GONE);
				
				holder.programLocalIcon.setVisibility(View.VISIBLE);
				holder.programLocalIcon.setImageResource(R.drawable.x_820_a);
				holder.programLocalIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			// Counts above 10000 are shown in units of ten thousand with two decimals. For 123456:
			// scaled by 100 it is 1234.56, which rounds to 1235 and divides back to 12.35,
			// displayed with the unit suffix. Counts up to 10000 print as raw numbers.
			float bfcsnum = bean.getPlayNum();
			if(bfcsnum > 0){
				bfcsnum = Math.round(bfcsnum / 10000.0 * 100.0) / 100.0F;
			}
			holder.bfcs.setText(bean.getPlayNum() > 10000 ? bfcsnum + "万次" : bean.getPlayNum() + "次");
			holder.programGuide.setVisibility(View.GONE);
			holder.sply.setText(bean.getSource());
			holder.iptvname.setSelected(true);
			holder.bar.setVisibility(View.GONE);
		}else{
			holder.zmt_view.setVisibility(View.GONE);
			holder.programGuide.setVisibility(View.VISIBLE);
			
			// Live channel card: the progress bar is filled from getRatio, and an optional badge
			// may be shown.
			if(bean.getIptv() == 1 || bean.getDvbc() == 1){
				holder.cmmbicon.setVisibility(View.GONE);
				holder.iptvname.setText(bean.getName());
				holder.bar.setProgress(bean.getRatio());
				holder.bar.setVisibility(View.VISIBLE);
				holder.programLocalIcon.setPadding(0, 0, 0, 0);
				holder.cmmbicon.setVisibility(View.GONE);
				// Purchased by this user but not by the owner shows the yigou badge. Not purchased
				// but with free equal to 1 shows the jingpin badge. Any other case shows no badge.
				if(bean.getHadBuy() == 1 && bean.getOwnerHadBuy() == 0){//已购买节目
					holder.cmmbicon.setVisibility(View.VISIBLE);
					holder.cmmbicon.setBackground(context.getResources().getDrawable(R.drawable.yigou));
				}else if(bean.getHadBuy() == 0 && bean.getFree() == 1){//精品节目
					holder.cmmbicon.setVisibility(View.VISIBLE);
					holder.cmmbicon.setBackground(context.getResources().getDrawable(R.drawable.jingpin));
				}else{
					holder.cmmbicon.setVisibility(View.GONE);
				}
			}else{
				holder.cmmbicon.setVisibility(View.GONE);
				holder.bar.setVisibility(View.GONE);
				holder.iptvname.setText(bean.getName());
				holder.programLocalIcon.setPadding(0, 0, 0, 0);
			}
			holder.iptvname.setVisibility(View.VISIBLE);
			holder.playBtn.setVisibility(View.GONE);
			// Recomputes which guide entry is current before the indexes are read below.
			bean.refreshGuideByNow();
			String programLogo = bean.getSnap();
			LogUtil.i("program:", bean.getName()+programLogo);
			holder.programIcon.getLayoutParams().height = (int) itemViewHeight;
			holder.programLocalIcon.getLayoutParams().height = (int) itemViewHeight;
			holder.programIcon.setDefaultImageResId(R.drawable.x_820_a);
			if (!Util.isEmpty(bean.getSnap())) {
				holder.programIcon.setVisibility(View.VISIBLE);
				holder.programIcon.setImageUrl(bean.getSnap(), MyApplication.getInstance().getImageLoader());
				holder.programIcon.setScaleType(ImageView.ScaleType.FIT_XY);
				
				holder.programLocalIcon.setVisibility(View.GONE);
			} else {
				holder.programIcon.setVisibility(View.GONE);
				
				holder.programLocalIcon.setVisibility(View.VISIBLE);
				holder.programLocalIcon.setImageResource(R.drawable.x_820_a);
				holder.programLocalIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			}
            List<GuideBean> guideList = bean.getGuideList();
            int guideSize = guideList == null ? 0 : guideList.size();
            int currentIndex = bean.getCurrentGuideIndex();
            int nextIndex = bean.getNextGuideIndex();
            // The current entry wins; the next entry, formatted with the next-title template, is
            // used only when the current index is out of range. With no guide entries, the show
            // text or a fixed placeholder is used.
            if (guideSize > 0 && (currentIndex >= 0 || nextIndex >= 0)) {
                if (currentIndex >= 0 && currentIndex < guideSize) {
                    GuideBean guide = guideList.get(currentIndex);
                    holder.programGuide.setText(guide.getGuideName());
                } else if (nextIndex >= 0 && nextIndex < guideSize) {
                    holder.programGuide.setGravity(Gravity.LEFT);
                    GuideBean guide = guideList.get(nextIndex);
                    holder.programGuide.setText(context.getString(R.string.guide_next_title, guide.getGuideName()));
                }
                holder.programGuide.setSelected(true);
            } else {
                holder.programGuide.setText(Util.isEmpty(bean.getShow()) ? "暂无预告" : bean.getShow());
                holder.programGuide.setSelected(true);
            }
		
			// A direct stream URL always gets the play icon. Without one, the icon depends on
			// whether ApHelper reports the program as switchable.
			if(bean.getIpTvUrl() != null && !"".equals(bean.getIpTvUrl())){
				holder.playBtn.setImageResource(R.drawable.program_play);
			}else{
				boolean istcp = false;
				ApHelper.StatusState ss = ApHelper.getInstance().getSwitchState(bean);
				if(ss == ApHelper.StatusState.SWITCHABLE){
					istcp = true;
				}
				if(istcp){
					holder.playBtn.setImageResource(R.drawable.program_play);
				}else{
					holder.playBtn.setImageResource(R.drawable.play_can_not_switch);
				}
			}
			// Checked last so that the pause icon overrides whichever play icon was chosen above.
			if(currentProgram!=null && bean.getName().equals(currentProgram.getName()) && bean.getIptv() == currentProgram.getIptv()){
				holder.playBtn.setImageResource(R.drawable.program_pause);
			}
		}
 	}
	
	@Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		// Header and branch holders wrap the single views given to the adapter rather than
		// inflating new ones.
		if(viewType == ITEM_VIEW_TYPE_HEADER){
			holder = new HeaderViewHoldr(headView);
		}else if(viewType == ITEM_VIEW_TYPE_BRANCH){
			holder = new BranchViewHoldr(branchView);
		}else{
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_program, parent, false);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Left cards get a 4 dp outer margin and a 2 dp inner margin, and right cards the
			// mirror image. The gap between columns is therefore 4 dp, and the margins add up to
			// the 12 dp subtracted in getItemViewHeight.
			if(viewType == ITEM_VIEW_TYPE_ITEM_LEFT){
				params.setMargins((int)(4 * density), (int)(4 * density), (int)(2 * density), 0);
			}else if(viewType == ITEM_VIEW_TYPE_ITEM_RIGHT){
				params.setMargins((int)(2 * density), (int)(4 * density), (int)(4 * density), 0);
			}
			v.setLayoutParams(params);
			holder = new RecyclerViewViewHoldr(v);
		}
        return holder;
    }
	
	public static class HeaderViewHoldr extends RecyclerView.ViewHolder {
		public HeaderViewHoldr(View view) {
			super(view);
		}
    }
	public static class BranchViewHoldr extends RecyclerView.ViewHolder {
		public BranchViewHoldr(View view) {
			super(view);
		}
	}
    /**
     * Holds the views of one program card. It is an inner, non-static class so its click handler
     * can reach the list, the fragment and the nav values.
     */
    public class RecyclerViewViewHoldr extends RecyclerView.ViewHolder  {
    	
    	public ImageView cmmbicon;
		public NetworkImageView programIcon;
		public ImageView programLocalIcon;
        public TextView programGuide;
        public ImageView playBtn;
        
        public ProgressBar bar;
        public TextView sply;
        public TextView bfcs;
        public TextView iptvname;
        public View zmt_view;//自媒体显示区域
        public RecyclerViewViewHoldr(View view) {
            super(view);
            programIcon = (NetworkImageView) view.findViewById(R.id.program_icon);
            programGuide = (TextView) view.findViewById(R.id.program_detail);
            playBtn = (ImageView) view.findViewById(R.id.program_state);
            programLocalIcon = (ImageView) view.findViewById(R.id.program_icon_local_iv);
            cmmbicon=(ImageView)view.findViewById(R.id.cmmbicon);
            iptvname=(TextView)view.findViewById(R.id.iptvname);
            bar=(ProgressBar)view.findViewById(R.id.pb);
            sply=(TextView)view.findViewById(R.id.sply);
            bfcs=(TextView)view.findViewById(R.id.bfcs);
            zmt_view = view.findViewById(R.id.zmt_view);
            view.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Maps the holder's position back to a list index the same way bind does, then
					// hands the whole list and the tapped program to the fragment.
					ProgramBean bean = mProgramList.get(getPosition() - getTTCount());
					parentFragment.playProgram(mProgramList, bean, navtype, navid, true);
				}
            	
            });
        }
    }
}
