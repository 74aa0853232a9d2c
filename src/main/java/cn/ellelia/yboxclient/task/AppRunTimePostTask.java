package cn.ellelia.yboxclient.task;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.utils.LogUtil;
import cn.ellelia.yboxclient.utils.PreferenceUtil;
import cn.ellelia.yboxclient.utils.Util;

/**
 * Reports how long the app has been running to the server. onPreExecute gathers the user name
 * (defaulting to "anonymous"), the IMEI, the terminal MAC and the milliseconds since appStartTime
 * on the UI thread, and doInBackground then posts them under the "ttl" option.
 */
public class AppRunTimePostTask extends BaseFragmentTask {
	
	private static final String OPT_ONLINE_TIME = "ttl";
	private String userName;
	private String phoneMac;
	private String deviceMac;
	private long runTime;
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		userName = PreferenceUtil.getString("userName","anonymous");
		phoneMac = Util.getIMEI(MyApplication.getAppContext());
		deviceMac = MyApplication.getInstance().terminalMac;
		// The run time is fixed when the task starts, not when the post is sent.
		runTime = System.currentTimeMillis() - MyApplication.getInstance().appStartTime;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int result = -1;
		LogUtil.i("current app runing time:", String.valueOf(runTime));
		// Runs of 5 seconds or less are not posted. Longer ones are sent in whole seconds: 65432
		// ms becomes "65".
		if(runTime > 5 * 1000){
			try {
				ServerHelper.getInstance().postAppRunTime(userName, phoneMac, deviceMac, OPT_ONLINE_TIME, String.valueOf(runTime / 1000));
			} catch (YunmaoException e) {
				// The result stays -1 unless the call throws, in which case it is the exception's
				// error code.
				result = e.getErrorCode();
			}
		}
		
		return result;
	}

}
