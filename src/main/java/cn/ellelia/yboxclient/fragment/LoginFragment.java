/*
 * Runs the login screen inside LoginOrEditActivity: it checks the typed user name and password,
 * then hands a LoginTask to a loading dialog. The task's background step turns the server's
 * outcome into a result code and stores the profile fields from the response JSON in preferences.
 * onPostExecute maps that code to a LoginHandler message. On success the handler starts a sign-in
 * task, marks the app online, posts the first known position and finishes the activity with the
 * user key; other outcomes show a toast. The register and forgot-password links replace this
 * fragment on the back stack.
 */
package cn.ellelia.yboxclient.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.activity.LoginOrEditActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener {

	private EditText userNameTv;
	private EditText userPasswordTv;
	private Button loginBtn;
	private TextView registerTv;
	private LoginOrEditActivity loginActivity;
	private LoginHandler handler = new LoginHandler(this);
	private TextView fpwd;

	@Override
	public void onAttach(Activity activity) {
		// The host must be a LoginOrEditActivity or this cast throws; the reference is later used
		// for the action bar and to set the result and finish.
		loginActivity = (LoginOrEditActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_user_login,null);
		
		userNameTv = (EditText) view.findViewById(R.id.user_login_name_et);
		// Prefills the last stored user name; with nothing stored the empty default leaves the
		// field blank.
		userNameTv.setText(PreferenceUtil.getString("userName",""));
		
		userPasswordTv = (EditText) view.findViewById(R.id.user_login_password_et);
		loginBtn = (Button) view.findViewById(R.id.user_login_btn);
		loginBtn.setOnClickListener(this);
		registerTv = (TextView) view.findViewById(R.id.user_register_tv);
		registerTv.setOnClickListener(this);
		
		// Runs on every view creation, so returning here through the back stack shows the
		// forgot-password link again after onPause hid it.
		initBar();
		return view;
	}

	private void initBar() {
    	// The custom view belongs to the activity's action bar, so changes made here outlive this
    	// fragment.
    	View view = loginActivity.getSupportActionBar().getCustomView();
    	TextView title = (TextView) view.findViewById(R.id.actionbar_title);
    	fpwd = (TextView) view.findViewById(R.id.f_pwd);
		title.setText(R.string.user_login);
		fpwd.setVisibility(View.VISIBLE);
		fpwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentTransaction forgetFT = getFragmentManager().beginTransaction();
				// Adding to the back stack lets Back return to the login form.
				forgetFT.addToBackStack(null);
				forgetFT.replace(R.id.login_content, new ForgetPasswordFragment());
				forgetFT.commit();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		String userName = PreferenceUtil.getString("userName","");
		// Only a non-empty stored name overwrites the field, so on resume a saved name replaces
		// whatever was typed.
		if(!TextUtils.isEmpty(userName)){
			userNameTv.setText(userName);
		}
		getActivity().setTitle(R.string.user_login);
	}
	
	@Override
	public void onPause() {
		// Hidden here because the link sits in the activity's shared action bar and would
		// otherwise stay visible over other screens.
		fpwd.setVisibility(View.GONE);
		super.onPause();
	}

	private String userName;
	private String password;
	/**
	 * Set on the task's background thread and read by the handler when it builds the success
	 * result.
	 */
	private String userId;
	
	private void postLogin() {
		userName = userNameTv.getText().toString();
		password = userPasswordTv.getText().toString();
		// The name is checked first, so with both fields empty only the user-name message appears.
		if(TextUtils.isEmpty(userName)){
			Util.toaster(R.string.username_null);
			return;
		}
		if(TextUtils.isEmpty(password)){
			Util.toaster(R.string.password_null);
			return;
		}
		TaskDialogFragment dialog = TaskDialogFragment.newLoadingFragment("正在登录", true);
		LoginTask task = new LoginTask(userName, password);
		dialog.setTask(task);
		dialog.show(getFragmentManager(), TaskDialogFragment.TAG);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_login_btn:
			postLogin();
			break;
		case R.id.user_register_tv:
			FragmentTransaction registFT = getFragmentManager().beginTransaction();
			registFT.addToBackStack(null);
			registFT.replace(R.id.login_content, new RegisterFragment());
			registFT.commit();
			break;
		default:
			break;
		}
	}

	private String reverseStr(String str) {
		StringBuilder stringBuilder = new StringBuilder(str);
		return stringBuilder.reverse().toString();
	}
	
	/**
	 * Written by the task only on the success path and parsed right after in the same background
	 * call.
	 */
	private String response = "";
	private class LoginTask extends BaseFragmentTask {
		
		/**
		 * Internal codes; onPostExecute translates each one into a LoginHandler message.
		 */
		private static final int RESULT_DEFAULT = 10;
		private static final int RESULT_LOGIN_SUCCESS = 11;
		private static final int RESULT_LOGIN_INVALID_USER = 12;
		private static final int RESULT_LOGIN_ERROR_PASSWORD = 13;
		
		private String userName;
		private String password;
		
		public LoginTask(String userName,String password) {
			this.userName = userName;
			this.password = password;
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// Stays RESULT_DEFAULT when the call returns normally or the exception carries an
			// unlisted code, which ends as the generic failure toast.
			int result = RESULT_DEFAULT;
			try {
				ServerHelper.getInstance().postForUserLogin(userName,password);
			}catch(YunmaoException e) {
				int error = e.getErrorCode();
				switch(error) {
				// Error code 1 means an unknown user, 40005 a wrong password.
				case 1:
					result = RESULT_LOGIN_INVALID_USER;
					break;
				case 40005:
					result = RESULT_LOGIN_ERROR_PASSWORD;
					break;
				case -2:
					// a successful login is reported this way, with the response JSON as the message
					result = RESULT_LOGIN_SUCCESS;
					response = e.getMessage();
					break;
				}
			}

			// A JSONException is only printed and does not change result, so a success code is
			// still reported even if the profile fields were not stored.
			if(!TextUtils.isEmpty(response)){
				try {
					JSONObject jsonObj = new JSONObject(response);
					// The USER_KEY value becomes the user_key extra returned to the calling
					// activity.
					userId = jsonObj.optString("USER_KEY");
					PreferenceUtil.putString("userName",userName);
					PreferenceUtil.putString("user_key", jsonObj.optString("USER_KEY"));
					PreferenceUtil.putString("nickName", jsonObj.optString("name"));
					PreferenceUtil.putString("userAvatar", jsonObj.optString("avatar"));
					PreferenceUtil.putString("user_key", jsonObj.optString("key"));
					MyApplication.getInstance().initRelations(jsonObj.optString("key"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// For example, RESULT_LOGIN_ERROR_PASSWORD (13) becomes MSG_LOGIN_ERROR_PASSWORD (52),
			// which shows the wrong-password toast.
			switch(result) {
			case RESULT_LOGIN_SUCCESS:
				handler.sendEmptyMessage(LoginHandler.MSG_SWM_LOGIN_SUCCESS);
				break;
			case RESULT_LOGIN_INVALID_USER:
				handler.sendEmptyMessage(LoginHandler.MSG_LOGIN_INVALID_USER);
				break;
			case RESULT_DEFAULT:
				handler.sendEmptyMessage(LoginHandler.MSG_LOGIN_FAIL);
				break;
			case RESULT_LOGIN_ERROR_PASSWORD:
				handler.sendEmptyMessage(LoginHandler.MSG_LOGIN_ERROR_PASSWORD);
				break;
			}
		}
	}
	
	/**
	 * Called only from the handler's success branch, after the sign-in task has been started.
	 */
	private void HXLoingSuccess() {
		MyApplication.getInstance().online();
		postCurrentPosition();
	}
	
	private void postCurrentPosition(){
		double latitude = MyApplication.getInstance().firstLatitude;
		double longitude = MyApplication.getInstance().firstLongtitude;
		// Zero counts as "no fix", so a single zero coordinate is enough to send nothing; for
		// example, latitude 31.2 with longitude 0.0 posts no position.
		if(latitude!=0 && longitude!=0){
			String userId = PreferenceUtil.getString("user_key", "");
			// Without a stored key there is no one to attribute the position to, so nothing is
			// posted.
			if(TextUtils.isEmpty(userId)){
				return;
			}
			PostCurrentPositioinTask task = new PostCurrentPositioinTask(userId, new LatLng(latitude, longitude));
			task.execute();
		}	
	}

	/**
	 * A static nested class holds no implicit reference to the fragment; it reaches the fragment
	 * only through getOwner.
	 */
	private static class LoginHandler extends WeakHandler<LoginFragment>{

		public static final int MSG_SWM_LOGIN_SUCCESS = 50;
		public static final int MSG_LOGIN_INVALID_USER = 51;
		public static final int MSG_LOGIN_ERROR_PASSWORD = 52;
		public static final int MSG_LOGIN_FAIL = 53;
		
		public LoginHandler(LoginFragment owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case MSG_SWM_LOGIN_SUCCESS:
				// The sign-in task and the position post are started before finish, so they run
				// after this screen closes.
				new SiginTask(getOwner().handler,(AppCompatActivity)getOwner().getActivity()).execute();
				getOwner().HXLoingSuccess();
				Intent intent = new Intent();
				intent.putExtra("user_key",getOwner().userId);
				getOwner().loginActivity.setResult(Activity.RESULT_OK, intent);
				getOwner().loginActivity.finish();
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
	
}
