/*
 * Drives a password-reset screen: the user requests an SMS code for an 11-digit phone number, then
 * submits the code with a new password entered twice. Requesting a code stamps startTime and sends
 * MSG_TIMER_START to VerifyTimerHandler, which starts a one-second Timer whose ticks post
 * countdown or cancel messages back to the handler. startTime is saved to preferences on pause and
 * read back on resume, so the 60-second lockout survives leaving the screen. Both server calls run
 * as BaseFragmentTask subclasses handed to a TaskDialogFragment, and each maps server error codes
 * to result constants that onPostExecute turns into toasts.
 */
package cn.ellelia.yboxclient.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.dialog.TaskDialogFragment;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.helper.WeakHandler;
import cn.ellelia.yboxclient.task.BaseFragmentTask;
import cn.ellelia.yboxclient.utils.PreferenceUtil;
import cn.ellelia.yboxclient.utils.Util;

import java.util.Timer;
import java.util.TimerTask;

public class ForgetPasswordFragment extends Fragment implements View.OnClickListener {
    private EditText phoneEt;
    private EditText verifyEt;
    private EditText passwordEt;
    private EditText confirmPasswordEt;
    private Button verifyBtn;
    private Button updatePassBtn;
    /**
     * Length of the lockout after a code request, in seconds; it is compared as milliseconds in
     * MSG_TIMER_START and as whole seconds in the timer task.
     */
    private static int MAX_VERIFY_TIME = 60;
    private Timer verifyTimer;
    /**
     * Wall-clock millis of the last code request, or 0 when no countdown is active; read by the
     * handler and by the timer task.
     */
    private Long startTime=0L;

    /**
     * Timer ticks and the tasks reach the views only through messages to this handler, and
     * handleMessage applies the changes.
     */
    private VerifyTimerHandler handler=new VerifyTimerHandler(this);

    private static class VerifyTimerHandler extends WeakHandler<ForgetPasswordFragment> {
        private static final int MSG_TIMER_START = 0;
        private static final int MSG_TIMER_CANCEL = 1;
        private static final int MSG_TIMER_UPDATE = 2;
        private static final int MSG_UPDATE_PASS_SUCCESS = 3;

        public VerifyTimerHandler(ForgetPasswordFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every case is skipped when getOwner returns null.
            ForgetPasswordFragment owner = getOwner();
            if (owner != null) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_TIMER_START:
                        // Example: a request made 20 s ago gives diff 20000, which is under 60000,
                        // so the button stays disabled and the timer restarts; with startTime 0,
                        // diff is the whole epoch time, so the countdown is cancelled and the
                        // button reset.
                        long diff=System.currentTimeMillis()-owner.startTime;
                        if(diff>MAX_VERIFY_TIME*1000){
                            sendEmptyMessage(MSG_TIMER_CANCEL);
                        } else {
                            owner.verifyBtn.setClickable(false);
                            owner.startTimer();
                        }
                        break;
                    case MSG_TIMER_CANCEL:
                        // Clearing both the field and the stored value means the next onResume
                        // finds no pending countdown.
                        owner.startTime=0L;
                        PreferenceUtil.remove("phone_verify_starttime");
                        owner.verifyBtn.setClickable(true);
                        owner.verifyBtn.setText(R.string.phone_token_capture);
                        // Stopping the Timer here ends the ticks that would keep posting
                        // MSG_TIMER_UPDATE or MSG_TIMER_CANCEL.
                        if(owner.verifyTimer!=null){
                            owner.verifyTimer.cancel();
                            owner.verifyTimer=null;
                        }
                        break;
                    case MSG_TIMER_UPDATE:
                        // arg1 carries the seconds left, computed by the timer task, and is shown
                        // as that number followed by the string resource.
                        owner.verifyBtn.setText(String.format("%d%s",msg.arg1,Util.getString(R.string.phone_token_capture_later,"")));
                        break;
                    case MSG_UPDATE_PASS_SUCCESS:
                        owner.UpdateSuccess();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.layout_forgetpassword, container, false);
        phoneEt=(EditText) view.findViewById(R.id.register_phone_et);
        verifyEt=(EditText) view.findViewById(R.id.register_verify_et);
        passwordEt=(EditText) view.findViewById(R.id.register_password_et);
        confirmPasswordEt=(EditText) view.findViewById(R.id.register_confirm_password_et);
        verifyBtn=(Button) view.findViewById(R.id.register_verify_btn);
        verifyBtn.setOnClickListener(this);
        updatePassBtn=(Button) view.findViewById(R.id.update_password_btn);
        updatePassBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the request time saved in onPause, defaulting to 0, then lets MSG_TIMER_START
        // decide whether to resume the countdown or reset the button.
        startTime=PreferenceUtil.getLong("phone_verify_starttime",0L);
        handler.sendEmptyMessage(VerifyTimerHandler.MSG_TIMER_START);
        getActivity().setTitle("\u627e\u56de\u5bc6\u7801");
    }

    @Override
    public void onPause() {
        // The time is saved before the Timer is cancelled so the countdown can resume; dropping
        // the Timer stops ticks while paused, and onResume builds a fresh one.
        PreferenceUtil.putLong("phone_verify_starttime",startTime);
        if(verifyTimer!=null){
            verifyTimer.cancel();
            verifyTimer=null;
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A code request needs a non-empty, digits-only, 11-character number; each failed
            // check refocuses the phone field and shows a toast.
            case R.id.register_verify_btn:{
                String number=phoneEt.getText().toString();
                if (TextUtils.isEmpty(number)) {
                    phoneEt.requestFocusFromTouch();
                    Util.toaster(R.string.phone_empty);
                } else if (!TextUtils.isDigitsOnly(number)) {
                    phoneEt.requestFocusFromTouch();
                    Util.toaster(R.string.phone_wrong_format);
                } else if (number.length() != 11) {
                    phoneEt.requestFocusFromTouch();
                    Util.toaster(R.string.phone_length_wrong);
                } else {
                    sendForVerfiyNumber(number);
                }
                break;
            }
            case R.id.update_password_btn:{
                postUpdatePassword();
                break;
            }
        }
    }

    private void sendForVerfiyNumber( String number) {
        // The countdown starts before the server call, and VerifyTask cancels it if the request
        // does not succeed, so the user can retry at once.
        startTime= System.currentTimeMillis();
        handler.sendEmptyMessage(VerifyTimerHandler.MSG_TIMER_START);
        TaskDialogFragment dialog= TaskDialogFragment.newLoadingFragment(Util.getString(R.string.verify_requsting,""),true);
        VerifyTask task=new VerifyTask(number);
        dialog.setTask(task);
        dialog.show(getFragmentManager(),TaskDialogFragment.TAG);
    }

    private void postUpdatePassword() {
        // Same phone checks as in onClick, but here they run on trimmed text.
        String phoneNum=phoneEt.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            Util.toaster(R.string.phone_empty);
            phoneEt.requestFocusFromTouch();
            return;
        } else if (!TextUtils.isDigitsOnly(phoneNum)) {
            Util.toaster(R.string.phone_wrong_format);
            phoneEt.requestFocusFromTouch();
            return;
        } else if (phoneNum.length() != 11) {
            Util.toaster(R.string.phone_length_wrong);
            phoneEt.requestFocusFromTouch();
            return;
        }

        String verifyNum=verifyEt.getText().toString().trim();
        if(TextUtils.isEmpty(verifyNum)){
            Util.toaster(R.string.verify_empty);
            phoneEt.requestFocusFromTouch();
            return;
        } else if(verifyNum.length()<1){
            Util.toaster(R.string.verify_length_wrong);
            phoneEt.requestFocusFromTouch();
            return;
        }
        // Passwords are compared untrimmed, so leading or trailing spaces count.
        String password=passwordEt.getText().toString();
        String confirmPassword=confirmPasswordEt.getText().toString();
        if(TextUtils.isEmpty(password)){
            Util.toaster(R.string.register_pass_empty);
            phoneEt.requestFocusFromTouch();
            return;
        } else if(TextUtils.isEmpty(confirmPassword)){
            Util.toaster(R.string.register_confirm_pass_empty);
            phoneEt.requestFocusFromTouch();
            return;
        } else if(!password.equals(confirmPassword)){
            Util.toaster(R.string.register_pass_different);
            phoneEt.requestFocusFromTouch();
            return;
        }

        TaskDialogFragment dialog= TaskDialogFragment.newLoadingFragment(Util.getString(R.string.userinfo_pass_updateing,""),true);
        // confirmPassword is sent as well, even though it has just been checked equal to password.
        ResetPassTask task=new ResetPassTask(phoneNum,verifyNum,password,confirmPassword);
        dialog.setTask(task);
        dialog.show(getFragmentManager(),TaskDialogFragment.TAG);

    }

    private void UpdateSuccess() {
        getFragmentManager().popBackStack();
    }



    private void startTimer(){
        // An existing Timer is reused; the task fires immediately and then every 1000 ms.
        if(verifyTimer==null)verifyTimer=new Timer();
        verifyTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Example: a startTime 15 s ago gives diff 15 and arg1 45; at 60 s or more, or
                // with a negative diff after the clock moves back, the task posts MSG_TIMER_CANCEL
                // instead.
                int diff=(int)(System.currentTimeMillis()-startTime)/1000;
                if(diff<MAX_VERIFY_TIME&&diff>=0){
                    Message msg=handler.obtainMessage(VerifyTimerHandler.MSG_TIMER_UPDATE);
                    msg.arg1=MAX_VERIFY_TIME-diff;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(VerifyTimerHandler.MSG_TIMER_CANCEL);
                }
            }
        },0,1000);
    }

    private class VerifyTask extends BaseFragmentTask {
        private static final int RESULT_SUCCESS=2000;
        private static final int RESULT_PARAMS_WRONG=2001;
        private static final int RESULT_FAIL=2002;
        private static final int REQUEST_FAIL=2003;

        private String phoneNum;

        public VerifyTask(String phoneNum) {
            this.phoneNum = phoneNum;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int result=RESULT_FAIL;
            try {
                ServerHelper.getInstance().resetPasswordFirstStep((AppCompatActivity) ForgetPasswordFragment.this.getActivity(), phoneNum);
            } catch (YunmaoException e) {
                int errorCode=e.getErrorCode();
                // The error code is checked before the status code; after that, 400 means bad
                // parameters, -1 a failed request, and anything else passes the raw error code
                // through.
                if(errorCode==-2){
                    result=RESULT_SUCCESS;
                } else if (e.getStatusCode()==400){
                    result=RESULT_PARAMS_WRONG;
                } else if(e.getStatusCode()==-1){
                    result=REQUEST_FAIL;
                } else {
                    result=errorCode;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Any result other than success sends MSG_TIMER_CANCEL, which re-enables the code
            // button at once.
            if(result!=RESULT_SUCCESS){
                handler.sendEmptyMessage(VerifyTimerHandler.MSG_TIMER_CANCEL);
            }
            switch (result){
                case RESULT_SUCCESS:
                    Util.toaster(R.string.verify_request_success);
                    break;
                case RESULT_PARAMS_WRONG:
                    Util.toaster(R.string.request_params_wrong);
                    break;
                case RESULT_FAIL:
                    Util.toaster(R.string.verify_phone_fail);
                    break;
                case REQUEST_FAIL:
                    Util.toaster(R.string.verify_request_fail);
                    break;
                case 21001:
                    Util.toaster(R.string.verifytask_21001);
                    break;
                // Raw error codes with no case here show no toast.
                default:
                    break;
            }
        }
    }

    private class ResetPassTask extends BaseFragmentTask {
        private static final int RESULT_DEFAULT=20;
        private static final int RESULT_VERIFY_WRONG=21;
        private static final int RESULT_VERIFY_OUTTIME=22;
        private static final int RESULT_PHONE_REGISTED=23;
        private static final int RESULT_USER_NO_EXIST=24;
        private static final int RESULT_SUCCESS=25;
        private String phoneNum;
        private String verifyNum;
        private String password;
        private String confirmPassword;
        public ResetPassTask(String phoneNum,String verifyNum,String password,String confirmPassword) {
            this.phoneNum=phoneNum;
            this.verifyNum=verifyNum;
            this.password=password;
            this.confirmPassword=confirmPassword;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // As in VerifyTask, success comes only from error code -2 in a YunmaoException; a
            // normal return or an unmatched code leaves RESULT_DEFAULT, which is shown as the
            // generic failure.
            int result=RESULT_DEFAULT;
            try {
                ServerHelper.getInstance().postResetPass((AppCompatActivity) ForgetPasswordFragment.this.getActivity(),phoneNum,verifyNum,password,confirmPassword);
            } catch (YunmaoException e) {
                int error=e.getErrorCode();
                switch (error){
                    case 99995:
                        result=RESULT_USER_NO_EXIST;
                        break;
                    case 40018:
                        result=RESULT_VERIFY_WRONG;
                        break;
                    case 99997:
                        result=RESULT_VERIFY_OUTTIME;
                        break;
                    case -2:
                        result=RESULT_SUCCESS;
                        break;
                    case 3:
                        result=RESULT_PHONE_REGISTED;
                        break;
                    default:
                        break;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            switch (result){
                case RESULT_VERIFY_OUTTIME:
                    Util.toaster(R.string.register_verify_timeout);
                    break;
                case RESULT_VERIFY_WRONG:
                    Util.toaster(R.string.register_verify_invalid);
                    break;
                case RESULT_PHONE_REGISTED:
                    Util.toaster(R.string.register_phone_registed);
                    break;
                case RESULT_SUCCESS:
                    Util.toaster(R.string.userinfo_pass_update_success);
                    // Stores the phone number under userName, then pops this fragment off the back
                    // stack.
                    PreferenceUtil.putString("userName",phoneNum);
                    ForgetPasswordFragment.this.getFragmentManager().popBackStack();
                    break;
                case RESULT_DEFAULT:
                    Util.toaster(R.string.userinfo_pass_update_fail);
                    break;
                case RESULT_USER_NO_EXIST:
                    Util.toaster(R.string.userinfo_pass_update_user_invalid);
                break;
            }
        }
    }
}
