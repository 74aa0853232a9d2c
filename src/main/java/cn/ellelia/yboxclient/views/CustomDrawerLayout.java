/*
 * DrawerLayout tied to a single drawer view, set through setDrawerView, which the no-argument
 * openDrawer, closeDrawer and state checks act on. Touch events always reach DrawerLayout first.
 * Then, unless the app is rebooting, a press that starts more than 20 dp from the left edge while
 * the drawer is closed and not visible is reported as unconsumed.
 */
package cn.ellelia.yboxclient.views;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.utils.Util;

/**
 * 描述: 自定义DrawerLayout, 抽屉关闭时不消费左侧边缘区域以外的按下事件
 */
public class CustomDrawerLayout extends DrawerLayout {

    private View drawerView;

    public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDrawerLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for ACTION_DOWN means this layout gets no further events of that
        // gesture.
        super.onTouchEvent(event);

        if (!MyApplication.getInstance().isRebooting) {
            boolean result = true;

            // Adding 0.5 before the int cast rounds to the nearest pixel, so 40.6 px becomes 41.
            int maxLimitDpToPx = (int) (Util.convertDpToPx(20) + 0.5);
            if (event.getX() > maxLimitDpToPx) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        && !isDrawerOpenOrVisible()) {
                    result = false;
                }
            }

            return result;
        } else {
            return true;
        }
    }

    /**
     * Must be called before any of the no-argument drawer methods below.
     */
    public void setDrawerView(View drawerView) {
        this.drawerView = drawerView;
    }
    
    public void openDrawer() {
    	openDrawer(drawerView);
    }

    public void closeDrawer(){
    	closeDrawer(drawerView);
    }

    public boolean isDrawerOpenOrVisible() {
        return isDrawerOpen(drawerView) || isDrawerVisible(drawerView);
    }

    public boolean isDrawerOpen(){
        return isDrawerOpen(drawerView);
    }

}
