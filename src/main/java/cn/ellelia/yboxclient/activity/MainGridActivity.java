/*
 * Hosts MainGridFragment in content_frame and, through it, the MediaPlayerFragment in
 * video_layout, passing the starting program and program list from the intent. Back, touch, menu
 * and terminal-status calls reach the player only while both fragments are visible, and are
 * skipped otherwise. The popup menu offers box info and a box upgrade task. The city picker is
 * started with request code 120, and the picked city is saved to preferences.
 */
package cn.ellelia.yboxclient.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.FrequencyBean;
import cn.ellelia.yboxclient.bean.ProgramBean;
import cn.ellelia.yboxclient.fragment.MainGridFragment;
import cn.ellelia.yboxclient.fragment.MediaPlayerFragment;
import cn.ellelia.yboxclient.task.YboxUpdateJumpTask;
import cn.ellelia.yboxclient.utils.PreferenceUtil;

/**
 * 直播播放界面，包含播放器、评论和预告
 */
public class MainGridActivity extends DrawerBaseActionBarActivity implements View.OnClickListener {

	private ProgramBean program;
	private List<ProgramBean> mProgramList;
	private PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main_drawer);
		getSupportActionBar().hide();
		program = getIntent().getParcelableExtra("program");
		mProgramList = getIntent().getParcelableArrayListExtra("mProgramList");
		// On recreation the fragment manager restores MainGridFragment itself, so it is only
		// created on the first launch.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, MainGridFragment.newsIntance(mProgramList, program)).commit();
		}
	}

	private MainGridFragment getMainGridFragment() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// A fragment that exists but is hidden counts as absent, so callers treat it as if no grid
		// were shown.
		if (fragment != null && fragment.isVisible() && fragment instanceof MainGridFragment) {
			return (MainGridFragment) fragment;
		}
		return null;
	}

	private MediaPlayerFragment getMediaplayFragment() {
		MainGridFragment mainFragment = getMainGridFragment();
		if (mainFragment != null) {
			// The player lives in the grid fragment's child fragment manager, not the activity's.
			Fragment fragment = mainFragment.getChildFragmentManager().findFragmentById(R.id.video_layout);
			if (fragment instanceof MediaPlayerFragment && fragment.isVisible()) {
				return (MediaPlayerFragment) fragment;
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		MediaPlayerFragment fragment = getMediaplayFragment();
		// The player handles the touch with a null view; without a visible player the event is
		// reported as unhandled.
		return fragment != null && fragment.onTouch(null, event);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_back_actionbar:
			onBackPressed();
			break;
		case R.id.show_group_iv:
			showPopWindow(v);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		MediaPlayerFragment fragment = getMediaplayFragment();
		// The first back press leaves full screen. Otherwise the player may consume it; if it does
		// not, or there is no player, the activity finishes without going through the superclass.
		if (fragment != null && fragment.getIsFull()) {
			fragment.OnClickSmallOrFullScreenVideo();
		} else if (fragment == null || !fragment.onBackPress()) {
			finish();
		}
	}

	/**
	 * 打开节目指南
	 */
	public void jumpToProgramGuide() {
		MainGridFragment mainFragment = getMainGridFragment();
		ArrayList<FrequencyBean> freqs = mainFragment == null ? null : mainFragment.getProgramFreq();
		if (freqs == null && mProgramList != null && !mProgramList.isEmpty()) {
			// the channel list has not been opened yet: the programs the player was started with
			FrequencyBean freq = new FrequencyBean();
			// For example, a start list of 3 programs becomes one FrequencyBean holding a copy of
			// those 3.
			freq.setProgramList(new ArrayList<ProgramBean>(mProgramList));
			freqs = new ArrayList<FrequencyBean>();
			freqs.add(freq);
		}
		// Nothing opens when neither source has programs.
		if (freqs == null || freqs.isEmpty()) {
			return;
		}
		Intent intent = new Intent(this, ProgramGuideActivity.class);
		intent.putParcelableArrayListExtra("program", freqs);
		startActivity(intent);
	}

	/**
	 * 更多菜单：魔盒信息、魔盒升级
	 */
	private void showPopWindow(View anchor) {
		LinearLayout menu = new LinearLayout(this);
		menu.setOrientation(LinearLayout.VERTICAL);
		TextView info = new TextView(this);
		info.setText("魔盒信息");
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each menu item closes the popup before acting.
				hidePopWindow();
				MediaPlayerFragment fragment = getMediaplayFragment();
				if (fragment != null) {
					fragment.showOrHideTermianlinfo();
				}
			}
		});
		menu.addView(info);
		TextView upgrade = new TextView(this);
		upgrade.setText("魔盒升级");
		upgrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePopWindow();
				new YboxUpdateJumpTask(getSupportFragmentManager()).execute();
			}
		});
		menu.addView(upgrade);
		// A new focusable popup is built on each call; the white background drawable lets a touch
		// outside it dismiss it.
		popupWindow = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.showAsDropDown(anchor);
	}

	public void hidePopWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public void showLocationCityActivity(boolean force) {
		Intent intent = new Intent(this, LocationCityActivity.class);
		intent.putExtra("bundle_force", force);
		// Request code 120 is what onActivityResult matches; force tells the picker to ignore
		// back.
		startActivityForResult(intent, 120);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the saved city unchanged; a RESULT_OK from
		// LocationCityActivity always carries the city extra.
		if (requestCode == 120 && resultCode == RESULT_OK) {
			PreferenceUtil.putString("city", data.getStringExtra("city"));
		}
	}

	@Override
	protected void updateWifiMode() {
		MediaPlayerFragment fragment = getMediaplayFragment();
		// Dropped when no visible player is present; updateBattery below does the same.
		if (fragment != null) {
			fragment.updateWifiMode();
		}
	}

	@Override
	protected void updateBattery() {
		MediaPlayerFragment fragment = getMediaplayFragment();
		if (fragment != null) {
			fragment.updateBattery();
		}
	}
}
