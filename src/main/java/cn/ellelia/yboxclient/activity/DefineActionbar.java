/*
 * Base activity that installs a custom bar layout with a title text and a back button. Subclasses
 * may call setActionbarTitle only after onCreate has run, because titleTv is looked up there. The
 * back button pops one fragment back-stack entry, and finishes the activity only when the stack is
 * empty.
 */
package cn.ellelia.yboxclient.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.utils.Util;

/**
 * 自定义actionbar 界面
 */
public class DefineActionbar extends ActionBarActivity implements View.OnClickListener {

    private ImageButton backBtn;
    private ActionBar bar;
    private TextView titleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bar = getSupportActionBar();
        bar.setCustomView(R.layout.layout_my_actionbar);
        bar.setHomeButtonEnabled(true);
        bar.setDisplayHomeAsUpEnabled(false);
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
        titleTv = (TextView) bar.getCustomView().findViewById(R.id.actionbar_name);
        backBtn = (ImageButton) bar.getCustomView().findViewById(R.id.actionbar_back);
        backBtn.setOnClickListener(this);
    }

    /**
     * A resId of 0 leaves the title unchanged. Any other id is looked up through Util.getString
     * with "" as the second argument.
     */
    protected void setActionbarTitle(int resId) {
        if (resId != 0)
            titleTv.setText(Util.getString(resId, ""));
    }

    protected void setActionbarTitle(CharSequence titleName) {
        titleTv.setText(titleName);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled. Other ids fall through.
        switch (v.getId()) {
            case R.id.actionbar_back:
                back();
                break;
            default:
                break;
        }
    }

    /**
     * Each press removes one entry. For example, with two entries on the back stack, the third
     * press finishes the activity.
     */
    private void back() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
