/*
 * Lists the user's ordered programs of one category page by page and runs a two-step unsubscribe.
 * A pull-to-refresh list drives QryOrderTvListTask, which reads the shared page, page_num and
 * categoryId fields, appends parsed goods to programOrderList and hands the list to the adapter on
 * success. The public unsubscribe method first runs QryOrderTvDetail to get the name and refund,
 * conformTd asks for confirmation, and Cancel performs it; on success tdOk reloads the list from
 * page 1 and offers a way to the account balance screen. Returning from any started activity also
 * reloads the list.
 */
package cn.ellelia.yboxclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.adapter.ProgramUnsubscribeMoreAdapter;
import cn.ellelia.yboxclient.bean.ProgramOrderBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.dialog.MyDialogFragment;
import cn.ellelia.yboxclient.dialog.TaskDialogFragment;
import cn.ellelia.yboxclient.face.IDialogService;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.task.BaseFragmentTask;
import cn.ellelia.yboxclient.utils.Util;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 节目已订列表页面
 */
public class ProgramUnsubscribeMoreActivity extends DrawerBaseActionBarActivity {
    /**
     * Backing list shared with the adapter; new pages are appended, and only the pull-down handler
     * clears it.
     */
    private ArrayList<ProgramOrderBean> programOrderList;
    private PullToRefreshListView listView;
    private ProgramUnsubscribeMoreAdapter programUnsubscribeMoreAdapter;
    private String categoryId;

    /**
     * Pages are 1-based; page_num is the fixed page size sent with every list request.
     */
    private int page = 1;
    private int page_num = 10;
    /**
     * Checked by both refresh handlers before they start a task.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packeg_more_order);
        programOrderList=new ArrayList<ProgramOrderBean>();
        initData();
        initBar();
        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH enables pull-down (reload from page 1) and pull-up (next page).
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowIndicator(false);
        programUnsubscribeMoreAdapter=new ProgramUnsubscribeMoreAdapter(programOrderList,this);
        listView.setAdapter(programUnsubscribeMoreAdapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                if (!isLoading) {
                    // A pull-down resets page to 1, then clears and reloads the list.
                    page = 1;
                    programOrderList.clear();
                    new QryOrderTvListTask().execute();
                }
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                if (!isLoading) {
                    // The page is advanced before the task reads it; after the first load on page
                    // 1, a pull-up requests page 2 and appends its rows.
                    ++page;
                    new QryOrderTvListTask().execute();
                }
            }

        });
        // Puts the list into the refreshing state, which triggers the pull-down handler and so the
        // first load.
        listView.setRefreshing(true);
    }
    
    private void initData()
    {
    	Bundle extras = getIntent().getExtras(); 
		// When extras has no entries, categoryId stays null and is sent as the string "null".
		if(!extras.isEmpty())
		{
			categoryId=extras.getString("categoryId");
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
        bar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setDisplayShowCustomEnabled(true);

        TextView title = (TextView) actionbarLayout
                .findViewById(R.id.actionbar_title);
        // Only "1" and "2" choose a title; any other value keeps the layout's default title text.
        if("1".equals(categoryId))
        {
        	title.setText("套餐节目");
        }else if("2".equals(categoryId))
        {
        	title.setText("单个节目");
        }
        ImageView back = (ImageView) actionbarLayout.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    	// Every returning result reloads the list, whatever its request or result code.
    	reloadListView();
	}
	
	private void refraceOK()
	{
		// The whole list is passed again after each page is appended, then the refresh indicator
		// is stopped.
		programUnsubscribeMoreAdapter.setList(programOrderList);
		listView.onRefreshComplete();
	}
	
	private void refraceError()
		{
		listView.onRefreshComplete();
	}
	
	/**
	 * First step of an unsubscribe: fetches name and refund for the order inside a loading dialog,
	 * and its result leads to conformTd.
	 */
	public void unsubscribe(String goodsId,String ogId)
	{
		TaskDialogFragment dialog=TaskDialogFragment.newLoadingFragment("正在获取退订信息...", true);
		QryOrderTvDetail task=new QryOrderTvDetail(goodsId, ogId);
		dialog.setTask(task);
		dialog.show(getSupportFragmentManager(), TaskDialogFragment.TAG);
	}
	
	/**
	 * Only resets the page; the list is cleared by the pull-down handler that setRefreshing
	 * triggers.
	 */
	private void reloadListView()
	{
		page=1;
    	listView.setRefreshing(true);
	}
	
	private void tdOk(String name,String money)
	{
		// The reload starts before the dialog is shown, so the list is refreshed behind it.
		reloadListView();
		String msg=String.format(getResources().getString(R.string.new_td_ok_message), name,money);
		MyDialogFragment fragment=MyDialogFragment.newInstance(R.string.new_td_ok,msg, R.string.new_hao, R.string.new_my_account, false);
		fragment.setDialogService(new IDialogService() {
			
			@Override
			public void onClick(DialogFragment fragment, int actionId) {
				switch (actionId) {
				// Here neither action finishes the screen; the negative one opens
				// AccountBalanceActivity on top of this list.
				case R.id.dialog_click_positive:
					fragment.dismiss();
					break;

				case R.id.dialog_click_negitive:
					fragment.dismiss();
					Intent intent =new Intent(ProgramUnsubscribeMoreActivity.this, AccountBalanceActivity.class);
					startActivity(intent);
					break;
				}
			}
			
			@Override
			public View getDialogView() {
				return null;
			}
		});

		fragment.show(getSupportFragmentManager(), MyDialogFragment.TAG);
	}
	
	
	/**
	 * Confirmation step; name and money are passed through to Cancel so the success message can
	 * repeat them.
	 */
	private void conformTd(final String goodsId,final String ogId,final String name,final String money)
	{
		String msg=String.format(getResources().getString(R.string.new_td_conform_message), name,money);
		MyDialogFragment fragment=MyDialogFragment.newInstance(R.string.new_td_conform,msg, R.string.cancel, R.string.new_unsubscribe, false);
		fragment.setDialogService(new IDialogService() {
			
			@Override
			public void onClick(DialogFragment fragment, int actionId) {
				switch (actionId) {
				// The positive action only dismisses; the negative action starts the Cancel task
				// inside a loading dialog.
				case R.id.dialog_click_positive:
					fragment.dismiss();
					break;

				case R.id.dialog_click_negitive:
					fragment.dismiss();
					TaskDialogFragment dialog=TaskDialogFragment.newLoadingFragment("正在申请退订...", true);
					Cancel task =new Cancel(goodsId, ogId, name, money);
					dialog.setTask(task);
					dialog.show(getSupportFragmentManager(), TaskDialogFragment.TAG);
					break;
				}
			}
			
			@Override
			public View getDialogView() {
				return null;
			}
		});

		fragment.show(getSupportFragmentManager(), MyDialogFragment.TAG);
	}
	
	/**
	 * Holds the ids and display values captured when the user confirmed, independent of later list
	 * changes.
	 */
	class Cancel extends BaseFragmentTask{
		private String response;
		private String goodsId,ogId,name,money;

		public Cancel(String goodsId, String ogId,String name,String money) {
			super();
			this.goodsId = goodsId;
			this.ogId = ogId;
			this.name=name;
			this.money=money;
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// Only the -2 exception path carries a response; a cancel call that returns without
			// throwing leaves -1, so onPostExecute shows the error toast.
			int resultCode=-1;
			try {
				ServerHelper.getInstance().cancel(ProgramUnsubscribeMoreActivity.this, goodsId, ogId);
			} catch (YunmaoException e) {
				// error code -2 carries the server response in the message
				int error = e.getErrorCode();
				switch (error) {
				case -2:
					resultCode=-2;
					response=e.getMessage();
					break;

				default:
					resultCode=error;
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
				if(!TextUtils.isEmpty(response))
				{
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
	 * Fetches the order detail for one list row; the ids come from the caller, not from fields of
	 * the activity.
	 */
	class QryOrderTvDetail extends BaseFragmentTask{
		private String response;
		private String goodsId,ogId;

		public QryOrderTvDetail(String goodsId, String ogId) {
			super();
			this.goodsId = goodsId;
			this.ogId = ogId;
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			int resultCode=-1;
			try {
				ServerHelper.getInstance().qryOrderTvDetail(ProgramUnsubscribeMoreActivity.this,goodsId,ogId);
			} catch (YunmaoException e) {
				int error = e.getErrorCode();
				switch (error) {
				case -2:
					resultCode=-2;
					response=e.getMessage();
					break;

				default:
					resultCode=error;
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
				if(!TextUtils.isEmpty(response))
				{
					try {
						// Only goodsName and backFee are read; a JSON error is logged and no
						// dialog appears.
						JSONObject resObj=new JSONObject(response).getJSONObject("resObject");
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
    
    /**
     * 获取更多套餐列表task
     */
    public class QryOrderTvListTask extends BaseFragmentTask {
        private String response;
        @Override
        protected Integer doInBackground(Void... params) {
            int resultCode = -1;
            try {
                // Numbers are sent as strings; page 2 with page_num 10 sends "2" and "10".
                ServerHelper.getInstance().qryOrderTvList(ProgramUnsubscribeMoreActivity.this,
                        categoryId + "", page + "", page_num + "");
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
                        JSONArray goodsList = new JSONObject(response)
                                .getJSONObject("resObject").getJSONArray(
                                        "goodsList");
                        // Each goods entry maps to one bean; missing numeric fields default
                        // through optInt and optDouble, missing text to empty strings.
                        for (int i = 0; i < goodsList.length(); i++) {
                            JSONObject goodObj = goodsList.getJSONObject(i);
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
                            // categoryId is parsed again for each bean, so every row carries the
                            // category this screen was opened with.
                            programOrderBean.setCategoryId(Integer.parseInt(categoryId));
                            programOrderList.add(programOrderBean);
                        }
                        // The adapter is updated only after all entries of the page are appended.
                        refraceOK();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
            	// Other codes just stop the refresh indicator and leave the list as it was.
            	refraceError();
                break;
            }
        }
    }
}
