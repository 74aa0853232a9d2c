/*
 * Reports a sign-in to the server as integral task type "1". onPostExecute sends empty message
 * 9092 only when the helper threw code -2 and a handler exists. A normal return leaves
 * RESULT_DEFAULT (10), and there is no cancellation check.
 */
package cn.ellelia.yboxclient.task;

import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.helper.ServerHelper;

/**
 * Description : 签到接口
 */

public class SiginTask extends BaseFragmentTask {

    public static final int RESULT_DEFAULT = 10;
    private Handler handler;
    private AppCompatActivity act;


    public SiginTask(Handler handler, AppCompatActivity act) {
        super();
        this.handler = handler;
        this.act = act;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        int resultCode = RESULT_DEFAULT;
        try {
            ServerHelper.getInstance().uploadIntegralTaskByType(act, "1");

        } catch (YunmaoException e) {
            resultCode = e.getErrorCode();
        }
        return resultCode;
    }


    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (result == -2 && handler != null) {

            handler.sendEmptyMessage(9092);

        }
    }
}
