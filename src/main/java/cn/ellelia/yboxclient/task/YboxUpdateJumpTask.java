/*
 * Asks the box through ApHelper for its update flag and reacts in the UI. The reply must be JSON
 * with result true, and its flag is stored in MyApplication. Flags -1, -2 or 3 request an image
 * update, which succeeds only if the request returns 200. Flags 0 or 1 mean another app must
 * update, and 2 succeeds directly. Result -2 shows UpdateTerminalFragment; network errors, JSON
 * errors and the other-app case each show their own toast.
 */
package cn.ellelia.yboxclient.task;

import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.dialog.UpdateTerminalFragment;
import cn.ellelia.yboxclient.helper.ApHelper;
import cn.ellelia.yboxclient.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求盒子升级标示
 * */
public class YboxUpdateJumpTask extends BaseFragmentTask {

	private FragmentManager fm;

	private static final int REQUEST_FAIL_NET = 100;
	private static final int REQUEST_AP_WRONG_FLAG = 101;
	private static final int REQUEST_AP_OTHERAPP_UPDATE = 103;

	public YboxUpdateJumpTask(FragmentManager fm) {
		super();
		this.fm = fm;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// -1 reaches the default branch, so an empty reply, result false, flag 4, an unlisted
		// flag, or an update request not returning 200 all end in the generic failure toast.
		int result = -1;
		String response;
		try {
			response = ApHelper.getInstance().getYboxUpdateFlag();
			if(!TextUtils.isEmpty(response)){
				JSONObject json = new JSONObject(response);
				if(json.optBoolean("result",false)){
					int flag = Integer.parseInt(json.optString("flag"));
					MyApplication.getInstance().flag = flag;
					switch (flag) {
					case -1:
					case -2:
					case 3:
						//请求升级
						if (ApHelper.getInstance().requestForImageUpdate() == 200) {
							result = -2;
						}
						break;
					case 0:
					case 1:
						result = REQUEST_AP_OTHERAPP_UPDATE;
						break;
					case 2:
						result = -2;
						break;
                    case 4:
						break;
					}
				}
			}
			
		} catch (YunmaoException e) {
			result = REQUEST_FAIL_NET;
		} catch (JSONException e) {
			result = REQUEST_AP_WRONG_FLAG;
		}

		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		switch (result) {
		case -2:
			UpdateTerminalFragment _UpdateTerminalFragment = new UpdateTerminalFragment();
			// The dialog is given the same FragmentManager it is shown with.
			_UpdateTerminalFragment.setFragmentManager(fm);
			_UpdateTerminalFragment.show(fm, UpdateTerminalFragment.TAG);
			break;
		case REQUEST_AP_OTHERAPP_UPDATE:
			Util.toaster(R.string.update_other_app);
			break;
		case REQUEST_FAIL_NET:
			Util.toaster(R.string.request_fail_net);
			break;
		case REQUEST_AP_WRONG_FLAG:
			Util.toaster(R.string.request_fail_terminal);
			break;
		default:
			Util.toaster(R.string.request_fail);
			break;
		}
	}
}
