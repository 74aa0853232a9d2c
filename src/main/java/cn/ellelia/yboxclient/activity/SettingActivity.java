/*
 * Shows the settings screen: a SetFragment placed in login_content on first creation, under a
 * custom action bar whose back arrow acts like the back key. While a TvSettingFragment is showing,
 * back and menu actions are first offered to its doBack(). The app-wide isRebooting flag, set by
 * startReboot and cleared by stopReboot, blocks leaving by the back key during a reboot. When a
 * reboot ends, the Wi-Fi search is shown if the current SSID is not a valid access-point SSID.
 */
package cn.ellelia.yboxclient.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.face.IApRebootListener;
import cn.ellelia.yboxclient.fragment.SetFragment;
import cn.ellelia.yboxclient.fragment.TvSettingFragment;
import cn.ellelia.yboxclient.http.HttpHelper;
import cn.ellelia.yboxclient.utils.Constant;
import cn.ellelia.yboxclient.utils.Util;

/**
 * 设置
 *
 */
public class SettingActivity extends DrawerBaseActionBarActivity implements IApRebootListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_loginoredit);
		setActionBarTitle(getIntent().getStringExtra("title"));
		initBar();

		// Only on first creation; after a restore the fragment manager already holds the
		// SetFragment, and adding another would stack a second one in login_content.
		if (savedInstanceState == null) {
			SetFragment fragment = new SetFragment();
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.login_content, fragment);
			ft.commit();
		}
		
		MyApplication.getInstance().addActivity(this);
	}

	private void initBar() {
		bar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.layout_income_actionbar,
				new RelativeLayout(this), false);
		bar.setCustomView(actionbarLayout);
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		TextView title = (TextView) actionbarLayout.findViewById(R.id.actionbar_title);
		title.setText(getIntent().getStringExtra(Constant.ACTIONBAR_TITLE));
		ImageView back = (ImageView) actionbarLayout.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SettingActivity.this.onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.login_content);
		if (fragment != null && fragment.isVisible() && fragment instanceof TvSettingFragment) {
			// While rebooting the key is ignored; otherwise a true result from doBack() means the
			// fragment handled the key, and the activity stays.
			if(!MyApplication.getInstance().isRebooting && !((TvSettingFragment) fragment).doBack()) {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void startReboot() {
		MyApplication.getInstance().isRebooting = true;
		// The home button stays disabled for the whole reboot; stopReboot turns it back on.
		bar.setHomeButtonEnabled(false);
	}

	@Override
	public void stopReboot() {
		MyApplication.getInstance().isRebooting = false;
		getSupportActionBar().setHomeButtonEnabled(true);
		//当前wifi的ssid无效时显示wifi搜索
		showOrDismissWifiSearch(!Util.isValidApSSID(HttpHelper.getWifiSsid(this)));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.login_content);
		if (fragment != null && fragment.isVisible() && fragment instanceof TvSettingFragment) {
			// Unlike onBackPressed, a reboot does not block the item here; it only skips doBack()
			// and falls through to the default handling.
			if(MyApplication.getInstance().isRebooting) return super.onOptionsItemSelected(item);
			if(((TvSettingFragment) fragment).doBack()) return true;
			
			return super.onOptionsItemSelected(item);
		} else return super.onOptionsItemSelected(item);
	}

	@Override
	protected void refreshSetInfo() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.login_content);
		// instanceof is false for null, so a missing fragment needs no separate check; the refresh
		// runs only while SetFragment is visible.
		if (fragment instanceof SetFragment && fragment.isVisible()) {
			((SetFragment)fragment).refreshInfo();
		} 
	}
}
