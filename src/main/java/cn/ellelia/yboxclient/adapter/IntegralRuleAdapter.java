/*
 * Lists point rules from IntegralBean entries. Each row shows the rule name, the points awarded,
 * how often they can be earned and the rule description. The adapter holds the caller's list
 * directly rather than a copy, and it never calls notifyDataSetChanged itself.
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
import cn.ellelia.yboxclient.bean.IntegralBean;

import java.util.List;

public class IntegralRuleAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<IntegralBean> list;
	private Activity cxt;
	public IntegralRuleAdapter(Activity cxt,List<IntegralBean> list){

		mInflater = cxt.getLayoutInflater(); 
		this.list=list;
		this.cxt=cxt;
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

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row reuses the ViewHolder from its tag. Only a new row is inflated and has
		// its views looked up.
		if (convertView == null) {
			holder=new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_integral_rule_item, null);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.n_jfjl = (TextView)convertView.findViewById(R.id.n_jfjl);
			holder.n_jfxz=(TextView)convertView.findViewById(R.id.n_jfxz);
			holder.n_jfsm=(TextView)convertView.findViewById(R.id.n_jfsm);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		IntegralBean bean=list.get(position);
		holder.name.setText(bean.getName());
		// Concatenating with an empty string turns the points value into text, so 20 is shown as
		// "20".
		holder.n_jfjl.setText(""+bean.getIntegral());
		holder.n_jfsm.setText(bean.getRuledesc());

		// Cycle codes 1 to 5 map to the daily, weekly, monthly, yearly and one-time labels. Any
		// other code, 0 included, shows "其他".
		String rwxz="";
		if (bean.getCycletime()==1) {
			rwxz="每天";
		} else if (bean.getCycletime()==2) {
			rwxz="每周";
		} else if (bean.getCycletime()==3) {
			rwxz="每月";
		}else if(bean.getCycletime()==4){
			rwxz="每年";
		}else if(bean.getCycletime()==5){
			rwxz="一次性";
		}else{
			rwxz="其他";
		}
		holder.n_jfxz.setText(rwxz);
		return convertView;
	}
	public class ViewHolder{
		public TextView name;
		public TextView n_jfjl;
		public TextView n_jfxz;
		public TextView n_jfsm;

	}
}
