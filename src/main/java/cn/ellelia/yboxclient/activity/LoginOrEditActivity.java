/*
 * Hosts the login, registration or profile fragment in login_content under a custom action bar.
 * That bar's title mirrors the activity title, and its back arrow takes the same path as the back
 * key. Back pops the fragment back stack before leaving the screen.
 */
package cn.ellelia.yboxclient.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.UserBean;
import cn.ellelia.yboxclient.fragment.LoginFragment;
import cn.ellelia.yboxclient.fragment.MineInfoFragment;
import cn.ellelia.yboxclient.fragment.RegisterFragment;

/**
 * 登录、注册和个人信息
 */
public class LoginOrEditActivity extends DrawerBaseActionBarActivity {

	/** 从引导页进入注册，完成后进入主页 */
	public boolean issyzc;

	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_loginoredit);
		initBar();
		// Read before the restore check so the flag is set on recreated instances too.
		issyzc = getIntent().getBooleanExtra("issyzc", false);
		// After recreation the fragment manager restores the fragment already added, so adding
		// another would stack a second one on top.
		if (savedInstanceState != null) {
			return;
		}
		Fragment fragment;
		// Registration wins over everything else. The profile needs both a user extra and a
		// logged-in session, and every other case falls back to login.
		if (issyzc || getIntent().getBooleanExtra("iszc", false)) {
			fragment = new RegisterFragment();
		} else if (getIntent().hasExtra("user") && MyApplication.getInstance().isLogin()) {
			fragment = MineInfoFragment.newsIntance((UserBean) getIntent().getParcelableExtra("user"));
		} else {
			fragment = new LoginFragment();
		}
		getSupportFragmentManager().beginTransaction().add(R.id.login_content, fragment).commit();
	}

	private void initBar() {
		// The throwaway RelativeLayout only supplies layout params for the inflated root;
		// attachToRoot is false, so the view is not added to it.
		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.layout_income_actionbar, new RelativeLayout(this), false);
		bar.setCustomView(actionbarLayout);
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		title = (TextView) actionbarLayout.findViewById(R.id.actionbar_title);
		actionbarLayout.findViewById(R.id.f_pwd).setVisibility(View.GONE);
		ImageView back = (ImageView) actionbarLayout.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void onTitleChanged(CharSequence text, int color) {
		super.onTitleChanged(text, color);
		// title is null until initBar runs, so earlier title changes only reach the superclass.
		if (title != null) {
			title.setText(text);
		}
	}

	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
		} else {
			super.onBackPressed();
		}
	}
}
