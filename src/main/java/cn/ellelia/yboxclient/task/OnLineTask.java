/*
 * Sends the given user's online status to the server in the background. It returns -1 when the
 * call completes, or the YunmaoException error code when the call throws.
 */
package cn.ellelia.yboxclient.task;

import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.helper.ServerHelper;

public class OnLineTask extends BaseFragmentTask {
	
	private String userId;
	private String status;
	
	public OnLineTask(String userId, String status){
		this.userId = userId;
		this.status = status;
	}
	

	@Override
	protected Integer doInBackground(Void... params) {
		int result = -1;
		try {
			ServerHelper.getInstance().onLineStatus(userId, status);
		} catch (YunmaoException e) {
			result = e.getErrorCode();
		}
		
		return result;
	}
}
