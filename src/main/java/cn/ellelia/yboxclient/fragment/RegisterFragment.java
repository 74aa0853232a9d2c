/*
 * Drives phone-number registration: it checks the phone field, requests an SMS verification code,
 * runs a 60-second resend countdown, submits the registration, and then logs in with the same
 * phone and password. Network calls run in BaseFragmentTask subclasses handed to a
 * TaskDialogFragment loading dialog. Their results reach the UI as Message codes posted to two
 * WeakHandler subclasses, which act only while getOwner() still returns the fragment. Server
 * success comes back as a YunmaoException with error code -2, and its message is the JSON body.
 * The countdown start time is saved to PreferenceUtil in onPause and read back in onResume, so a
 * running countdown continues across pause and resume.
 */
package cn.ellelia.yboxclient.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.dialog.TaskDialogFragment;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.helper.WeakHandler;
import cn.ellelia.yboxclient.task.BaseFragmentTask;
import cn.ellelia.yboxclient.task.PostCurrentPositioinTask;
import cn.ellelia.yboxclient.task.SiginTask;
import cn.ellelia.yboxclient.utils.PreferenceUtil;
import cn.ellelia.yboxclient.utils.Util;

import com.amap.api.maps2d.model.LatLng;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends Fragment implements View.OnClickListener{

	private static final String TAG = RegisterFragment.class.getSimpleName();
	/**
	 * Countdown length in seconds. startTimer compares it with whole elapsed seconds, and
	 * MSG_TIMER_START compares it times 1000 with elapsed milliseconds.
	 */
	private static int MAX_VERIFY_TIME = 60;

	private EditText phoneEt, verifyEt, passwordEt, confirmPasswordEt;
	private Button verifyBtn,registerBtn;
	/**
	 * Time of the last code request in epoch milliseconds. 0 means no countdown, and
	 * MSG_TIMER_START then sees a huge elapsed time and cancels at once.
	 */
	private Long startTime = 0L;
	/**
	 * Carries countdown ticks from the Timer thread, and task results, onto the main thread, where
	 * the button and fragment methods are used.
	 */
	private VerifyTimerHandler handler = new VerifyTimerHandler(this);
	private LoginHandler loginHandler = new LoginHandler(this);
	/**
	 * Created lazily by startTimer and cancelled and nulled both in onPause and on
	 * MSG_TIMER_CANCEL.
	 */
	private Timer verifyTimer;
	/**
	 * 请求返回数据
	 */
	String response = "";
	/**
	 * 注册/登录 返回的用户key
	 */
	private String userId;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_register, container, false);
		phoneEt = (EditText) view.findViewById(R.id.register_phone_et);
		verifyEt = (EditText) view.findViewById(R.id.register_verify_et);
		passwordEt = (EditText) view.findViewById(R.id.register_password_et);
		confirmPasswordEt = (EditText) view.findViewById(R.id.register_confirm_password_et);
		verifyBtn = (Button) view.findViewById(R.id.register_verify_btn);
		verifyBtn.setOnClickListener(this);
		registerBtn = (Button) view.findViewById(R.id.register_btn);
		registerBtn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().setTitle("注册");
		// Restores a countdown started before the pause. If 40 s of it had passed, the START
		// message resumes ticking from 20. If nothing was stored, the 0 default makes START reset
		// the button.
		startTime = PreferenceUtil.getLong("phone_verify_starttime", 0L);
		handler.sendEmptyMessage(VerifyTimerHandler.MSG_TIMER_START);
	}

	@Override
	public void onPause() {
		// Saved before the timer is cancelled; MSG_TIMER_START on the next resume starts a new
		// timer from this value.
		PreferenceUtil.putLong("phone_verify_starttime", startTime);
		if (verifyTimer != null) {
			verifyTimer.cancel();
			verifyTimer = null;
		}
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.register_verify_btn:
			// The raw text is checked without trimming, so a leading space fails the digits-only
			// check. postRegister trims before the same three checks.
			String number = phoneEt.getText().toString();
			if (TextUtils.isEmpty(number)) {
				phoneEt.requestFocusFromTouch();
				Util.toaster(R.string.phone_empty);
				return;
			}
			if (!TextUtils.isDigitsOnly(number)) {
				phoneEt.requestFocusFromTouch();
				Util.toaster(R.string.phone_wrong_format);
				return;
			}
			if (number.length() != 11) {
				phoneEt.requestFocusFromTouch();
				Util.toaster(R.string.phone_length_wrong);
				return;
			}
			sendForVerfiyNumber(number);
			break;
			
		case R.id.register_btn:
			postRegister();
			break;
			
		default:
			break;
		}
	}

	private void sendForVerfiyNumber(String number) {
		// The countdown starts before the request is sent. VerifyTask.onPostExecute cancels it if
		// the request does not succeed.
		startTime = System.currentTimeMillis();
		handler.sendEmptyMessage(VerifyTimerHandler.MSG_TIMER_START);
		TaskDialogFragment dialog = TaskDialogFragment
				.newLoadingFragment(
						Util.getString(R.string.verify_requsting, ""), true);
		VerifyTask task = new VerifyTask(number);
		// The task is handed to the loading dialog rather than executed here.
		dialog.setTask(task);
		dialog.show(getFragmentManager(), TaskDialogFragment.TAG);
	}

	/******************************    登录注册操作     ******************************/
	
	private void postRegister() {
		String phoneNum = phoneEt.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNum)) {
			Util.toaster(R.string.phone_empty);
			phoneEt.requestFocusFromTouch();
			return;
		}
		if (!TextUtils.isDigitsOnly(phoneNum)) {
			Util.toaster(R.string.phone_wrong_format);
			phoneEt.requestFocusFromTouch();
			return;
		}
		if (phoneNum.length() != 11) {
			Util.toaster(R.string.phone_length_wrong);
			phoneEt.requestFocusFromTouch();
			return;
		}
		String verifyNum = verifyEt.getText().toString().trim();
		if (TextUtils.isEmpty(verifyNum)) {
			Util.toaster(R.string.verify_empty);
			phoneEt.requestFocusFromTouch();
			return;
		}
		if (verifyNum.length() < 1) {
			Util.toaster(R.string.verify_length_wrong);
			phoneEt.requestFocusFromTouch();
			return;
		}

		String password = passwordEt.getText().toString();
		String confirmPassword = confirmPasswordEt.getText().toString();
		if (TextUtils.isEmpty(password)) {
			Util.toaster(R.string.register_pass_empty);
			phoneEt.requestFocusFromTouch();
			return;
		}
		if (TextUtils.isEmpty(confirmPassword)) {
			Util.toaster(R.string.register_confirm_pass_empty);
			phoneEt.requestFocusFromTouch();
			return;
		}
		if (!password.equals(confirmPassword)) {
			Util.toaster(R.string.register_pass_different);
			phoneEt.requestFocusFromTouch();
			return;
		}
		TaskDialogFragment dialog = TaskDialogFragment.newLoadingFragment(
				Util.getString(R.string.register_requesting, ""), true);
		// The app-wide terminalMac goes in as terMac and the device IMEI as phoneMac. Both
		// passwords are sent even though they were just checked to be equal.
		RegisterTask task = new RegisterTask(phoneNum, verifyNum, password,
				confirmPassword, MyApplication.getInstance().terminalMac,
				Util.getIMEI(getActivity()));
		dialog.setTask(task);
		dialog.show(getFragmentManager(), TaskDialogFragment.TAG);
	}

	/**
	 * An inner, non-static class, so doInBackground writes the fragment's response and userId
	 * fields and onPostExecute posts to its handler.
	 */
	private class RegisterTask extends BaseFragmentTask {
		private String phoneNum, verifyNum, password, confirmPassword, terMac,
				phoneMac;

		/**
		 * Result codes 20 to 24 live only inside this task, between doInBackground and
		 * onPostExecute.
		 */
		private static final int RESULT_DEFAULT = 20;
		/** 验证码不对 */
		private static final int RESULT_VERIFY_WRONG = 21;
		/** 验证码已超过有效期 */
		private static final int RESULT_VERIFY_OUTTIME = 22;
		/** 手机号码已注册 */
		private static final int RESULT_PHONE_REGISTED = 23;
		/** 注册 成功 */
		private static final int RESULT_SUCCESS = 24;

		public RegisterTask(String phoneNum, String verifyNum, String password,
				String confirmPassword, String terMac, String phoneMac) {
			this.phoneNum = phoneNum;
			this.verifyNum = verifyNum;
			this.password = password;
			this.confirmPassword = confirmPassword;
			this.terMac = terMac;
			this.phoneMac = phoneMac;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// RESULT_DEFAULT stays if postRegister returns without throwing or throws a code not
			// listed below. The mapping is -2 to success, 40018 to wrong code, 99997 to expired
			// code and 99998 to phone already registered.
			int result = RESULT_DEFAULT;
			try {
				ServerHelper.getInstance().postRegister(phoneNum, verifyNum,
						password, confirmPassword, terMac, phoneMac);
			} catch (YunmaoException e) {
				int error = e.getErrorCode();
				switch (error) {
				case -2:
					result = RESULT_SUCCESS;
					response = e.getMessage();
					break;
				case 40018:
					result = RESULT_VERIFY_WRONG;
					break;
				case 99997:
					result = RESULT_VERIFY_OUTTIME;
					break;
				case 99998:
					result = RESULT_PHONE_REGISTED;
					break;
				default:
					break;
				}
			}
			// optString yields "" when USER_KEY is absent, so userId can end up empty even after a
			// successful register.
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject jsonObj = new JSONObject(response);
					userId = jsonObj.optString("USER_KEY");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			switch (result) {
			case RESULT_DEFAULT:
				Util.toaster(R.string.register_fail);
				break;
			case RESULT_VERIFY_WRONG:
				Util.toaster(R.string.register_verify_invalid);
				break;
			case RESULT_VERIFY_OUTTIME:
				Util.toaster(R.string.register_verify_timeout);
				break;
			case RESULT_PHONE_REGISTED:
				Util.toaster(R.string.register_phone_registed);
				break;
			case RESULT_SUCCESS:
				Util.toaster(R.string.register_success);
				// Login is not started from the task. It goes through MSG_REGISTER_SUCCESS, and
				// the handler calls registerSuccess only if the fragment is still its owner.
				handler.sendEmptyMessage(VerifyTimerHandler.MSG_REGISTER_SUCCESS);
				break;
			}
		}
	}

	/**
	 * 注册成功后使用注册的手机号和密码登录
	 */
	private void registerSuccess(){
		// The fields are read again here and not taken from the task. The phone is trimmed as in
		// postRegister and the password is left as typed, matching what was registered unless the
		// user edited the fields meanwhile.
		String phoneNum = phoneEt.getText().toString().trim();
		String password = passwordEt.getText().toString();
		TaskDialogFragment dialog = TaskDialogFragment.newLoadingFragment("正在登录", true);
		LoginTask task = new LoginTask(phoneNum, password);
		dialog.setTask(task);
		dialog.show(getFragmentManager(), TaskDialogFragment.TAG);
	}
	
	/**
	 * 验证码获取
	 *
	 */
	private class VerifyTask extends BaseFragmentTask {

		/** 获取验证码失败 */
		private static final int RESULT_FAIL = 2002;
		/** 参数输入不正确 */
		private static final int RESULT_PARAMS_WRONG = 2001;
		/** 验证码发送 成功 */
		private static final int RESULT_SUCCESS = 2000;
		/** 请求失败 */
		private static final int REQUEST_FAIL = 2003;

		private String phoneNum;

		public VerifyTask(String phoneNum) {
			this.phoneNum = phoneNum;
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// Without an exception the result stays RESULT_FAIL. With one, -2 means sent, HTTP
			// status 400 means bad parameters and status -1 means the request failed. Any other
			// case returns the raw server error code, which onPostExecute matches against 43001 to
			// 99998.
			int result = RESULT_FAIL;
			try {
				ServerHelper.getInstance().getVerify(phoneNum);
			} catch (YunmaoException e) {
				int errorCode = e.getErrorCode();
				if (errorCode == -2) {
					result = RESULT_SUCCESS;
				} else if (e.getStatusCode() == 400) {
					result = RESULT_PARAMS_WRONG;
				}
				else if (e.getStatusCode() == -1) {
					result = REQUEST_FAIL;
				}
				else {
					result = errorCode;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			// Any non-success result, including REQUEST_FAIL and unlisted codes that get no toast,
			// resets the countdown so the user can ask again right away.
			if (result != RESULT_SUCCESS) {
				handler.sendEmptyMessage(VerifyTimerHandler.MSG_TIMER_CANCEL);
			}
			
			switch (result) {
			case RESULT_SUCCESS:
				Util.toaster(R.string.verify_request_success);
				break;
			case RESULT_PARAMS_WRONG:
				Util.toaster(R.string.request_params_wrong);
				break;
			case RESULT_FAIL:
				Util.toaster(R.string.verify_phone_fail);
				break;
			case 43001:
				Util.toaster(R.string.verifytask_43001);
				break;
			case 43002:
				Util.toaster(R.string.verifytask_43002);
				break;
			case 43003:
				Util.toaster(R.string.verifytask_43003);
				break;
			case 99997:
				Util.toaster(R.string.verifytask_99997);
				break;
			case 99998:
				Util.toaster(R.string.verifytask_99998);
				break;
			default:
				break;
			}
		}
	}

	/** 验证码获取倒计时*/
	private void startTimer() {
		// If a timer is still set, the new task is scheduled on the same Timer rather than a fresh
		// one.
		if (verifyTimer == null) {
			verifyTimer = new Timer();
		}
		verifyTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread every 1000 ms, starting at once. A start 12.4 s ago
				// gives time 12 and a label value of 48. A negative value, as when the clock moved
				// back, or 60 and above cancels the countdown.
				int time = (int) (System.currentTimeMillis() - startTime) / 1000;
				if (time >= MAX_VERIFY_TIME || time < 0) {
					handler.sendEmptyMessage(VerifyTimerHandler.MSG_TIMER_CANCEL);
				} else {
					Message msg = handler.obtainMessage(VerifyTimerHandler.MSG_TIMER_UPDATE);
					msg.arg1 = MAX_VERIFY_TIME - time;
					handler.sendMessage(msg);
				}
			}
		}, 0, 1000);
	}

	/**
	 * 获取验证码计时Handler
	 * 
	 */
	private static class VerifyTimerHandler extends WeakHandler<RegisterFragment> {

		/** 启动计时 */
		private static final int MSG_TIMER_START = 0;
		/** 取消计时 */
		private static final int MSG_TIMER_CANCEL = 1;
		/** 计时更新 */
		private static final int MSG_TIMER_UPDATE = 2;
		/** 注册成功*/
		private static final int MSG_REGISTER_SUCCESS = 3;
		/** IM 登录成功*/
		public static final int MSG_HX_LOGIN_SUCCESS = 4;
		/** 登录失败*/
		public static final int MSG_LOGIN_FAIL = 5;
		
		public VerifyTimerHandler(RegisterFragment owner) {
			super(owner);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// The owner is checked before any case, since every case below uses the fragment or
			// its views.
			RegisterFragment owner = getOwner();
			if (owner == null) {
				return;
			}
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_TIMER_START:
				// Elapsed milliseconds since the saved start. Past 60000 it posts CANCEL, which
				// also covers startTime 0. Otherwise the button is locked and ticking resumes.
				long startTime = System.currentTimeMillis() - owner.startTime;
				if (startTime > MAX_VERIFY_TIME * 1000) {
					sendEmptyMessage(MSG_TIMER_CANCEL);
				} else {
					owner.verifyBtn.setClickable(false);
					owner.startTimer();
				}
				break;
			case MSG_TIMER_CANCEL:
				// The stored start time is removed as well, so a later onResume does not bring
				// back a finished countdown. Then the button is re-enabled and relabelled.
				owner.startTime = 0L;
				PreferenceUtil.remove("phone_verify_starttime");
				owner.verifyBtn.setClickable(true);
				owner.verifyBtn.setText(R.string.phone_token_capture);
				if (owner.verifyTimer != null) {
					owner.verifyTimer.cancel();
					owner.verifyTimer = null;
				}
				break;
			case MSG_TIMER_UPDATE:
				// The label is the remaining seconds followed by a localized suffix, for example
				// "48" plus that string.
				owner.verifyBtn.setText(String.format(
						"%d%s", msg.arg1,
						Util.getString(R.string.phone_token_capture_later, "")));
				break;
			case MSG_REGISTER_SUCCESS:
				owner.registerSuccess();
				break;
			case MSG_HX_LOGIN_SUCCESS:
				getOwner().HXLoingSuccess();
				break;
			case MSG_LOGIN_FAIL:
				Util.toaster(R.string.user_login_fail);
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * 登录相关Handler
	 */
	private static class LoginHandler extends WeakHandler<RegisterFragment> {

		/**登录成功*/
		public static final int MSG_SWM_LOGIN_SUCCESS = 50;
		/**用户名不在系统中*/
		public static final int MSG_LOGIN_INVALID_USER = 51;
		/**用户密码不正确*/
		public static final int MSG_LOGIN_ERROR_PASSWORD = 52;
		/**登录 失败*/
		public static final int MSG_LOGIN_FAIL = 53;
		
		public LoginHandler(RegisterFragment owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			// Unlike VerifyTimerHandler, this handler checks getOwner() only in the case that
			// touches the fragment; the toast cases do not need it.
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SWM_LOGIN_SUCCESS:
				RegisterFragment owner = getOwner();
				if (owner == null) {
					break;
				}
				owner.HXLoingSuccess();
				// Set-online and the position post have already run; only the sign-in task and the
				// fragment switch need an attached activity and a fragment manager.
				if (owner.getActivity() == null || owner.getFragmentManager() == null) {
					break;
				}
			    // SiginTask gets this handler and the hosting activity. Then the fragment in the
			    // R.id.login_content container is replaced by UserInfoEditFragment in
			    // TYPE_REGISTER mode.
			    new SiginTask(this, (AppCompatActivity) owner.getActivity()).execute();

                UserInfoEditFragment fragment = UserInfoEditFragment.newsIntance(null, UserInfoEditFragment.TYPE_REGISTER);
                FragmentTransaction tfs = owner.getFragmentManager().beginTransaction();
                tfs.replace(R.id.login_content, fragment);
                tfs.commit();

				break;
			case MSG_LOGIN_INVALID_USER:
				Util.toaster(R.string.user_login_invalid_name);
				break;
			case MSG_LOGIN_ERROR_PASSWORD:
				Util.toaster(R.string.user_login_error_password);
				break;
			case MSG_LOGIN_FAIL:
				Util.toaster(R.string.user_login_fail);
				break;
			}
		}

	}

	/**
	 * 用户登录时调用
	 */
	private class LoginTask extends BaseFragmentTask{
		private String userName,password;
		
		private static final int RESULT_DEFAULT = 10;
		/** 登录成功。会返回用户登录密钥 */
		private static final int RESULT_LOGIN_SUCCESS = 11;
		/** 用户名不在系统中 */
		private static final int RESULT_LOGIN_INVALID_USER = 12;
		/** 用户密码不正确 */
		private static final int RESULT_LOGIN_ERROR_PASSWORD = 13;
		
		public LoginTask(String userName, String password) {
			this.userName = userName;
			this.password = password;
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// The result stays RESULT_DEFAULT unless the server throws one of three codes: -2 for
			// success, 1 for unknown user, 2 for wrong password.
			int result = RESULT_DEFAULT;
			try {
				ServerHelper.getInstance().postForUserLogin(userName, password);
			} catch (YunmaoException e) {
				int error = e.getErrorCode();
				switch (error) {
				case -2:
					result = RESULT_LOGIN_SUCCESS;
					response = e.getMessage();
					break;
				case 1:
					result = RESULT_LOGIN_INVALID_USER;
					break;
				case 2:
					result = RESULT_LOGIN_ERROR_PASSWORD;
					break;
				default:
					break;
				}
			}
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject jsonObj = new JSONObject(response);
					userId = jsonObj.optString("USER_KEY");
					PreferenceUtil.putString("userName", userName);
					// "user_key" is written twice. The second write, from the JSON "key" field,
					// wins, and that is the value postCurrentPosition later reads. A missing "key"
					// leaves it empty.
					PreferenceUtil.putString("user_key", jsonObj.optString("USER_KEY"));
					PreferenceUtil.putString("nickName", jsonObj.optString("name"));
					PreferenceUtil.putString("userAvatar", jsonObj.optString("avatar"));
					PreferenceUtil.putString("user_key", jsonObj.optString("key"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			// Results go to loginHandler as messages instead of acting here. On success,
			// MSG_SWM_LOGIN_SUCCESS leads to set-online, a position post and the switch to the
			// profile editor.
			switch (result) {
			case RESULT_DEFAULT:
				// 登录失败
				loginHandler.sendEmptyMessage(LoginHandler.MSG_LOGIN_FAIL);
				break;
			case RESULT_LOGIN_SUCCESS:
				// 登录浴云
				loginHandler.sendEmptyMessage(LoginHandler.MSG_SWM_LOGIN_SUCCESS);
				break;
			case RESULT_LOGIN_INVALID_USER:
				// 用户名不存在
				loginHandler.sendEmptyMessage(LoginHandler.MSG_LOGIN_INVALID_USER);
				break;
			case RESULT_LOGIN_ERROR_PASSWORD:
				// 密码错误
				loginHandler.sendEmptyMessage(LoginHandler.MSG_LOGIN_ERROR_PASSWORD);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 逆序字符串
	 */
	private String reverseStr(String str){
		StringBuilder sb = new StringBuilder(str);
		
		return sb.reverse().toString();
	}
	
	/** 登录成功后设置在线并上报当前位置*/
	private void HXLoingSuccess(){
		// Marks the user online before the position post; LoginHandler calls this after a
		// successful login.
		MyApplication.getInstance().online();//设置在线
		
		// 获取当前位置
		postCurrentPosition();
	}
	
	/**
	 * 登录成功获得信息后发布一次当前位置信息
	 */
	private void postCurrentPosition(){
		// These are coordinates stored on the application object. A 0 in either one counts as no
		// fix, and nothing is posted.
		double latitude = MyApplication.getInstance().firstLatitude;
		double longtitude = MyApplication.getInstance().firstLongtitude;
		if (latitude == 0 || longtitude == 0) 
			return ;
		
		// The key comes from preferences that LoginTask filled. If it is empty, as when the login
		// response had no "key" field, no position is sent.
		String userKey = PreferenceUtil.getString("user_key", "");
		if (!TextUtils.isEmpty(userKey)) {
			PostCurrentPositioinTask task = new PostCurrentPositioinTask(userKey, new LatLng(latitude, longtitude));
			task.execute();
		}
	}
}
