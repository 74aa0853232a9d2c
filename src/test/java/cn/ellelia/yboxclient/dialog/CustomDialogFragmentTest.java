/*
 * Shows each dialog fragment in a bare FragmentActivity, clicks one button and records the button
 * id reported through IDialogService. CustomDialogFragment takes its third argument as the
 * positive text and dismisses itself after reporting. MyDialogFragment takes its fourth as the
 * negative text and stays added, so closing it is up to the service.
 */
package cn.ellelia.yboxclient.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.YboxTestRunner;
import cn.ellelia.yboxclient.face.IDialogService;

@RunWith(YboxTestRunner.class)
public class CustomDialogFragmentTest {
	/**
	 * Button ids reported through the service, in click order; each test checks only the first.
	 */
	private final List<Integer> clicks = new ArrayList<Integer>();
	private final IDialogService service = new IDialogService() {
		@Override
		public View getDialogView() {
			return null;
		}

		@Override
		public void onClick(DialogFragment dialog, int which) {
			clicks.add(which);
		}
	};

	/**
	 * The service is attached before show so the click handlers can reach it. The main looper is
	 * then idled so the fragment transaction runs and getView returns the inflated view.
	 */
	private View show(CustomDialogFragment dialog) {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		dialog.setDialogService(service);
		dialog.show(activity.getSupportFragmentManager(), CustomDialogFragment.TAG);
		shadowOf(Looper.getMainLooper()).idle();
		return dialog.getView();
	}

	@Test
	public void thirdArgumentButtonReportsPositiveAndCloses() {
		CustomDialogFragment dialog = CustomDialogFragment.newInstance("断网", "继续播放吗？", "继续", "取消", false);
		View view = show(dialog);
		TextView positive = (TextView) view.findViewById(R.id.dialog_click_positive);
		assertEquals("继续", positive.getText().toString());
		positive.performClick();
		// Idling runs whatever the click posted, such as the dismiss, before the fragment's state
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.id.dialog_click_positive, (int) clicks.get(0));
		assertFalse(dialog.isAdded());
	}

	@Test
	public void fourthArgumentButtonReportsNegativeAndLeavesClosingToTheService() {
		// The title and negative text are string resource ids here, so the negative label is
		// compared with the resolved string.
		MyDialogFragment dialog = MyDialogFragment.newInstance(R.string.cancel, "退订吗？", R.string.cancel, R.string.new_unsubscribe, false);
		View view = show(dialog);
		TextView negative = (TextView) view.findViewById(R.id.dialog_click_negitive);
		assertEquals(dialog.getString(R.string.new_unsubscribe), negative.getText().toString());
		negative.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.id.dialog_click_negitive, (int) clicks.get(0));
		assertTrue(dialog.isAdded());
	}
}
