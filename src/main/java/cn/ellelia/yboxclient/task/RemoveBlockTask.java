/*
 * Removes a friend from the current user's block list and reports the outcome. doInBackground
 * reads the user id from preference "user_key" and calls removeBlock only when both ids are
 * non-empty. It maps the code the helper throws: -2 becomes RESULT_REMOVE_SUCCESS and keeps the
 * message, 1 becomes RESULT_NOT_IN_BLOCK, and anything else stays RESULT_DEFAULT. onPostExecute
 * always sends a message whose what is that result, and attaches a UserBean on success.
 */
package cn.ellelia.yboxclient.task;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.ellelia.yboxclient.bean.UserBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.utils.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 解除黑名单用户 task
 * 将用户的名字从黑名单中删除
 */

public class RemoveBlockTask extends BaseFragmentTask {

    public static final int RESULT_DEFAULT = 30;
    public static final int RESULT_REMOVE_SUCCESS = 31;
     public static final int RESULT_NOT_IN_BLOCK = 32;
    private String friendId;
    private Handler handler;
    private String response;

    public RemoveBlockTask(String friendId, Handler handler) {
        super();
        this.friendId = friendId;
        this.handler = handler;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Returned unchanged when either id is empty, when removeBlock returns normally, or when
        // the thrown code is neither -2 nor 1.
        int resultCode = RESULT_DEFAULT;
        String userId = PreferenceUtil.getString("user_key", "");
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(friendId)) {
            try {
                ServerHelper.getInstance().removeBlock(userId, friendId);
            } catch (YunmaoException e) {
                int error = e.getErrorCode();
                switch (error) {
                    case -2:
                        resultCode = RESULT_REMOVE_SUCCESS;
                        response = e.getMessage();
                        break;
                    case 1:
                        resultCode = RESULT_NOT_IN_BLOCK;
                        break;
                }
            }
        }
        return resultCode;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // Message.obtain(handler) sets the target, so sendToTarget below delivers to this handler.
        Message msg = Message.obtain(handler);
        msg.what = result;
        switch (result) {
            case RESULT_REMOVE_SUCCESS:
                if (!TextUtils.isEmpty(response)) {
                    try {
                        // On success, obj becomes a UserBean holding receiver_id and relation, and
                        // optString turns missing keys into empty strings. A parse failure leaves
                        // obj null, but the message is still sent.
                        JSONObject jsonObj = new JSONObject(response);
                        UserBean user = new UserBean();
                        user.setUserId(jsonObj.optString("receiver_id"));
                        user.setRelationShip(jsonObj.optString("relation"));
                        msg.obj = user;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
        msg.sendToTarget();
    }
}
