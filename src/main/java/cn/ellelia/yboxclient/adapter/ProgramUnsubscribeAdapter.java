/*
 * Backs an expandable list where each group is a category and its children are that category's
 * program orders. Children come from a second list that runs in parallel, with the children of
 * category i held at index i. Tapping a group name opens ProgramUnsubscribeMoreActivity for that
 * category. Each child row shows the program's picture, name and end day. Its unsubscribe button
 * hands the goods and order ids to the fragment if a user_key is stored, and otherwise opens
 * login. Tapping the child row opens ProgramUnsubscribeDetailActivity with the same ids.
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
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.activity.ProgramUnsubscribeDetailActivity;
import cn.ellelia.yboxclient.activity.ProgramUnsubscribeMoreActivity;
import cn.ellelia.yboxclient.bean.CategoryDtoBean;
import cn.ellelia.yboxclient.bean.ProgramOrderBean;
import cn.ellelia.yboxclient.fragment.ProgramOrderFormFragment;
import cn.ellelia.yboxclient.utils.LoginDialogFragmentUtil;
import cn.ellelia.yboxclient.utils.PreferenceUtil;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

@SuppressLint("NewApi") 
public class ProgramUnsubscribeAdapter extends BaseExpandableListAdapter{
	private LayoutInflater mInflater;
	private List<CategoryDtoBean> categoryDtoList;
	/**
	 * Index-aligned with categoryDtoList. If it has fewer entries, getChildrenCount throws
	 * IndexOutOfBoundsException for the missing groups.
	 */
	private List<List<ProgramOrderBean>> programOrderList;
	private Activity act;
	private ProgramOrderFormFragment programOrderFormFragment;

	public ProgramUnsubscribeAdapter(List<CategoryDtoBean> categoryDtoList,
			List<List<ProgramOrderBean>> programOrderList, Activity act, ProgramOrderFormFragment programOrderFormFragment) {
		this.act=act;
		// The inflater is taken once from the activity and reused by both view methods.
		mInflater = act.getLayoutInflater();
		this.categoryDtoList=categoryDtoList;
		this.programOrderList=programOrderList;
		this.programOrderFormFragment=programOrderFormFragment;
	}

	@Override
	public int getGroupCount() {
		return categoryDtoList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return programOrderList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return categoryDtoList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return programOrderList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are just positions, matching hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A new view is inflated on each call and convertView is not used, so no view state
		// carries over between rows.
		View view=mInflater.inflate(R.layout.pragram_order_group_item, null);
		final CategoryDtoBean bean = categoryDtoList.get(groupPosition);
		TextView categoryName = (TextView)view.findViewById( R.id.categoryName);
		// The category name is shown with " >" appended.
		categoryName.setText(bean.getCategoryName()+" >");
		TextView login = (TextView)view.findViewById( R.id.login);
		// The login text in the shared group layout is hidden in this list.
		login.setVisibility(View.GONE);
		categoryName.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(act,ProgramUnsubscribeMoreActivity.class);
				Bundle bundle = new Bundle();
				// The category id is turned into a string by concatenation. The request code is 0,
				// so any result returns to the activity's onActivityResult, not to this adapter.
				bundle.putString("categoryId", ""+bean.getCategoryId());
				intent.putExtras(bundle);
				act.startActivityForResult(intent, 0);
			}
		});
		return view;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view=mInflater.inflate(R.layout.pragram_unsubscribe_children_item, null);
		final ProgramOrderBean bean=programOrderList.get(groupPosition).get(childPosition);
		NetworkImageView program_icon = (NetworkImageView)view.findViewById(R.id.program_icon);
		// The default drawable is shown until the picture from getPicurl loads through the
		// application-wide image loader.
		program_icon.setDefaultImageResId(R.drawable.x_820_a);
		program_icon.setImageUrl(bean.getPicurl(), MyApplication.getInstance().getImageLoader());
		TextView programname = (TextView)view.findViewById( R.id.programname);
		programname.setText(bean.getGoodsName());
		TextView msg = (TextView)view.findViewById( R.id.msg);
		// The end day fills the placeholder in the new_endday format string.
		msg.setText(String.format(act.getResources().getString(R.string.new_endday), bean.getEndDay()));
		TextView unsubscribe = (TextView)view.findViewById( R.id.unsubscribe);
		unsubscribe.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String user_key = PreferenceUtil.getString("user_key", "");
				if(!TextUtils.isEmpty(user_key)){
					// The fragment does the actual unsubscribe; the adapter only passes the goods
					// id and ogId as strings.
					programOrderFormFragment.unsubscribe(""+bean.getGoodsId(),""+bean.getOgId());
				}else{
					LoginDialogFragmentUtil.goToLogin(act);
				}
			}
		});
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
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

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable; clicks are handled by the listeners set on each row
		// instead.
		return false;
	}
}
