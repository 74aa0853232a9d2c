/*
 * Shows the user's withdrawal records in a pull-to-refresh list that loads batches from the
 * server. Pulling down clears the shared list and reloads from the start, while pulling up asks
 * for the next batch after the last loaded record. Each QryFeeDetailListTask appends the parsed
 * records to the activity's list in the background. It then posts GET_DATA_OK or GET_DATA_ERROR to
 * the handler, which passes the list to the adapter and ends the refresh animation. An empty list
 * after any load shows the no_list view.
 */
package cn.ellelia.yboxclient.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.adapter.WithdrawsCashListAdapter;
import cn.ellelia.yboxclient.bean.WithdrawsCashBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.helper.ServerHelper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现明细页面
 */
public class WithdrawsCashListActivity extends DrawerBaseActionBarActivity {
    /**
     * Message codes that QryFeeDetailListTask.onPostExecute sends to the handler to report whether
     * the batch was received and parsed.
     */
    public final static int GET_DATA_OK = 0x01;
    public final static int GET_DATA_ERROR = 0x02;

    private ActionBar bar;

    /**
     * Counter advanced with each request; a pull-down resets it to 1. The server query is keyed by
     * the last record's txId, not by this number.
     */
    private int page = 1;
    /**
     * Batch size sent as text to the server on every request.
     */
    private int page_num = 10;
    private PullToRefreshListView listView;
    /**
     * New requests start only while this is false.
     */
    private boolean isLoading = false;
    private Handler handler;

    /**
     * Records loaded so far. The background task appends to it, the adapter is given the whole
     * list, and a pull-down clears it.
     */
    private List<WithdrawsCashBean> list = new ArrayList<WithdrawsCashBean>();
    private WithdrawsCashListAdapter withdrawsCashListAdapter;

    private View no_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedetail_list);
        initBar();
        no_list = findViewById(R.id.no_list);
        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH turns on pull-down, which reloads, and pull-up, which fetches the next batch.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowIndicator(false);
        withdrawsCashListAdapter = new WithdrawsCashListAdapter(this);
        listView.setAdapter(withdrawsCashListAdapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isLoading) {
                    // Reset before clearing so the request passes page 1 and leaves the counter at
                    // 2.
                    page = 1;
                    // Clearing first makes doInBackground send a last id of 0, so the query starts
                    // again from the beginning.
                    list.clear();
                    new QryFeeDetailListTask(page++, page_num).execute();
                    no_list.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isLoading) {
                    new QryFeeDetailListTask(page++, page_num).execute();
                    no_list.setVisibility(View.GONE);
                }
            }
        });
        // Shows the refreshing state as soon as the screen opens.
        listView.setRefreshing(true);

        // Assigning the handler here still comes before any task can post to it, because
        // onPostExecute runs on the main thread only after onCreate returns.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // This runs before the result code is checked, so a failed first load also shows
                // the empty view.
                if (list.size() == 0) {
                    no_list.setVisibility(View.VISIBLE);
                }
                if (msg.what == GET_DATA_OK) {
                    refraceOK();
                } else if (msg.what == GET_DATA_ERROR) {
                    refraceError();
                }
            }
        };
    }

    /**
     * Replaces the default action bar with a custom layout that has the withdrawal-details title
     * and a back icon that closes the screen.
     */
    private void initBar() {
        bar = getSupportActionBar();
        LayoutInflater mLayoutInflater = LayoutInflater.from(this);
        View actionbarLayout = mLayoutInflater.inflate(R.layout.layout_income_actionbar, new RelativeLayout(this), false);
        bar.setCustomView(actionbarLayout);
        bar.setHomeButtonEnabled(true);
        bar.setDisplayHomeAsUpEnabled(false);
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setDisplayShowCustomEnabled(true);
        ((TextView) actionbarLayout.findViewById(R.id.actionbar_title))
                .setText(R.string.new_tx_mx);
        ImageView back = (ImageView) actionbarLayout.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void refraceOK() {
        // The cast holds because list is always created as an ArrayList.
        withdrawsCashListAdapter.setList((ArrayList<WithdrawsCashBean>) list);
        // 更新完成
        listView.onRefreshComplete();
    }

    private void refraceError() {
        // 更新完成
        listView.onRefreshComplete();
    }

    class QryFeeDetailListTask extends AsyncTask<Void, Void, Integer> {
        private int page;
        private int pageNum;

        public QryFeeDetailListTask(final int page, final int pageNum) {
            this.page = page;
            this.pageNum = pageNum;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // -1 means failure. It stays -1 if the server call returns without throwing, so only
            // the -2 path counts as success.
            int resultCode = -1;
            try {
                // Cursor for the query: the txId of the last loaded record, or 0 when nothing is
                // loaded. For example, with 10 records ending at txId 57, the request sends "57"
                // and "10".
                int lId = 0;
                if (list != null && list.size() > 0) {
                    lId = list.get(list.size() - 1).getTxId();
                }
                // the result list arrives through the exception's message (code -2)
                ServerHelper.getInstance().qryWithdrawsCashList(
                        WithdrawsCashListActivity.this,
                        lId + "", page_num + "");
            } catch (YunmaoException e) {
                resultCode = e.getErrorCode();
                // Only code -2 carries data. Its message is a JSON object whose resObject array
                // holds one record per element.
                if (resultCode == -2) {
                    String jsonString = e.getMessage();
                    try {
                        JSONObject json = new JSONObject(jsonString);
                        JSONArray jsonArr = json.optJSONArray("resObject");
                        // A missing resObject means the loop never runs, so the result still
                        // counts as success with nothing added.
                        for (int i = 0; jsonArr != null && i < jsonArr.length(); i++) {
                            JSONObject json1 = jsonArr.getJSONObject(i);
                            WithdrawsCashBean withdrawsCashBean = new WithdrawsCashBean();
                            // These getters throw JSONException when a field is missing or has the
                            // wrong type. That turns the whole result into an error, even though
                            // records earlier in the array were already added to list.
                            withdrawsCashBean.setGmtCreate(json1.getLong("gmtCreate"));
                            withdrawsCashBean.setGmtcheck(json1.getLong("gmtcheck"));
                            withdrawsCashBean.setGmtpay(json1.getLong("gmtpay"));
                            withdrawsCashBean.setMoney(json1.getDouble("money"));
                            withdrawsCashBean.setPayAccount(json1.getString("payAccount"));
                            withdrawsCashBean.setPayWay(json1.getInt("payWay"));
                            withdrawsCashBean.setRemark(json1.getString("remark"));
                            withdrawsCashBean.setStatus(json1.getInt("status"));
                            withdrawsCashBean.setTxId(json1.getInt("txId"));
                            list.add(withdrawsCashBean);
                        }
                    } catch (JSONException e1) {
                        resultCode = -1;
                    }
                }
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Maps the task's code to a handler message: -2 is success, and anything else,
            // including -1 after a parse failure, is an error.
            if (result == -2) {
                handler.sendEmptyMessage(GET_DATA_OK);
            } else {
                handler.sendEmptyMessage(GET_DATA_ERROR);
            }
        }
    }

}
