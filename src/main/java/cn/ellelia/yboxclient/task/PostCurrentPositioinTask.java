/*
 * Uploads the user's current map position to the server in the background. If postCurrentPosition
 * throws, the exception is logged and setPostPosition(true) is called on the application. In every
 * case the result comes from the base class's doInBackground.
 */
package cn.ellelia.yboxclient.task;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.helper.ServerHelper;

import com.amap.api.maps2d.model.LatLng;

public class PostCurrentPositioinTask extends BaseFragmentTask {
	
	private LatLng currentPosition;
	private String userId;
	public PostCurrentPositioinTask(String userId,LatLng currentPosition){
		this.currentPosition = currentPosition;
		this.userId = userId;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			ServerHelper.getInstance().postCurrentPosition(userId, currentPosition);
		} catch (YunmaoException e) {
			e.printStackTrace();
			MyApplication.getInstance().setPostPosition(true);
		}
		return super.doInBackground(params);
	}

}
