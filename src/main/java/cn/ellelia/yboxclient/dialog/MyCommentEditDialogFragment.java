/*
 * A full-width, frameless dialog for entering a comment, opened with the soft keyboard up. It can
 * be prefilled with draft text, and its hint shows the nickname of the comment being replied to.
 * If the target fragment implements ICommentDialogListener, it receives the posted text. On both
 * dismiss and cancel that listener also gets the current text to keep and a dismissal notice,
 * after which the keyboard is hidden. Create it through newInstance, because onCreate reads the
 * CommentBean and the text from the arguments.
 */
package cn.ellelia.yboxclient.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.CommentBean;
import cn.ellelia.yboxclient.utils.LogUtil;
import cn.ellelia.yboxclient.utils.Util;

public class MyCommentEditDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = MyCommentEditDialogFragment.class.getSimpleName();

    private Activity context;
    private View view;
    private InputMethodManager im;
    private EditText commentEt;
    private ImageButton postCommentBtn, recorderBtn;
    private ICommentDialogListener listener;
    
    private CommentBean currentBean;
    
    private DisplayMetrics dm;

    private String content;

    /**
     * The "conntent" key must match the one read in onCreate.
     */
    public static MyCommentEditDialogFragment newInstance(CommentBean entity, String content) {
        MyCommentEditDialogFragment mycomment = new MyCommentEditDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("CommentBean", entity);
        args.putString("conntent", content);
        mycomment.setArguments(args);
        return mycomment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 设置为无边框样式
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CommonDialog);
        // context is set in onAttach, which runs before onCreate, so it is not null here.
        im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        currentBean = getArguments().getParcelable("CommentBean");
        content = getArguments().getString("conntent");
        
        // The screen metrics are captured once and used in onResume to stretch the dialog to the
        // full screen width.
        dm = new DisplayMetrics();  
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        super.onCreate(savedInstanceState);
        // Without a target fragment that implements the interface, listener stays null. Posting,
        // keeping the draft and the dismissal notice are then all skipped.
        if (getTargetFragment() instanceof ICommentDialogListener)
            listener = (ICommentDialogListener) getTargetFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        context = activity;
        super.onAttach(activity);
    }
    
    @Override
    public void onResume() {
    	// 宽度铺满屏幕，dm为屏幕的DisplayMetrics
        getDialog().getWindow().setLayout(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_comment_dialog, container, false);
        Window window = getDialog().getWindow();
        window.setWindowAnimations(R.style.CommentWindowAnim);
        // 设置标题为空
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 获取属性
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // 设置输入窗口可以调整
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        // 取消背景变暗
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置坐标
        layoutParams.y = 500;
        layoutParams.x = 0;
        // 设置属性
        window.setAttributes(layoutParams);

        commentEt = ((EditText) view.findViewById(R.id.write_comment_et));
        commentEt.requestFocusFromTouch();
        im.showSoftInput(commentEt, InputMethodManager.SHOW_FORCED);
        // A non-empty id marks a reply, and the hint becomes "回复 <nickname>:". "游客" is used when
        // the nickname is empty or is the text "null".
        if (!TextUtils.isEmpty(currentBean.getId())){
            String  nickName = currentBean.getNickName();
            if (TextUtils.isEmpty(nickName)||nickName.equals("null")) {
                nickName = "游客";
            }
            commentEt.setHint(String.format("%s %s:", "回复", nickName));
        }
        if (!TextUtils.isEmpty(content))
            commentEt.setText(content);
        
        postCommentBtn = (ImageButton) view.findViewById(R.id.comment_post_btn);
        postCommentBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_post_btn://发表评论记录
                String currentText = commentEt.getText().toString();
                if(TextUtils.isEmpty(currentText))
                    Util.toaster(R.string.commment_empty);
                else {
                    // Empty text only shows a toast and leaves the dialog open. When listener is
                    // null, non-empty text is not posted and the dialog also stays open. After a
                    // post, dismiss still passes the same text to keepComment.
                    if(listener != null){
                        listener.postComment(currentText);
                        dismiss();
                    }
                }
                break;
            default:
                break;
        }
    }
    
    @Override
    public void show(FragmentManager fm, String tag) {
        super.show(fm, tag);
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        LogUtil.i(TAG,"onCancel");
        super.onCancel(dialog);
        // A cancel reaches the listener and keyboard handling here. dismiss runs the same step
        // itself, before super.dismiss, while the EditText is still available.
        dealTextAndKeyboard();
    }
    
    @Override
    public void dismiss() {
        LogUtil.i(TAG,"dismiss");
        dealTextAndKeyboard();
        super.dismiss();
    }
    
    private void dealTextAndKeyboard(){
        if(listener != null){
            listener.keepComment(commentEt.getText().toString());
            listener.commentDialogDismiss();
        }
        
        // The keyboard is hidden through the EditText's window token, so this needs the view still
        // attached.
        if(im != null && im.isActive()){
            im.hideSoftInputFromWindow(commentEt.getWindowToken(), 0);
        }
    }
    
    /**
     * Implemented by the target fragment. postComment gets the submitted text, keepComment gets
     * whatever text is in the box when the dialog closes, and commentDialogDismiss follows as a
     * notice.
     */
    public interface ICommentDialogListener{
        void postComment(String comment);
        void keepComment(String comment);
        void commentDialogDismiss();
    }
    
}
