/*
 * Feeds an ExpandableListView in which each group is a FrequencyBean, titled by its frequency
 * name, and each child is one ProgramBean from that frequency's program list. Group views show an
 * up or down arrow according to their expansion state. Child views reuse a ViewHolder and show a
 * logo, the program name, the current or next guide entry, and a play icon chosen from ApHelper's
 * switch state. setFreqList replaces the data and setCurrentProgram records the playing program;
 * both refresh the list. A child whose name equals the current program's name gets the focus
 * background, the playing colour and a pause icon.
 */
package cn.ellelia.yboxclient.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.FrequencyBean;
import cn.ellelia.yboxclient.bean.GuideBean;
import cn.ellelia.yboxclient.bean.ProgramBean;
import cn.ellelia.yboxclient.helper.ApHelper;

import com.android.volley.toolbox.NetworkImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class DvbProgramAdapter extends BaseExpandableListAdapter {
	
	private LayoutInflater inflater;
	private Context context;
	private List<FrequencyBean> freqList;
	/**
	 * Null until setCurrentProgram is called. While it is null, getChildView leaves the row
	 * background and name colour as they were.
	 */
	private ProgramBean currentProgram;
	
	public DvbProgramAdapter(Context context, List<FrequencyBean> freqList) {
		this.context = context;
		this.freqList = freqList;
		this.inflater = LayoutInflater.from(context);
	}
	
	public void setFreqList(List<FrequencyBean> freqList) {
		this.freqList = freqList;
		notifyDataSetChanged();
	}
	
	public void setCurrentProgram(ProgramBean currentProgram){
		this.currentProgram = currentProgram;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		// A null list yields zero groups, so the view can be attached before any data arrives.
		return freqList != null ? freqList.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<ProgramBean> programs = null;
		// An out-of-range group position and a null program list both count as zero children.
		if (freqList != null && freqList.size() > groupPosition) {
			programs = freqList.get(groupPosition).getProgramList();
		}
		return programs != null ? programs.size() : 0;
	}

	@Override
	public String getGroup(int groupPosition) {
		// An out-of-range position returns an empty title instead of throwing.
		String title = "";
		if (freqList != null && freqList.size() > groupPosition) {
			title = freqList.get(groupPosition).getFreqName();
		}
		return title;
	}

	@Override
	public ProgramBean getChild(int groupPosition, int childPosition) {
		// Returns null when either index is out of range or the group's program list is null.
		ProgramBean program = null;
		if (freqList != null && freqList.size() > groupPosition) {
			List<ProgramBean> programs = freqList.get(groupPosition).getProgramList();
			if (programs != null && programs.size() > childPosition) {
				program = programs.get(childPosition);
			}
		}
		return program;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// A child id is only the child position, so the same id recurs in every group.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// convertView is not used here; each call inflates a new group row.
		View view = inflater.inflate(R.layout.layout_program_group, parent, false);
		TextView nameTv = (TextView) view.findViewById(R.id.program_group_name_tv);
		nameTv.setText(getGroup(groupPosition));
		ImageView imageView = (ImageView) view.findViewById(R.id.program_group_iv);
		imageView.setBackgroundResource(isExpanded ? R.drawable.dvb_program_group_up : R.drawable.dvb_program_group_down);
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.layout_program_child, parent, false);
			
			holder.programLogoIv = (NetworkImageView) convertView.findViewById(R.id.program_logo_iv);//异步显示节目logo
			holder.programNameTv = (TextView) convertView.findViewById(R.id.program_name_tv);
			holder.programGuideTv = (TextView) convertView.findViewById(R.id.program_guide_tv);
			holder.playBtn = (ImageView) convertView.findViewById(R.id.program_play_btn);
			holder.programLocalIv = (ImageView) convertView.findViewById(R.id.program_logo_local_iv);//本地logo
			holder.programBackRL = (LinearLayout) convertView.findViewById(R.id.child_back_rl);
			
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ProgramBean bean = getChild(groupPosition, childPosition);
		String logo = bean.getLogo();
		// Both image views are reset first because holders are reused. Setting a null URL makes
		// the network view show the default icon instead of a previous program's logo, and the
		// local view is hidden until an asset is found.
		holder.programLogoIv.setDefaultImageResId(R.drawable.program_icon_default);
		holder.programLogoIv.setVisibility(View.VISIBLE);
		holder.programLogoIv.setImageUrl(null, MyApplication.getInstance().getImageLoader());
		holder.programLocalIv.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(logo)) {
			if (logo.startsWith("http://")) {
				holder.programLogoIv.setVisibility(View.VISIBLE);
				holder.programLogoIv.setImageUrl(logo, MyApplication.getInstance().getImageLoader());
				holder.programLocalIv.setVisibility(View.GONE);
			} else {
				//assets
				InputStream inStream = DvbProgramAdapter.class.getResourceAsStream("/assets/program/" + logo);
				// If the asset is missing, the default icon set above stays visible.
				if (inStream != null) {
					// A found asset is decoded on the calling thread and shown in the local view,
					// which replaces the network view.
					holder.programLogoIv.setVisibility(View.GONE);
					holder.programLocalIv.setVisibility(View.VISIBLE);
					Bitmap bitmap = BitmapFactory.decodeStream(inStream);
					holder.programLocalIv.setImageBitmap(bitmap);
					try {
						// A failure to close is ignored because the bitmap has already been
						// decoded.
						inStream.close();
					} catch (IOException e) {
					}
				}
			}
		}
		holder.programNameTv.setText(bean.getName());
		List<GuideBean> guideList = bean.getGuideList();
		// A null guide list counts as zero guide entries.
		int guideSize = guideList == null ? 0 : guideList.size();
		int currentIndex = bean.getCurrentGuideIndex();
		int nextIndex = bean.getNextGuideIndex();
		// The text is cleared first so a recycled row does not keep an old guide title when this
		// program has none.
		holder.programGuideTv.setText("");
		
		if (guideSize > 0 && (currentIndex >= 0 || nextIndex >= 0)) {
			 // The current entry is preferred. The next entry is used only when the current index
			 // is out of range, and it is formatted through guide_next_title. For example,
			 // currentIndex -1, nextIndex 2 and five guides show entry 2 as the next title.
			 if (currentIndex>=0 && currentIndex < guideSize) {
				GuideBean guide = guideList.get(currentIndex);
				holder.programGuideTv.setText(guide.getGuideName());
			 }else if (nextIndex>=0 && nextIndex < guideSize) {
				GuideBean guide = guideList.get(nextIndex);
				holder.programGuideTv.setText(context.getString(R.string.guide_next_title, guide.getGuideName()));
			 }
			 holder.programGuideTv.setSelected(true);
		}
		// Only the SWITCHABLE state gets the play icon. Any other state gets the cannot-switch
		// icon.
		boolean isPlayable = ApHelper.getInstance().getSwitchState(bean) == ApHelper.StatusState.SWITCHABLE;
		
		if(isPlayable){
			holder.playBtn.setImageResource(R.drawable.program_play);
		}else{
			holder.playBtn.setImageResource(R.drawable.play_can_not_switch);
		}
		
		if(currentProgram != null){
			// Programs are matched by name, not by object identity. The pause icon here replaces
			// the play icon chosen above.
			if(bean.getName().equals(currentProgram.getName())){
				holder.programBackRL.setBackgroundResource(R.drawable.program_item_back_focus);
				holder.programNameTv.setTextColor(context.getResources().getColor(R.color.program_item_name_playing_color));
				holder.playBtn.setImageResource(R.drawable.program_pause);
			}else{
				holder.programBackRL.setBackgroundResource(R.drawable.program_item_back_unfocus);
				holder.programNameTv.setTextColor(context.getResources().getColor(android.R.color.black));
			}
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class ViewHolder{
		NetworkImageView programLogoIv;
		TextView programNameTv;
		TextView programGuideTv;
		ImageView playBtn;
		ImageView programLocalIv;
		LinearLayout programBackRL;
	}
}
