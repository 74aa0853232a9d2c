/*
 * Shows a confirm dialog asking the user to log in and opens LoginOrEditActivity from one of its
 * buttons. Both overloads build a MyDialogFragment with no custom view. They differ in where the
 * title and message come from, in how the login screen is started, and in whether the stored user
 * key is cleared.
 */
package cn.ellelia.yboxclient.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.activity.LoginOrEditActivity;
import cn.ellelia.yboxclient.dialog.MyDialogFragment;
import cn.ellelia.yboxclient.face.IDialogService;

/**
 * 登录对话框处理util类
 */
public class LoginDialogFragmentUtil {

	public static void goToLogin(final Activity act) {
		final MyDialogFragment fragment = MyDialogFragment.newInstance(
				R.string.new_buy, R.string.new_buy_login_text, R.string.cancel, R.string.new_login, false);
		fragment.setDialogService(new IDialogService() {

			@Override
			public void onClick(DialogFragment fragment, int clickResult) {
				switch (clickResult) {
				case R.id.dialog_click_positive:
					fragment.dismiss();
					break;

				case R.id.dialog_click_negitive:
					fragment.dismiss();
					//去跳转登录页面
					Intent intent = new Intent(act, LoginOrEditActivity.class);
					// Started for a result with request code 0, so the calling activity receives
					// it in onActivityResult.
					act.startActivityForResult(intent, 0);
					break;
				}
			}

			@Override
			public View getDialogView() {
				// dialog中自定义View
				return null;
			}
		});
		// The cast requires act to be an AppCompatActivity; any other Activity throws
		// ClassCastException.
		fragment.show(((AppCompatActivity)act).getSupportFragmentManager(), MyDialogFragment.TAG);
	}

	public static void goToLogin(final Context act, String msg) {
		final MyDialogFragment fragment = MyDialogFragment.newInstance(
				R.string.login, msg, R.string.cancel, R.string.new_login, false);
		fragment.setDialogService(new IDialogService() {

			@Override
			public void onClick(DialogFragment fragment, int clickResult) {
				switch (clickResult) {
					case R.id.dialog_click_positive:
						fragment.dismiss();
						break;

					case R.id.dialog_click_negitive:
						fragment.dismiss();
						// Clears the saved user key before opening the login screen, which the
						// first overload does not do.
						PreferenceUtil.putString("user_key", "");
						//去跳转登录页面
						Intent intent = new Intent(act, LoginOrEditActivity.class);
						// This is a plain start, so no result returns to the caller.
						act.startActivity(intent);
						break;
				}
			}

			@Override
			public View getDialogView() {
				// dialog中自定义View
				return null;
			}
		});
		// The Context parameter must in fact be an AppCompatActivity, or this cast throws.
		fragment.show(((AppCompatActivity) act).getSupportFragmentManager(), MyDialogFragment.TAG);
	}
}
