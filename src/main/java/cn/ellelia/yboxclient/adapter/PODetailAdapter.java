/*
 * Shows the goods of a program order, one row per ProgramOrderBean with only its goods name. The
 * list is held by reference exactly as passed to the constructor.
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
import cn.ellelia.yboxclient.bean.ProgramOrderBean;

import java.util.List;

public class PODetailAdapter extends BaseAdapter {
	private List<ProgramOrderBean> programOrderList;
	private LayoutInflater mInflater;

	public PODetailAdapter(List<ProgramOrderBean> programOrderList, Activity act) {
		this.programOrderList = programOrderList;

		mInflater = act.getLayoutInflater(); //得到一个LayoutInflater;
	}

	@Override
	public int getCount() {
		return programOrderList.size();
	}

	@Override
	public Object getItem(int position) {
		return programOrderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row and ignores convertView, so no ViewHolder or tag is
		// needed. The lint warnings about this are suppressed above.
		View view = mInflater.inflate(R.layout.activity_pragram_order_detail_item, null);
		TextView goodname = (TextView) view.findViewById(R.id.goodname);
		goodname.setText(programOrderList.get(position).getGoodsName());
		return view;
	} 


}
