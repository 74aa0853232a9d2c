/*
 * Unfollows a friend for the current user and reports the outcome through the handler.
 * doInBackground reads the user id from preference "user_key" and calls unfollowFriedn only when
 * both ids are non-empty. It maps the thrown code: -2 becomes RESULT_UNFOLLOW_SUCCESS and keeps
 * the message, 1 becomes RESULT_NOT_UNFOLLOWED, and other codes keep RESULT_DEFAULT. onPostExecute
 * sends a message for every result.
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
 * Description : 取关用户
 */

public class UnfollowTask extends BaseFragmentTask {

    public static final int RESULT_DEFAULT = 10;
    public static final int RESULT_UNFOLLOW_SUCCESS = 11;
    public static final int RESULT_NOT_UNFOLLOWED = 12;
    private String friendId;
    private Handler handler;
    private String response;

    public UnfollowTask(String friendId, Handler handler) {
        super();
        this.friendId = friendId;
        this.handler = handler;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Also returned when unfollowFriedn returns normally without throwing.
        int resultCode = RESULT_DEFAULT;
        String userId = PreferenceUtil.getString("user_key", "");
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(friendId)) {
            try {
                ServerHelper.getInstance().unfollowFriedn(userId, friendId);
            } catch (YunmaoException e) {
                int error = e.getErrorCode();
                switch (error) {
                    case -2:
                        resultCode = RESULT_UNFOLLOW_SUCCESS;
                        response = e.getMessage();
                        break;
                    case 1:
                        resultCode = RESULT_NOT_UNFOLLOWED;
                        break;
                }
            }
        }
        return resultCode;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // The message targets the constructor's handler, and its what is the result code, so
        // receivers can tell 10, 11 and 12 apart.
        Message msg = Message.obtain(handler);
        msg.what = result;
        switch (result) {
            case RESULT_UNFOLLOW_SUCCESS:
                if (!TextUtils.isEmpty(response)) {
                    try {
                        // The success reply's receiver_id and relation fill a UserBean placed in
                        // obj. A JSON failure or an empty message still sends the message, with
                        // obj null.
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
