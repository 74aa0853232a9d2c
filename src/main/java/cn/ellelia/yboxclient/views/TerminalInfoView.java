/*
 * Shows a terminal's battery level and connection icons, with buttons to toggle mobile data and to
 * power the terminal off. Callers push state in through setBattery and setConnType. The click
 * handler runs MobileDataTask or PowerOffTask inside a non-cancelable loading dialog, and each
 * task toasts its outcome. setFragmentManager must be called first, or clicks are ignored.
 */
package cn.ellelia.yboxclient.views;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.dialog.TaskDialogFragment;
import cn.ellelia.yboxclient.helper.ApHelper;
import cn.ellelia.yboxclient.task.BaseFragmentTask;
import cn.ellelia.yboxclient.utils.Util;

public class TerminalInfoView extends LinearLayout {

    private FragmentManager fm;
    /**
     * Holds the last connType compared with 2, and decides whether the data button closes or opens
     * data.
     */
    private boolean isCurrentMobileDataOn = false;
    private BatteryProgressT batteryView;
    private ImageView ethernetView, dataView;
    private ImageButton dataButton;

    public TerminalInfoView(Context context) {
        this(context, null);
    }

    public TerminalInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_terminal_info,
                this, true);
        batteryView = (BatteryProgressT) findViewById(R.id.status_battery);
        ethernetView = (ImageView) findViewById(R.id.status_ethernet);
        dataView = (ImageView) findViewById(R.id.status_mobile_data);
        dataButton = (ImageButton) findViewById(R.id.control_mobiledata);
        View powerButton = findViewById(R.id.control_poweroff);
        
        powerButton.setOnClickListener(myClickListener);
        dataButton.setOnClickListener(myClickListener);
        // The data button stays disabled until setConnType reports a type above 1.
        dataButton.setEnabled(false);
    }

    /**
     * 设置电量
     * 
     * @param battery
     */
    public void setBattery(int battery) {
        batteryView.setProgress(battery);
    }

    /**
     * 设置网络信息
     * 
     * @param connType
     */
    public void setConnType(int connType) {
        // Mapping: type 1 lights the ethernet icon and disables the data button. Type 2 lights the
        // data icon and enables the button to close data. Any type above 2 enables the button with
        // both icons off, so a tap opens data. Zero or less disables the button and turns both
        // icons off.
        dataButton.setEnabled(connType>1);
        isCurrentMobileDataOn = connType == 2;
        dataView.setImageResource(connType == 2?
                R.drawable.status_data_on : R.drawable.status_data_off);
        ethernetView.setImageResource(connType == 1?
                R.drawable.status_ethernet_on : R.drawable.status_ethernet_off);
    }

    public void setFragmentManager(FragmentManager fm) {
        this.fm = fm;
    }

    // 点击事件
    private OnClickListener myClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a fragment manager no dialog can be shown, so the click does nothing.
            if (fm != null) {
                switch (v.getId()) {
                    case R.id.control_mobiledata: {
                        TaskDialogFragment fragment = TaskDialogFragment
                                .newLoadingFragment(
                                        getContext()
                                                .getString(
                                                        isCurrentMobileDataOn ? R.string.mobile_data_closing
                                                                : R.string.mobile_data_opening),
                                        false);
                        // Requests the opposite of the current state. isCurrentMobileDataOn is not
                        // changed here and only updates on the next setConnType call.
                        MobileDataTask task = new MobileDataTask(
                                !isCurrentMobileDataOn);
                        fragment.setTask(task);
                        fragment.show(fm, TaskDialogFragment.TAG);
                        break;
                    }
                    case R.id.control_poweroff: {
                        TaskDialogFragment fragment = TaskDialogFragment
                                .newLoadingFragment(getContext().getString(
                                        R.string.shutdowning), false);
                        PowerOffTask task = new PowerOffTask();
                        fragment.setTask(task);
                        fragment.show(fm, TaskDialogFragment.TAG);
                        break;
                    }
                }
            }
        }
    };

    private class MobileDataTask extends BaseFragmentTask {
        private static final int RESULT_FAIL = 0x01;
        private static final int RESULT_SUCCESS = 0x02;

        private boolean openData;

        /**
         * openData true asks the helper to switch mobile data on, and false asks it to switch data
         * off.
         */
        private MobileDataTask(boolean openData) {
            super();
            this.openData = openData;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            super.doInBackground(params);
            boolean bSuccess = false;
            try {
                bSuccess = ApHelper.getInstance().setMobileData(openData);
            } catch (YunmaoException e) {
                e.printStackTrace();
            }
            // An exception counts as failure, the same as a false return.
            return bSuccess ? RESULT_SUCCESS : RESULT_FAIL;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // doInBackground only returns these two codes, so exactly one toast appears after each
            // request.
            switch (result) {
                case RESULT_FAIL:
                    Util.toaster(R.string.request_fail);
                    break;
                case RESULT_SUCCESS:
                    Util.toaster(R.string.request_success);
                    break;
            }
        }
    }

    private class PowerOffTask extends BaseFragmentTask {
        private static final int RESULT_FAIL = 0x01;
        private static final int RESULT_SUCCESS = 0x02;

        @Override
        protected Integer doInBackground(Void... params) {
            super.doInBackground(params);
            int statusCode = 0;
            boolean data = false;
            try {
                data = ApHelper.getInstance().shutdown();
            } catch (YunmaoException e) {
                statusCode = e.getStatusCode();
            }
            return statusCode == 200 && !data ? RESULT_FAIL : RESULT_SUCCESS;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Each result maps to the same pair of toasts used for mobile data.
            switch (result) {
                case RESULT_FAIL:
                    Util.toaster(R.string.request_fail);
                    break;
                case RESULT_SUCCESS:
                    Util.toaster(R.string.request_success);
                    break;
            }
        }
    }
}
