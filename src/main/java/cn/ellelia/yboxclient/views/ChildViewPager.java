/*
 * On touch down the pager claims the gesture from its parent. While moving, once the vertical
 * distance from the down point exceeds the horizontal one, it lets the parent intercept, e.g. for
 * a drag of 5 px across and 20 px down. Nothing reclaims the gesture later in the same drag.
 */
package cn.ellelia.yboxclient.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager inside a scrolling parent: it keeps sideways drags, and leaves mostly vertical ones to
 * the parent.
 */
public class ChildViewPager extends ViewPager {
	private float downX, downY;

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
