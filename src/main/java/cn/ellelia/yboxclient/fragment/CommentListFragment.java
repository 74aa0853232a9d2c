/*
 * Shows, reloads, pages and posts the comments for one program inside a nested fragment, with both
 * text and voice comments. setProgramBean chooses the program and decides whether commenting is
 * allowed. Pull gestures and a successful post start GetCommentTask, which fetches a page in the
 * background and merges it into AllCommentList through resfresListView. Text typed via the
 * keyboard dialog and voice clips recorded while the button is held both go through
 * postCommentTask, which reports back through MyHandler. replyBean is shared state: while it holds
 * a tapped comment, every post carries that comment's id as the parent.
 */
package cn.ellelia.yboxclient.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.activity.LoginOrEditActivity;
import cn.ellelia.yboxclient.activity.MainGridActivity;
import cn.ellelia.yboxclient.adapter.CommentListAdapter;
import cn.ellelia.yboxclient.adapter.CommentListAdapter.ReplyListener;
import cn.ellelia.yboxclient.adapter.CommentListAdapter.replyMoreListener;
import cn.ellelia.yboxclient.bean.CommentBean;
import cn.ellelia.yboxclient.bean.ProgramBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.dialog.MyCommentEditDialogFragment;
import cn.ellelia.yboxclient.dialog.MyCommentEditDialogFragment.ICommentDialogListener;
import cn.ellelia.yboxclient.dialog.TaskDialogFragment;
import cn.ellelia.yboxclient.face.RelationListener;
import cn.ellelia.yboxclient.face.SoftKeyboardStateHelper;
import cn.ellelia.yboxclient.face.SoftKeyboardStateHelper.SoftKeyboardStateListener;
import cn.ellelia.yboxclient.helper.Helper;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.helper.WeakHandler;
import cn.ellelia.yboxclient.task.BaseFragmentTask;
import cn.ellelia.yboxclient.utils.PreferenceUtil;
import cn.ellelia.yboxclient.utils.Util;
import cn.ellelia.yboxclient.views.ListItemMoreView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListFragment extends Fragment implements OnClickListener, ICommentDialogListener, RelationListener,
        replyMoreListener {
    private static final String TAG = CommentListFragment.class.getSimpleName();
    /**
     * Passed as the recorder's file name to Util.getFilePath and also handed to postCommentTask as
     * the content of a voice comment.
     */
    private static final String FILENAME = "recorderTemp";
    /**
     * Page size sent with each comment request, as a string.
     */
    private static final String LIMIT = "10";

    /**
     * Every comment shown so far; the adapter is built on this list, and pull-up paging takes its
     * cursor from the last element.
     */
    private ArrayList<CommentBean> AllCommentList = new ArrayList<>();
    /**
     * Holds only the page most recently fetched, which resfresListView then appends to
     * AllCommentList.
     */
    private ArrayList<CommentBean> getCommentList = new ArrayList<>();

    private ProgramBean currentPorgramBean;
    private LinearLayout writeCommentLL;
    private LinearLayout recorderComentLL;
    private ImageButton postCommentBtn;
    private EditText commentEt;
    private Button startRecorderBtn;
    private RelativeLayout no_comment_new;
    private PullToRefreshListView listView;
    private CommentListAdapter adapter;
    private MyCommentEditDialogFragment commentDialog;
    private Activity context;
    private MediaRecorder mediaRecorder;
    private InputMethodManager im;
    private long startTime = 0L;
    private MyHandler handler = new MyHandler(this);
    /**
     * The comment being replied to; a fresh empty bean means a new top-level comment, and its id
     * is sent as the parent id on every post.
     */
    private CommentBean replyBean = new CommentBean();
    /**
     * True once the current program allows commenting; set only in setProgramBean.
     */
    private Boolean isNation = false;
    /**
     * Draft text kept while the edit dialog is closed, so the next dialog opens with it.
     */
    private String savedCommentStr;
    private String cityCode;
    private PopupWindow popWindow;

    /**** Override START ****/
    public static CommentListFragment newIntance(ProgramBean program) {
        // The program travels in the arguments under "program" so onCreateView can read it back.
        CommentListFragment f = new CommentListFragment();
        Bundle args = new Bundle();
        args.putParcelable("program", program);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        // Kept for onCreate, which needs it to look up the input method service, so onAttach has
        // to run first.
        this.context = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used by hideInput and the reply listener to show and hide the soft keyboard.
        im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any voice clip the adapter is playing so audio does not continue after the page
        // leaves the screen.
        if (adapter != null && adapter.currentAudioView() != null) {
            adapter.currentAudioView().closePlay();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain every id looked up below.
        View view = inflater.inflate(R.layout.layout_comment_list, container, false);

        listView = (PullToRefreshListView) view.findViewById(R.id.commnet_pull_listview);
        // 监听滑动
        final GestureDetector gestureDetector = new GestureDetector(getActivity(), new MyScrollGestureListener());
        // The same detector watches both the inner list and the wrapper so any scroll clears a
        // pending reply and hides the keyboard.
        listView.getRefreshableView().setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning false leaves the event unconsumed, so the list still scrolls and
                // clicks normally.
                return false;
            }
        });
        listView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        initPullToRefresh();
        no_comment_new = (RelativeLayout) view.findViewById(R.id.no_comment_new);

        commentEt = (EditText) view.findViewById(R.id.write_comment_et);
        // No keyboard input until setProgramBean finds the program eligible and switches this
        // field to text.
        commentEt.setInputType(InputType.TYPE_NULL);

        writeCommentLL = (LinearLayout) view.findViewById(R.id.write_comment_ll);

        postCommentBtn = (ImageButton) view.findViewById(R.id.comment_post_btn);

        postCommentBtn.setOnClickListener(this);
        startRecorderBtn = (Button) view.findViewById(R.id.start_recorder_btn);
        startRecorderBtn.setOnTouchListener(new MyOnTouchListener());

        // The adapter shares AllCommentList, and this fragment serves as its "more" listener.
        adapter = new CommentListAdapter(context, AllCommentList, this, new MyReplyListener());
        listView.setAdapter(adapter);

        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(view.findViewById(R.id.comment_root));
        softKeyboardStateHelper.addSoftKeyboardStateListener(new MySoftKeyboardStateListener());

        // 获取数据
        Bundle args = getArguments();
        if (args != null) {
            ProgramBean t = (ProgramBean) args.getParcelable("program");
            // A program with no name is ignored, so the list stays empty until setProgramBean is
            // called later.
            if (t.getName() != null && !"".equals(t.getName())) {
                setProgramBean(t);
            }
        }

        return view;
    }

    /**
     * 开始录音
     */
    @SuppressLint("InlinedApi")
    private void startMediaRecorder() {
        try {
            // A new recorder is created on every press; it records from the microphone into a 3GP
            // file with AAC audio.
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC); // 设置录音来自麦克风
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP); // 设置最终生成的文件格式为3gp
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC); // 设置录音的编码格式
            String filePath = Util.getFilePath(FILENAME, true);
            mediaRecorder.setOutputFile(filePath); // 设置录音文件的保存路径
            mediaRecorder.prepare();
            mediaRecorder.start();
            // Start time for the length check in stopMediarecorder.
            startTime = System.currentTimeMillis();
        } catch (Exception e) {
            // On any failure the recorder is released and cleared, so a later stop call fails and
            // shows the send-failure message.
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            Util.toaster(R.string.recorder_start_fail);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page is hidden, the writing row is restored and any pending reply is dropped,
        // so coming back starts a new comment.
        if (!isVisibleToUser) {
            clearInputType();
            clearReply();
        }
    }

    /**
     * 停止录音
     */
    private void stopMediarecorder() {
        try {
            try {
                // Release runs in finally so the recorder is freed even if stop throws, for
                // example when recording lasted too short a time.
                mediaRecorder.stop();
            } finally {
                mediaRecorder.release();
            }
            // Clips shorter than one second are not sent.
            long diffMill = System.currentTimeMillis() - startTime;
            if (diffMill < 1000) {
                Util.toaster(R.string.recorder_short);
            } else {
                // The cast applies before the division, giving whole seconds rounded down: 2500 ms
                // gives "2".
                int diff = (int) diffMill / 1000;
                String duration = String.valueOf(diff);
                mediaRecorder = null;
                if (!TextUtils.isEmpty(FILENAME)) {
                    TaskDialogFragment dialog = TaskDialogFragment.newLoadingFragment("\u6b63\u5728\u53d1\u9001", true);
                    // Sent as type "audio", with the reply target's id as parent and the length in
                    // seconds.
                    dialog.setTask(new postCommentTask(FILENAME, "audio", replyBean.getId(), duration));
                    dialog.show(getParentFragment().getFragmentManager(), TaskDialogFragment.TAG);
                } else {
                    Util.toaster(R.string.post_comment_fail);
                }
            }
        } catch (Exception e) {
            // Any exception, including a null recorder after a failed start, ends here with a
            // toast.
            Util.toaster(R.string.recorder_post_fail);
        }
    }

    /**
     * 按钮事件监听器
     */
    private class MyOnTouchListener implements OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Holding the button records; releasing it stops and sends, so each press gives one
            // clip.
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startMediaRecorder();
                break;
            case MotionEvent.ACTION_UP:
                stopMediarecorder();
                break;
            }
            // Not consuming the event lets the button keep its own pressed-state handling.
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        if (!isNation) {
        }

        switch (v.getId()) {
        case R.id.comment_post_btn:
            // Sends what is typed in the inline field as a text comment, with postComment's empty
            // and length checks.
            postComment(commentEt.getText().toString());
            break;
        }
    }

    /****** Override END ***********/

    /********* inner class ************/

    private class MyScrollGestureListener implements OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Any scroll on the list cancels a reply in progress and closes the keyboard.
            clearReply();
            hideInput();
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

    }

    // 初始化listview
    private void initPullToRefresh() {
        // Both ends active: pulling down reloads from the newest comment, pulling up loads the
        // next page.
        listView.setMode(Mode.BOTH);
        listView.setOnRefreshListener(pullToRefreshListener);
    }

    /**
     * 列表刷新监听
     */
    private OnRefreshListener pullToRefreshListener = new OnRefreshListener();

    private class OnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            hideInput();
            no_comment_new.setVisibility(View.GONE);
            // An empty cursor tells GetCommentTask to treat the result as a full reload.
            new GetCommentTask().execute("");
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            hideInput();
            no_comment_new.setVisibility(View.GONE);
            // The cursor is the id of the last comment shown; with an empty list it stays empty,
            // so a pull-up then acts like a reload.
            String id = "";
            if (AllCommentList.size() > 0) {
                CommentBean bean = AllCommentList.get(AllCommentList.size() - 1);
                if (bean != null) {
                    id = bean.getId();
                }
            }
            new GetCommentTask().execute(id);
        }
    }

    // 更新评论列表
    private void postCommentSuccess() {
        // Clears the draft so the next dialog opens empty, then reloads from the top so the new
        // comment appears.
        savedCommentStr = "";

        commentEt.setText("");
        startListRefreshing(Mode.PULL_FROM_START);
    }

    private void startListRefreshing(final Mode s) {
        // Calls the listener directly instead of driving the widget; modes other than the two pull
        // directions do nothing.
        if (s == Mode.PULL_FROM_START) {
            pullToRefreshListener.onPullDownToRefresh(listView);
        } else if (s == Mode.PULL_FROM_END) {
            pullToRefreshListener.onPullUpToRefresh(listView);
        }
    }

    public String createChannel() {
        // Null tells both tasks there is no channel to query.
        if (currentPorgramBean == null) {
            return null;
        }
        // Missing frequencies default to "30".
        String fre = currentPorgramBean.getFreqValue() == null ? "30" : currentPorgramBean.getFreqValue();
        final String cityCode = PreferenceUtil.getString("cityCode", "");
        // 如果是IPTV
        if (currentPorgramBean != null && 1 == currentPorgramBean.getIptv()) {
            // Builds "type@freq@name@city"; with frequency absent, name "News" and no stored city
            // this gives "IPTV@30@News@*".
            return String.format("%s@%s@%s@%s", "IPTV", fre, currentPorgramBean.getName(),
                    TextUtils.isEmpty(cityCode) ? "*" : cityCode);
        } else if (currentPorgramBean != null && 1 == currentPorgramBean.getDvbc()) {
            // DVBC
            return String.format("%s@%s@%s@%s", "DVBC", fre, currentPorgramBean.getName(),
                    TextUtils.isEmpty(cityCode) ? "*" : cityCode);
        } else {
            // IPTV is checked before DVBC, so a program flagged as both is sent as IPTV; programs
            // with neither flag use the app's terminal mode.
            return String.format("%s@%s@%s@%s", MyApplication.getInstance().terminalMode, fre, currentPorgramBean.getName(),
                    TextUtils.isEmpty(cityCode) ? "*" : cityCode);
        }
    }

    // 刷新列表
    private void resfresListView(boolean isRefreshing) {
        // Appends the page just fetched. After a reload the list is cleared first, so this
        // rebuilds it. After a pull-up it extends the existing list.
        if (isRefreshing) {
            AllCommentList.clear();
        }
        AllCommentList.addAll(getCommentList);

        // The empty-list notice appears only when the page is visible and the player is not
        // fullscreen; otherwise the empty list is just handed to the adapter.
        if (AllCommentList.size() == 0 && getUserVisibleHint() && !MyApplication.getInstance().isPlayerFullscreen()) {
            Util.toaster(R.string.no_comment);
            no_comment_new.setVisibility(View.VISIBLE);
        } else {
            no_comment_new.setVisibility(View.GONE);
            adapter.setCommentList(AllCommentList);
            // After a reload the list jumps back to the newest comment; a pull-up keeps the scroll
            // position.
            if (isRefreshing) {
                listView.getRefreshableView()
                        .setSelection(0);
            }
        }
    }

    // 设置program
    public void setProgramBean(ProgramBean programBean) {
        // Compared by reference, so passing the same object again does nothing, while an equal but
        // new object resets the list.
        if (programBean != null && currentPorgramBean != programBean) {
            currentPorgramBean = programBean;
            AllCommentList.clear();
            adapter.setCommentList(AllCommentList);
            // 获取缓存中的cityCode
            cityCode = PreferenceUtil.getString("cityCode", "*");
            // An empty stored value is treated the same as having no city.
            cityCode = TextUtils.isEmpty(cityCode) ? "*" : cityCode;
            // 是否是国家台或者有城市
            isNation = Util.isNation(currentPorgramBean.getName()) || !"*".equals(cityCode) ? true : false;
            if (isNation) {
                commentEt.setInputType(InputType.TYPE_CLASS_TEXT);
                startListRefreshing(Mode.PULL_FROM_START);
            } else {
                // For other programs pulling is turned off and the field stays non-editable, so no
                // comments are loaded or posted.
                listView.setMode(Mode.DISABLED);
                commentEt.setInputType(InputType.TYPE_NULL);
            }
        }
    }

    // 创建评论对象
    private CommentBean createBeanFromJsonObj(JSONObject obj, boolean isContainReply) {
        // Missing fields become empty strings and fromSource becomes 0, since the opt getters are
        // used.
        CommentBean bean = new CommentBean();
        bean.setId(obj.optString("id"));
        bean.setNickName(obj.optString("user_name"));
        bean.setContent(obj.optString("body"));
        bean.setTime(obj.optString("created_at"));
        bean.setUserId(obj.optString("USER_KEY"));
        bean.setAvatar(obj.optString("user_avatar"));
        bean.setType(obj.optString("type"));
        bean.setDuration(obj.optString("duration"));
        bean.setFromSource(obj.optInt("fromSource"));
        bean.setTitle(obj.optString("title", ""));
        bean.setUrl(obj.optString("url"));

        JSONArray array = obj.optJSONArray("children");
        // Only top-level comments read "children"; replies are parsed with the flag off, so
        // nesting stops at one level.
        if (isContainReply && array != null) {
            List<CommentBean> replys = new ArrayList<>();

            for (int i = 0; i < array.length(); i++) {
                replys.add(createBeanFromJsonObj(array.optJSONObject(i), false));
            }

            bean.setReplys(replys);
        }

        return bean;
    }

    private void clearReply() {
        if (commentEt != null) {
            commentEt.setHint(Util.getString(R.string.write_comment, ""));
        }
        // A fresh bean drops the reply target, so later posts are top-level again.
        replyBean = new CommentBean();
    }

    // 隐藏输入法
    private void hideInput() {
        // Hidden through the comment field's window token, so this works only while the field is
        // attached.
        if (im != null && im.isActive()) {
            im.hideSoftInputFromWindow(commentEt.getWindowToken(), 0);
        }
    }

    // 监听软键盘的打开关闭
    private class MySoftKeyboardStateListener implements SoftKeyboardStateListener {
        @Override
        public void onSoftKeyboardOpened(int keyboardHeightInPx) {
            // Opening the keyboard on the visible page swaps in the edit dialog and records the
            // state app-wide.
            if (getUserVisibleHint()) {
                showDialog();
                MyApplication.getInstance().isCommentInputOpen = true;
            }
        }

        @Override
        public void onSoftKeyboardClosed() {
            // Closing the keyboard also closes the dialog, so the two open and close together.
            if (commentDialog != null && commentDialog.isVisible()) {
                commentDialog.dismiss();
            }

            MyApplication.getInstance().isCommentInputOpen = false;
        }
    }

    private void showDialog() {
        // Passes the current reply target and saved draft, so the dialog shows the same context as
        // the inline field.
        commentDialog = MyCommentEditDialogFragment.newInstance(replyBean, savedCommentStr);
        commentDialog.setTargetFragment(this, 0);
        // Shown through the parent fragment's child manager, so this fragment must be nested; the
        // target fragment lets the dialog call postComment, keepComment and commentDialogDismiss
        // back here.
        commentDialog.show(getParentFragment().getChildFragmentManager(), MyCommentEditDialogFragment.TAG);
    }

    /**** ICommentDialogListener start ********/
    @Override
    public void postComment(String comment) {
        if (!TextUtils.isEmpty(comment)) {
            // Only text comments of 1 to 80 characters are sent; an 81-character text shows the
            // too-long message.
            if (comment.length() <= 80) {
                TaskDialogFragment dialog = TaskDialogFragment.newLoadingFragment("\u6b63\u5728\u53d1\u9001", true);
                dialog.setTask(new postCommentTask(comment, "text", replyBean.getId(), null));
                dialog.show(getParentFragment().getFragmentManager(), TaskDialogFragment.TAG);
            } else {
                Util.toaster(R.string.comment_long);
            }

        } else {
            Util.toaster(R.string.commment_empty);
        }
    }

    @Override
    public void keepComment(String comment) {
        // Mirrors the draft into the inline field so both places show the same text.
        savedCommentStr = comment;
        commentEt.setText(savedCommentStr);
    }

    @Override
    public void commentDialogDismiss() {
        commentEt.clearFocus();
    }

    /**** ICommentDialogListen end ********/

    private class postCommentTask extends BaseFragmentTask {
        private static final int ERROR_NO_CHANNEL = 1;
        private String comments;
        private String type;
        private String parentId;
        private String msg;
        private String duration;

        public postCommentTask(String comments, String type, String parentId, String duration) {
            super();
            this.comments = comments;
            this.type = type;
            this.parentId = parentId;
            this.duration = duration;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Stays -1 unless an exception supplies a code, and -1 is reported as a generic
            // failure; success is reached only when the server response comes back inside a
            // YunmaoException.
            int result = -1;
            String mac = Helper.getInstance()
                    .getDevicesMac(context);
            String channel = createChannel();

            String user_key = PreferenceUtil.getString("user_key", "");

            // Without a device MAC or channel no request is made, and code 1 leads to the generic
            // failure message.
            if (TextUtils.isEmpty(mac) || TextUtils.isEmpty(channel)) {
                result = ERROR_NO_CHANNEL;
                return result;
            }

            try {
                ServerHelper.getInstance()
                        .postComments((AppCompatActivity) getActivity(), mac, channel, "0", comments, type, parentId, user_key,
                                duration, currentPorgramBean.getProgramId());

            } catch (YunmaoException e) {
                // For error code -2 the exception message holds the server's JSON, and its "code"
                // field replaces the result; if the message is not JSON, the result stays -2.
                result = e.getErrorCode();
                switch (result) {
                case -2:
                    msg = e.getMessage();
                    try {
                        JSONObject mainObj = new JSONObject(msg);
                        result = mainObj.optInt("code");
                    } catch (JSONException error) {
                    }
                    break;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Success goes through the handler, which reloads the list and clears the reply
            // target.
            if (result == 0) {
                handler.sendEmptyMessage(MyHandler.MSG_POST_COMMENT_SUCCESS);
            } else {
                // Specific server codes get their own messages; any other code, including 1, -1
                // and -2, shows the generic failure.
                if (result == 40013) {
                    Util.toaster(R.string.verifytask_40013);
                } else if (result == 10003) {
                    Util.toaster(R.string.verifytask_10003);
                } else if (result == 10002) {
                    Util.toaster(R.string.verifytask_10002);
                } else if (result == 10001) {
                    Util.toaster(R.string.verifytask_10001);
                } else {
                    Util.toaster(R.string.post_comment_fail);
                }
            }
        }
    }

    // 获取评论
    private class GetCommentTask extends AsyncTask<String, Integer, Integer> {
        private static final int ERROR_NO_CHANNEL = 11;
        /**
         * Set from the cursor in doInBackground and read in onPostExecute to choose between
         * replacing and extending the list.
         */
        private boolean isRefreshing = false;
        private ArrayList<CommentBean> pageList = new ArrayList<>();

        @Override
        protected Integer doInBackground(String... params) {
            // An empty cursor marks a full reload; a comment id requests the page that follows
            // that comment.
            isRefreshing = TextUtils.isEmpty(params[0]);
            int result = -1;

            String mac = Helper.getInstance()
                    .getDevicesMac(context);
            String channel = createChannel();

            String JSONResult = "";

            if (TextUtils.isEmpty(mac) || TextUtils.isEmpty(channel)) {
                result = ERROR_NO_CHANNEL;
                return result;
            }

            try {
                ServerHelper.getInstance()
                        .getComments((AppCompatActivity) getActivity(), mac, channel, "0", params[0], LIMIT);
            } catch (YunmaoException e) {
                // The response text is taken from the exception message; when the call returns
                // normally JSONResult stays empty and the result stays -1.
                JSONResult = e.getMessage();
            }

            if (!TextUtils.isEmpty(JSONResult)) {
                try {
                    JSONObject jsonObj = new JSONObject(JSONResult);
                    // Code 0 sets -2, which is the only value that updates the list.
                    int code = jsonObj.optInt("code");
                    String resObject = jsonObj.optString("resObject");
                    if (code == 0) {
                        // 获取最新评论，如果成功，先清空列表
                        result = -2;
                    }
                    // This parsing runs for any response text, not only code 0. A non-zero code
                    // still fills pageList, but the list is not redrawn because result is
                    // not -2.
                    JSONObject commentObject = new JSONObject(resObject);
                    JSONArray array = commentObject.optJSONArray("comments");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = (JSONObject) array.opt(i);
                        pageList.add(createBeanFromJsonObj(obj, true));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        protected void onPostExecute(Integer result) {
            // The refresh indicator is stopped before the result is handled, whatever the outcome.
            super.onPostExecute(result);

            if (listView != null) {
                listView.onRefreshComplete();
            }
            switch (result) {
            case -1:
                handler.sendEmptyMessage(MyHandler.MSG_COMMENT_FAIL);
                break;
            // This sends MSG_NO_CHANNEL, which the handler's switch has no case for, so nothing is
            // shown.
            case ERROR_NO_CHANNEL:
                handler.sendEmptyMessage(MyHandler.MSG_NO_CHANNEL);
                break;
            // The page is copied on the main thread before merging, so getCommentList and
            // AllCommentList are only changed there.
            case -2:
                getCommentList.clear();
                getCommentList.addAll(pageList);
                resfresListView(isRefreshing);
                break;
            }
        }
    }

    private static class MyHandler extends WeakHandler<CommentListFragment> {
        public static final int MSG_POST_COMMENT_SUCCESS = 10;
        public static final int MSG_POST_COMMENT_FAIL = 11;
        public static final int MSG_NO_CHANNEL = 12;
        public static final int MSG_COMMENT_FAIL = 13;

        public MyHandler(CommentListFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_COMMENT_FAIL:
                // The failure message appears only while the page can be seen; the placeholder is
                // shown only when nothing has been loaded.
                if (getOwner().isFragmentAvailable()) {
                    Util.toaster(R.string.get_comment_fail);
                    // Earlier comments stay on screen after a failed fetch; the placeholder is
                    // shown only when none were loaded.
                    if (getOwner().AllCommentList == null || getOwner().AllCommentList.size() == 0) {
                        getOwner().no_comment_new.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case MSG_POST_COMMENT_SUCCESS:
                Util.toaster(R.string.post_comment_success);
                // Reload first, then clear the reply target so the next post is a new comment.
                getOwner().postCommentSuccess();
                getOwner().clearReply();
                break;
            case MSG_POST_COMMENT_FAIL:
                Util.toaster(R.string.post_comment_fail);

                break;
            // Values 21 and 23 are not among the named constants; both only show a toast.
            case 21:
                Util.toaster(R.string.follow_succes);
                break;
            case 23:
                Util.toaster(R.string.follow_in_black);
                break;
            }
        }
    }

    /**** 默认隐藏输入框 START ****/
    private void clearInputType() {
        // Brings back the text row and hides the recorder row; each view is null-checked since
        // either may be unset.
        if (writeCommentLL != null) {
            writeCommentLL.setVisibility(View.VISIBLE);
        }

        if (recorderComentLL != null) {
            recorderComentLL.setVisibility(View.INVISIBLE);
        }
    }

    /**** 是否定位城市 ******/
    private void requestLocation() {
        // The cast requires the host to be MainGridActivity; the request is skipped while the page
        // is hidden or fullscreen.
        if (isFragmentAvailable()) {
            ((MainGridActivity) context).showLocationCityActivity(true);
        }
    }

    private boolean isFragmentAvailable() {
        // 是否全屏
        final boolean isFullScreen = MyApplication.getInstance()
                .isPlayerFullscreen();
        // All three must hold: chosen as the visible page, actually visible, and the player not
        // fullscreen.
        return getUserVisibleHint() && isVisible() && !isFullScreen;
    }

    private class MyReplyListener implements ReplyListener {
        @Override
        public void ReplyComment(CommentBean bean) {
            // Saving the tapped comment makes its id the parent of the next text or voice post.
            replyBean = bean;
            String nickName = bean.getNickName();
            // The server may return the literal text "null", which counts as missing, like an
            // empty name.
            if (TextUtils.isEmpty(nickName) || nickName.equals("null")) {
                nickName = "\u6e38\u5ba2";
            }
            commentEt.setHint(String.format("%s %s:", "\u56de\u590d", nickName));

            // Focusing and opening the keyboard here fires MySoftKeyboardStateListener, which then
            // opens the edit dialog with this reply target.
            if (writeCommentLL.getVisibility() == View.VISIBLE) {
                commentEt.requestFocusFromTouch();
                im.showSoftInput(commentEt, 0);

            }
        }
    }

    @Override
    public void OperateRelationSuccess() {
        // Closes the popup once the relation action reports success.
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
    }

    public String getCityCode() {
        return cityCode;
    }

    public void showMorePop(View view, final CommentBean bean) {
        int flag = ListItemMoreView.TYPE_COMMENT;// "others";
        ListItemMoreView operateRelationView = new ListItemMoreView(context);
        // Comments whose author id matches the stored user key open the self variant of the menu.
        if (bean.getUserId()
                .equals(PreferenceUtil.getString("user_key", ""))) {
            flag = ListItemMoreView.TYPE_COMMENT_SLEF;// self
        }
        operateRelationView.setArgus(getParentFragment().getFragmentManager(), bean, flag);
        operateRelationView.setRelationListener(this);
        operateRelationView.setReplyListener(new MyReplyListener());
        // 弹出popupWindow
        popWindow = new PopupWindow(operateRelationView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 需要设置一下背景，才能获得焦点
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        popWindow.update();

        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Centered across the window, with the top at the anchor's window y plus half its height:
        // an anchor at y 400 and 100 px tall gives 450.
        popWindow.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location[1] + view.getHeight() / 2);
    }

    @Override
    public void replyMore(View view, CommentBean bean) {
        // The adapter's "more" action opens the same popup as an item tap.
        showMorePop(view, bean);
    }

    @SuppressWarnings("unused")
    private class MyOnItemOnclickListener implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Logged-out users are sent to the login screen instead of the menu.
            if (!MyApplication.getInstance().isLogin()) {
                Intent intent = new Intent(context, LoginOrEditActivity.class);
                startActivity(intent);
            } else if ((position - 1) < AllCommentList.size()) {
                CommentBean bean = adapter.getItem(position - 1);
                showMorePop(view.findViewById(R.id.user_image), bean);
            }

        }
    }

}
