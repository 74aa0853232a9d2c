package cn.ellelia.yboxclient.task;

import android.os.Handler;
import android.text.TextUtils;

import cn.ellelia.yboxclient.bean.UserBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.helper.ServerHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 获取用户信息 异步任务
 *
 */
public class GetUserInfoTask extends BaseFragmentTask {
	
	private Handler handler;
	private String userName;
	private String response;
	public GetUserInfoTask(Handler handler,String userName){
		this.handler = handler;
		this.userName = userName;
	}
	
	/**
	 * 10 is returned only when the call does not throw; otherwise the server's error code is
	 * returned.
	 */
	public static final int RESULT_DEFAULT = 10;
	@Override
	protected Integer doInBackground(Void... params) {
		int resultCode = RESULT_DEFAULT;
		
		try {
			ServerHelper.getInstance().getUserInfoByHXName(userName);
		} catch (YunmaoException e) {
			resultCode = e.getErrorCode();
			switch (resultCode) {
            case -2:
            	resultCode = -2;
            	response = e.getMessage();
            	break;
            default:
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
					JSONArray array = jsonObj.optJSONArray("users");
					// A missing "users" makes array null and throws NullPointerException. The
					// UserBeans built here are collected and sent to the handler.
					List<UserBean> users = new ArrayList<UserBean>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.optJSONObject(i);
						UserBean user = new UserBean();
						String userId = obj.optString("id");
						user.setUserId(userId);
						user.setAvatar(obj.optString("avatar"));
						user.setNickName(obj.optString("nickname"));
						user.setSex(obj.optString("gender"));
						user.setLevel(obj.optString("level"));
						users.add(user);
					}
					
					// Only -2 notifies the handler, with a message whose what is -2 and whose obj is
					// the list of users; every other code sends nothing.
					handler.obtainMessage(result, users).sendToTarget();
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
	}

}
