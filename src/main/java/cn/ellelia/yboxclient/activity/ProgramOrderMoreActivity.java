/*
 * Lists the goods of one category a page at a time in a pull-to-refresh list, and lets the user
 * switch the list into a multi-select mode from the action bar. The category id comes from the
 * launching intent and picks the title. Each refresh starts a QryGoodsIndexTask. The task turns
 * the server's JSON into ProgramOrderBean entries appended to programOrderList, and then hands
 * that list back to the adapter. The adapter also receives js_view and the action-bar button
 * f_pwd, so it shares the selection state the button drives.
 */
package cn.ellelia.yboxclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.adapter.ProgramOrderMoreAdapter;
import cn.ellelia.yboxclient.bean.ProgramOrderBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.task.BaseFragmentTask;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramOrderMoreActivity extends DrawerBaseActionBarActivity {
	private PullToRefreshListView listView;
	private ProgramOrderMoreAdapter packegMoreAdapter;
	private ArrayList<ProgramOrderBean> programOrderList;
	private String categoryId;
	/**
	 * Page numbers start at 1 and page_num is the page size; both are sent as strings, so the
	 * second pull-up requests page "2" of size "10".
	 */
	private int page = 1;
	private int page_num = 10;
	/**
	 * Both refresh handlers check this flag before they start a request.
	 */
	private boolean isLoading = false;
	/**
	 * Action-bar button whose tag holds the selection state: "0" normal, "1" multi-select, "2"
	 * everything selected.
	 */
	private TextView f_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_packeg_more_order);
		programOrderList = new ArrayList<ProgramOrderBean>();
		js_view = findViewById(R.id.js_view);
		// initData must run before initBar because the title depends on categoryId. initBar must
		// run before the adapter is built because it assigns f_pwd, which the adapter receives.
		initData();
		initBar();
		listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH enables pull-down to reload from the start and pull-up to fetch the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setShowIndicator(false);
		packegMoreAdapter = new ProgramOrderMoreAdapter(programOrderList, ProgramOrderMoreActivity.this,js_view,f_pwd);
		packegMoreAdapter.setType(0);
		listView.setAdapter(packegMoreAdapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(!isLoading){
					page = 1;
					// The list is emptied here because the task only appends, so a reload would
					// otherwise duplicate rows.
					programOrderList.clear();
					new QryGoodsIndexTask().execute();
				}
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(!isLoading){
					// The page is advanced before the request, and the task appends its rows after
					// the existing ones.
					page++;
					new QryGoodsIndexTask().execute();
				}
				
			}
		});
		// Opens in the refreshing state so the first page loads without a manual pull.
		listView.setRefreshing(true);
	}
private View js_view;
private void initData(){
	Bundle b = getIntent().getExtras();
	// If the extras are empty, categoryId stays null and the title keeps its layout text.
	if (!b.isEmpty()) {
		categoryId = b.getString("categoryId");
	}
}
	private void initBar(){
		 bar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.layout_income_actionbar, new RelativeLayout(this), false);
		bar.setCustomView(actionbarLayout);
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		TextView title = (TextView) actionbarLayout.findViewById(R.id.actionbar_title);
		// Only categoryId "1" and "2" set a title; any other value leaves the default.
		if("1".equals(categoryId)){
			title.setText("套餐节目");
		}else if("2".equals(categoryId)){
			title.setText("单个节目");
		}
		final ImageView back = (ImageView) actionbarLayout.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		final TextView cancle = (TextView) actionbarLayout.findViewById(R.id.cancle);
		f_pwd = (TextView) actionbarLayout.findViewById(R.id.f_pwd);
		f_pwd.setText("多选");
		f_pwd.setTag("0");
		f_pwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				cancle.setVisibility(View.VISIBLE);
				js_view.setVisibility(View.VISIBLE);
				back.setVisibility(View.GONE);
				// Tag cycle: the first click ("0") enters multi-select with adapter type 1; later
				// clicks alternate between select-all ("1"→"2") and unselect-all ("2"→"1").
				if("0".equals(f_pwd.getTag())){
					f_pwd.setText("全选");
					packegMoreAdapter.setType(1);
					f_pwd.setTag("1");
					packegMoreAdapter.settlement();
					packegMoreAdapter.notifyDataSetChanged();
				}else if("1".equals(f_pwd.getTag())){
					f_pwd.setText("全不选");
					f_pwd.setTag("2");
					packegMoreAdapter.selAll();
				}else if("2".equals(f_pwd.getTag())){
					f_pwd.setText("全选");
					f_pwd.setTag("1");
					packegMoreAdapter.unSelAll();
				}
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel returns to tag "0" and adapter type 0, hides js_view and restores the
				// back arrow, undoing what the first f_pwd click showed.
				f_pwd.setText("多选");
				f_pwd.setTag("0");
				packegMoreAdapter.setType(0);
				packegMoreAdapter.notifyDataSetChanged();
				cancle.setVisibility(View.GONE);
				back.setVisibility(View.VISIBLE);
				
				js_view.setVisibility(View.GONE);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only redraws rows after a child activity returns; the list is not reloaded from the
		// server.
		packegMoreAdapter.notifyDataSetChanged();
	}
	/*刷新成功*/
	private void refraceOK(){
		// f_pwd stays hidden until a load succeeds, so selection can't start on an empty list.
		packegMoreAdapter.setList(programOrderList);
		listView.onRefreshComplete();
		f_pwd.setVisibility(View.VISIBLE);
	}
	private void refraceError(){
		listView.onRefreshComplete();
	}
	public class QryGoodsIndexTask extends BaseFragmentTask {

		private String response;

		@Override
		protected Integer doInBackground(Void... params) {
			int resultCode = -1;
			// The server call reports success by throwing YunmaoException with code -2, with the
			// response body as its message. A normal return leaves -1, which takes the error path.
			try {
				ServerHelper.getInstance().qryGoodsList(
						ProgramOrderMoreActivity.this, ""+categoryId, ""+page,
						"" + page_num);
			} catch (YunmaoException e) {
				int error = e.getErrorCode();
				switch (error) {
				case -2:// -2表示命令成功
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
						JSONObject object = new JSONObject(response);
						JSONObject obj = object.getJSONObject("resObject");
						JSONArray goodsList = obj.getJSONArray("goodsList");
						// Each element of resObject.goodsList becomes one bean; the opt* getters
						// give 0 or an empty string for missing fields instead of failing.
						for (int i = 0; i < goodsList.length(); i++) {
							JSONObject goodObj = goodsList.getJSONObject(i);
							ProgramOrderBean bean = new ProgramOrderBean();
							bean.setGoodsId(goodObj.optInt("goodsId"));
							bean.setGoodsName(goodObj.optString("goodsName"));
							bean.setMsg(goodObj.optString("desc"));
							bean.setPicurl(goodObj.optString("pic"));
							bean.setPrice(goodObj.optDouble("price"));
							bean.setSaleNum(goodObj.optInt("saleNum"));
							bean.setStock(goodObj.optInt("stock"));
							bean.setUnit(goodObj.optString("unit"));
							bean.setLifeTime(goodObj.optLong("lifeTime"));
							// Every bean is tagged with this screen's category, not with a value
							// from the response.
							bean.setCategoryId(Integer.parseInt(categoryId));
							programOrderList.add(bean);
						}
						refraceOK();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				refraceError();
			}

		}
	}

}
