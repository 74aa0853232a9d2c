/*
 * Shows the user's account balance and refreshes it each time the screen resumes by running
 * QryFeeTask behind a loading dialog. The task reports to the Handler created in onCreate, which
 * writes the balance after a ¥ sign. The recharge and withdrawals labels, and the detail link in
 * the custom action bar, each open their own screen. The back icon acts like the system back key.
 */
package cn.ellelia.yboxclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.dialog.TaskDialogFragment;
import cn.ellelia.yboxclient.task.QryFeeTask;

public class AccountBalanceActivity extends DrawerBaseActionBarActivity {

    private TextView myye, recharge, withdrawals;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_balance);

        myye = (TextView) findViewById(R.id.myye);
        recharge = (TextView) findViewById(R.id.recharge);
        
        recharge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountBalanceActivity.this,
                        RechargeActivity.class);
                startActivity(intent);
            }
        });
        
        withdrawals = (TextView) findViewById(R.id.withdrawals);
        withdrawals.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountBalanceActivity.this,
                        WithdrawalsActivity.class);
                startActivity(intent);
            }
        });
        initBar();
        // Created in onCreate, which runs before onResume, so the first qryFee already has a
        // Handler to give the task.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                // Bundle.getDouble returns 0.0 for a missing key, so a reply without "balance"
                // shows "￥0.0"; a balance of 12.5 shows "￥12.5".
                case QRYFEE_OK: // 查询金额结果
                    Double balance = msg.getData().getDouble("balance");
                    Double frozenFee = msg.getData().getDouble("frozenFee");
                    myye.setText("￥" + balance);
                    break;
                }
            };
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying on every resume refreshes the amount after returning from the recharge,
        // withdrawal or detail screens.
        qryFee();
    }

    private void qryFee() {
        // A new dialog and task are built per call; the dialog owns running the task it is given.
        TaskDialogFragment dialog = TaskDialogFragment.newLoadingFragment(
                "正在查询金额...", true);
        QryFeeTask feeTask = new QryFeeTask(handler, this);
        dialog.setTask(feeTask);
        dialog.show(getSupportFragmentManager(), "");
    }

    private void initBar() {
        // bar is a field declared in the base activity.
        bar = getSupportActionBar();
        View actionbarLayout = LayoutInflater.from(this).inflate(
                R.layout.layout_income_actionbar, new RelativeLayout(this),
                false);
        bar.setCustomView(actionbarLayout);
        bar.setHomeButtonEnabled(true);
        bar.setDisplayHomeAsUpEnabled(false);
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setDisplayShowCustomEnabled(true);

        TextView titleTextView = (TextView) actionbarLayout
                .findViewById(R.id.actionbar_title);
        titleTextView.setText("账户余额");
        
        TextView f_pwd = (TextView) actionbarLayout
                .findViewById(R.id.f_pwd);
        // This action-bar text view is reused here as the link to the fee detail list.
        f_pwd.setText(R.string.new_ad_mx);
        f_pwd.setVisibility(View.VISIBLE);

        ImageView back = (ImageView) actionbarLayout.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        
        f_pwd.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(AccountBalanceActivity.this,
                        FeeDetailListActivity.class);
                startActivity(intent);
            }
        });

    }
}
