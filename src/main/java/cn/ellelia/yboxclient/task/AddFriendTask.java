/*
 * Sends a friend request in the background for the user id stored in preferences, then tells the
 * given handler the outcome. doInBackground calls ServerHelper.addFriend and turns the thrown
 * YunmaoException code into one of the result constants: -2 is success, with the response JSON in
 * the message, and 1 maps to the block-list result. onPostExecute sends one message per run, with
 * what set to the result and, on success, a UserBean taken from receiver_id and relation.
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
 * 添加好友 异步任务
 *
 */
public class AddFriendTask extends BaseFragmentTask {

	public static final int RESULT_ADD_SUCCESS = 21;
	public static final int RESULT_DEFAULT = 20;
	public static final int RESULT_IN_BLACK = 23;
	
	private String response;
	private String friendId;
	private Handler handler;
	
	public AddFriendTask(String friendId,Handler handler){
		this.friendId = friendId;
		this.handler = handler;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		// 20 also covers empty ids and an addFriend call that returns without throwing.
		int resultCode = RESULT_DEFAULT;
		String userId = PreferenceUtil.getString("user_key", "");
		if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(friendId) ) {
			try {
				ServerHelper.getInstance().addFriend(userId, friendId);
			} catch (YunmaoException e) {
				int error = e.getErrorCode();
                switch (error) {
                // Code 1 saves no response, so the handler gets 23 with no obj.
                case 1:
                	resultCode = RESULT_IN_BLACK;
                	break;
                case -2:
                	resultCode = RESULT_ADD_SUCCESS;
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
		
		// The message is sent after the switch for every result; only 21 with parsable JSON
		// carries a UserBean.
		Message msg = Message.obtain(handler);
		msg.what = result;
		
		switch (result) {
		case RESULT_ADD_SUCCESS:{
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject jsonObj = new JSONObject(response);
					UserBean user = new UserBean();
					user.setUserId(jsonObj.optString("receiver_id"));
					user.setRelationShip(jsonObj.optString("relation"));
					msg.obj = user;
				} catch (JSONException e) {
					// On bad JSON the handler still gets 21, but obj stays null.
					e.printStackTrace();
				}
			}
		}
		break;
		case RESULT_DEFAULT:
		case RESULT_IN_BLACK:
		default:
			break;
		}
		
		msg.sendToTarget();
	}

}
