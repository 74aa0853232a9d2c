/*
 * Asks the server, in the background, to block a friend for the user id stored in preferences,
 * then reports the outcome to the given handler on the UI thread. doInBackground calls
 * ServerHelper.addBlock and reads the result from the thrown YunmaoException: code -2 is the
 * success path, and its message holds the response JSON. onPostExecute sends one message whose
 * what is the result and, on success, whose obj is a UserBean built from that JSON.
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
 * 
 * 添加黑名单 异步任务
 *
 */
public class AddBlackTask extends BaseFragmentTask {

	public static final int RESULT_ADDBLACK_SUCCESS = 41;
	public static final int RESULT_DEFAULT = 40;
	
	private String response;
	private String friendId;
	private Handler handler;
	
	public AddBlackTask(String friendId, Handler handler){
		this.friendId = friendId;
		this.handler = handler;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		// Stays 40 when either id is empty, when addBlock returns without throwing, or when any
		// code other than -2 is thrown.
		int resultCode = RESULT_DEFAULT;
		
		String userId = PreferenceUtil.getString("user_key", "");
		if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(friendId) ) {
			try {
				ServerHelper.getInstance().addBlock(userId, friendId);
			} catch (YunmaoException e) {
				int error = e.getErrorCode();
                switch (error) {
                // On -2 the exception message is the server's response text, kept in response for
                // onPostExecute.
                case -2:
                	resultCode = RESULT_ADDBLACK_SUCCESS;
                	response = e.getMessage();
                	break;
                default:
                	break;
                }
			}
		}
		
		return resultCode;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		
		// The message is bound to handler and sent at the end for every result, so the handler
		// always hears back once.
		Message msg = Message.obtain(handler);
		msg.what = result;
		
		switch (result) {
		case RESULT_ADDBLACK_SUCCESS:{
			if (!TextUtils.isEmpty(response)) {
				try {
					// A parse failure is only logged; the message still goes out with what 41 and
					// a null obj.
					JSONObject jsonObj = new JSONObject(response);
					UserBean user = new UserBean();
					user.setUserId(jsonObj.optString("receiver_id"));
					user.setRelationShip(jsonObj.optString("relation"));
					msg.obj = user;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		break;
		case RESULT_DEFAULT:
		default:
			break;
		}
		
		msg.sendToTarget();
	}
}
