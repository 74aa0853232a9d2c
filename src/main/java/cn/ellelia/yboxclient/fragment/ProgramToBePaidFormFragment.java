/*
 * Shows a paged list of unpaid program orders with pull-to-refresh and load-more on scroll.
 * onCreateView wires the views and starts the first load through initData(true). initData checks
 * the network, sets the page counter did and runs QryWaitPayOrderListTask. In the background the
 * task calls ServerHelper and takes the JSON text from a YunmaoException with code -2.
 * onPostExecute parses it into OrderBean objects added to orderBeanList, then sends DATA_OK so the
 * handler passes the list to the adapter. The fields did, orderBeanList and isLoadingMore are
 * shared by the scroll listener, initData, the task and the handler.
 */
package cn.ellelia.yboxclient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.activity.ProgramOrderActivity;
import cn.ellelia.yboxclient.adapter.ProgramToBePaidFormAdapter;
import cn.ellelia.yboxclient.bean.OrderBean;
import cn.ellelia.yboxclient.bean.ProgramOrderBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.task.BaseFragmentTask;
import cn.ellelia.yboxclient.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 节目待付订单
 */

public class ProgramToBePaidFormFragment extends Fragment {

    private RecyclerView mRecyclerView;//待付订单列表
    private Handler handler;
    /**
     * The only message code the handler acts on; any other what value is ignored.
     */
    private final static int DATA_OK = 0;
    /**
     * Orders from every page loaded so far are added here; a refresh swaps in a new empty list
     * rather than clearing the old one.
     */
    private List<OrderBean> orderBeanList = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Page index sent to qryWaitPayOrderList: 0 on refresh, one more on each load-more, so after a
     * refresh and two load-mores it is 2.
     */
    private int did = 0;
    private ProgramToBePaidFormAdapter programToBePaidFormAdapter;
    private View footView;//加载更多页面
    private View footview_li; //"加载更多"总布局
    /**
     * Adapter position of the last visible row, updated in onScrolled and read when scrolling
     * stops.
     */
    private int lastVisibleItem = 0;
    private View internet_none_view; //网络无法连接
    private View error_view; //出现异常
    private TextView n_ljgm;
    private View view;
    /**
     * Blocks a second load-more while one is running; it is cleared only when the handler
     * processes DATA_OK.
     */
    private boolean isLoadingMore = false;

    /**
     * The type argument is not read; each call returns a new, empty fragment.
     */
    public static ProgramToBePaidFormFragment newsIntance(String type) {
        ProgramToBePaidFormFragment programToBePaidForm = new ProgramToBePaidFormFragment();
        return programToBePaidForm;
    }

    public ProgramToBePaidFormFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created with no arguments, so this Handler uses the looper of the thread running
        // onCreate, normally the main thread. handleMessage ends the refresh spinner, clears the
        // load-more flag and gives the current list to the adapter.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case DATA_OK:
                        isLoadingMore = false;
                        swipeRefreshLayout.setRefreshing(false);
                        programToBePaidFormAdapter.setList(orderBeanList);
                        break;
                    default:
                        break;
                }
            }
        };

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(cn.ellelia.yboxclient.R.layout.fragment_program_tobepaid_form, container, false);
        //初始化底部加载页面
        footView = inflater.inflate(R.layout.footerview_loadmore, container, false);
        footview_li = footView.findViewById(R.id.footview_li);
        footview_li.setVisibility(View.GONE);
        //网络无法连接
        internet_none_view = view.findViewById(cn.ellelia.yboxclient.R.id.internet_none_view);
        error_view = view.findViewById(R.id.error_view);
        n_ljgm = (TextView) view.findViewById(R.id.n_ljgm);
        // Opens ProgramOrderActivity from the empty-list view.
        n_ljgm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(getActivity(), ProgramOrderActivity.class);
                startActivity(intent1);
            }
        });

        mRecyclerView = (RecyclerView) view.findViewById(cn.ellelia.yboxclient.R.id.recyclerview_list);
        // Must be built after footView is inflated, because the adapter receives the footer in its
        // constructor.
        programToBePaidFormAdapter = new ProgramToBePaidFormAdapter(getActivity(), footView);

        mRecyclerView.setAdapter(programToBePaidFormAdapter);
        final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(manager);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorScheme(R.color.app_color, R.color.app_green);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData(true);
            }
        });
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page only when scrolling has stopped and the last visible
                // position is the adapter's last item. For example, with getItemCount() of 11 and
                // lastVisibleItem 10, 10 + 1 == 11 starts a load. The flag is set after initData,
                // which only starts an async task, so the flag is set before any result can
                // arrive.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == programToBePaidFormAdapter.getItemCount() && !isLoadingMore) {
                    initData(false);
                    isLoadingMore = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = manager.findLastVisibleItemPosition();
                // With 10 or more loaded orders the "load more" footer is shown; with 9 or fewer
                // it stays hidden.
                if(orderBeanList.size()>9){
                    footview_li.setVisibility(View.VISIBLE);
                }else{
                    footview_li.setVisibility(View.GONE);
                }
            }
        });
        // Converts 24dp to pixels for the spinner's end offset, so the first setRefreshing(true)
        // is visible before any pull.
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        // Shows the spinner for the first load, since it is started in code and not by a pull.
        swipeRefreshLayout.setRefreshing(true);
        initData(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * When refrace is true the paging restarts; otherwise the next page is requested. When
     * offline, it stops the spinner and shows the no-network view only if no orders are loaded.
     */
    private void initData(boolean refrace) {
        if (Util.isNetWorkConnected(getActivity())) {
            error_view.setVisibility(View.GONE);
            internet_none_view.setVisibility(View.GONE);
            if (refrace) {
                // Resets the page and the list together, so the new first page is not added after
                // stale orders.
                did = 0;
                orderBeanList = new ArrayList<>();

            } else {
                did += 1;
            }
            QryWaitPayOrderListTask task = new QryWaitPayOrderListTask();
            task.execute();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            if (orderBeanList.size() <= 0) {
                internet_none_view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs the request off the main thread; onPostExecute runs on the main thread and may touch
     * the views.
     */
    public class QryWaitPayOrderListTask extends BaseFragmentTask {

        private String response;

        @Override
        protected Integer doInBackground(Void... params) {
            // Stays -1 if the call returns without throwing, and onPostExecute then shows the
            // error view.
            int resultCode = -1;
            try {
                ServerHelper.getInstance().qryWaitPayOrderList((AppCompatActivity) getActivity(), did);
            } catch (YunmaoException e) {
                int error = e.getErrorCode();
                // the order list arrives as the message of a -2 result
                switch (error) {
                    case -2:
                        resultCode = -2;
                        response = e.getMessage();
                        break;
                    default:
                        // Any other error code is passed through unchanged for onPostExecute to
                        // handle.
                        resultCode = error;
                        break;
                }
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The spinner is stopped for every result code before the result is handled.
            swipeRefreshLayout.setRefreshing(false);
            switch (result) {
                case -2:
                    // An empty response skips parsing entirely, so DATA_OK is not sent in that
                    // case.
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            JSONArray resArr = jsonObj.optJSONArray("resObject");
                            for (int i = 0; i < resArr.length(); i++) {
                                JSONObject resObj = resArr.getJSONObject(i);
                                OrderBean orderBean = new OrderBean();
                                orderBean.setAmount(resObj.optDouble("amount"));
                                // Orders without a dataObject are not added, because the add to
                                // orderBeanList is inside this null check.
                                JSONObject dataObject = resObj.optJSONObject("dataObject");
                                if (dataObject != null) {
                                    orderBean.setBalance(dataObject.optInt("balance"));
                                    orderBean.setDealTime(dataObject.optLong("dealTime"));
                                    JSONArray goodsList = dataObject.optJSONArray("goodsList");
                                    if(goodsList!=null){
                                        List<ProgramOrderBean> temp = new ArrayList<>();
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
                                            programOrderBean.setCategoryId(goodObj.optInt("categoryId"));
                                            programOrderBean.setNum(goodObj.optInt("goodsNum"));
                                            // Only non-empty tvName values are kept; a missing tvs
                                            // array gives an empty list rather than null.
                                            JSONArray tvs = goodObj.optJSONArray("tvs");
                                            List<String> tvsList = new ArrayList<String>();
                                            if (tvs != null) {
                                                for (int k =0;k<tvs.length();k++){
                                                    String nn = tvs.getJSONObject(k).optString("tvName");
                                                    if(!Util.isEmpty(nn)){
                                                        tvsList.add(nn);
                                                    }
                                                }
                                            }
                                            programOrderBean.setTvs(tvsList);
                                            temp.add(programOrderBean);
                                        }
                                        orderBean.setProgramOrderBeanList(temp);
                                    }

                                    orderBean.setOrderId(dataObject.optInt("orderId"));
                                    orderBean.setOrderNo(dataObject.optString("orderNo"));
                                    orderBean.setPayWay(dataObject.optString("payWay"));
                                    orderBean.setStatus(dataObject.optInt("status"));
                                    orderBean.setUid(dataObject.optInt("uid"));
                                    // From here on, did, remark, serialId, time and type come from
                                    // the outer resObj and not from dataObject.
                                    orderBean.setDid(resObj.optInt("did"));
                                    orderBean.setRemark(resObj.optString("remark"));
                                    orderBean.setSerialId(resObj.optInt("serialId"));
                                    orderBean.setTime(resObj.optLong("time"));
                                    orderBean.setType(resObj.optInt("type"));
                                    // Added to the shared list, so load-more results follow the
                                    // earlier pages.
                                    orderBeanList.add(orderBean);
                                }
                            }
                            // The error view is shown when no order has been loaded at all, such
                            // as an empty resObject on the first page.
                            if (orderBeanList.size() <= 0) {
                                error_view.setVisibility(View.VISIBLE);
                            }
                            // The handler, and not this method, clears isLoadingMore and updates
                            // the adapter.
                            handler.sendEmptyMessage(DATA_OK);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            error_view.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // Code 4 does nothing beyond stopping the spinner.
                case 4:
                    break;
                default:
                    // Covers -1 from a normal return and every other error code.
                    error_view.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
