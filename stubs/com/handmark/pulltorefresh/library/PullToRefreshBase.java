/* Stand-in for handmark's PullToRefreshBase: a vertical LinearLayout holding the refreshable view
 * between two progress bars. A drag down at its top or up at its bottom (as the mode allows) past
 * a threshold, or setRefreshing, starts a refresh through the listener; onRefreshComplete ends it. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener<V extends View> {

		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final ProgressBar header;
	private final ProgressBar footer;
	private final int slop;
	private final int threshold;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> listener;
	private OnRefreshListener2<T> listener2;
	private boolean refreshing;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		// Plain spinners replace handmark's loading layouts, so no pull text, release text or
		// arrow is shown.
		header = new ProgressBar(context);
		footer = new ProgressBar(context);
		header.setVisibility(GONE);
		footer.setVisibility(GONE);
		refreshableView = createRefreshableView(context, attrs);
		addView(header, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (48 * getResources().getDisplayMetrics().density);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		listener2 = listener;
	}

	// Refreshes as a pull from the start, unless only pulls from the end are allowed.
	public final void setRefreshing(boolean doScroll) {
		// doScroll is ignored and the header just appears, while handmark's library scrolls the
		// header into view when doScroll is true.
		if (!refreshing) {
			refresh(mode != Mode.PULL_FROM_END);
		}
	}

	public final void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
		footer.setVisibility(GONE);
	}

	private void refresh(boolean fromStart) {
		refreshing = true;
		(fromStart ? header : footer).setVisibility(VISIBLE);
		if (listener != null) {
			listener.onRefresh(this);
		} else if (listener2 != null && fromStart) {
			listener2.onPullDownToRefresh(this);
		} else if (listener2 != null) {
			listener2.onPullUpToRefresh(this);
		}
	}

	// A drag by dy (down > 0) pulls when the mode allows that side and the view is at that end.
	private boolean canPull(float dy) {
		boolean fromStart = dy > 0;
		return !refreshing && Math.abs(dy) > slop
				&& (mode == Mode.BOTH || mode == (fromStart ? Mode.PULL_FROM_START : Mode.PULL_FROM_END))
				&& !refreshableView.canScrollVertically(fromStart ? -1 : 1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		}
		return event.getAction() == MotionEvent.ACTION_MOVE && canPull(event.getY() - downY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dy = event.getY() - downY;
		boolean pull = canPull(dy);
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			scrollTo(0, pull ? (int) -dy / 2 : 0);
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			scrollTo(0, 0);
			if (pull && event.getAction() == MotionEvent.ACTION_UP && Math.abs(dy) / 2 >= threshold) {
				refresh(dy > 0);
			}
		}
		return true;
	}
}
