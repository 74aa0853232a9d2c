/*
 * Adds itself as a global layout listener on the given root view and runs a check on every layout
 * pass. The check compares the root view's height with the height of the visible window frame. One
 * flag holds the last known state, so listeners hear only changes and never a repeated open or
 * close.
 */
package cn.ellelia.yboxclient.face;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * Watches a root view's layouts: when the visible part of the window shrinks by more than a
 * quarter of the root's height the soft keyboard is taken as open, and as closed when it grows
 * back.
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

	public interface SoftKeyboardStateListener {
		void onSoftKeyboardOpened(int keyboardHeightInPx);

		void onSoftKeyboardClosed();
	}

	private final List<SoftKeyboardStateListener> listeners = new LinkedList<SoftKeyboardStateListener>();
	private final View rootView;
	private boolean isSoftKeyboardOpened;

	public SoftKeyboardStateHelper(View rootView) {
		this.rootView = rootView;
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
		listeners.add(listener);
	}

	@Override
	public void onGlobalLayout() {
		Rect r = new Rect();
		rootView.getWindowVisibleDisplayFrame(r);
		int rootHeight = rootView.getRootView().getHeight();
		// Example: a root height of 1920 and a visible frame of 1100 give a difference of 820.
		// That is above 1920 / 4 = 480, so the keyboard counts as open with a height of 820.
		int heightDiff = rootHeight - r.height();
		if (!isSoftKeyboardOpened && heightDiff > rootHeight / 4) {
			isSoftKeyboardOpened = true;
			for (SoftKeyboardStateListener listener : listeners) {
				listener.onSoftKeyboardOpened(heightDiff);
			}
		} else if (isSoftKeyboardOpened && heightDiff < rootHeight / 4) {
			isSoftKeyboardOpened = false;
			for (SoftKeyboardStateListener listener : listeners) {
				listener.onSoftKeyboardClosed();
			}
		}
	}
}
