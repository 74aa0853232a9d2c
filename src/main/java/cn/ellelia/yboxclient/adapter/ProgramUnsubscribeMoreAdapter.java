/*
 * Shows a flat list of program orders with the same row layout and click behaviour as the children
 * of the expandable unsubscribe list. Here, however, unsubscribe goes to the hosting activity
 * rather than to a fragment. setList swaps in a shallow copy of the given list and refreshes the
 * views.
 */
package cn.ellelia.yboxclient.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.activity.ProgramUnsubscribeDetailActivity;
import cn.ellelia.yboxclient.activity.ProgramUnsubscribeMoreActivity;
import cn.ellelia.yboxclient.bean.ProgramOrderBean;
import cn.ellelia.yboxclient.utils.LoginDialogFragmentUtil;
import cn.ellelia.yboxclient.utils.PreferenceUtil;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

@SuppressLint("NewApi") 
public class ProgramUnsubscribeMoreAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private ArrayList<ProgramOrderBean> programOrderList;
	private Activity act;

	/**
	 * Unsubscribe clicks cast act to ProgramUnsubscribeMoreActivity, so the host must be that
	 * activity. The list given here is kept by reference, unlike the copy made in setList.
	 */
	public ProgramUnsubscribeMoreAdapter(ArrayList<ProgramOrderBean> programOrderList, Activity act) {
		this.act=act;
		mInflater = act.getLayoutInflater();
		this.programOrderList=programOrderList;
	}

	public void  setList(ArrayList<ProgramOrderBean> list){
		// A null list is ignored and the current data stays.
		if(list!=null){
			// ArrayList.clone is a shallow copy: adding to or removing from the caller's list no
			// longer affects the adapter, but the bean objects are shared.
			programOrderList=(ArrayList<ProgramOrderBean>) list.clone();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// A null list passed to the constructor makes this throw.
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

	@SuppressLint({ "NewApi", "ClickableViewAccessibility", "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call, ignoring convertView.
		View view=mInflater.inflate(R.layout.pragram_unsubscribe_children_item, null);
		final ProgramOrderBean bean=programOrderList.get(position);
		NetworkImageView program_icon = (NetworkImageView)view.findViewById(R.id.program_icon);
		program_icon.setDefaultImageResId(R.drawable.x_820_a);
		program_icon.setImageUrl(bean.getPicurl(), MyApplication.getInstance().getImageLoader());
		TextView programname = (TextView)view.findViewById( R.id.programname);
		programname.setText(bean.getGoodsName());
		TextView msg = (TextView)view.findViewById( R.id.msg);
		msg.setText(String.format(act.getResources().getString(R.string.new_endday), bean.getEndDay()));
		TextView unsubscribe = (TextView)view.findViewById( R.id.unsubscribe);
		unsubscribe.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// An empty stored user_key means not logged in, so login opens instead of
				// unsubscribing.
				String user_key = PreferenceUtil.getString("user_key", "");
				if(!TextUtils.isEmpty(user_key)){
					((ProgramUnsubscribeMoreActivity) act).unsubscribe(""+bean.getGoodsId(),""+bean.getOgId());
				}else{
					LoginDialogFragmentUtil.goToLogin(act);
				}
			}
		});
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The detail screen gets goodsId and ogId as strings. Its result returns to the
				// activity's onActivityResult with request code 0.
				Intent intent = new Intent(act,ProgramUnsubscribeDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("goodsId", ""+bean.getGoodsId());
				bundle.putString("ogId", ""+bean.getOgId());
				intent.putExtras(bundle);
				act.startActivityForResult(intent, 0);
			}
		});
		return view;
	}
}
