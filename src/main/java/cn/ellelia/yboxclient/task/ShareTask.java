/*
 * Reports a share to the server as integral task type "3". If the helper throws code -2, the task
 * is not cancelled and a handler was given, it sends empty message 9093. Any other code, or a
 * normal return (result -1), sends nothing.
 */
package cn.ellelia.yboxclient.task;

import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.helper.ServerHelper;

/**
 * Description : 分享后增加积分
 */

public class ShareTask extends BaseFragmentTask {
    private Handler handler;
    private AppCompatActivity act;


    public ShareTask(Handler handler, AppCompatActivity act) {

        this.act = act;
        this.handler = handler;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        super.doInBackground(params);
        int result = -1;
        try {
            ServerHelper.getInstance().uploadIntegralTaskByType(act, "3");

        } catch (YunmaoException e) {
            result = e.getErrorCode();
        }
        return result;
    }


    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (!isCancelled()) {
            if (result == -2 && handler != null) {
                handler.sendEmptyMessage(9093);
            }
        }
    }
}
