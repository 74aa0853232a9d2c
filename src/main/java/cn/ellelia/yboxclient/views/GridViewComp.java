/*
 * The AT_MOST height is the largest size a measure spec can hold, its top two bits being the mode,
 * so the grid sizes itself to every row and never scrolls on its own.
 */
package cn.ellelia.yboxclient.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that measures all its rows, for use inside a list header.
 */
public class GridViewComp extends GridView {

	public GridViewComp(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
