/*
 * Base for screens with an up arrow and a standard title, where both the arrow and the system back
 * key run back(), which always finishes the activity. userBeOut clears the stored user key and
 * asks whether to log in again. It opens the login screen only when the positive button is chosen.
 */
package cn.ellelia.yboxclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.dialog.CustomDialogFragment;
import cn.ellelia.yboxclient.face.IDialogService;
import cn.ellelia.yboxclient.helper.Helper;
import cn.ellelia.yboxclient.utils.PreferenceUtil;

/**
 * 使用侧滑菜单Actionbar基类
 */
public class DrawerBaseActionBarActivity extends MainActionBarActivity {

    /**
     * Set in onCreate, so setActionBarTitle works only after this class's onCreate has returned.
     */
    protected ActionBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bar = getSupportActionBar();
        // Replaces the default up arrow with the app's own drawable.
        bar.setHomeAsUpIndicator(R.drawable.a1_2x);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowTitleEnabled(true);
    }

    protected void setActionBarTitle(String title) {
        bar.setTitle(title);
    }

    protected void setActionBarTitle(int titleId) {
        bar.setTitle(Helper.getInstance().getString(titleId));
    }

    /**
     * Overrides default back handling, so the back key finishes the activity without popping any
     * fragment back-stack entries.
     */
    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                back();
                break;
            default:
                // Items other than home go to the superclass, and its result is returned.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void back() {
        finish();
    }

    /**
     * Hooks from MainActionBarActivity with nothing to update here.
     */
    @Override
    protected void showOrHideMenu() {
    }

    @Override
    protected void updateWifiMode() {
    }

    @Override
    protected void updateBattery() {
    }

    /**
     * 用户被踢出
     */
    public void userBeOut() {
        // The key is cleared before the dialog appears, so it stays empty whichever button is
        // chosen.
        PreferenceUtil.putString("user_key", "");
        CustomDialogFragment dia = CustomDialogFragment.newInstance(
                this.getResources().getString(R.string.new_user_out_title),
                this.getResources().getString(R.string.new_user_out_msg),
                this.getResources().getString(R.string.new_user_out_ok),
                this.getResources().getString(R.string.new_user_outr_canel),
                false);
        dia.setDialogService(new IDialogService() {
            @Override
            public void onClick(DialogFragment fragment, int actionId) {
                // Only the positive button acts. Any other action id does nothing here.
                switch (actionId) {
                    case R.id.dialog_click_positive:
                        Intent intent = new Intent(DrawerBaseActionBarActivity.this, LoginOrEditActivity.class);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public View getDialogView() {
                return null;
            }
        });
        dia.show(this.getSupportFragmentManager(), "");
    }
}
