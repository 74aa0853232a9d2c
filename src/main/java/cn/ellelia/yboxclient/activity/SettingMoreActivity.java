/*
 * Shows a settings fragment chosen at run time. The intent's fragmentname extra is a class name
 * that is loaded and instantiated by reflection into login_content, and the title extra is shown
 * in a custom action bar. Back always finishes the activity, while menu actions are first offered
 * to a visible TvSettingFragment unless a reboot is in progress. startReboot and stopReboot toggle
 * the app-wide isRebooting flag and the home button, and stopReboot shows the Wi-Fi search when
 * the current SSID is not valid.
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
import cn.ellelia.yboxclient.fragment.TvSettingFragment;
import cn.ellelia.yboxclient.http.HttpHelper;
import cn.ellelia.yboxclient.utils.Util;

/**
 * 按传入的类名显示对应的设置界面
 *
 */
public class SettingMoreActivity extends DrawerBaseActionBarActivity implements IApRebootListener {
	private String titleText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_loginoredit);
		Bundle extras = getIntent().getExtras();
		titleText = "";
		String fragmentname = "";
		// With empty extras both the title and the class name stay "", so Class.forName fails
		// below and no fragment is shown.
		if (!extras.isEmpty()) {
			titleText = extras.getString("title");
			fragmentname = extras.getString("fragmentname");
		}
		// titleText must be read before initBar, which copies it into the custom title view.
		initBar();
		setActionBarTitle(titleText);
		try {
			@SuppressWarnings("unchecked")
			Class<Fragment> cls = (Class<Fragment>) Class.forName(fragmentname);
			Fragment fragment = cls.newInstance();
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.login_content, fragment, fragmentname);
			// The transaction goes on the back stack, but onBackPressed finishes the activity
			// directly, so the back key never pops this entry.
			ft.addToBackStack(null);
			ft.commit();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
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
		title.setText(titleText);
		ImageView back = (ImageView) actionbarLayout.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SettingMoreActivity.this.onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Finishes at once, without asking a TvSettingFragment and without checking isRebooting.
		finish();
	}

	@Override
	public void startReboot() {
		MyApplication.getInstance().isRebooting = true;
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
			// During a reboot doBack() is skipped and the item goes straight to the default
			// handling.
			if(MyApplication.getInstance().isRebooting) return super.onOptionsItemSelected(item);
			if(((TvSettingFragment) fragment).doBack()) return true;
			
			return super.onOptionsItemSelected(item);
		} else return super.onOptionsItemSelected(item);
	}
}
