/*
 * Adapts a two-level list for an ExpandableListView, with category headers over their program
 * items, and keeps an outside footer (total and submit button) and a select-all label in step with
 * which items are chosen. Group i of categoryDtoList owns row list i of programOrderList, so the
 * two lists run in parallel. Selection lives in each ProgramOrderBean's sel flag: selAll, unSelAll
 * and the row checkbox change that flag, then call settlement, which recounts every item to redraw
 * the footer. The type set through setType decides whether rows show a buy button or a checkbox.
 */
package cn.ellelia.yboxclient.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.activity.LoginOrEditActivity;
import cn.ellelia.yboxclient.activity.ProgramOrderDetailActivity;
import cn.ellelia.yboxclient.activity.ProgramOrderMoreActivity;
import cn.ellelia.yboxclient.activity.ProgramPayActivity;
import cn.ellelia.yboxclient.bean.CategoryDtoBean;
import cn.ellelia.yboxclient.bean.ProgramOrderBean;
import cn.ellelia.yboxclient.utils.LoginDialogFragmentUtil;
import cn.ellelia.yboxclient.utils.PreferenceUtil;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "NewApi", "InflateParams", "ClickableViewAccessibility" })
public class ProgramOrderAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	private Activity act;
	private List<CategoryDtoBean> categoryDtoList; // 标题
	// Held by reference, so the caller's beans are the ones whose sel flags this adapter flips.
	private List<List<ProgramOrderBean>> programOrderList; // 内容
	// 总价
	private TextView js_text;
	// 全选
	private TextView f_pwd;
	// 提交
	private TextView js_btn;
	// 0显示购买按钮，1显示选择框
	private int type;

	// js_view must contain both js_text and js_btn, which are looked up once here; f_pwd is the
	// select-all label whose text and tag settlement rewrites.
	public ProgramOrderAdapter(List<CategoryDtoBean> categoryDtoList,
			List<List<ProgramOrderBean>> programOrderList, Activity act,
			View js_view, TextView f_pwd) {
		this.act = act;
		this.mInflater = act.getLayoutInflater();
		this.categoryDtoList = categoryDtoList;
		this.programOrderList = programOrderList;
		this.f_pwd = f_pwd;
		js_text = (TextView) js_view.findViewById(R.id.js_text);
		js_btn = (TextView) js_view.findViewById(R.id.js_btn);
	}

	// Does not refresh by itself; rows pick up the new type only when they are next drawn, for
	// example after notifyDataSetChanged.
	public void setType(int type) {
		this.type = type;
	}

	// Marks every child in every group, then runs settlement before the refresh so the footer and
	// the redrawn checkboxes agree.
	public void selAll() {
		for (int i = 0; i < programOrderList.size(); i++) {
			for (int j = 0; j < programOrderList.get(i).size(); j++) {
				programOrderList.get(i).get(j).setSel(true);
			}
		}
		settlement();
		notifyDataSetChanged();// 刷新
	}

	public void unSelAll() {
		for (int i = 0; i < programOrderList.size(); i++) {
			for (int j = 0; j < programOrderList.get(i).size(); j++) {
				programOrderList.get(i).get(j).setSel(false);
			}
		}
		settlement();
		notifyDataSetChanged();// 刷新
	}

	// Walks all groups on each call rather than tracking a running total. Example: three items
	// priced 10.0, 5.5 and 2.0 with the first two selected give count 2, money 15.5 and listNum 3,
	// so the footer reads "￥15.5" and "提交(2)" and f_pwd offers "全选".
	public void settlement() {
		int count = 0;
		int listNum = 0;
		double money = 0;
		for (int i = 0; i < programOrderList.size(); i++) {
			for (int j = 0; j < programOrderList.get(i).size(); j++) {
				if (programOrderList.get(i).get(j).isSel()) {
					count++;
					money += programOrderList.get(i).get(j).getPrice();
				}
				listNum++;
			}
		}
		js_text.setText("￥" + money);
		js_btn.setText("提交(" + count + ")");

		// Tag "2" is written when every item is selected, "1" otherwise; an empty list also lands
		// here because both counts are 0.
		if (count == listNum) {
			f_pwd.setText("全不选");
			f_pwd.setTag("2");
		} else {
			f_pwd.setText("全选");
			f_pwd.setTag("1");
		}

		// With nothing selected the submit button is disabled and styled from textview_bg; any
		// selection enables it and switches to textview_go.
		if (count == 0) {
			js_btn.setBackground(MyApplication.getAppContext().getResources()
					.getDrawable(R.xml.textview_bg));
			js_btn.setTextColor(MyApplication.getAppContext().getResources()
					.getColor(R.color.actionbar_title));
			js_btn.setEnabled(false);
		} else {
			js_btn.setBackground(MyApplication.getAppContext().getResources()
					.getDrawable(R.xml.textview_go));
			js_btn.setTextColor(MyApplication.getAppContext().getResources()
					.getColor(R.color.cloud_bound_text));
			js_btn.setEnabled(true);
		}
	}

	@Override
	public int getGroupCount() {
		// getChildrenCount indexes programOrderList by the same position, so each category needs a
		// matching row list or that lookup throws IndexOutOfBoundsException.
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
		// Ids are plain positions, which is why hasStableIds returns false.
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

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children report as not selectable; row taps are handled by the listeners attached in
		// getChildView.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// convertView is ignored and a fresh header is inflated each time, so visibility and
		// listeners are always set from scratch.
		View view = mInflater.inflate(R.layout.pragram_order_group_item, null);
		final CategoryDtoBean bean = categoryDtoList.get(groupPosition);
		final TextView categoryName = (TextView) view
				.findViewById(R.id.categoryName);
		categoryName.setText(bean.getCategoryName() + " >");
		TextView login=(TextView)view.findViewById(R.id.login);
		String user_key = PreferenceUtil.getString("user_key", "");
		// The login prompt appears only on the first header and only while no user_key is stored;
		// every other header hides it explicitly.
		if (groupPosition == 0) {
			if (TextUtils.isEmpty(user_key)) {
				login.setVisibility(View.VISIBLE);
				login.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(act, LoginOrEditActivity.class);
						// Started for a result with request code 0, so the hosting activity
						// receives the outcome of the login screen.
						act.startActivityForResult(intent, 0);
					}
				});
			}else{
				login.setVisibility(View.GONE);
			}
		}else{
			login.setVisibility(View.GONE);
		}
		categoryName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				intent = new Intent(act, ProgramOrderMoreActivity.class);
				Bundle bundle = new Bundle();
				// The id travels as a string extra named categoryId.
				bundle.putString("categoryId", "" + bean.getCategoryId());
				intent.putExtras(bundle);
				act.startActivity(intent);
			}
		});
		return view;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.pragram_order_children_item,
				null);
		final ProgramOrderBean bean = programOrderList.get(groupPosition).get(
				childPosition);
		NetworkImageView program_icon = (NetworkImageView) view
				.findViewById(R.id.program_icon);
		// The default drawable stays in place until the network image finishes loading or if the
		// url yields nothing.
		program_icon.setDefaultImageResId(R.drawable.x_820_a);
		program_icon.setImageUrl(bean.getPicurl(),
				MyApplication.getInstance().getImageLoader());
		TextView money = (TextView) view.findViewById(R.id.money);
		money.setText("￥" + bean.getPrice() + "元/" + bean.getUnit());
		TextView programname = (TextView) view.findViewById(R.id.programname);
		programname.setText(bean.getGoodsName());
		TextView msg = (TextView) view.findViewById(R.id.msg);
		msg.setText(bean.getMsg());
		TextView buy = (TextView) view.findViewById(R.id.buy);
		final ImageView sel = (ImageView) view.findViewById(R.id.sel);
		View selly = view.findViewById(R.id.selly);
		// A type other than 0 or 1 leaves buy and selly as the layout inflates them.
		if (type == 0) {
			buy.setVisibility(View.VISIBLE);
			selly.setVisibility(View.GONE);
		} else if (type == 1) {
			buy.setVisibility(View.GONE);
			selly.setVisibility(View.VISIBLE);
			// The tag mirrors bean.isSel so the touch handler below can flip from the row's
			// current state.
			if (bean.isSel()) {
				sel.setTag("1");
				sel.setBackground(act.getResources().getDrawable(
						R.drawable.q_924_a));
			} else {
				sel.setTag("0");
				sel.setBackground(act.getResources().getDrawable(
						R.drawable.q_924_s));
			}
		}
		// Buying sends a one-item list under the key "list" to ProgramPayActivity; without a
		// stored user_key it opens the login dialog instead.
		buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String user_key = PreferenceUtil.getString("user_key", "");
				if (!TextUtils.isEmpty(user_key)) {
					ArrayList<ProgramOrderBean> list = new ArrayList<ProgramOrderBean>();
					list.add(bean);
					Intent mIntent = new Intent(act, ProgramPayActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putParcelableArrayList("list", list);
					mIntent.putExtras(mBundle);
					act.startActivity(mIntent);
				} else {
					LoginDialogFragmentUtil.goToLogin(act);
				}
			}
		});
		// Toggles only on ACTION_UP, and returning true consumes every event on the checkbox, so
		// the checkbox's own click handling never runs.
		sel.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) { // 离开
					if ("0".equals(sel.getTag())) {
						sel.setTag("1");
						sel.setBackground(act.getResources().getDrawable(
								R.drawable.q_924_a));
						bean.setSel(true);
					} else {
						sel.setTag("0");
						sel.setBackground(act.getResources().getDrawable(
								R.drawable.q_924_s));
						bean.setSel(false);
					}
					// The icon was already changed in place, so only the footer needs recomputing
					// and no full refresh is done.
					settlement();
				}
				return true;
			}
		});
		// Only items with categoryId 1 open the detail screen; others get a null listener so a
		// recycled handler cannot linger.
		if (bean.getCategoryId() == 1) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(act,
							ProgramOrderDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("goodsId", bean.getGoodsId() + "");
					intent.putExtras(bundle);
					act.startActivity(intent);
				}
			});
		} else {
			view.setOnClickListener(null);
		}
		return view;

	}
}
