/*
 * Lists TV programs with each program's name and its current guide entry. The row matching the
 * current program is highlighted, and programs that cannot be played are shown in a separate
 * colour. setProgramList replaces the list and the current program together and then redraws;
 * until it is called, getCount is zero.
 */
package cn.ellelia.yboxclient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.GuideBean;
import cn.ellelia.yboxclient.bean.ProgramBean;
import cn.ellelia.yboxclient.helper.ApHelper;

import java.util.List;

public class ProgramAdapter extends BaseAdapter {

	private List<ProgramBean> programList;
	private Context context;
	/**
	 * Compared with each row by name and IPTV value in getView. It is dereferenced there without a
	 * check, so it must be set before rows are drawn.
	 */
	private ProgramBean currentProgram;

	public ProgramAdapter(Context context, ProgramBean currentProgram) {
		this.currentProgram = currentProgram;
		this.context = context;
	}

	private class ViewHolder {
		TextView programNameTv;
		TextView guideNameTv;
	}

	public void setProgramList(List<ProgramBean> programList,
			ProgramBean currentProgram) {
		this.programList = programList;
		this.currentProgram = currentProgram;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return programList == null ? 0 : programList.size();
	}

	@Override
	public ProgramBean getItem(int position) {
		return programList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.program_listview_item, null);
			holder.programNameTv = (TextView) convertView
					.findViewById(R.id.program_name_tv);
			holder.guideNameTv = (TextView) convertView
					.findViewById(R.id.guide_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProgramBean program = getItem(position);
		String programName = program.getName();
		holder.programNameTv.setText(programName);
		// The guide line is shown only when the index falls inside the guide list. With three
		// guides, index 2 shows the third entry, while -1 or 3 hides the line.
		int guideIndex = program.getCurrentGuideIndex();
		List<GuideBean> guideList = program.getGuideList();
		if (guideList != null) {
			if (guideIndex >= 0 && guideList.size() > guideIndex) {
				holder.guideNameTv.setVisibility(View.VISIBLE);
				holder.guideNameTv.setText(program.getGuideList()
						.get(guideIndex).getGuideName());
				holder.guideNameTv.setSelected(true);
			} else {
				holder.guideNameTv.setVisibility(View.GONE);
			}
		} else {
			holder.guideNameTv.setVisibility(View.GONE);
		}

		// A row counts as current only if both names are non-empty and equal and the IPTV values
		// match. Two programs that share a name but differ in IPTV value are therefore not both
		// highlighted.
		if (!TextUtils.isEmpty(programName)
				&& !TextUtils.isEmpty(currentProgram.getName())
				&& programName.equals(currentProgram.getName())
				&& program.getIptv() == currentProgram.getIptv()) {
			holder.programNameTv
					.setTextColor(context.getResources().getColor(
							R.color.program_name_highlight));
			holder.guideNameTv.setTextColor(context.getResources().getColor(
					R.color.program_guide_highlight));
		} else {
			// without an IPTV url the program is only playable if the AP can switch to it
			boolean programState = true;
			// A program with an IPTV url always gets the normal name colour. Without one, only a
			// SWITCHABLE state keeps the normal colour, and any other state gives the cannot-play
			// colour.
			if (program.getIpTvUrl() == null || "".equals(program.getIpTvUrl())) {
				ApHelper.StatusState state = ApHelper.getInstance().getSwitchState(
						program);
				programState = state == ApHelper.StatusState.SWITCHABLE;
			}
			holder.programNameTv
					.setTextColor(programState ? context.getResources()
							.getColor(R.color.program_name_normal) : context
							.getResources().getColor(
									R.color.programview_cannot_play_color));
			holder.guideNameTv.setTextColor(context.getResources().getColor(
					R.color.program_guide_normal));
		}

		return convertView;
	}

}
