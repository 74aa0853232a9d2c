/*
 * Hosts a SelfmediaFragment built from the program and the program list passed in the intent, with
 * the action bar hidden. Touch events and the back key are routed to the player fragment nested in
 * that fragment's video_layout. Touches go to it if it implements OnTouchListener. Back first
 * leaves full screen before the activity finishes. A static instance reference lets other code
 * reach the live activity; it is set in onCreate and cleared in onDestroy.
 */
package cn.ellelia.yboxclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.ProgramBean;
import cn.ellelia.yboxclient.fragment.SelfmediaFragment;
import cn.ellelia.yboxclient.fragment.SelfmediaPlayerFragment;

import java.util.List;

/**
 * 自媒体的入口界面，里面包含了其他各种界面。
 * 
 */
public class SelfmediaActivity extends DrawerBaseActionBarActivity implements View.OnClickListener{
	//自己
	public static SelfmediaActivity instance;
	private ActionBar bar;

	private ProgramBean program;
	private List<ProgramBean> mProgramList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main_drawer);
		instance = this;
		initActionbar();
		// Both extras must be read before switchToChat, since the fragment is built from them;
		// either is null if the intent lacks it.
		program = getIntent().getParcelableExtra("program");
		mProgramList = getIntent().getParcelableArrayListExtra("mProgramList");
		switchToChat();

	}
	private void switchToChat() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// replace removes whatever is already in content_frame, so only the new SelfmediaFragment
		// remains there.
		ft.replace(R.id.content_frame,SelfmediaFragment.newsIntance(mProgramList, program));
		ft.commit();
	}
	

	private void initActionbar() {
		bar=getSupportActionBar();
		bar.hide();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isOnTouch = false;
		Fragment mainfragment = getSupportFragmentManager().findFragmentById(
				R.id.content_frame);
		if (mainfragment != null && mainfragment.isVisible()&&mainfragment instanceof SelfmediaFragment) {
			Fragment fragment=((SelfmediaFragment)mainfragment).getChildFragmentManager().findFragmentById(R.id.video_layout);
			// Only the event is forwarded, so the player receives a null view; if no player
			// handles it, false is returned and the touch is left unconsumed.
			if(fragment!=null&&fragment.isVisible()&&fragment instanceof View.OnTouchListener) {
				isOnTouch=((View.OnTouchListener)fragment).onTouch(null, event);
			}		
		}
		
		return isOnTouch;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_back_actionbar:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private SelfmediaPlayerFragment getMediaplayFragment() {
		SelfmediaPlayerFragment fragment = null;
		Fragment mainfragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// The player is looked up inside the SelfmediaFragment's child fragments; null is returned
		// when that fragment is missing, hidden or of another type.
		if (mainfragment != null && mainfragment.isVisible()&&mainfragment instanceof SelfmediaFragment) {
			fragment =(SelfmediaPlayerFragment)((SelfmediaFragment)mainfragment).getChildFragmentManager().findFragmentById(R.id.video_layout);
		}
		return fragment ;
	}
	
	@Override
	public void onBackPressed() {
    	// In full screen the first back press only shrinks the video; a later press finishes the
    	// activity.
    	SelfmediaPlayerFragment fragment = getMediaplayFragment();
    	if(fragment!=null&&
    			fragment.isVisible()&&
    			fragment.getIsFull()){//如果是全屏
    		fragment.OnClickSmallOrFullScreenVideo();//则先设置非全屏
    	}else{
    		finish();
    	}
	}

	@Override
	protected void refreshGroupBtn() {
		super.refreshGroupBtn();
	}

	public void jumpToMainTab(){
		Intent intent=new Intent(this,MainTabActivity.class);
		startActivity(intent);
	}	
	
}
