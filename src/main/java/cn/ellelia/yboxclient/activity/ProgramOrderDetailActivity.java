/*
 * Shows one package of goods and the channels it contains, and offers a buy button. onCreate reads
 * goodsId from the intent extras and starts QryGoodsDetail. The task parses the reply into
 * programOrderBean plus a list of channel entries. refaceView then fills the texts and the list
 * and wires the buy button. Buy passes that single bean to ProgramPayActivity when a user key is
 * stored, and opens the login dialog otherwise.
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
import cn.ellelia.yboxclient.adapter.PODetailAdapter;
import cn.ellelia.yboxclient.bean.ProgramOrderBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.task.BaseFragmentTask;
import cn.ellelia.yboxclient.utils.LoginDialogFragmentUtil;
import cn.ellelia.yboxclient.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramOrderDetailActivity extends DrawerBaseActionBarActivity {

	private TextView goodsName, price, buy, desc;
	private View loading ,no_pro,top;
	private ListView programlist;
	/**
	 * Set from the extra "goodsId" and sent to the server to choose which package to load.
	 */
	private String goodsId;
	private ProgramOrderBean programOrderBean;
	private PODetailAdapter pODetailAdapter;
	/**
	 * Channel entries for the package, stored as ProgramOrderBean with only goodsId and goodsName
	 * filled.
	 */
	private List<ProgramOrderBean> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pragram_order_detail);

		loading = findViewById(R.id.loading);
		no_pro = findViewById(R.id.no_pro);
		top = findViewById(R.id.top);
		
		goodsName = (TextView) findViewById(R.id.goodsName);
		price = (TextView) findViewById(R.id.price);
		buy = (TextView) findViewById(R.id.buy);
		desc = (TextView) findViewById(R.id.desc);
		programlist = (ListView) findViewById(R.id.programlist);

		list = new ArrayList<ProgramOrderBean>();
		// The query starts before initBar runs, but its result is handled on the main thread after
		// onCreate returns.
		initData();
		initBar();
	}

	private void initData() {
		Bundle extras = getIntent().getExtras();
		// goodsId stays null when the extras bundle is empty, and the query is still sent.
		if (!extras.isEmpty()) {
			goodsId = extras.getString("goodsId");
		}
		QryGoodsDetail task = new QryGoodsDetail();
		task.execute();
	}

	private void refaceView() {
		goodsName.setText(programOrderBean.getGoodsName());
		// Builds the price line. For example, price 30.0 and unit "月" give "￥30.0元/月"; a double
		// always prints at least one decimal place.
		price.setText("￥" + programOrderBean.getPrice()+"元/"+programOrderBean.getUnit());
		desc.setText(programOrderBean.getMsg());

		pODetailAdapter = new PODetailAdapter(list, this);
		programlist.setAdapter(pODetailAdapter);

		// The buy listener is attached only here, after a successful load, so buy does nothing
		// before the data arrives.
		buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String user_key = PreferenceUtil.getString("user_key", "");
				if (!TextUtils.isEmpty(user_key)) {
					ArrayList<ProgramOrderBean> list = new ArrayList<ProgramOrderBean>();
					// A one-item list in the same "list" format that ProgramOrderActivity sends,
					// so ProgramPayActivity handles both screens alike.
					list.add(programOrderBean);
					Intent mIntent = new Intent(
							ProgramOrderDetailActivity.this,
							ProgramPayActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putParcelableArrayList("list", list);
					mIntent.putExtras(mBundle);
					startActivity(mIntent);
				} else {
					LoginDialogFragmentUtil
							.goToLogin(ProgramOrderDetailActivity.this);
				}
			}
		});
	}

	class QryGoodsDetail extends BaseFragmentTask {
		private String response;

		public QryGoodsDetail() {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// A call that returns without throwing leaves -1, which shows no_pro.
			int resultCode = -1;
			try {
				// As on the list screen, a successful reply comes back as a YunmaoException with
				// code -2 and the JSON in its message.
				ServerHelper.getInstance().qryGoodsDetail(
						ProgramOrderDetailActivity.this, goodsId);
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
			// The loading view is hidden for every result. Exactly one of top or no_pro is made
			// visible afterwards, except when the response is empty.
			loading.setVisibility(View.GONE);
			switch (result) {
			case -2:
				if (!TextUtils.isEmpty(response)) {
					try {
						JSONObject jb = new JSONObject(response);

						// getJSONObject throws JSONException when resObject is missing or is not
						// an object, and the catch below shows no_pro.
						JSONObject resObj = jb.getJSONObject("resObject");
						if (resObj != null) {
							programOrderBean = new ProgramOrderBean();
							programOrderBean.setGoodsId(resObj.optInt("goodsId"));
							programOrderBean.setGoodsName(resObj.optString("goodsName"));
							programOrderBean.setMsg(resObj.optString("desc"));
							programOrderBean.setPicurl(resObj.optString("pic"));
							programOrderBean.setPrice(resObj.optDouble("price"));
							programOrderBean.setSaleNum(resObj.optInt("saleNum"));
							programOrderBean.setStock(resObj.optInt("stock"));
							programOrderBean.setUnit(resObj.optString("unit"));
							programOrderBean.setLifeTime(resObj.optLong("lifeTime"));
							// Each tvs element maps tvId to goodsId and tvName to goodsName. The
							// other fields keep their defaults.
							JSONArray tvs = resObj.getJSONArray("tvs");
							for (int i = 0; i < tvs.length(); i++) {
								JSONObject josn = tvs.getJSONObject(i);
								ProgramOrderBean tBean = new ProgramOrderBean();
								tBean.setGoodsId(josn.optInt("tvId"));
								tBean.setGoodsName(josn.optString("tvName"));
								list.add(tBean);
							}

							// top is revealed only after the texts and the adapter are set.
							refaceView();
							top.setVisibility(View.VISIBLE);
						}else{
							no_pro.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						no_pro.setVisibility(View.VISIBLE);
					}
				}
				break;
			default:
				no_pro.setVisibility(View.VISIBLE);
				break;
			}
		}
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
		title.setText(R.string.new_tcxq);

		ImageView back = (ImageView) actionbarLayout.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Back finishes this screen directly instead of going through onBackPressed.
				finish();
			}
		});
	}
}
