/*
 * Lists ProListBean entries as rows of a name and a day value. Some entries act as section titles
 * and are styled larger and in the title colour. The list is held by reference, and a fresh row is
 * inflated on each call.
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
import cn.ellelia.yboxclient.bean.ProListBean;

import java.util.List;

public class ProListAdapter extends BaseAdapter {

	private List<ProListBean> proListBeanList;
	private LayoutInflater mInflater;
	private Activity act;

	public ProListAdapter(List<ProListBean> proListBeanList, Activity act) {
		this.proListBeanList = proListBeanList;
		this.act = act;
		mInflater = act.getLayoutInflater(); //得到一个LayoutInflater;
	}

	@Override
	public int getCount() {
		return proListBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		return proListBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.pro_list_adapter_item, null);
		TextView goodname = (TextView) view.findViewById(R.id.goodname);
		goodname.setText(proListBeanList.get(position).getName());
		TextView day = (TextView) view.findViewById(R.id.day);
		day.setText(proListBeanList.get(position).getDay());
		//1为标题
		if (proListBeanList.get(position).getTitle() == 1) {
			// A title flag of 1 gives 14 sp text in the actionbar_title colour. Any other value
			// gives 12 sp text in text_light_color. setTextSize with one argument takes scaled
			// pixels.
			goodname.setTextColor(act.getResources().getColor(
					R.color.actionbar_title));
			day.setTextColor(act.getResources().getColor(R.color.actionbar_title));
			goodname.setTextSize(14);
			day.setTextSize(14);
		} else {
			goodname.setTextColor(act.getResources().getColor(
					R.color.text_light_color));
			day.setTextColor(act.getResources().getColor(
					R.color.text_light_color));
			goodname.setTextSize(12);
			day.setTextSize(12);
		}
		return view;
	}

}
