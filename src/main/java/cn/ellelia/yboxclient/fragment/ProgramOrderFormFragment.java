/*
 * Shows the user's ordered programs grouped by category and lets them unsubscribe from one. On
 * each resume (or swipe refresh) it checks the network, clears both lists and runs a background
 * task. That task fills the category list and a parallel list of per-category program lists, then
 * rebuilds the expandable list. Unsubscribing runs in three steps: a detail query, a confirmation
 * dialog, then a cancel request whose success reloads the list and shows a result dialog. In every
 * background task, error code -2 carries the server's JSON reply in the exception message and is
 * the only result treated as success.
 */
package cn.ellelia.yboxclient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.activity.AccountBalanceActivity;
import cn.ellelia.yboxclient.activity.ProgramOrderActivity;
import cn.ellelia.yboxclient.adapter.ProgramUnsubscribeAdapter;
import cn.ellelia.yboxclient.bean.CategoryDtoBean;
import cn.ellelia.yboxclient.bean.ProgramOrderBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.dialog.MyDialogFragment;
import cn.ellelia.yboxclient.dialog.TaskDialogFragment;
import cn.ellelia.yboxclient.face.IDialogService;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.task.BaseFragmentTask;
import cn.ellelia.yboxclient.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two list fields stay index-aligned: group i of the adapter pairs categoryDtoList.get(i) with
 * programOrderList.get(i).
 */
public class ProgramOrderFormFragment extends Fragment {

	private View view;

	private String type;

	/**
	 * Placeholder views; initData hides both, and they are shown again only when the load has no
	 * network, fails or returns nothing.
	 */
	private View internet_none_view, error_view;

	private TextView n_ljgm;

	/**
	 * Both lists are replaced by new instances in initData before each load, so the adapter built
	 * in refaceView holds the lists from the load that created it.
	 */
	private List<CategoryDtoBean> categoryDtoList = new ArrayList<CategoryDtoBean>();
	private List<List<ProgramOrderBean>> programOrderList = new ArrayList<List<ProgramOrderBean>>();

	private ProgramUnsubscribeAdapter programUnsubscribeAdapter;

	private ExpandableListView exlist;

	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Passes the type through the arguments bundle, so onCreate can read it back after the
	 * fragment is recreated.
	 */
	public static ProgramOrderFormFragment newsIntance(String type) {
		ProgramOrderFormFragment fragment = new ProgramOrderFormFragment();
		Bundle args = new Bundle();
		args.putString("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (null != bundle) {
			type = bundle.getString("type");
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_program_order_form, container, false);

		internet_none_view = view.findViewById(R.id.internet_none_view);
		error_view = view.findViewById(R.id.error_view);
		n_ljgm = (TextView) view.findViewById(R.id.n_ljgm);
		// The button opens the program ordering screen; when the user comes back, onResume reloads
		// the list.
		n_ljgm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ProgramOrderActivity.class);
				startActivity(intent);
			}
		});

		// Pulling down reruns initData; the spinner is stopped by the list task's onPostExecute,
		// or directly when there is no network.
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
		swipeRefreshLayout.setColorScheme(R.color.app_color, R.color.app_green);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				initData();
			}
		});
		return view;
	}

	public void onResume() {
		super.onResume();

		// Converts 24dp to pixels for the current display, so the spinner appears 24dp below the
		// top.
		swipeRefreshLayout.setProgressViewOffset(false, 0,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
		// The spinner is turned on before loading, and every path through initData turns it off
		// again.
		swipeRefreshLayout.setRefreshing(true);
		initData();
	}

	private void initData() {
		// 隐藏
		error_view.setVisibility(View.GONE);
		internet_none_view.setVisibility(View.GONE);

		if (Util.isNetWorkConnected(getActivity())) {// 判断是否有网络
			// New list instances are made here so results from an earlier load are not appended
			// to.
			programOrderList = new ArrayList<List<ProgramOrderBean>>();
			categoryDtoList = new ArrayList<CategoryDtoBean>();

			QryOrderTvListIndexTask task = new QryOrderTvListIndexTask();
			task.execute();
		} else {
			// The offline view appears only if nothing has loaded yet; a list that is already
			// shown stays visible when a refresh has no network.
			if (categoryDtoList.size() <= 0) {
				internet_none_view.setVisibility(View.VISIBLE);
			}
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Runs after each successful parse and builds a new adapter from the current lists. It expands
	 * every group, so with 3 categories groups 0, 1 and 2 are all open.
	 */
	private void refaceView() {
		exlist = (ExpandableListView) view.findViewById(R.id.exlist);
		exlist.setVisibility(View.VISIBLE);
		programUnsubscribeAdapter = new ProgramUnsubscribeAdapter(categoryDtoList, programOrderList, getActivity(),
				ProgramOrderFormFragment.this);
		exlist.setAdapter(programUnsubscribeAdapter);
		for (int i = 0; i < categoryDtoList.size(); i++) {
			exlist.expandGroup(i);
		}

		// 自定义点击事件，取消列表折叠效果
		exlist.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			// Returning true consumes the group click, so the groups stay expanded.
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
	}

	/**
	 * The dialog runs the detail task and shows the loading message while it works; the task then
	 * opens the confirmation dialog.
	 */
	public void unsubscribe(String goodsId, String ogId) {
		TaskDialogFragment dialog = TaskDialogFragment.newLoadingFragment("正在获取退订信息...", true);
		QryOrderTvDetail task = new QryOrderTvDetail(goodsId, ogId);
		dialog.setTask(task);
		dialog.show(getFragmentManager(), TaskDialogFragment.TAG);
	}

	private void tdOk(final String name, final String money) {
		// The list is reloaded at once so the cancelled program no longer shows, while the result
		// dialog opens on top of it.
		initData();
		String msg = String.format(getResources().getString(R.string.new_td_ok_message), name, money);
		MyDialogFragment fragment = MyDialogFragment.newInstance(R.string.new_td_ok, msg, R.string.new_hao,
				R.string.new_my_account, false);
		fragment.setDialogService(new IDialogService() {
			// Only the negative action id leads anywhere else; it opens the account balance screen
			// after closing the dialog.
			public void onClick(DialogFragment fragment, int actionId) {
				switch (actionId) {
				case R.id.dialog_click_positive:
					fragment.dismiss();
					break;
				case R.id.dialog_click_negitive:
					fragment.dismiss();
					Intent intent = new Intent(getActivity(), AccountBalanceActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
			}

			public View getDialogView() {
				return null;
			}
		});
		fragment.show(getFragmentManager(), MyDialogFragment.TAG);
	}

	/**
	 * Asks the user to confirm using the name and refund amount from the detail query; the ids are
	 * passed on so the cancel task can use them.
	 */
	private void conformTd(final String goodsId, final String ogId, final String name, final String money) {
		String msg = String.format(getResources().getString(R.string.new_td_conform_message), name, money);
		MyDialogFragment fragment = MyDialogFragment.newInstance(R.string.new_td_conform, msg, R.string.cancel,
				R.string.new_unsubscribe, false);
		fragment.setDialogService(new IDialogService() {
			public void onClick(DialogFragment fragment, int actionId) {
				switch (actionId) {
				case R.id.dialog_click_positive:
					fragment.dismiss();
					break;
				// The negative action is the one that starts cancellation; the positive action
				// only closes the dialog.
				case R.id.dialog_click_negitive:
					fragment.dismiss();
					TaskDialogFragment dialog = TaskDialogFragment.newLoadingFragment("正在申请退订...", true);
					Cancel task = new Cancel(goodsId, ogId, name, money);
					dialog.setTask(task);
					dialog.show(getFragmentManager(), TaskDialogFragment.TAG);
					break;
				default:
					break;
				}
			}

			public View getDialogView() {
				return null;
			}
		});
		fragment.show(getFragmentManager(), MyDialogFragment.TAG);
	}

	/**
	 * Queries the details of one ordered program so that its name and refund amount can be shown
	 * before cancelling.
	 */
	class QryOrderTvDetail extends BaseFragmentTask {

		private String response;
		private String goodsId;
		private String ogId;

		public QryOrderTvDetail(String goodsId, String ogId) {
			this.goodsId = goodsId;
			this.ogId = ogId;
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			// The code starts from -1, so if the server call returns without throwing, the result
			// falls to the failure branch.
			int resultCode = -1;
			try {
				ServerHelper.getInstance().qryOrderTvDetail((AppCompatActivity) ProgramOrderFormFragment.this.getActivity(), goodsId, ogId);
			} catch (YunmaoException e) {
				int error = e.getErrorCode();
				switch (error) {
				case -2:
					resultCode = -2;
					response = e.getMessage();
					break;
				default:
					resultCode = error;
					break;
				}
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch (result) {
			case -2:
				if (!TextUtils.isEmpty(response)) {
					try {
						// Reads resObject.goodsDetail.goodsName and resObject.backFee. A parse
						// failure is only logged and no dialog opens.
						JSONObject resObj = new JSONObject(response).getJSONObject("resObject");
						String name = resObj.getJSONObject("goodsDetail").optString("goodsName");
						String money = resObj.optString("backFee");
						conformTd(goodsId, ogId, name, money);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				Util.toaster(R.string.new_td_error);
				break;
			}
		}

	}

	/**
	 * Sends the cancellation and keeps the name and amount so the success dialog can show them
	 * without another query.
	 */
	class Cancel extends BaseFragmentTask {

		private String response;
		private String goodsId;
		private String ogId;
		private String name;
		private String money;

		public Cancel(String goodsId, String ogId, String name, String money) {
			this.goodsId = goodsId;
			this.ogId = ogId;
			this.name = name;
			this.money = money;
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			int resultCode = -1;
			try {
				ServerHelper.getInstance().cancel((AppCompatActivity) ProgramOrderFormFragment.this.getActivity(), goodsId, ogId);
			} catch (YunmaoException e) {
				int error = e.getErrorCode();
				switch (error) {
				case -2:
					resultCode = -2;
					response = e.getMessage();
					break;
				default:
					resultCode = error;
					break;
				}
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch (result) {
			case -2:
				// The reply body is not parsed. Any non-empty message with code -2 counts as
				// success.
				if (!TextUtils.isEmpty(response)) {
					tdOk(name, money);
				}
				break;
			default:
				Util.toaster(R.string.new_td_error);
				break;
			}
		}

	}

	/**
	 * Loads every category together with the ordered programs in it, and fills the two list fields
	 * that refaceView binds.
	 */
	public class QryOrderTvListIndexTask extends BaseFragmentTask {

		private String response;

		@Override
		protected Integer doInBackground(Void... arg0) {
			int resultCode = -1;
			try {
				ServerHelper.getInstance().qryOrderTvListIndex((AppCompatActivity) ProgramOrderFormFragment.this.getActivity());
			} catch (YunmaoException e) {
				int error = e.getErrorCode();
				switch (error) {
				case -2:
					resultCode = -2;
					response = e.getMessage();
					break;
				default:
					resultCode = error;
					break;
				}
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The spinner stops before parsing, so it also stops on failure.
			swipeRefreshLayout.setRefreshing(false);
			switch (result) {
			case -2:
				if (!TextUtils.isEmpty(response)) {
					try {
						// resObject is an array of entries, each with a categoryDto object and a
						// goodsList array; a missing key throws and shows the error view.
						JSONArray resArr = new JSONObject(response).getJSONArray("resObject");
						for (int i = 0; i < resArr.length(); i++) {
							JSONObject resObj = resArr.getJSONObject(i);
							// 分类
							JSONObject categoryDto = resObj.getJSONObject("categoryDto");
							CategoryDtoBean categoryDtoBean = new CategoryDtoBean();
							categoryDtoBean.setCategoryId(categoryDto.optInt("categoryId"));
							categoryDtoBean.setCategoryName(categoryDto.optString("categoryName"));
							categoryDtoList.add(categoryDtoBean);
							// 分类下的节目列表
							JSONArray goodsList = resObj.getJSONArray("goodsList");
							// Each category gets its own list, even an empty one, so the indexes
							// stay aligned. For example, 2 categories with 3 and 0 goods give
							// programOrderList [3 items, 0 items].
							List<ProgramOrderBean> temp = new ArrayList<ProgramOrderBean>();
							for (int j = 0; j < goodsList.length(); j++) {
								JSONObject goodObj = goodsList.getJSONObject(j);
								ProgramOrderBean programOrderBean = new ProgramOrderBean();
								programOrderBean.setGoodsId(goodObj.optInt("goodsId"));
								programOrderBean.setGoodsName(goodObj.optString("goodsName"));
								programOrderBean.setMsg(goodObj.optString("desc"));
								programOrderBean.setPicurl(goodObj.optString("pic"));
								programOrderBean.setPrice(goodObj.optDouble("price"));
								programOrderBean.setSaleNum(goodObj.optInt("saleNum"));
								programOrderBean.setStock(goodObj.optInt("stock"));
								programOrderBean.setUnit(goodObj.optString("unit"));
								programOrderBean.setEndDay(goodObj.optInt("endDay"));
								programOrderBean.setOgId(goodObj.optInt("ogId"));
								// Each program also stores its group's category id, so it can be
								// matched to its category without the group position.
								programOrderBean.setCategoryId(categoryDtoBean.getCategoryId());
								temp.add(programOrderBean);
							}
							programOrderList.add(temp);
						}
						refaceView();
						// Because a list is added for every category, this is true only when the
						// resObject array itself is empty.
						if (programOrderList.size() <= 0) {
							error_view.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						error_view.setVisibility(View.VISIBLE);
					}
				}
				break;
			default:
				// Any code other than -2, including -1 when no exception was thrown, shows the
				// error view and keeps the new empty lists.
				error_view.setVisibility(View.VISIBLE);
				break;
			}
		}

	}

}
