/*
 * Builds list rows for one program's guide entries on a given weekday, showing each entry's start
 * time and name and colouring it as past, current or upcoming. The constructor takes the entry
 * list from the ProgramBean, asks the bean to refresh against the current time, and then records
 * which entry is current. getView compares the device's weekday with the adapter's weekday, and on
 * the same day compares the row position with that recorded index. The index is captured only
 * once, so rows rebound later keep the colouring from construction time.
 */
package cn.ellelia.yboxclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.GuideBean;
import cn.ellelia.yboxclient.bean.ProgramBean;
import cn.ellelia.yboxclient.utils.LogUtil;

import java.util.Calendar;
import java.util.List;

public class ProgramGuideDetailAdapter extends BaseAdapter {
	private ProgramBean program;
	private LayoutInflater inflater;
	private List<GuideBean> guides;
	/**
	 * This value is compared directly with Calendar.DAY_OF_WEEK minus one, so on that scale Sunday
	 * is 0 and Saturday is 6.
	 */
	private int weekDay;
	/**
	 * Position of the entry treated as current on the adapter's weekday; rows before it are drawn
	 * as past and rows after it as upcoming.
	 */
	private int currentIndex;
	private Context context;
	public ProgramGuideDetailAdapter(Context context,ProgramBean program,int weekDay){
		this.program = program;
		this.inflater = LayoutInflater.from(context);
		this.weekDay = weekDay;
		this.guides = program.getGuideList();
		// The refresh must run before getCurrentGuideIndex is read, so the stored index reflects
		// the current time rather than whatever the bean held before.
		this.program.refreshGuideByNow();
		this.currentIndex = program.getCurrentGuideIndex();
		LogUtil.i("星期" + weekDay, String.valueOf(program.getCurrentGuideIndex()));
		this.context = context;
	}
	@Override
	public int getCount() {
		// A bean with no guide list yields an empty list instead of failing.
		return this.guides == null ? 0:this.guides.size();
	}
	@Override
	public GuideBean getItem(int position) {
		return guides.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			// The holder caches the three child views as the row's tag, so recycled rows skip
			// findViewById.
			convertView = this.inflater.inflate(R.layout.layout_program_guide_detail_item, null);
			holder.guideTimeTv = (TextView)convertView.findViewById(R.id.guide_start_time_tv);
			holder.guideNameTv = (TextView)convertView.findViewById(R.id.program_guide_name_tv);
			holder.guideLineIv = (ImageView)convertView.findViewById(R.id.guide_line_iv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		GuideBean guide = getItem(position);
		String startTime = guide.getGuideStartTime();
		// Keeps the start time from character 11 onward; a string of exactly 11 characters gives
		// an empty label, and a shorter one throws StringIndexOutOfBoundsException.
		String time = startTime.substring(11,startTime.length());
		holder.guideTimeTv.setText(time);
		holder.guideNameTv.setText(guide.getGuideName());
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives 0 to 6.
		// On a Wednesday week is 3, so an adapter built for weekDay 2 colours every row as past,
		// and one built for 4 colours every row as upcoming. On a Sunday week is 0, so every other
		// weekday shows as upcoming.
		int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) -1 ;
		if(week > this.weekDay){//已过时
			holder.guideTimeTv.setTextColor(this.context.getResources().getColor(R.color.program_guide_detail_overdue_color));
			holder.guideNameTv.setTextColor(this.context.getResources().getColor(R.color.program_guide_detail_overdue_color));
			holder.guideLineIv.setBackgroundResource(R.drawable.program_guide_line);
		}else if(week < this.weekDay){//之后的日期
			holder.guideTimeTv.setTextColor(this.context.getResources().getColor(R.color.program_guide_detail_next_color));
			holder.guideNameTv.setTextColor(this.context.getResources().getColor(R.color.program_guide_detail_next_color));
			holder.guideLineIv.setBackgroundResource(R.drawable.program_guide_line);
		}else{//今天
			// On the adapter's own weekday the row position decides: with currentIndex 5, rows 0
			// to 4 are past, row 5 is current and gets the highlighted line, and rows 6 onward are
			// upcoming.
			if(position < this.currentIndex){//已过时
				holder.guideTimeTv.setTextColor(this.context.getResources().getColor(R.color.program_guide_detail_overdue_color));
				holder.guideNameTv.setTextColor(this.context.getResources().getColor(R.color.program_guide_detail_overdue_color));
				holder.guideLineIv.setBackgroundResource(R.drawable.program_guide_line);
			}else if(position > this.currentIndex){//下一期
				holder.guideTimeTv.setTextColor(this.context.getResources().getColor(R.color.program_guide_detail_next_color));
				holder.guideNameTv.setTextColor(this.context.getResources().getColor(R.color.program_guide_detail_next_color));
				holder.guideLineIv.setBackgroundResource(R.drawable.program_guide_line);
			}else{//当前
				holder.guideTimeTv.setTextColor(this.context.getResources().getColor(R.color.program_guide_detail_now_color));
				holder.guideNameTv.setTextColor(this.context.getResources().getColor(R.color.program_guide_detail_now_color));
				holder.guideLineIv.setBackgroundResource(R.drawable.program_guide_line_now);
			}
		}
		return convertView;
	}
	class ViewHolder{
		TextView guideTimeTv;
		TextView guideNameTv;
		ImageView guideLineIv;
	}
}
