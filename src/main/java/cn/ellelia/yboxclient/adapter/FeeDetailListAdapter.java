/*
 * Shows fee-detail records as list rows, each with a remark, a date and a signed, coloured amount,
 * and opens a detail screen when a row is tapped. setList stores a shallow clone of the given
 * list, so later additions or removals in the caller's list do not appear until setList is called
 * again. Type 1 rows open WithdrawsCashDetailActivity and every other type opens
 * FeeDetailListDetailActivity. Both pass serialId, type and remark as string extras.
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
import cn.ellelia.yboxclient.activity.FeeDetailListDetailActivity;
import cn.ellelia.yboxclient.activity.WithdrawsCashDetailActivity;
import cn.ellelia.yboxclient.bean.FeeDetailBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 交费明细adapter
 */
@SuppressLint({"InflateParams", "ViewHolder", "SimpleDateFormat"})
public class FeeDetailListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Activity cxt;
	private ArrayList<FeeDetailBean> list;

	public FeeDetailListAdapter(Activity cxt) {
		this.cxt = cxt;
		mInflater = cxt.getLayoutInflater();
		this.cxt = cxt;
		// The list starts empty, so getCount returns 0 before setList is called.
		list = new ArrayList<FeeDetailBean>();
	}

	public void setList(ArrayList<FeeDetailBean> list) {
		// A null argument is ignored and the current rows stay.
		if (list != null) {
			this.list = (ArrayList<FeeDetailBean>) list.clone();
			notifyDataSetChanged();
		}
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; the convertView passed in is replaced, not reused.
		convertView = mInflater.inflate(R.layout.activity_feedetail_list_item, null);
		final FeeDetailBean bean = list.get(position);
		TextView remark = (TextView) convertView.findViewById(R.id.remark);
		TextView time = (TextView) convertView.findViewById(R.id.time); //充值时间
		TextView amount = (TextView) convertView.findViewById(R.id.amount); //充值金额
		remark.setText(bean.getRemark());
		
		// Types 1 and 3 show a minus sign in app_green, and types 2 and 4 show a plus sign in
		// app_color. For example, type 2 with amount 50 shows "+50". Any other type leaves the
		// amount text and colour as inflated.
		if (bean.getType() == 1) {
			amount.setTextColor(cxt.getResources().getColor(R.color.app_green));
			amount.setText("" + "-" + bean.getAmount());
		} else if (bean.getType() == 2) {
			amount.setTextColor(cxt.getResources().getColor(R.color.app_color));
			amount.setText("" + "+" + bean.getAmount());
		} else if (bean.getType() == 3) {
			amount.setTextColor(cxt.getResources().getColor(R.color.app_green));
			amount.setText("" + "-" + bean.getAmount());
		} else if (bean.getType() == 4) {
			amount.setTextColor(cxt.getResources().getColor(R.color.app_color));
			amount.setText("" + "+" + bean.getAmount());
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// The time value is boxed as a Long and formatted by SimpleDateFormat as epoch
		// milliseconds, as a yyyy-MM-dd date in the default time zone.
		String datetime = sdf.format(Long.valueOf(bean.getTime()));
		time.setText(datetime);

		// The listener captures the final bean, so a tap opens the record bound to this row. The
		// type decides which detail activity starts.
		if (bean.getType() == 1) { //提现
			
			
			convertView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					Intent intent = new Intent(cxt,
							WithdrawsCashDetailActivity.class);
					Bundle bundle = new Bundle();
					// Each value is joined to an empty string so it is stored as a string extra.
					bundle.putString("serialId", "" + bean.getSerialId());
					bundle.putString("type", "" + bean.getType());
					bundle.putString("remark", bean.getRemark());
					intent.putExtras(bundle);
					cxt.startActivity(intent);
				}
			});
		} else {
			
			
			convertView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					Intent intent = new Intent(cxt,
							FeeDetailListDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("serialId", "" + bean.getSerialId());
					bundle.putString("type", "" + bean.getType());
					bundle.putString("remark", bean.getRemark());
					intent.putExtras(bundle);
					cxt.startActivity(intent);
				}
			});
		}
		return convertView;
	}
}
