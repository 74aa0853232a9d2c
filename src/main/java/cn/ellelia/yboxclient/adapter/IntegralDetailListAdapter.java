/*
 * Shows a history of point changes from IntegralDetailBean entries, one row each with the entry
 * name, its date and a signed amount. The list is a cloned copy set through setList, and a null
 * list is ignored.
 */
package cn.ellelia.yboxclient.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.IntegralDetailBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

@SuppressLint({ "InflateParams", "ViewHolder", "SimpleDateFormat" })
public class IntegralDetailListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<IntegralDetailBean> list;
	private Activity cxt;
	public IntegralDetailListAdapter(Activity cxt) {

		this.cxt=cxt;
		mInflater = cxt.getLayoutInflater(); 
		this.cxt=cxt;
		list=new ArrayList<IntegralDetailBean>();
	}
	public void setList(ArrayList<IntegralDetailBean> list) {

		if (list!=null) {
			this.list=(ArrayList<IntegralDetailBean>) list.clone();
			notifyDataSetChanged();
		}
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so no state carries
		// over between rows.
		convertView = mInflater.inflate(R.layout.activity_feedetail_list_item, null);
		IntegralDetailBean bean = list.get(position);
        TextView remark = (TextView)convertView.findViewById(R.id.remark);
        TextView time= (TextView)convertView.findViewById(R.id.time);
        TextView amount= (TextView)convertView.findViewById(R.id.amount);
        remark.setText(bean.getName());
        // Only a flag of exactly "-" marks a deduction, shown as "-5" in the green colour. Any
        // other flag, null included, shows "+5" in the app colour.
        if ("-".equals(bean.getFlag())) {
            amount.setText("-"+bean.getIntegral());
            amount.setTextColor(cxt.getResources().getColor(R.color.app_green));
		} else {
			amount.setText("+"+bean.getIntegral());
			amount.setTextColor(cxt.getResources().getColor(R.color.app_color));
		}
		// The creation time is read as milliseconds since the epoch and printed as year-month-day
		// in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(Long.valueOf(bean.getCreatetime()));
		time.setText(date);
		return convertView;
	}

}
