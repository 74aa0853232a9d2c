/*
 * Lists the user's subscribed programs grouped by category and walks the user through
 * unsubscribing one. QryOrderTvListIndexTask fills two parallel lists, categories and their goods,
 * and shows a no-program view when nothing usable arrives; initData resets both before each load.
 * unsubscribe starts a chain: QryOrderTvDetail fetches the name and refund, conformTd asks for
 * confirmation, Cancel calls the server, and tdOk reloads the list and reports the refund with a
 * way to open the account balance screen. Every task reads its server reply the same way, from a
 * YunmaoException carrying code -2.
 */
package cn.ellelia.yboxclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellelia.yboxclient.R;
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

public class ProgramUnsubscribeActivity extends DrawerBaseActionBarActivity{
	
	private ExpandableListView exlist;
	private ProgramUnsubscribeAdapter programUnsubscribeAdapter;
	/**
	 * Inner list i holds the goods of categoryDtoList entry i; both lists are filled together so
	 * they keep the same length and order.
	 */
	private List<List<ProgramOrderBean>> programOrderList;
	private List<CategoryDtoBean> categoryDtoList;
	private View loading;
	private View no_pro;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pragram_order);
		programOrderList=new ArrayList<>();
		categoryDtoList=new ArrayList<>();
		
		loading=findViewById(R.id.loading);

		no_pro=findViewById(R.id.no_pro);
		
		initData();
		initBar();

	}
	
	/**
	 * Fresh lists are made before every load so reloads from onActivityResult or tdOk start empty
	 * instead of appending to earlier results.
	 */
	private void initData() {
		programOrderList=new ArrayList<>();
		categoryDtoList=new ArrayList<>();
		QryOrderTvListIndexTask task=new QryOrderTvListIndexTask();
		task.execute();
	}
	
	private void refaceView() {
	}
	
	private void initBar() {
		bar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.layout_income_actionbar, new RelativeLayout(this), false);
		bar.setCustomView(actionbarLayout);
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);

		TextView title = (TextView) actionbarLayout.findViewById(R.id.actionbar_title);
		title.setText("业务查询");
		ImageView back = (ImageView) actionbarLayout.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
	}
	
	/**
	 * Any returning activity, whatever its request or result code, triggers a full reload of the
	 * list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		initData();
	}
	
	/**
	 * Starts the unsubscribe flow; goodsId and ogId are passed unchanged through the detail query
	 * and on to the cancel request.
	 */
	public void unsubscribe(String goodsId,String ogId){
		
		TaskDialogFragment dialog = TaskDialogFragment.newLoadingFragment("正在获取退订信息...", true);
		QryOrderTvDetail task = new QryOrderTvDetail(goodsId, ogId);
		dialog.setTask(task);
		dialog.show(getSupportFragmentManager(), TaskDialogFragment.TAG);
	}
	
	/**
	 * Reloads the list first so the cancelled item drops out, then shows new_td_ok_message with
	 * the name and refund amount filled into its two placeholders.
	 */
	private void tdOk(String name, String money) {
		
		initData();
		
		String msg=String.format(getResources().getString(R.string.new_td_ok_message), name,money);
		MyDialogFragment tdok = MyDialogFragment.newInstance(R.string.new_td_ok,msg,
				R.string.new_hao, R.string.new_my_account, false);
		tdok.setDialogService(new IDialogService() {
			
			@Override
			public void onClick(DialogFragment fragment, int actionId) {
				switch (actionId) {
				case R.id.dialog_click_negitive:
					fragment.dismiss();
					//跳转余额
					Intent intent=new Intent(ProgramUnsubscribeActivity.this,AccountBalanceActivity.class);
					startActivity(intent);
					break;
				case R.id.dialog_click_positive:
					fragment.dismiss();
					break;
				default:
					break;
				}
			}
			
			@Override
			public View getDialogView() {
				return null;
			}
		});
		tdok.show(getSupportFragmentManager(), MyDialogFragment.TAG);
	}
	
	/**
	 * name and money come from the detail reply; they only fill the message text and are handed to
	 * Cancel for the later result dialog.
	 */
	private void conformTd(final String goodsId,final String ogId,final String name,final String money) {
		
		String msg=String.format(getResources().getString(R.string.new_td_conform_message), name,money);
		MyDialogFragment logout = MyDialogFragment.newInstance(R.string.new_td_conform,msg,
				R.string.cancel, R.string.new_unsubscribe, false);
		logout.setDialogService(new IDialogService() {
			
			@Override
			public void onClick(DialogFragment fragment, int actionId) {
				switch (actionId) {
				// Only this action sends the cancel request; the positive action just dismisses
				// without contacting the server.
				case R.id.dialog_click_negitive:
					fragment.dismiss();
					//退订
					TaskDialogFragment dialog = TaskDialogFragment.newLoadingFragment("正在申请退订...",true);
					Cancel task = new Cancel(goodsId,ogId,name,money);
					dialog.setTask(task);
					dialog.show(getSupportFragmentManager(), TaskDialogFragment.TAG);
				
					break;
				case R.id.dialog_click_positive:
					fragment.dismiss();
					break;
				default:
					break;
				}
			}
			
			@Override
			public View getDialogView() {
				return null;
			}
		});
		logout.show(getSupportFragmentManager(), MyDialogFragment.TAG);
	}
	
	class Cancel extends BaseFragmentTask{

		private String goodsId,ogId;
		private String response,name,money;
		
		public Cancel(String goodsId,String ogId,String name,String money) {
			this.goodsId=goodsId;
			this.ogId=ogId;
			this.name=name;
			this.money=money;
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// -1 stays the result if cancel returns without throwing, and onPostExecute treats it
			// as an error. Server replies come through YunmaoException: code -2 carries the reply
			// in its message, and any other code is returned as is.
			int resultCode = -1;
			try {
				ServerHelper.getInstance().cancel(ProgramUnsubscribeActivity.this,goodsId,ogId);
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
				// An empty reply on code -2 shows nothing at all, neither success nor error.
				if (!TextUtils.isEmpty(response)){
					// The success dialog uses the name and money captured before the request; the
					// cancel reply itself is not parsed.
					tdOk(name,money);
				}
				
				break;

			default:
				Util.toaster(R.string.new_td_error);
				break;
			}
		}
	}
	
	class QryOrderTvDetail extends BaseFragmentTask{

		private String goodsId,ogId;
		private String response;
		
		public QryOrderTvDetail(String goodsId,String ogId) {
			this.goodsId=goodsId;
			this.ogId=ogId;
		}
		
		@Override
		protected Integer doInBackground(Void... params) {

			// Same result convention as Cancel: only code -2, with its message as the reply,
			// counts as success.
			int resultCode = -1;
			try {
				ServerHelper.getInstance().qryOrderTvDetail(ProgramUnsubscribeActivity.this,goodsId,ogId);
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
			//解析数据
			switch (result) {
			case -2:
				if (!TextUtils.isEmpty(response)){
					try {
						// Expected shape is resObject.goodsDetail.goodsName plus
						// resObject.backFee. A missing resObject or goodsDetail throws and is only
						// logged, so no dialog appears; a missing goodsName or backFee becomes an
						// empty string in the message.
						JSONObject rootObj = new JSONObject(response);
						JSONObject resObj=rootObj.getJSONObject("resObject");
						String name=resObj.getJSONObject("goodsDetail").optString("goodsName");
						String money=resObj.optString("backFee");
						conformTd(goodsId,ogId,name,money);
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
	
	public class QryOrderTvListIndexTask extends BaseFragmentTask {
		private String response;
		@Override
		protected Integer doInBackground(Void... params) {
			int resultCode = -1;
			try {
				ServerHelper.getInstance().qryOrderTvListIndex(ProgramUnsubscribeActivity.this);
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
			// The loading bar is hidden before the result is checked, so it disappears on failure
			// as well.
			loading.setVisibility(View.GONE); // 隐藏加载条
			switch (result) {
			case -2:
				// resObject is an array of {categoryDto, goodsList}. For example,
				// [{categoryDto:{categoryId:3}, goodsList:[g1, g2]}] adds category 3 to
				// categoryDtoList and [g1, g2] to programOrderList, each good stamped with
				// categoryId 3.
				if (!TextUtils.isEmpty(response)) {
					JSONObject rootObj;
					try {
						rootObj = new JSONObject(response);
						JSONArray resArr=rootObj.getJSONArray("resObject");
						
						for(int i=0;i<resArr.length();i++){
							JSONObject resObj=resArr.getJSONObject(i);
							JSONObject categoryDto=resObj.getJSONObject("categoryDto");
							CategoryDtoBean categoryDtoBean=new CategoryDtoBean();
							// The opt getters fill absent fields with defaults: 0 for ints, an
							// empty string for strings, and NaN for price.
							categoryDtoBean.setCategoryId(categoryDto.optInt("categoryId"));
							categoryDtoBean.setCategoryName(categoryDto.optString("categoryName"));
							
							categoryDtoList.add(categoryDtoBean);
							
							JSONArray goodsList=resObj.getJSONArray("goodsList");

							List<ProgramOrderBean> temp=new ArrayList<>();
							for(int j=0;j<goodsList.length();j++){
								JSONObject goodObj=goodsList.getJSONObject(j);
								ProgramOrderBean programOrderBean=new ProgramOrderBean();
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

								// Copies the category id onto each good so every bean carries its
								// group without the parallel list.
								programOrderBean.setCategoryId(categoryDtoBean.getCategoryId());
								temp.add(programOrderBean);
							}
							// Added even when goodsList is empty, so a category without goods
							// still counts toward programOrderList's size.
							programOrderList.add(temp);
						}
						refaceView();
						
						// Within a parsed reply, only one with no categories at all shows the
						// no-program view.
						if(programOrderList.size()<=0){
							no_pro.setVisibility(View.VISIBLE);
						}
						
					} catch (JSONException e) {
						// Entries parsed before the error stay in both lists while the no-program
						// view is also shown.
						e.printStackTrace();
						no_pro.setVisibility(View.VISIBLE);
					}
				}
				break;
			default:
				// Any code other than -2, including -1 when no exception came, shows the
				// no-program view.
				no_pro.setVisibility(View.VISIBLE);
				break;
			}
		}
	}
}
