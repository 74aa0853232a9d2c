/*
 * Queries the account balance through ServerHelper and publishes it. doInBackground records the
 * error code that the helper throws, and keeps the exception message only for code -2.
 * onPostExecute treats that code plus a non-empty message as the reply. It reads balance,
 * frozenFee and integral from the reply's resObject, stores balance and integral as strings in
 * preferences, and sends all three to the handler in message 9091. Any other code, or unparsable
 * JSON, sends nothing.
 */
package cn.ellelia.yboxclient.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.utils.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 查询余额和积分
 */
public class QryFeeTask extends BaseFragmentTask {

    public static final int RESULT_DEFAULT = 10;
    private String response;
    private Handler handler;
    private AppCompatActivity act;

    public QryFeeTask(Handler handler, AppCompatActivity act) {
        super();
        this.handler = handler;
        this.act = act;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Stays 10 only if qryFee returns without throwing, and no message is sent in that case.
        int resultCode = RESULT_DEFAULT;
        try {
            ServerHelper.getInstance().qryFee(act);
        } catch (YunmaoException e) {
            resultCode = e.getErrorCode();
            switch (resultCode) {
                // -2 is the code whose message carries the JSON reply; other codes leave response
                // null.
                case -2:
                    response = e.getMessage();
                    break;
            }
        }
        return resultCode;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (result == -2 && !TextUtils.isEmpty(response)) {
            try {
                JSONObject resObj = new JSONObject(response).getJSONObject("resObject");
                // optDouble gives NaN when the key is absent, so the stored preference can read
                // "NaN"; optInt gives 0 instead.
                double balance = resObj.optDouble("balance");
                double frozenFee = resObj.optDouble("frozenFee");
                int integral = resObj.optInt("integral");
                // String concatenation stores, for example, 12.5 as "12.5" and an integral of 30
                // as "30".
                PreferenceUtil.putString("usermoneycount", balance + "");
                PreferenceUtil.putString("userintegralcount",integral+"");

                Message msg= new Message();
               msg.what=9091;
                Bundle bu = new Bundle();
                bu.putDouble("balance",balance);
                bu.putDouble("frozenFee",frozenFee);
                bu.putInt("integral",integral);
                msg.setData(bu);
                msg.setTarget(handler);
                handler.sendMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
