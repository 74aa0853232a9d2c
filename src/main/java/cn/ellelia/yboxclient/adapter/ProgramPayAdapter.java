/*
 * Lists the items chosen for payment, each with an editable quantity, and keeps an outside total
 * in js_text equal to the sum of price times quantity over items not flagged as deleted. The
 * quantity field, the minus button and the plus button each write into the bean and then call
 * settlement. The two buttons also refresh the list so the field shows the new number.
 */
package cn.ellelia.yboxclient.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.ProgramOrderBean;
import cn.ellelia.yboxclient.utils.ArithUtil;
import cn.ellelia.yboxclient.utils.Util;

import java.util.ArrayList;

public class ProgramPayAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Activity act;
	private ArrayList<ProgramOrderBean> programOrderList; // 内容
	private TextView js_text;

	public ProgramPayAdapter(Activity act,
			ArrayList<ProgramOrderBean> programOrderList, View js_view) {
		this.act = act;
		this.mInflater = act.getLayoutInflater();
		this.programOrderList = programOrderList;
		js_text = (TextView) js_view.findViewById(R.id.js_text);
	}

	/**
	 * Deleted items add nothing. Example: price 2.5 with quantity 2 plus price 4.0 with quantity 1
	 * gives "￥9.0", or "￥5.0" if the second item is deleted.
	 */
	public void settlement() {
		double money = 0.0;
		for (int i = 0; i < programOrderList.size(); i++) {
			if (!(programOrderList.get(i).isDelete())) {
				money = ArithUtil.add(
						money,
						ArithUtil.mul(programOrderList.get(i).getPrice(),
								programOrderList.get(i).getNum()));
			}
		}
		js_text.setText("￥" + money);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.pragram_pay_item, null);
		final ProgramOrderBean bean = programOrderList.get(position);
		final int p = position;
		final TextView xj_text = (TextView) view.findViewById(R.id.xj_text);
		View tool = view.findViewById(R.id.tool);
		final TextView money = (TextView) view.findViewById(R.id.money);
		// Deleted rows show the xj_text notice, hide the quantity tools and are greyed, so their
		// quantity cannot be changed here.
		if (bean.isDelete()) {
			xj_text.setVisibility(View.VISIBLE);
			tool.setVisibility(View.GONE);
			view.setBackgroundColor(act.getResources().getColor(
					R.color.city_search_back));
			money.setTextColor(act.getResources().getColor(
					R.color.app_integrin_line_color));
		} else {
			xj_text.setVisibility(View.GONE);
			tool.setVisibility(View.VISIBLE);
			view.setBackgroundColor(act.getResources()
					.getColor(R.color.white));
			money.setTextColor(act.getResources().getColor(
					R.color.app_color));
		}
		money.setText("￥" + bean.getPrice() + "元/" + bean.getUnit());
		TextView programname = (TextView) view.findViewById(R.id.programname);
		programname.setText(bean.getGoodsName());
		final EditText num = (EditText) view.findViewById(R.id.num);
		// A quantity of 0 shows as an empty field. The watcher is added after this setText, so
		// filling the field does not trigger it.
		num.setText(bean.getNum() == 0 ? "" : "" + bean.getNum());
		num.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field (as judged by Util.isEmpty) stores 0, otherwise the parsed
				// number.
				if (Util.isEmpty(num.getText().toString())) {
					programOrderList
							.get(p)
							.setNum(0);
				} else {
					programOrderList
							.get(p)
							.setNum(
									Integer.parseInt(num.getText().toString()));
				}
				// Only the total is updated here with no list refresh, so the field being typed in
				// is not rebuilt under the user.
				settlement();
			}
		});
		ImageView reduction = (ImageView) view.findViewById(R.id.reduction);
		reduction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Minus stops at 0 and does nothing below it.
				if (bean.getNum() > 0) {
					bean.setNum(bean.getNum() - 1);
					settlement();
					// The refresh redraws the row so the field shows the new count; the redrawn
					// field gets its watcher after its text is set, so this does not loop.
					notifyDataSetChanged();// 刷新
				}
			}
		});
		ImageView plus = (ImageView) view.findViewById(R.id.plus);
		plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Plus has no upper bound.
				bean.setNum(bean.getNum() + 1);
				settlement();
				notifyDataSetChanged();// 刷新
			}
		});
		return view;
	}
}
