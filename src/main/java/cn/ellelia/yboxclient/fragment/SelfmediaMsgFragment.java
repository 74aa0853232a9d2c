/*
 * Shows one program's header above a pull-to-refresh list of its comments, and lets the user post
 * text or hold-to-record audio comments, reply to comments and praise the program. setProgramBean
 * fills the header from a ProgramBean and, when commenting is enabled, starts a refresh through
 * OnRefreshListener. That listener runs GetCommentTask, which parses one page into getCommentList;
 * resfresListView then merges that page into AllCommentList, the list the adapter shows. Posting
 * runs postCommentTask inside a TaskDialogFragment, and its success reaches MyHandler, which
 * reloads the list. replyBean (the comment being answered) and savedCommentStr (the draft) are
 * shared by the reply listener, the comment dialog and both post paths.
 */
package cn.ellelia.yboxclient.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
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
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.activity.LoginOrEditActivity;
import cn.ellelia.yboxclient.activity.MainGridActivity;
import cn.ellelia.yboxclient.adapter.CommentListAdapter;
import cn.ellelia.yboxclient.adapter.CommentListAdapter.ReplyListener;
import cn.ellelia.yboxclient.adapter.CommentListAdapter.replyMoreListener;
import cn.ellelia.yboxclient.adapter.SelfHeadAdapter;
import cn.ellelia.yboxclient.bean.CommentBean;
import cn.ellelia.yboxclient.bean.ProgramBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.dialog.MyCommentEditDialogFragment;
import cn.ellelia.yboxclient.dialog.MyCommentEditDialogFragment.ICommentDialogListener;
import cn.ellelia.yboxclient.dialog.TaskDialogFragment;
import cn.ellelia.yboxclient.face.RelationListener;
import cn.ellelia.yboxclient.face.SoftKeyboardStateHelper;
import cn.ellelia.yboxclient.helper.Helper;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.helper.WeakHandler;
import cn.ellelia.yboxclient.task.BaseFragmentTask;
import cn.ellelia.yboxclient.utils.PreferenceUtil;
import cn.ellelia.yboxclient.utils.Util;
import cn.ellelia.yboxclient.views.GridViewComp;
import cn.ellelia.yboxclient.views.ListItemMoreView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfmediaMsgFragment extends Fragment implements OnClickListener, ICommentDialogListener, RelationListener, replyMoreListener {

    private Activity context;

    //网络评论列表
    private static final String LIMIT = "10";
    /**
     * Backs the adapter directly, so clearing or appending here changes what the list shows once
     * adapter.setCommentList is called.
     */
    private ArrayList<CommentBean> AllCommentList = new ArrayList<CommentBean>();// 评论界面列表
    /**
     * Holds one page of parsed comments. GetCommentTask refills it from its own page list in
     * onPostExecute, and resfresListView then appends it to AllCommentList.
     */
    private ArrayList<CommentBean> getCommentList = new ArrayList<CommentBean>();// 网络获取评论列表变量

    private PullToRefreshListView listView;
    private RelativeLayout no_comment_new;

    private EditText commentEt;
    private LinearLayout writeCommentLL, recorderComentLL;

    private CommentListAdapter adapter;

    private ImageButton postCommentBtn;

    private InputMethodManager im;

    /**
     * What codes handed to MyHandler, so results from background tasks are handled on the main
     * thread.
     */
    private static final int MSG_POST_COMMENT_SUCCESS = 10;
    private static final int MSG_POST_COMMENT_FAIL = 11;
    private static final int MSG_NO_CHANNEL = 12;
    private static final int MSG_COMMENT_FAIL = 13;
    private static final int MSG_FOLLOW_SUCCES = 21;
    private static final int MSG_IN_BLACK = 23;

    private String savedCommentStr;
    private MyCommentEditDialogFragment commentDialog;

    private ProgramBean currentPorgramBean;

    private TextView name,
            source,
            playnum,
            head_jnum,
            praisenum;

    private ImageView des_arrow;
    private ImageButton praise;
    private PopupWindow popWindow;

    private GridViewComp gradView;

    /**
     * A WeakHandler, so pending messages don't keep this fragment reachable.
     */
    private MyHandler handler = new MyHandler(this);

    private MediaRecorder mediaRecorder;
    /**
     * Episode URLs split from the program's media URL; their count is shown as the episode total.
     */
    private String[] mediaUrls;

    private ImageView close_webview;
    private View des;
    private WebView webview;
    private long startTime = 0;
    /**
     * The comment being replied to; a fresh empty bean means a top-level comment, and its id is
     * sent as the parent id.
     */
    private CommentBean replyBean = new CommentBean();

    private static final String FILENAME = "recorderTemp";

    /**
     * True when commenting is enabled for the current program; set in setProgramBean.
     */
    private Boolean isNation = false;

    private OnRefreshListener pullToRefreshListener = new OnRefreshListener();
    /**
     * Number of episodes, taken from the length of mediaUrls.
     */
    private int listNum = 0;
    /**
     * City code saved by setProgramBean, with "*" standing for no city; null until a program is
     * set.
     */
    private String cityCode;

    private static class MyHandler extends WeakHandler<SelfmediaMsgFragment> {

        public MyHandler(SelfmediaMsgFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each case runs only through getOwner, the fragment held by the weak handler;
            // MSG_NO_CHANNEL has no case here and falls into default.
            switch (msg.what) {
                case MSG_POST_COMMENT_SUCCESS:
                    Util.toaster(R.string.post_comment_success);
                    // Success clears the draft and reloads the first page, then resets the reply
                    // target so the next post is top-level.
                    getOwner().postCommentSuccess();
                    getOwner().clearReply();
                    break;
                case MSG_POST_COMMENT_FAIL:
                    Util.toaster(R.string.post_comment_fail);
                    break;

                case MSG_COMMENT_FAIL: {
                    // The failure toast and the empty-list panel appear only while the fragment is
                    // visible to the user and the player is not fullscreen.
                    if (getOwner().isFragmentAvailable()) {
                        Util.toaster(R.string.get_comment_fail);
                        if (getOwner().AllCommentList == null || getOwner().AllCommentList.size() == 0) {
                            getOwner().no_comment_new.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;

                case MSG_FOLLOW_SUCCES:
                    Util.toaster(R.string.follow_succes);
                    break;
                case MSG_IN_BLACK:
                    Util.toaster(R.string.follow_in_black);
                default:
                    break;
            }
        }
    }

    /**
     * The program is stored under "program" in the arguments and read back at the end of
     * onCreateView.
     */
    public static SelfmediaMsgFragment newIntance(ProgramBean program) {
        SelfmediaMsgFragment fragment = new SelfmediaMsgFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("program", program);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // Kept before super so that onCreate can already use it to fetch the InputMethodManager.
        this.context = activity;

        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // Stops audio playback still running in the list when the fragment leaves the foreground.
        if(adapter != null && adapter.currentAudioView() != null){
            adapter.currentAudioView().closePlay();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_self_media_msg, container, false);

        // The program header is a separate layout added as the list's header view, so it scrolls
        // with the comments and takes list position 0.
        LinearLayout mv = (LinearLayout) inflater.inflate(R.layout.fragment_comment_msg_head, container, false);
        name = (TextView) mv.findViewById(R.id.name);
        source = (TextView) mv.findViewById(R.id.source);
        playnum = (TextView) mv.findViewById(R.id.playnum);
        praisenum = (TextView) mv.findViewById(R.id.praisenum);
        des = mv.findViewById(R.id.des);
        des_arrow = (ImageView) mv.findViewById(R.id.des_arrow);
        praise = (ImageButton) mv.findViewById(R.id.praise);
        head_jnum = (TextView) mv.findViewById(R.id.head_jnum);
        gradView = (GridViewComp) mv.findViewById(R.id.xj_gridview);

        des.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The program description is used as a URL and opened in the embedded web view,
                // which the close button hides again.
                if (!Util.isEmpty(currentPorgramBean.getDesc())) {
                    webview.loadUrl(currentPorgramBean.getDesc());
                    webview.setVisibility(View.VISIBLE);
                    close_webview.setVisibility(View.VISIBLE);
                }
            }
        });
        praise.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task per tap, because an AsyncTask can run only once.
                new PraiseTask().execute();
            }
        });
        webview = (WebView)view.findViewById(R.id.webview);
        WebSettings s = webview.getSettings();
        s.setBuiltInZoomControls(true);
        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        s.setSavePassword(true);
        s.setSaveFormData(true);
        s.setJavaScriptEnabled(true);

        // enable navigator.geolocation
        s.setGeolocationEnabled(true);
        s.setGeolocationDatabasePath("/data/data/cn.ellelia.yboxclient/databases/");

        // enable Web Storage: localStorage, sessionStorage
        s.setDomStorageEnabled(true);
        webview.setVisibility(View.GONE);
        close_webview = (ImageView)view.findViewById(R.id.close_webview);
        close_webview.setVisibility(View.GONE);
        close_webview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close_webview.setVisibility(View.GONE);
                webview.setVisibility(View.GONE);
            }
        });
        listView = (PullToRefreshListView) view.findViewById(R.id.commnet_pull_listview);

        final GestureDetector gestureDetector = new GestureDetector(getActivity(), new MyScrollGestureListener());

        // Touches go to the gesture detector and then return false, so the list still scrolls and
        // refreshes as usual; a scroll clears the reply target and hides the keyboard.
        listView.getRefreshableView().setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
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

        no_comment_new = (RelativeLayout) mv.findViewById(R.id.no_comment_new);

        commentEt = (EditText) view.findViewById(R.id.write_comment_et);
        // Starts without a text input type; setProgramBean turns text input on only when
        // commenting is enabled.
        commentEt.setInputType(InputType.TYPE_NULL);
        writeCommentLL = (LinearLayout) view.findViewById(R.id.write_comment_ll);
        postCommentBtn = (ImageButton) view.findViewById(R.id.comment_post_btn);

        postCommentBtn.setOnClickListener(this);
        // Pressing this button records and releasing it sends the audio comment (see
        // MyOnTouchListener).
        view.findViewById(R.id.start_recorder_btn).setOnTouchListener(new MyOnTouchListener());

        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        mv.setLayoutParams(lp);
        listView.getRefreshableView().addHeaderView(mv);
        // The adapter gets AllCommentList itself plus this fragment for the more-options callback
        // and a reply listener.
        adapter = new CommentListAdapter(context, AllCommentList, this, new MyReplyListener());
        listView.setAdapter(adapter);

        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(view.findViewById(R.id.comment_root));

        // Opening the soft keyboard shows the comment edit dialog instead of typing in place (see
        // MySoftKeyboardStateListener).
        softKeyboardStateHelper.addSoftKeyboardStateListener(new MySoftKeyboardStateListener());


        // setProgramBean must run last, since it writes to header views, the adapter and
        // commentEt, all created above; programs with an empty name are not applied.
        Bundle b = getArguments();
        if (b != null) {
            ProgramBean t = b.getParcelable("program");
            if (t.getName() != null && !"".equals(t.getName())) {
                setProgramBean(t);
            }
        }

        return view;
    }

    @SuppressLint("InlinedApi")
    private void startMediaRecorder() {

        try {

            // Records from the microphone to the temp file under FILENAME, and startTime marks the
            // start so the release handler can measure the length.
            mediaRecorder = new MediaRecorder();

            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置音频录入源
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);// 设置输出格式
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);// 设置音频录入编码

            String file = Util.getFilePath(FILENAME, true);
            mediaRecorder.setOutputFile(file);
            mediaRecorder.prepare();// 准备录制
            mediaRecorder.start();// 开始录制

            startTime = System.currentTimeMillis();

        } catch (Exception e) {
            // After a failed start the recorder is released and left null, so the following
            // stopMediarecorder call lands in its catch branch.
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
        // When the page is swiped away, the write bar is restored and any reply target is dropped.
        if (!isVisibleToUser) {
            clearInputType();
            clearReply();
        }
    }


    private void stopMediarecorder(){

        try {
            mediaRecorder.stop();

            mediaRecorder.release();

            long diffMill = (System.currentTimeMillis() - startTime);

            // Recordings under one second are rejected; otherwise the length is cut to whole
            // seconds, e.g. 2750 ms gives (int)2750 / 1000 = 2, sent as "2".
            if (diffMill < 1 * 1000) {
                Util.toaster(R.string.recorder_short);
            } else {
                int diff = (int)diffMill / 1000;

                String duration = String.valueOf(diff);
                mediaRecorder = null;
                if (!TextUtils.isEmpty(FILENAME)) {
                    // FILENAME is passed as the comment content with type "audio", and replyBean's
                    // id is the parent, so a voice reply works like a text reply.
                    TaskDialogFragment dialog = TaskDialogFragment.newLoadingFragment("正在发送", true);
                    dialog.setTask(new postCommentTask(FILENAME, "audio", replyBean.getId(), duration));
                    // Shown through the parent fragment's manager, so this fragment must be nested
                    // inside another fragment.
                    dialog.show(getParentFragment().getFragmentManager(), TaskDialogFragment.TAG);
                } else {
                    Util.toaster(R.string.post_comment_fail);
                }
            }
        } catch (Exception e) {
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            Util.toaster(R.string.recorder_post_fail);
        }
    }

    @Override
    public void onClick(View v) {
        if(isNation){

        }else{

        }

        switch (v.getId()) {
            // The post button sends whatever is in the edit text, going through the same length
            // and empty checks as the dialog.
            case R.id.comment_post_btn:
                postComment(commentEt.getText().toString());
                break;
            default:
                break;
        }
    }

    private void initPullToRefresh() {
        // Pulling down reloads the first page and pulling up loads the next page after the last
        // comment shown.
        listView.setMode(Mode.BOTH);
        listView.setOnRefreshListener(pullToRefreshListener);
    }

    private void postCommentSuccess() {
        savedCommentStr = "";
        // Clears the kept draft too, so the next dialog opens empty.
        commentEt.setText("");
        //刷新评论列表
        startListRefreshing(Mode.PULL_FROM_START);

    }

    /**
     * Triggers a load in code by calling the refresh listener directly, with no pull gesture;
     * modes other than the two pull directions do nothing.
     */
    private void startListRefreshing(Mode mode) {
        if (mode == Mode.PULL_FROM_START) {
            pullToRefreshListener.onPullDownToRefresh(listView);
        } else if (mode == Mode.PULL_FROM_END) {
            pullToRefreshListener.onPullUpToRefresh(listView);
        }
    }


    /**
     * Builds the channel key "type@frequency@name@city"; e.g. an IPTV program with no frequency,
     * name "A" and no stored city gives "IPTV@30@A@*". Both tasks treat a null channel (no program
     * set) as their no-channel error.
     */
    public String createChannel() {
        String channel = null;

        if (currentPorgramBean == null) {
            channel = null;
        } else {
            String fre;
            if (currentPorgramBean.getFreqValue() == null) {
                fre = "30";
            } else {
                fre = currentPorgramBean.getFreqValue();
            }

            String cityCode = PreferenceUtil.getString("cityCode", "");

            // IPTV is checked before DVBC; a program with neither flag uses the application's
            // terminal mode as the type.
            if (currentPorgramBean != null && (currentPorgramBean.getIptv() == 1)) {
                channel = String.format("%s@%s@%s@%s", "IPTV", fre, currentPorgramBean.getName(), !TextUtils.isEmpty(cityCode) ? cityCode : "*");
            } else if (currentPorgramBean != null && (currentPorgramBean.getDvbc() == 1)) {
                channel = String.format("%s@%s@%s@%s", "DVBC", fre, currentPorgramBean.getName(), !TextUtils.isEmpty(cityCode) ? cityCode : "*");
            } else {
                channel = String.format("%s@%s@%s@%s", MyApplication.getInstance().terminalMode, fre, currentPorgramBean.getName(), !TextUtils.isEmpty(cityCode) ? cityCode : "*");
            }
        }

        return channel;
    }

    /**
     * Appends the current page. For a refresh AllCommentList is cleared first, so the
     * result is the fresh first page.
     */
    private void resfresListView(boolean isRefreshing) {
        if (isRefreshing) {
            AllCommentList.clear();
        }
        AllCommentList.addAll(getCommentList);

        // The no-comment panel and toast appear only when the merged list is empty and the page is
        // visible outside fullscreen; otherwise the list is handed to the adapter.
        if (AllCommentList.size() == 0 && getUserVisibleHint() && !MyApplication.getInstance().isPlayerFullscreen()) {
            Util.toaster(R.string.no_comment);
            no_comment_new.setVisibility(View.VISIBLE);
        } else {
            no_comment_new.setVisibility(View.GONE);
            adapter.setCommentList(AllCommentList);
            if (isRefreshing) {
                // A refresh jumps back to the top; a loaded next page keeps the current scroll
                // position.
                listView.getRefreshableView().setSelection(0);
            }
        }
    }


    public void setProgramBean(ProgramBean programBean) {
        // Compares references, so passing the same instance again does nothing, while an equal but
        // new instance resets the header and comments.
        if (programBean != null && currentPorgramBean != programBean) {
            currentPorgramBean = programBean;
            name.setText(programBean.getName());
            source.setText(programBean.getSource());
            float bfcsNum = programBean.getPlayNum();
            if(bfcsNum > 0){
                // Scales to ten-thousands with two decimals: 123456 becomes round(12.3456 * 100) /
                // 100 = 12.35; the scaled form is shown only for counts above 10000.
                bfcsNum = (int)Math.round(bfcsNum/10000.0 * 100) /100.0f;
            }
            if(Util.isEmpty(currentPorgramBean.getDesc())){
                des_arrow.setVisibility(View.GONE);
            }else{
                des_arrow.setVisibility(View.VISIBLE);
            }
            playnum.setText(programBean.getPlayNum() > 10000 ? bfcsNum + "万次" : programBean.getPlayNum() + "次");
            praisenum.setText(""+currentPorgramBean.getPraiseNum());
            // Clears the old program's comments before any new page loads.
            AllCommentList.clear();
            adapter.setCommentList(AllCommentList);
            cityCode = PreferenceUtil.getString("cityCode", "*");
            cityCode =  TextUtils.isEmpty(cityCode) ? "*" : cityCode;

            // Commenting is on when Util.isNation accepts the program name or a real city code is
            // stored; otherwise pulling is turned off and the edit text accepts no input.
            isNation = Util.isNation(currentPorgramBean.getName()) || !"*".equals(cityCode);

            if (isNation) {
                commentEt.setInputType(InputType.TYPE_CLASS_TEXT);
                startListRefreshing(Mode.PULL_FROM_START);
            } else {
                listView.setMode(Mode.DISABLED);
                commentEt.setInputType(InputType.TYPE_NULL);
            }
            // Media URLs are separated by "|", so "a|b|c" gives three episodes in the header grid.
            mediaUrls = programBean.getMediaUrl().split("\\|");
            listNum = mediaUrls.length;
            head_jnum.setText("共"+listNum+"集");

            // The grid adapter gets the parent fragment cast to SelfmediaFragment, so this
            // fragment must sit inside one.
            SelfHeadAdapter shadapter = new SelfHeadAdapter(mediaUrls, getActivity(), (SelfmediaFragment) getParentFragment(), programBean);
            gradView.setAdapter(shadapter);
        }
    }

    /**
     * Fields missing from the JSON come back from optString as empty strings; replies are read
     * from "children" only at the top level, since each child is parsed with isContainReply false.
     */
    private CommentBean createBeanFromJsonObj(JSONObject jSonObj, boolean isContainReply) {
        CommentBean bean = new CommentBean();

        bean.setId(jSonObj.optString("id"));
        bean.setNickName(jSonObj.optString("user_name"));
        bean.setContent(jSonObj.optString("body"));
        bean.setTime(jSonObj.optString("created_at"));
        bean.setUserId(jSonObj.optString("USER_KEY"));
        bean.setAvatar(jSonObj.optString("user_avatar"));
        bean.setType(jSonObj.optString("type"));
        bean.setDuration(jSonObj.optString("duration"));
        bean.setFromSource(jSonObj.optInt("fromSource"));
        bean.setTitle(jSonObj.optString("title",""));
        bean.setUrl(jSonObj.optString("url"));
        //设置replys

        JSONArray replysArray = jSonObj.optJSONArray("children");

        if (isContainReply) {
            List<CommentBean> replys = new ArrayList<CommentBean>();

            for (int i = 0; replysArray != null && i < replysArray.length(); i++) {
                replys.add(createBeanFromJsonObj(replysArray.optJSONObject(i), false));
            }
            bean.setReplys(replys);
        }

        return bean;
    }


    private void clearReply() {
        if (commentEt != null) {

            commentEt.setHint(Util.getString(R.string.write_comment,""));
        }

        // A new empty bean, so later posts no longer carry the earlier reply's id as parent.
        replyBean = new CommentBean();
    }


    private void hideInput() {
        if (im != null && im.isActive()) {
            // Uses the edit text's window token, so it works only after the view has been created.
            im.hideSoftInputFromWindow(commentEt.getWindowToken(), 0);
        }
    }

    private void showDialog(){
        // The dialog opens with the current reply target and the kept draft; as target fragment,
        // this fragment receives postComment, keepComment and commentDialogDismiss from it.
        commentDialog = MyCommentEditDialogFragment.newInstance(replyBean, savedCommentStr);
        commentDialog.setTargetFragment(this, 0);
        commentDialog.show(getParentFragment().getChildFragmentManager(), MyCommentEditDialogFragment.TAG);
    }


    @Override
    public void postComment(String comment) {

        // Empty text and text longer than 80 characters are refused with a toast; e.g. an
        // 81-character comment shows the too-long message and is not sent.
        if(!TextUtils.isEmpty(comment)){

            if(comment.length()<=80){
                TaskDialogFragment dialog = TaskDialogFragment.newLoadingFragment("正在发送", true);
                dialog.setTask(new postCommentTask(comment, "text", replyBean.getId(), null));
                dialog.show(getParentFragment().getFragmentManager(), TaskDialogFragment.TAG);
            }else{
                Util.toaster(R.string.comment_long);
            }

        }else{
            Util.toaster(R.string.commment_empty);
        }
    }

    @Override
    public void keepComment(String comment) {
        // Stores the dialog's unsent text and mirrors it into the edit text, so reopening the
        // dialog restores it.
        savedCommentStr = comment;
        commentEt.setText(savedCommentStr);
    }

    private class postCommentTask extends BaseFragmentTask {

        /**
         * Returned when the device MAC or channel is empty; onPostExecute shows it as a general
         * failure.
         */
        private static final int ERROR_NO_CHANNEL = 1;

        private String comments, type, parentId, msg, duration;

        public postCommentTask(String comments, String type, String parentId, String duration) {
            this.comments = comments;
            this.type = type;
            this.parentId = parentId;
            this.duration = duration;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Stays -1 if postComments returns without throwing, which onPostExecute reports as
            // failure.
            int result = -1;
            String mac = Helper.getInstance().getDevicesMac(SelfmediaMsgFragment.this.context);
            String channel = createChannel();
            String user_key = PreferenceUtil.getString("user_key", "");
            if (!TextUtils.isEmpty(mac) && !TextUtils.isEmpty(channel)) {

                try {
                    ServerHelper.getInstance().postComments((AppCompatActivity) SelfmediaMsgFragment.this.getActivity(), mac, "", currentPorgramBean.getWmId() + "", comments, type, parentId, user_key, duration,currentPorgramBean.getProgramId());
                } catch (YunmaoException e) {
                    int error = e.getErrorCode();
                    switch (error) {
                        // A YunmaoException with code -2 carries the server's JSON reply as its
                        // message, and that reply's "code" field becomes the result, so 0 means
                        // posted; an unparsable message keeps -2.
                        case -2:
                            msg = e.getMessage();
                            try {
                                JSONObject jSonObj = new JSONObject(msg);

                                int code = jSonObj.optInt("code");
                                result = code;
                            } catch (JSONException ee) {
                                result = error;
                            }

                            break;
                        default:
                            result = error;
                            break;
                    }

                }

            } else {
                result = ERROR_NO_CHANNEL;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Only 0 counts as success; 40013, 10003, 10002 and 10001 each get their own message
            // and every other code the generic failure.
            if (result == 0) {
                SelfmediaMsgFragment.this.handler.sendEmptyMessage(MSG_POST_COMMENT_SUCCESS);
            } else if(result == 40013){
                Util.toaster(R.string.verifytask_40013);
            }else if(result == 10003){
                Util.toaster(R.string.verifytask_10003);
            }else if(result == 10002){
                Util.toaster(R.string.verifytask_10002);
            }else if(result == 10001){
                Util.toaster(R.string.verifytask_10001);
            }else{
                Util.toaster(R.string.post_comment_fail);
            }
        }
    }

    private class GetCommentTask extends AsyncTask<String, Integer, Integer> {
        /**
         * A separate code from the post task's, returned when the MAC or channel is missing.
         */
        private static final int ERROR_NO_CHANNEL = 11;

        private boolean isRefreshing = false;
        private ArrayList<CommentBean> pageList = new ArrayList<CommentBean>();

        @Override
        protected Integer doInBackground(String... params) {

            // An empty cursor means a refresh from the first page; otherwise it is the id of the
            // last comment already shown.
            isRefreshing = TextUtils.isEmpty(params[0]);

            int result = -1;

            String response = "";

            String mac = Helper.getInstance().getDevicesMac(context);

            String channel = createChannel();
            if (!TextUtils.isEmpty(mac) && !TextUtils.isEmpty(channel)) {

                try {
                    ServerHelper.getInstance().getComments((AppCompatActivity) getActivity(),mac, "" , currentPorgramBean.getWmId() + "", params[0], LIMIT);
                } catch (YunmaoException e) {
                    // The server's reply comes back as the exception message, as in
                    // postCommentTask.
                    response = e.getMessage();
                }

            } else {
                result = ERROR_NO_CHANNEL;
            }

            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject jSonObj = new JSONObject(response);
                    int code = jSonObj.optInt("code");
                    // -2 marks a page parsed from a reply whose code is 0; a reply with another
                    // code still gets parsed, but result stays -1 and is reported as a failure.
                    if(code == 0){
                        result = -2;
                    }
                    JSONArray jSonArray = new JSONObject(jSonObj.optString("resObject")).optJSONArray("comments");


                    for (int i = 0; i < jSonArray.length(); i++) {
                        JSONObject object = (JSONObject) jSonArray.opt(i);
                        pageList.add(createBeanFromJsonObj(object, true));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            if (listView != null) {
                // Ends the pull animation for every outcome, including failures.
                listView.onRefreshComplete();
            }

            switch (result) {
                case -2:
                    // The page moves into the shared getCommentList only here on the main thread,
                    // and resfresListView then merges it into AllCommentList.
                    getCommentList.clear();
                    getCommentList.addAll(pageList);
                    resfresListView(isRefreshing);
                    break;
                case -1:
                    handler.sendEmptyMessage(MSG_COMMENT_FAIL);
                    break;
                case ERROR_NO_CHANNEL:
                    handler.sendEmptyMessage(MSG_NO_CHANNEL);
                    break;
                default:
            }
        }
    }


    private class OnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            hideInput();
            no_comment_new.setVisibility(View.GONE);
            GetCommentTask task = new GetCommentTask();
            // An empty cursor tells GetCommentTask to replace the list with the first page.
            task.execute("");
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            hideInput();
            no_comment_new.setVisibility(View.GONE);
            String id = "";
            // Uses the last shown comment's id as the cursor; with an empty list the cursor stays
            // "" and the pull acts as a refresh.
            if (AllCommentList.size() > 0) {
                CommentBean bean = AllCommentList.get(AllCommentList.size() - 1);
                if (bean != null) {
                    id = bean.getId();
                }
            }

            GetCommentTask task = new GetCommentTask();
            task.execute(id);

        }
    }

    @Override
    public void commentDialogDismiss() {
        commentEt.clearFocus();
    }

    private void clearInputType(){
        if (writeCommentLL != null) {
            writeCommentLL.setVisibility(View.VISIBLE);
        }
        if (recorderComentLL != null) {
            recorderComentLL.setVisibility(View.INVISIBLE);
        }
    }


    private void requestLocation() {
        // Only acts while the fragment is visible, since it casts context to MainGridActivity and
        // asks it to open the city picker.
        if(isFragmentAvailable()){
            ((MainGridActivity) context).showLocationCityActivity(true);
        }
    }

    private boolean isFragmentAvailable() {
        // True only when the page is the visible one, the fragment is shown and the player is not
        // fullscreen; this decides whether comment failures are shown.
        return getUserVisibleHint() && isVisible() && !MyApplication.getInstance().isPlayerFullscreen();
    }

    private class MyScrollGestureListener implements OnGestureListener{

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {

            // Every callback returns false, so the detector never consumes touches; a scroll
            // cancels a pending reply and closes the keyboard.
            clearReply();
            hideInput();
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            return false;
        }


    }

    class MyOnItemOnclickListener implements AdapterView.OnItemClickListener {

        public MyOnItemOnclickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (MyApplication.getInstance().isLogin()) {
            // Position is shifted by one because the program header occupies list position 0.
            if(position-1<AllCommentList.size()){
                CommentBean bean = adapter.getItem(position -1);
                showMorePop(view.findViewById(R.id.user_image), bean);

            }
            } else {
                // Users not logged in are sent to the login screen instead of the options popup.
                Intent loginIntent = new Intent(context,LoginOrEditActivity.class);
                startActivity(loginIntent);
            }
        }
    }

    private class MyReplyListener implements ReplyListener{

        @Override
        public void ReplyComment(CommentBean bean) {
            // Setting replyBean makes the next text or audio post a reply to this comment.
            replyBean = bean;
            String nickName = bean.getNickName();
            // An empty nickname or the literal text "null" is replaced by a fixed guest name in
            // the hint.
            if (TextUtils.isEmpty(nickName) || nickName.equals("null")) {
                nickName = "游客";
            }
            commentEt.setHint(String.format("%s %s:", "回复", nickName));
            // The keyboard is requested only while the write bar is shown; its opening then brings
            // up the dialog with this reply target.
            if (writeCommentLL.getVisibility() == View.VISIBLE) {
                commentEt.requestFocusFromTouch();
                im.showSoftInput(commentEt, 0);
            }
        }

    }

    private class MySoftKeyboardStateListener implements
            SoftKeyboardStateHelper.SoftKeyboardStateListener {

        @Override
        public void onSoftKeyboardOpened(int keyboardHeightInPx) {

            // Shows the dialog only on the visible page, and records the open input in the
            // application-wide isCommentInputOpen flag.
            if (getUserVisibleHint()) {
                showDialog();
                MyApplication.getInstance().isCommentInputOpen = true;
            }
        }

        @Override
        public void onSoftKeyboardClosed() {

            // Closing the keyboard also dismisses the dialog and clears the flag.
            if (commentDialog != null && commentDialog.isVisible()) {
                commentDialog.dismiss();
            }
            MyApplication.getInstance().isCommentInputOpen = false;
        }
    }
    private class MyOnTouchListener implements OnTouchListener {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                // Press starts recording and release stops it and posts; other actions are
                // ignored, and returning false leaves the button's own touch handling in place.
                case MotionEvent.ACTION_DOWN:
                    startMediaRecorder();
                    break;
                case MotionEvent.ACTION_UP:
                    stopMediarecorder();
                    break;
            }
            return false;
        }
    }

    @Override
    public void OperateRelationSuccess() {
        // Called back by the options popup once its operation succeeds, closing that popup.
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
    }

    public String getCityCode(){
        return cityCode;
    }

    public void showMorePop(View view, CommentBean bean){

        ListItemMoreView morePopupView = new ListItemMoreView(context);

        // Comments by the logged-in user, matched against the stored user_key, get the own-comment
        // variant of the options view.
        int relation = bean.getUserId().equals(PreferenceUtil.getString("user_key", ""))? ListItemMoreView.TYPE_COMMENT_SLEF : ListItemMoreView.TYPE_COMMENT;
        morePopupView.setArgus(getParentFragment().getFragmentManager(),bean,relation);
        morePopupView.setRelationListener(SelfmediaMsgFragment.this);
        morePopupView.setReplyListener(new MyReplyListener());
        popWindow = new PopupWindow(morePopupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A background drawable combined with focusable and outside-touchable lets a touch outside
        // close the popup.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        popWindow.update();

        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Centered horizontally with its top at the anchor's vertical middle, e.g. an anchor at y
        // = 400 with height 80 places it at y = 440.
        popWindow.showAtLocation(view, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, location[1] + view.getHeight() / 2);

    }

    @Override
    public void replyMore(View view ,CommentBean bean) {

        // Called by the list adapter to open the same options popup as a tap on a comment.
        showMorePop(view ,bean);

    }

    class PraiseTask extends AsyncTask<Void, Void, Integer>{

        public PraiseTask() {
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int resultCode = -1;

            try {
                // Sends praise type "1" for the program's WmId, with the same convention as the
                // other tasks: a returned result of -2 means the request went through.
                ServerHelper.getInstance()
                        .addPraise((AppCompatActivity) getActivity(), "1", currentPorgramBean.getWmId() + "");

            } catch (YunmaoException e) {
                resultCode = e.getErrorCode();
            }
            return resultCode;
        }

        @SuppressWarnings("deprecation")
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void onPostExecute(Integer result) {

            if(result == -2){
                Util.toaster(R.string.new_praise_ok);
                // Adds one to the shown count, treating empty text as 0, e.g. "17" becomes "18";
                // the praise icon also switches for code 33000, which only shows its own message.
                int num = Integer.parseInt(Util.isEmpty(praisenum.getText().toString())?"0":praisenum.getText().toString());
                praisenum.setText(""+(num+1));
                praise.setBackground(getActivity().getResources().getDrawable(R.drawable.praise));

            }else if(result == 33000){
                Util.toaster(R.string.verifytask_33000);
                praise.setBackground(getActivity().getResources().getDrawable(R.drawable.praise));
            }else{
                Util.toaster(R.string.new_praise_error);
            }
        }
    }
}
