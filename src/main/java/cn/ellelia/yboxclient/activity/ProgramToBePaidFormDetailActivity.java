/*
 * Shows one unpaid order passed in through the Intent extra "orderBean" and lets the user pay for
 * it. onCreate binds the views and, only when the extra is present, initView fills the header
 * fields and flattens the order's programs into a sectioned row list for ProListAdapter. The buy
 * button checks for a stored user_key before starting GetOrderListTask under a loading
 * TaskDialogFragment, and otherwise sends the user to login. initBar replaces the action bar with
 * a custom layout whose back icon acts like the system Back.
 */
package cn.ellelia.yboxclient.activity;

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
import cn.ellelia.yboxclient.adapter.ProListAdapter;
import cn.ellelia.yboxclient.bean.OrderBean;
import cn.ellelia.yboxclient.bean.ProListBean;
import cn.ellelia.yboxclient.bean.ProgramOrderBean;
import cn.ellelia.yboxclient.dialog.TaskDialogFragment;
import cn.ellelia.yboxclient.task.GetOrderListTask;
import cn.ellelia.yboxclient.utils.LoginDialogFragmentUtil;
import cn.ellelia.yboxclient.utils.PreferenceUtil;
import cn.ellelia.yboxclient.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProgramToBePaidFormDetailActivity extends  DrawerBaseActionBarActivity {

	private OrderBean orderBean;
	private TextView ddbh;  // 订单编号
	private TextView ddsj;  // 订单时间
	private TextView ddzt;  // 订单状态
	private TextView yfje;  
	/**
	 * Formats to day precision in the device's default time zone, so the hour and minute of the
	 * deal time are dropped.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private ListView listview;
	private ProListAdapter proListAdapter;
	private TextView buynow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program_tobepaid_detail);
		initBar();

        // May be null if the caller gave no extra; the views are still found but stay unfilled,
        // and the buy button gets no listener.
        orderBean =getIntent().getParcelableExtra("orderBean");
		ddbh=(TextView) findViewById(R.id.ddbh);
		ddsj=(TextView) findViewById(R.id.ddsj);
		ddzt=(TextView) findViewById(R.id.ddzt);
		yfje=(TextView) findViewById(R.id.yfje);
		buynow=(TextView) findViewById(R.id.buynow);
		listview=(ListView) findViewById(R.id.listview);

		if(orderBean!=null){
			initView();

		}
	}

	private void initView() {

		ddbh.setText(orderBean.getOrderNo());
		// new Date expects epoch milliseconds, so dealTime must be in milliseconds, not seconds,
		// or the date lands near 1970.
		ddsj.setText(sdf.format(new Date(orderBean.getDealTime())));  // 订单时间是时间戳
		ddzt.setText(getResources().getString(R.string.new_tobepaid));
		// Concatenating with an empty string hands setText a String, so the amount is shown as
		// text.
		yfje.setText(orderBean.getAmount()+"");

		List<ProgramOrderBean> programOrderBeanList=orderBean.getProgramOrderBeanList();
		List<ProListBean> tcList=new ArrayList<>();
		List<ProListBean> dgList=new ArrayList<>();

		// Rows with title 1 are section headers and rows with title 0 are items. A program with TV
		// names becomes a header carrying its day count followed by one row per name; a program
		// without any goes to dgList. Example: a 30-day package with tvs [A, B] and a 7-day single
		// program yield header (30天), A, B, and later header 单个节目, single (7天).
		for(int i=0;i<programOrderBeanList.size();i++){
			ProgramOrderBean bean=programOrderBeanList.get(i);
			ProListBean tBean=new ProListBean();
			if(bean.getTvs().size()>0){ // 套餐
				tBean.setName(bean.getGoodsName());
				tBean.setDay("("+bean.getNum()+"天)");
				tBean.setTitle(1);
				tcList.add(tBean);

				for(int j=0;j<bean.getTvs().size();j++){
					ProListBean tBean1=new ProListBean();
					tBean1.setName(bean.getTvs().get(j));
					tBean1.setTitle(0);
					tcList.add(tBean1);
				}
			}else{ // 单个节目

				tBean.setName(bean.getGoodsName());
				tBean.setDay("("+bean.getNum()+"天)");
				tBean.setTitle(0);
				dgList.add(tBean);
			}
		}

		// Single programs come after all packages under one shared header, added only when at
		// least one exists, so no empty section is shown.
		if(dgList.size()>0){
			ProListBean tBean=new ProListBean();
			tBean.setName("单个节目");
			tBean.setTitle(1);
			tcList.add(tBean);
			tcList.addAll(dgList);
		}

		proListAdapter=new ProListAdapter(tcList,ProgramToBePaidFormDetailActivity.this);
		listview.setAdapter(proListAdapter);

		buynow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty user_key is taken to mean the user is not logged in.
				String user_key = PreferenceUtil.getString("user_key","");
				if (!TextUtils.isEmpty(user_key)) {

					// The whole program list of this order is sent, not a subset chosen in the
					// list.
					List<ProgramOrderBean> orderBeanList = (ArrayList<ProgramOrderBean>)orderBean.getProgramOrderBeanList();

					GetOrderListTask task = new GetOrderListTask(orderBeanList, ProgramToBePaidFormDetailActivity.this);
					TaskDialogFragment fragment = TaskDialogFragment.newLoadingFragment(
							Util.getString(R.string.loading_new,""), true);
					fragment.setTask(task);
					fragment.show(getSupportFragmentManager(), "");

				} else {
					LoginDialogFragmentUtil.goToLogin(ProgramToBePaidFormDetailActivity.this);
				}
			}
		});
	}

	private void initBar() {
		bar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.layout_income_actionbar,
				new RelativeLayout(this),
				false);
		bar.setCustomView(actionbarLayout);
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setDisplayShowHomeEnabled(false);
		// Passing DISPLAY_SHOW_CUSTOM alone as the display options turns off the title and home
		// icon, so only the inflated layout shows.
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);

		TextView title = (TextView) actionbarLayout.findViewById(R.id.actionbar_title);
		title.setText("订单详情");
		ImageView back = (ImageView) actionbarLayout.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

	}
}
