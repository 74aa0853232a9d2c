/*
 * Verifies that TaskDialogFragment starts its BaseFragmentTask when shown, removes itself and
 * closes its dialog once the task posts a result, and cancels the task when a cancellable dialog
 * is cancelled. The task blocks on a latch so the test decides when the background work ends.
 * posted records what reached onPostExecute.
 */
package cn.ellelia.yboxclient.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.ellelia.yboxclient.YboxTestRunner;
import cn.ellelia.yboxclient.task.BaseFragmentTask;

@RunWith(YboxTestRunner.class)
public class TaskDialogFragmentTest {
	/**
	 * Stays closed until a test counts it down, so the task is still RUNNING while the dialog is
	 * checked.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private Integer posted;

	private final BaseFragmentTask task = new BaseFragmentTask() {
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				release.await();
			} catch (InterruptedException e) {
				// Interruption ends the wait early and returns -1 instead of -2.
				return -1;
			}
			return -2;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The super call is kept so the base class still handles the result before it is
			// recorded here.
			super.onPostExecute(result);
			posted = result;
		}
	};

	private FragmentManager show(boolean cancelable) {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		TaskDialogFragment dialog = TaskDialogFragment.newLoadingFragment("正在登录", cancelable);
		dialog.setTask(task);
		dialog.show(activity.getSupportFragmentManager(), TaskDialogFragment.TAG);
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager();
	}

	/**
	 * Polls up to 500 times, 10 ms apart (about 5 s). It idles the main looper each round so the
	 * result posted from the background thread gets delivered.
	 */
	private void waitForTask() throws InterruptedException {
		for (int i = 0; i < 500 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void runsItsTaskWhenShownAndClosesWhenItEnds() throws Exception {
		FragmentManager fm = show(false);
		assertEquals(AsyncTask.Status.RUNNING, task.getStatus());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		release.countDown();
		waitForTask();
		assertEquals(Integer.valueOf(-2), posted);
		assertNull(fm.findFragmentByTag(TaskDialogFragment.TAG));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void cancellingTheDialogCancelsTheTask() throws Exception {
		FragmentManager fm = show(true);
		ShadowDialog.getLatestDialog().cancel();
		waitForTask();
		assertTrue(task.isCancelled());
		// An AsyncTask that is cancelled calls onCancelled instead of onPostExecute, so posted
		// stays null.
		assertNull(posted);
		assertNull(fm.findFragmentByTag(TaskDialogFragment.TAG));
	}
}
