/*
 * Shows a list of orders awaiting payment in a RecyclerView, followed by one footer view that the
 * caller supplies. Each order row shows its remark, order number, deal date and amount, and an
 * icon and title chosen by the order's type. The row's buy button checks for a stored user_key. If
 * there is one, it runs a GetOrderListTask on the order's program list behind a loading dialog; if
 * not, it opens the login flow. Tapping the row itself opens ProgramToBePaidFormDetailActivity
 * with the whole OrderBean.
 */
package cn.ellelia.yboxclient.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.activity.ProgramToBePaidFormDetailActivity;
import cn.ellelia.yboxclient.bean.OrderBean;
import cn.ellelia.yboxclient.bean.ProgramOrderBean;
import cn.ellelia.yboxclient.dialog.TaskDialogFragment;
import cn.ellelia.yboxclient.task.GetOrderListTask;
import cn.ellelia.yboxclient.utils.LoginDialogFragmentUtil;
import cn.ellelia.yboxclient.utils.PreferenceUtil;
import cn.ellelia.yboxclient.utils.Util;

import com.android.volley.toolbox.NetworkImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProgramToBePaidFormAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_FOOTER = 1;
	/**
	 * Starts empty, so before setList is called getItemCount returns 1 and only the footer is
	 * shown.
	 */
	private List<OrderBean> list=new ArrayList<OrderBean>();
	private View footerView;
	private SimpleDateFormat sdf;
	private AppCompatActivity act;

	/**
	 * The cast means the activity must be an AppCompatActivity, or construction throws
	 * ClassCastException. Its support fragment manager is needed later to show the loading dialog.
	 */
	public ProgramToBePaidFormAdapter(Activity act, View footerView) {
		this.act=(AppCompatActivity) act;
		this.footerView=footerView;
		// The pattern keeps only the date and drops the time of day from the deal time.
		sdf=new SimpleDateFormat("yyyy-MM-dd");
	}

	/**
	 * Keeps the caller's list object rather than a copy, so later edits to that list appear on the
	 * next bind. Passing null makes getItemCount throw.
	 */
	public void setList(List<OrderBean> list2) {
		list=list2;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// One extra slot for the footer: with 3 orders the count is 4, positions 0 to 2 are orders
		// and position 3 is the footer.
		return list.size()+1;
	}

	@Override
	public int getItemViewType(int position) {
		// Only the last position is the footer: with 3 orders, position 3 gives 3 + 1 == 4, which
		// equals getItemCount.
		if(position + 1 == getItemCount()){
			return TYPE_FOOTER;
		}else {
			return TYPE_ITEM;
		}
	}
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The footer view is fixed content, so there is nothing to bind.
		if (holder instanceof FooterViewHolder) {
		}else {
			ItemViewHolder myHolder=(ItemViewHolder) holder;
			// Because the footer comes last, item positions map straight to list indices.
			OrderBean bean=list.get(position);
			myHolder.tobepaid_dgnr.setText(bean.getRemark());
			myHolder.tobepaid_ddbh.setText(bean.getOrderNo());
			// The deal time goes to Date as milliseconds since the epoch before it is formatted.
			myHolder.tobepaid_dgsj.setText(sdf.format(new Date(bean.getDealTime())));
			myHolder.tobepaid_yfje.setText(""+bean.getAmount());
			// Type 2 gets the daichongzhi default icon and its own title; every other type gets
			// taocan. Only a default image is set here, never an image URL.
			if(bean.getType()==2){
				myHolder.programIcon.setDefaultImageResId(R.drawable.daichongzhi);
				myHolder.programIcon.setScaleType(ImageView.ScaleType.FIT_XY);
				myHolder.title.setText("充值订单　>");
			}else{
				myHolder.title.setText("节目订购　>");
				myHolder.programIcon.setDefaultImageResId(R.drawable.taocan);
				myHolder.programIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		if (viewType == TYPE_ITEM) {
			// Inflated without a parent, so the layout params are set by hand to fill the width
			// and wrap the height.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_program_tobepaid_form_item, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(params);
			holder = new ItemViewHolder(view);
		} else if (viewType == TYPE_FOOTER) {
			// The same footerView instance backs the single footer position.
			holder = new FooterViewHolder(footerView);
		}
		// Any view type other than the two is left null, but getItemViewType only returns those
		// two.
		return holder;
	}

	class ItemViewHolder extends RecyclerView.ViewHolder {
		NetworkImageView programIcon;
		TextView title;
		TextView tobepaid_dgnr;
		TextView tobepaid_ddbh;
		TextView tobepaid_dgsj;
		TextView tobepaid_yfje;
		TextView buy;

		public ItemViewHolder(View view) {
			super(view);
			programIcon = (NetworkImageView) view.findViewById(R.id.program_icon);
			title = (TextView) view.findViewById(R.id.title);
			tobepaid_dgnr = (TextView) view.findViewById(R.id.tobepaid_dgnr);
			tobepaid_ddbh = (TextView) view.findViewById(R.id.tobepaid_ddbh);
			tobepaid_dgsj = (TextView) view.findViewById(R.id.tobepaid_dgsj);
			tobepaid_yfje = (TextView) view.findViewById(R.id.tobepaid_yfje);
			buy = (TextView) view.findViewById(R.id.buy);
			buy.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// An empty default means no stored key, which sends the user to login.
					String user_key = PreferenceUtil.getString("user_key", "");
					if(!TextUtils.isEmpty(user_key)){
						// getPosition gives this holder's current position, used to pick the order
						// whose program list the task receives.
						List<ProgramOrderBean> orderBeanList=   list.get(getPosition()).getProgramOrderBeanList();
						GetOrderListTask task = new GetOrderListTask(orderBeanList,act);
						TaskDialogFragment fragment = TaskDialogFragment.newLoadingFragment(Util.getString(R.string.loading_new, ""), true);
						fragment.setTask(task);
						fragment.show(act.getSupportFragmentManager(), "");
					}else{
						LoginDialogFragmentUtil.goToLogin(act);
					}
				}
			});

			view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The whole OrderBean is passed as a Parcelable under the key "orderBean".
					OrderBean orderBean=list.get(getPosition());
					Intent mIntent = new Intent(act, ProgramToBePaidFormDetailActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putParcelable("orderBean", orderBean);
					mIntent.putExtras(mBundle);
					act.startActivity(mIntent);
				}
			});
		}
	}
	class FooterViewHolder extends RecyclerView.ViewHolder {
		public FooterViewHolder(View view) {
			super(view);
		}
	}
}
