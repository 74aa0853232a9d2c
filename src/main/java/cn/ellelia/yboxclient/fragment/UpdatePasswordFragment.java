/*
 * Changes the logged-in user's password from a three-field form. Input is checked on the device
 * first, and the server call then runs as UpdatePassTask, handed to a loading TaskDialogFragment.
 * The task maps the server's error codes to result constants and shows a toast for each. Only on
 * success does it message UpdatePassHandler, which calls back into the fragment to pop it off the
 * back stack.
 */
package cn.ellelia.yboxclient.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.dialog.TaskDialogFragment;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.helper.WeakHandler;
import cn.ellelia.yboxclient.task.BaseFragmentTask;
import cn.ellelia.yboxclient.utils.PreferenceUtil;
import cn.ellelia.yboxclient.utils.Util;

public class UpdatePasswordFragment extends Fragment implements
View.OnClickListener {

    /**
     * Created with the fragment, so a success message reaches this instance through getOwner().
     */
    private UpdatePassHandler handler = new UpdatePassHandler(this);

    private TextView oldPassTv;
    private TextView newPassTv;
    private TextView confirmPassTv;
    private Button savePassBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_update_password, null);
        oldPassTv = (TextView) view.findViewById(R.id.userinfo_old_pass_et);
        newPassTv = (TextView) view.findViewById(R.id.userinfo_new_pass_et);
        confirmPassTv = (TextView) view
                .findViewById(R.id.userinfo_confirm_pass_et);
        savePassBtn = (Button) view.findViewById(R.id.userinfo_update_pass_btn);
        savePassBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.userinfo_update_pass_btn:
            savePassword();
            break;

        default:
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("密码修改");
    }

    /**
     * Checks run in order: old, new and confirm must each be non-empty, and then new must equal
     * confirm. The first failure shows a toast and stops, and the empty-field cases also move
     * focus to that field.
     */
    private void savePassword() {
        String oldPass = oldPassTv.getText().toString();
        if (TextUtils.isEmpty(oldPass)) {
            Util.toaster(R.string.update_pass_old_empty);
            oldPassTv.requestFocusFromTouch();
            return;
        }

        String newPass = newPassTv.getText().toString();
        if (TextUtils.isEmpty(newPass)) {
            Util.toaster(R.string.register_pass_empty);
            newPassTv.requestFocusFromTouch();
            return;
        }

        String confirmPass = confirmPassTv.getText().toString();
        if (TextUtils.isEmpty(confirmPass)) {
            Util.toaster(R.string.register_confirm_pass_empty);
            confirmPassTv.requestFocusFromTouch();
            return;
        }

        // A mismatch leaves focus where it is and sends nothing to the server.
        if (!newPass.equals(confirmPass)) {
            Util.toaster(R.string.register_pass_different);
            return;
        }

        // The dialog receives the task and is shown under TaskDialogFragment.TAG. The fragment
        // keeps no reference to either.
        TaskDialogFragment dialog = TaskDialogFragment.newLoadingFragment(
                Util.getString(R.string.userinfo_pass_updateing, ""), true);
        // The user key comes from preferences, and "" is passed when none is stored.
        UpdatePassTask task = new UpdatePassTask(PreferenceUtil.getString(
                "user_key", ""), oldPass, newPass, confirmPass);
        dialog.setTask(task);
        dialog.show(getFragmentManager(), TaskDialogFragment.TAG);
    }

    private class UpdatePassTask extends BaseFragmentTask {

        private static final int RESULT_DEFAULT = 10;
        private static final int RESULT_USER_INVALID = 11;
        private static final int RESULT_OLD_PASS_WRONG = 12;
        private static final int RESULT_CONFIRM_PASS_DIFF = 13;
        private static final int RESULT_SUCCESS = 14;

        private String user_key;
        private String oldPass;
        private String newPass;
        private String confirmPass;

        public UpdatePassTask(String user_key, String oldPass, String newPass,
                String confirmPass) {
            super();
            this.user_key = user_key;
            this.oldPass = oldPass;
            this.newPass = newPass;
            this.confirmPass = confirmPass;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Success comes only from exception code -2. A normal return, or any code other than
            // -2, 1, 2 or 3, leaves RESULT_DEFAULT, which is shown as a failure.
            int result = RESULT_DEFAULT;
            try {
                // Its YunmaoException codes map as follows: 1 is an invalid user, 2 a wrong old
                // password and 3 a confirm mismatch.
                ServerHelper.getInstance().postUpdatePass(user_key, oldPass,
                        newPass, confirmPass);
            } catch (YunmaoException e) {
                int error = e.getErrorCode();
                switch (error) {
                case -2:
                    result = RESULT_SUCCESS;
                    break;
                case 1:
                    result = RESULT_USER_INVALID;
                    break;
                case 2:
                    result = RESULT_OLD_PASS_WRONG;
                    break;
                case 3:
                    result = RESULT_CONFIRM_PASS_DIFF;
                    break;
                }

            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Each result constant gets its own toast string. The confirm mismatch from the server
            // reuses the local mismatch message.
            switch (result) {
            case RESULT_DEFAULT:
                Util.toaster(R.string.userinfo_pass_update_fail);
                break;
            case RESULT_USER_INVALID:
                Util.toaster(R.string.userinfo_pass_update_user_invalid);
                break;
            case RESULT_OLD_PASS_WRONG:
                Util.toaster(R.string.userinfo_pass_update_old_wrong);
                break;
            case RESULT_CONFIRM_PASS_DIFF:
                Util.toaster(R.string.register_pass_different);
                break;
            case RESULT_SUCCESS:
                Util.toaster(R.string.userinfo_pass_update_success);
                // Leaving the page goes through the handler after the toast, not by a direct call
                // from the task.
                handler.sendEmptyMessage(UpdatePassHandler.MSG_PASS_UPDATE_SUCCESS);
                break;
            }
        }

    }

    private void updateSuccess() {
        // Pops the back stack, returning to the screen shown before the password form.
        getFragmentManager().popBackStack();
    }

    private static class UpdatePassHandler extends
    WeakHandler<UpdatePasswordFragment> {

        /**
         * Only this code is handled, and other message codes are ignored.
         */
        public static final int MSG_PASS_UPDATE_SUCCESS = 10;

        public UpdatePassHandler(UpdatePasswordFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case MSG_PASS_UPDATE_SUCCESS:
                getOwner().updateSuccess();
                break;
            }
        }
    }

}
