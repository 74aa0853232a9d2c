/*
 * Binds a flat list of program items for a ListView, with the same row rendering, selection
 * toggling and footer bookkeeping as the grouped adapter. It also owns the submit button: a click
 * gathers every bean whose sel flag is set and hands them to ProgramPayActivity, or opens login
 * when no user_key is stored. setList swaps in a copy of a new list and redraws, while selAll,
 * unSelAll and the checkbox flip sel flags and call settlement to refresh the total, the submit
 * count and the select-all label.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.activity.ProgramOrderDetailActivity;
import cn.ellelia.yboxclient.activity.ProgramPayActivity;
import cn.ellelia.yboxclient.bean.ProgramOrderBean;
import cn.ellelia.yboxclient.utils.LoginDialogFragmentUtil;
import cn.ellelia.yboxclient.utils.PreferenceUtil;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class ProgramOrderMoreAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Activity act;
	private ArrayList<ProgramOrderBean> programOrderList; // 内容
	// 总价
	private TextView js_text;
	// 全选
	private TextView f_pwd;
	// 提交
	private TextView js_btn;
	// 0显示购买按钮，1显示选择框
	private int type;

	/**
	 * js_view must contain js_text and js_btn; f_pwd is the select-all label that settlement
	 * relabels and tags.
	 */
	public ProgramOrderMoreAdapter(ArrayList<ProgramOrderBean> programOrderList,
			Activity act, View js_view, TextView f_pwd) {
		this.act = act;
		this.mInflater = act.getLayoutInflater();
		this.programOrderList = programOrderList;
		this.f_pwd = f_pwd;
		js_text = (TextView) js_view.findViewById(R.id.js_text);
		js_btn = (TextView) js_view.findViewById(R.id.js_btn);
		// The selection is gathered at click time from the current field, so it reflects any list
		// installed later by setList.
		js_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String user_key = PreferenceUtil.getString("user_key", "");
				if (!TextUtils.isEmpty(user_key)) {
					ArrayList<ProgramOrderBean> list = new ArrayList<ProgramOrderBean>();
					for (int i = 0; i < ProgramOrderMoreAdapter.this.programOrderList.size(); i++) {
						if (ProgramOrderMoreAdapter.this.programOrderList.get(i).isSel()) {
							list.add(ProgramOrderMoreAdapter.this.programOrderList.get(i));
						}
					}
					Intent mIntent = new Intent(ProgramOrderMoreAdapter.this.act, ProgramPayActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putParcelableArrayList("list", list);
					mIntent.putExtras(mBundle);
					ProgramOrderMoreAdapter.this.act.startActivity(mIntent);
				} else {
					LoginDialogFragmentUtil.goToLogin(ProgramOrderMoreAdapter.this.act);
				}
			}
		});
	}

	public void setList(ArrayList<ProgramOrderBean> list) {
		if (list != null) {
			// ArrayList.clone copies only the references, so later adds or removes on the caller's
			// list are not seen here, but the beans and their sel flags are shared. A null list is
			// ignored and the old one kept. The footer is not recomputed here.
			programOrderList = (ArrayList<ProgramOrderBean>) list.clone();
			notifyDataSetChanged();
		}
	}

	/**
	 * Takes effect only when rows are next drawn.
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * settlement runs before the refresh so the footer matches the redrawn checkboxes.
	 */
	public void selAll() {
		for (int i = 0; i < programOrderList.size(); i++) {
			programOrderList.get(i).setSel(true);
		}
		settlement();
		notifyDataSetChanged();// 刷新
	}

	public void unSelAll() {
		for (int i = 0; i < programOrderList.size(); i++) {
			programOrderList.get(i).setSel(false);
		}
		settlement();
		notifyDataSetChanged();// 刷新
	}

	/**
	 * One pass over the list. Example: two items priced 8.0 and 12.0, both selected, give count 2
	 * equal to listNum 2, so the footer shows "￥20.0" and "提交(2)" and f_pwd reads "全不选" with tag
	 * "2". An empty list also takes that branch, since both counts are 0.
	 */
	public void settlement() {
		int count = 0;
		int listNum = 0;
		double money = 0;
		for (int i = 0; i < programOrderList.size(); i++) {
			if (programOrderList.get(i).isSel()) {
				count++;
				money += programOrderList.get(i).getPrice();
			}
			listNum++;
		}
		js_text.setText("￥" + money);
		js_btn.setText("提交(" + count + ")");

		if (count == listNum) {
			f_pwd.setText("全不选");
			f_pwd.setTag("2");
		} else {
			f_pwd.setText("全选");
			f_pwd.setTag("1");
		}

		// No selection disables submit, so the click handler above runs only when at least one
		// item is chosen.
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
	public int getCount() {
		return programOrderList.size();
	}

	@Override
	public Object getItem(int position) {
		return programOrderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids.
		return position;
	}

	@SuppressLint({ "NewApi", "ClickableViewAccessibility", "ViewHolder",
			"InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call; convertView is not reused.
		View view = mInflater.inflate(R.layout.pragram_order_children_item,
				null);
		final ProgramOrderBean bean = programOrderList.get(position);
		NetworkImageView program_icon = (NetworkImageView) view
				.findViewById(R.id.program_icon);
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
		// Type 0 shows the buy button and type 1 the checkbox, whose tag and icon are seeded from
		// bean.isSel.
		if (type == 0) {
			buy.setVisibility(View.VISIBLE);
			selly.setVisibility(View.GONE);
		} else if (type == 1) {
			buy.setVisibility(View.GONE);
			selly.setVisibility(View.VISIBLE);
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
		// A direct buy passes a one-item list under "list", or goes to login when no user_key is
		// stored.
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
		// Flips the tag, icon and bean on ACTION_UP and consumes all touch events on the checkbox.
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
					settlement();
				}
				return true;
			}
		});
		// Only categoryId 1 rows open the detail screen with goodsId as a string extra; other rows
		// have their click listener cleared.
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
