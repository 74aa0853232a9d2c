/*
 * Shows the orderable goods grouped by category in an expandable list, and lets the user pick some
 * and send them to the payment screen. onResume and pull-to-refresh both call initData. When
 * online, initData starts QryGoodsIndexTask. The task parses the server reply into two
 * index-aligned lists, categories and goods per category, and refaceView rebuilds the adapter from
 * them. Action-bar buttons switch the adapter between normal mode and multi-select mode. The f_pwd
 * tag records which mode is active. js_btn collects every selected item and opens
 * ProgramPayActivity, or asks for a login first.
 */
package cn.ellelia.yboxclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.adapter.ProgramOrderAdapter;
import cn.ellelia.yboxclient.bean.CategoryDtoBean;
import cn.ellelia.yboxclient.bean.ProgramOrderBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.task.BaseFragmentTask;
import cn.ellelia.yboxclient.utils.LoginDialogFragmentUtil;
import cn.ellelia.yboxclient.utils.PreferenceUtil;
import cn.ellelia.yboxclient.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramOrderActivity extends DrawerBaseActionBarActivity {

	private SwipeRefreshLayout swipeRefreshLayout;
	private View internet_none_view;
	private View error_view;
	/**
	 * One inner list per category. Index i matches index i of categoryDtoList, because the parser
	 * appends to both in the same loop pass.
	 */
	private List<List<ProgramOrderBean>> programOrderList;
	private ExpandableListView exlist;
	private ProgramOrderAdapter programOrderAdapter;
	private ImageView back;
	private TextView cancle;
	private View js_view;
	private TextView js_btn;
	private List<CategoryDtoBean> categoryDtoList;
	/**
	 * Action-bar toggle whose tag holds the selection state. "0" is normal mode. "1" is
	 * multi-select, where the next click selects everything. "2" is everything selected, where the
	 * next click clears it. The adapter is also handed this view.
	 */
	private TextView f_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pragram_order);

		internet_none_view = findViewById(R.id.internet_none_view);
		error_view = findViewById(R.id.error_view);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipeRefreshLayout.setColorScheme(R.color.app_color, R.color.app_green);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Pull-to-refresh runs the same load as onResume.
						initData();
					}
				});
		programOrderList = new ArrayList<List<ProgramOrderBean>>();
		categoryDtoList = new ArrayList<CategoryDtoBean>();

		js_view = findViewById(R.id.js_view);
		initBar();
		
		js_btn = (TextView)js_view.findViewById(R.id.js_btn);
		js_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty stored user_key counts as logged out, so the login dialog opens instead
				// of the payment screen.
				String user_key = PreferenceUtil.getString("user_key", "");
				if(!TextUtils.isEmpty(user_key)){
					ArrayList<ProgramOrderBean> list = new ArrayList<ProgramOrderBean>();
					// Goes through the groups in order and keeps only the beans marked selected,
					// so the payment screen receives them category by category. If nothing is
					// selected, an empty list is still sent.
					for(int i = 0;i<programOrderList.size();i++){
						for(int j =0;j<programOrderList.get(i).size();j++){
							if(programOrderList.get(i).get(j).isSel()){
								list.add(programOrderList.get(i).get(j));
							}
						}
					}
					Intent mIntent = new Intent(ProgramOrderActivity.this,ProgramPayActivity.class);
					Bundle mBundle = new Bundle();
					// ProgramPayActivity reads the goods under the key "list". The detail screen
					// uses the same key.
					mBundle.putParcelableArrayList("list", list);
					mIntent.putExtras(mBundle);
					startActivity(mIntent);
				}else{
					LoginDialogFragmentUtil.goToLogin(ProgramOrderActivity.this);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The spinner's end offset is 24dp converted to pixels. For example, at a display density
		// of 2.0 it becomes 48px.
		swipeRefreshLayout
				.setProgressViewOffset(
						false,
						0,
						(int) TypedValue
								.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
										24, getResources().getDisplayMetrics()));
		// The spinner is shown and the data is reloaded on every resume, including each return
		// from the payment or login screens.
		swipeRefreshLayout.setRefreshing(true);
		initData();
	}

	private void initData() {
		error_view.setVisibility(View.GONE);
		internet_none_view.setVisibility(View.GONE);
		if (Util.isNetWorkConnected(this)) {
			// Fresh lists are created so that a reload starts from empty groups instead of
			// appending to the previous ones. The adapter keeps what it was built with until
			// refaceView creates a new one.
			programOrderList = new ArrayList<List<ProgramOrderBean>>();
			categoryDtoList = new ArrayList<CategoryDtoBean>();
			QryGoodsIndexTask task = new QryGoodsIndexTask();
			task.execute();
		} else {
			// When offline, the no-network view appears only if nothing has been loaded yet.
			// Otherwise the earlier list stays on screen.
			if (categoryDtoList.size() <= 0) {
				internet_none_view.setVisibility(View.VISIBLE);
			}
			swipeRefreshLayout.setRefreshing(false);
		}

	}

	public class QryGoodsIndexTask extends BaseFragmentTask {

		private String response;

		@Override
		protected Integer doInBackground(Void... params) {
			// If qryGoodsIndex returns without throwing, -1 is returned and onPostExecute falls
			// into the error branch.
			int resultCode = -1;
			try {
				// The result arrives as a YunmaoException. Error code -2 carries the JSON reply in
				// its message. Any other code is returned unchanged and treated as a failure.
				ServerHelper.getInstance().qryGoodsIndex(
						ProgramOrderActivity.this);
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
			// The spinner stops for every result code before the reply is handled.
			swipeRefreshLayout.setRefreshing(false);
			switch (result) {
			case -2:
				// An empty response on code -2 changes no view, so neither the list nor the error
				// view is shown.
				if(!TextUtils.isEmpty(response)){
					try {
						JSONObject jb = new JSONObject(response);
						// The expected shape is resObject, an array whose elements each hold a
						// categoryDto object and a goodsList array.
						JSONArray resArr = jb.getJSONArray("resObject");
						for(int i = 0;i<resArr.length();i++){
							JSONObject resObj = resArr.getJSONObject(i);
							JSONObject categoryDto = resObj.getJSONObject("categoryDto");
							CategoryDtoBean categoryDtoBean = new CategoryDtoBean();
							categoryDtoBean.setCategoryId(categoryDto.optInt("categoryId"));
							categoryDtoBean.setCategoryName(categoryDto.optString("categoryName"));
							categoryDtoList.add(categoryDtoBean);
							JSONArray goodsList = resObj.getJSONArray("goodsList");
							List<ProgramOrderBean> temp = new ArrayList<ProgramOrderBean>();
							for(int j = 0;j<goodsList.length();j++){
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
								programOrderBean.setLifeTime(goodObj.optLong("lifeTime"));
								// Each good takes its group's category id, so selected items still
								// know their category after the groups are flattened.
								programOrderBean.setCategoryId(categoryDtoBean.getCategoryId());
								temp.add(programOrderBean);
							}
							// A group is added even when its goodsList is empty, which keeps it
							// index-aligned with categoryDtoList.
							programOrderList.add(temp);
						}
						
						// The list is built first, then the error view is added on top if no
						// category came back.
						refaceView();
						if(programOrderList.size() <= 0){
							error_view.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						error_view.setVisibility(View.VISIBLE);
					}
				}
				break;
			default:
				error_view.setVisibility(View.VISIBLE);
				break;
			}
		}

	}

	/**
	 * Builds a new adapter on every successful load. It depends on initBar having already set
	 * f_pwd.
	 */
	private void refaceView() {
		exlist = (ExpandableListView) findViewById(R.id.exlist);
		exlist.setVisibility(View.VISIBLE);
		programOrderAdapter = new ProgramOrderAdapter(categoryDtoList,programOrderList, this,js_view,f_pwd);
		programOrderAdapter.setType(0);
		exlist.setAdapter(programOrderAdapter);
		// Every category starts expanded.
		for (int i = 0; i < categoryDtoList.size(); i++) {
			exlist.expandGroup(i);
		}
		exlist.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the group click, so the user can never collapse a group.
				return true;
			}
		});
		f_pwd.setVisibility(View.VISIBLE);
		// Resets the tag to "0" and the adapter to type 0, so every reload leaves multi-select
		// mode.
		cancleDx();
	}

	private void initBar() {
		bar = getSupportActionBar();

		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.layout_income_actionbar, new RelativeLayout(this),
				false);

		bar.setCustomView(actionbarLayout);
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setDisplayShowHomeEnabled(false);
		// show the custom view only
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);

		TextView title = (TextView) actionbarLayout
				.findViewById(R.id.actionbar_title);
		title.setText("节目订购");

		back = (ImageView) actionbarLayout.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		cancle = (TextView)actionbarLayout.findViewById(R.id.cancle);
		f_pwd = (TextView)actionbarLayout.findViewById(R.id.f_pwd);
		
		f_pwd.setText("多选");
		f_pwd.setTag("0");
		// Each click enters selection mode: it shows the cancel button and the checkout bar and
		// hides back. The tag then decides the step: "0" goes to "1", "1" goes to "2", and "2"
		// goes back to "1".
		f_pwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				cancle.setVisibility(View.VISIBLE);
				js_view.setVisibility(View.VISIBLE);
				back.setVisibility(View.GONE);
				
				// The first click switches the adapter to type 1 and calls settlement before
				// redrawing.
				if("0".equals(f_pwd.getTag())){
					f_pwd.setText("全选");
					programOrderAdapter.setType(1);
					f_pwd.setTag("1");
					programOrderAdapter.settlement();
					programOrderAdapter.notifyDataSetChanged();
				}else if("1".equals(f_pwd.getTag())){
					f_pwd.setText("全不选");
					f_pwd.setTag("2");
					programOrderAdapter.selAll();
				}else if("2".equals(f_pwd.getTag())){
					f_pwd.setText("全选");
					f_pwd.setTag("1");
					programOrderAdapter.unSelAll();
				}
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancleDx();
			}
		});
	}
	
	/**
	 * Returns to normal mode with tag "0" and adapter type 0, and shows back instead of cancel and
	 * the checkout bar. It needs programOrderAdapter to exist already.
	 */
	private void cancleDx(){
		f_pwd.setText("多选");
		f_pwd.setTag("0");
		programOrderAdapter.setType(0);
		programOrderAdapter.notifyDataSetChanged();
		cancle.setVisibility(View.GONE);
		back.setVisibility(View.VISIBLE);
		js_view.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Redraws the list with the adapter's current data after any returning activity. No reload
		// happens here; onResume handles that.
		programOrderAdapter.notifyDataSetChanged();
	}
}
