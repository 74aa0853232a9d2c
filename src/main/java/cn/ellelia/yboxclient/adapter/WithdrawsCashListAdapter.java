/*
 * Shows withdrawal records in a list, one row per record with a fixed income-type label, the
 * amount colored by its sign and the creation day, and opens a detail screen when a row is tapped.
 * setList swaps in a shallow copy of the given list and refreshes. getView inflates a new row on
 * every call and attaches the click handler there.
 */
package cn.ellelia.yboxclient.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.activity.WithdrawsCashDetailActivity;
import cn.ellelia.yboxclient.bean.WithdrawsCashBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

@SuppressLint({
		"InflateParams", "ViewHolder", "SimpleDateFormat"
})
public class WithdrawsCashListAdapter extends BaseAdapter {
	// Starts empty, so getCount and getView work before setList is called.
	private ArrayList<WithdrawsCashBean> list;
	private LayoutInflater mInflater;
	private Activity cxt;

	public WithdrawsCashListAdapter(Activity cxt) {
		mInflater = cxt.getLayoutInflater();
		this.cxt = cxt;

		list = new ArrayList<WithdrawsCashBean>();
	}

	@SuppressWarnings("unchecked")
	public void setList(ArrayList<WithdrawsCashBean> list) {
		// A null argument is ignored and the previous rows stay on screen.
		if (list != null) {
			// ArrayList.clone copies only the list, so later additions or removals on the caller's
			// list do not affect this adapter, while the beans themselves are shared.
			this.list = (ArrayList<WithdrawsCashBean>) list.clone();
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
		// convertView is never reused, so each call inflates and looks up views again.
		View view = mInflater.inflate(R.layout.activity_feedetail_list_item, null);
		final WithdrawsCashBean bean = list.get(position);

		TextView remark = (TextView) view.findViewById(R.id.remark);
		TextView time = (TextView) view.findViewById(R.id.time);
		TextView amount = (TextView) view.findViewById(R.id.amount);
		remark.setText(cxt.getResources().getString(R.string.main_income_tx));


		amount.setText(bean.getMoney() + "");
		
		// Negative amounts use the green color; zero and positive amounts use the app color.
		if(bean.getMoney()<0){
			amount.setTextColor(cxt.getResources().getColor(R.color.app_green));
		}else{
			amount.setTextColor(cxt.getResources().getColor(R.color.app_color));
		}
		
		// Only the day is shown, formatted with the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(bean.getGmtCreate());
		time.setText(date);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(cxt, WithdrawsCashDetailActivity.class);
				Bundle bundle = new Bundle();
				// The detail screen receives the transaction id as the string "serialId" and the
				// fixed type "1".
				bundle.putString("serialId", bean.getTxId() + "");
				bundle.putString("type", "1");
				intent.putExtras(bundle);
				cxt.startActivity(intent);
			}

		});
		return view;
	}
}
