/*
 * Base activity that sets up DatabaseManager on creation, reports resume and pause to the
 * analytics agent and tracks foreground state. A HomeWatcher is started in onStart and stopped in
 * onStop. A Home press marks the application inactive, takes it offline and posts its run time.
 * The next onStart of any subclass then finds it inactive, marks it active, brings it online and
 * restarts the run-time clock.
 */
package cn.ellelia.yboxclient.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.db.DBOpenHelper;
import cn.ellelia.yboxclient.db.DatabaseManager;
import cn.ellelia.yboxclient.helper.HomeWatcher;
import cn.ellelia.yboxclient.utils.LogUtil;

import com.umeng.analytics.MobclickAgent;

public class BaseActionBarActivity extends ActionBarActivity
{
	private static final String	TAG = BaseActionBarActivity.class.getSimpleName();

	public static final int QRYFEE_OK = 9091;
	public static final int SIGIN_OK = 9092;
	public static final int SHARE_OK = 9093;

	/**
	 * A new watcher replaces this one on every onStart, and onStop stops it, so the two calls must
	 * stay paired.
	 */
	private HomeWatcher mHomeWatcher;
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		DatabaseManager.initializeInstance( DBOpenHelper.getInstance( this ) );
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		registerReciver();
		// Only an onStart that finds the application inactive restores online state. Moving
		// between activities while active skips this.
		if( ! MyApplication.getInstance().isActive() )
		{
			LogUtil.i( TAG, "home back" );
			MyApplication.getInstance().setActive( true );
			MyApplication.getInstance().online();
			MyApplication.getInstance().appStartTime = System.currentTimeMillis();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		unregisterReceiver();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause( this );
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume( this );
	}

	/**
	 * Overloads the framework's unregisterReceiver by name only. It does nothing before the first
	 * onStart because of the null check.
	 */
	protected void unregisterReceiver()
	{
		if( mHomeWatcher != null )
		{
			mHomeWatcher.stopWatch();
		}
	}

	private void registerReciver()
	{
		mHomeWatcher = new HomeWatcher( this );
		mHomeWatcher.setOnHomePressedListener( new HomeWatcher.OnHomePressedListener()
		{
			@Override
			public void onHomePressed()
			{
				LogUtil.i( TAG, "onHomePressed" );
				MyApplication.getInstance().setActive( false );
				MyApplication.getInstance().offline();
				MyApplication.getInstance().postAppRunTime();
			}
			@Override
			public void onHomeLongPressed()
			{
				LogUtil.i( TAG, "onHomeLongPressed" );
			}
		} );
		mHomeWatcher.startWatch();
	}

	/**
	 * Empty hooks for subclasses to override.
	 */
	protected void refreshMessageBtn()
	{
	}

	protected void refreshGroupBtn()
	{
	}

	protected void refreshGroupMessage()
	{
	}


	protected void connectConflict()
	{
	}
}
