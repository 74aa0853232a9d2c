/*
 * Fetches a friend's profile in the background and forwards it to a handler. doInBackground calls
 * ServerHelper.getUserInfo and turns a YunmaoException into a result code, keeping the message as
 * response JSON when the code is -2. onPostExecute parses "resObject" into a UserBean, stores its
 * nickname and sex in preferences and sends it with what -2. Codes 99995 and 99999 pass through as
 * empty messages, and every other code becomes message 7.
 */
package cn.ellelia.yboxclient.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import cn.ellelia.yboxclient.bean.UserBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.utils.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 获取好友信息 异步任务
 *
 */
public class GetFriendInfoTask extends BaseFragmentTask {
	
	private Activity act;
	private Handler handler;
	private String userId;
	private String friendId;
	private String response;
	public GetFriendInfoTask(String userId,String friendId,Handler handler, Activity act){
		this.userId = userId;
		this.friendId = friendId;
		this.handler = handler;
		this.act = act;
	}
	
	/**
	 * Returned when getUserInfo completes without throwing, so that case ends in message 7.
	 */
	private static final int RESULT_DEFAULT = -1;
	@Override
	protected Integer doInBackground(Void... params) {
		int resultCode = RESULT_DEFAULT;
		try {
			// act must be an AppCompatActivity, or this cast throws ClassCastException.
			ServerHelper.getInstance().getUserInfo((AppCompatActivity) act, userId,friendId);
		} catch (YunmaoException e) {
			int error = e.getErrorCode();
            switch (error) {
            case -2:
            	resultCode = -2;
            	response = e.getMessage();
            	break;
            default:
            	resultCode = error;
            	break;
            }
		}
		
		return resultCode;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		
		switch (result) {
		case -2:{
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject jsonObj = new JSONObject(response);
					UserBean fu = UserBean.parserJson(jsonObj.getJSONObject("resObject"));
					// The shared "nickName" and "usersex" entries are overwritten with the fetched
					// profile's values.
					PreferenceUtil.putString("nickName", fu.getNickName());
					PreferenceUtil.putString("usersex", fu.getSex());
					Message msg = Message.obtain(handler, -2);
					msg.obj = fu;
					msg.sendToTarget();
				} catch (JSONException e) {
					// When the response is empty or fails to parse, the handler gets no message at
					// all for -2.
					e.printStackTrace();
				}
			}
		}
		break;
		case 99995:
			handler.sendEmptyMessage(99995);
			break;
		case 99999:
			handler.sendEmptyMessage(99999);
			break;
		default:
			handler.sendEmptyMessage(7);
			break;
		}
	}
}
