/*
 * Provides an initially hidden panel that shares the current program to a social platform. The
 * constructor fills a list of share targets. Tapping a row builds a channel string from the
 * program given to setProgram and runs QryShareContent behind a loading dialog. That task's result
 * feeds share(), which configures the app-wide social controller and posts. setProgram must be
 * called before any row is tapped, because createChannel reads programBean and the dialog needs
 * act. show and dismiss switch visibility and the show flag, then notify the optional listener.
 */
package cn.ellelia.yboxclient.views;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.adapter.ShareListAdapter;
import cn.ellelia.yboxclient.bean.ProgramBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.dialog.TaskDialogFragment;
import cn.ellelia.yboxclient.face.IShowDismissCompleteListener;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.task.BaseFragmentTask;
import cn.ellelia.yboxclient.task.ShareTask;
import cn.ellelia.yboxclient.utils.PreferenceUtil;
import cn.ellelia.yboxclient.utils.Util;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerShareView extends LinearLayout{
    private ProgramBean programBean;
    /**
     * Tracks visibility as set by show and dismiss, and isShow reports it.
     */
    private boolean show = false;
    private IShowDismissCompleteListener listener;
    private AppCompatActivity act;

    public PlayerShareView(Context context) {
        this(context, null);
    }

    public PlayerShareView(Context context, AttributeSet attr){
        super(context, attr);
        /* 隐藏 */
        this.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.layout_player_share, this, true);
        ListView mlist = (ListView) findViewById(R.id.sharelist);
        ImageButton pushb = (ImageButton) findViewById(R.id.sharepush);
        mlist.setAdapter(new ShareListAdapter(context));
        // List rows start a share, while the push button only hides the panel with animation.
        mlist.setOnItemClickListener(new ShareItemClickListener());
        pushb.setOnClickListener(new PushClickListener());
    }

    public void setShowDismissCompleteListener(IShowDismissCompleteListener listener) {
        this.listener = listener;
    }

    public void setProgram(ProgramBean p, Activity activity) {
        // The activity must be an AppCompatActivity or this cast throws. The cast happens before
        // the null check, so act is replaced even when p is null, while a null p keeps the
        // previous program.
        this.act = (AppCompatActivity) activity;
        if (p != null) {
            programBean = p;
        }
    }

    private class ShareItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Every request sent from this listener uses share type 1.
            int shareType = 1;
            String channel = createChannel();
            String shareCode = "";
            // The row position picks the platform code sent to the server and is also passed as
            // type to share(), which maps 0 to 4 onto its platforms. Positions above 4 send an
            // empty code.
            if(position==0){
                shareCode = "weixinfriends";
            }else if(position==1){
                shareCode = "weixinfriend";
            }else if(position==2){
                shareCode = "sinaweibo";
            }else if(position==3){
                shareCode = "qzone";
            }else if(position==4){
                shareCode = "qq";
            }
            // The dialog runs the task while it is shown, and it is shown through act's fragment
            // manager, so setProgram must have supplied an activity.
            TaskDialogFragment dialog = TaskDialogFragment.newLoadingFragment("正在加载,请稍后...", true);
            QryShareContent shareTask = new QryShareContent(shareType, channel, shareCode, position);
            dialog.setTask(shareTask);
            dialog.show(act.getSupportFragmentManager(), "");
        }
    }
    
    /**
     * Builds "mode@freq@name@city". For example, an IPTV program with frequency "25", name "News"
     * and no saved city code gives "IPTV@25@News@*".
     */
    public String createChannel(){
        String fre;
        // A missing frequency falls back to "30".
        if(programBean.getFreqValue()==null)
        	fre = "30";
        else
        	fre = programBean.getFreqValue();
        
        String cityCode = PreferenceUtil.getString("cityCode","");
        
        String channel="";
        // IPTV takes priority over DVBC when both flags are 1. Otherwise the application's
        // terminalMode fills the first field.
        if(programBean != null && programBean.getIptv() == 1){
        	channel = String.format("%s@%s@%s@%s", "IPTV", fre, programBean.getName(), TextUtils.isEmpty(cityCode)?"*":cityCode);
        }else if(programBean != null && programBean.getDvbc() == 1){
        	channel = String.format("%s@%s@%s@%s", "DVBC", fre, programBean.getName(), TextUtils.isEmpty(cityCode)?"*":cityCode);
        }else{
        	channel = String.format("%s@%s@%s@%s", MyApplication.getInstance().terminalMode, fre, programBean.getName(), TextUtils.isEmpty(cityCode)?"*":cityCode);
        }
        return channel;
    }

    private class PushClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            dismiss(true);
        }
    }

    class QryShareContent extends BaseFragmentTask {
        private int shareType;
        private String channel;
        private int type;
        private String shareCode;
        private String response;

        public QryShareContent(int shareType, String channel, String shareCode, int type){
            super();
            this.channel = channel;
            this.shareType = shareType;
            this.shareCode = shareCode;
            this.type = type;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // If qryShareContent returns without throwing, the result stays -1, and onPostExecute
            // takes the default branch.
            int resultCode = -1;
            try {
                ServerHelper.getInstance().qryShareContent(act, this.shareType, channel, shareCode);
            } catch (YunmaoException e) {
                int errorCode = e.getErrorCode();
                // Any code other than -2 is passed through as the result and leads to a share with
                // default content.
                switch (errorCode) {
                    // the share content comes back in the exception message
                    case -2:
                        resultCode = -2;
                        response = e.getMessage();
                        break;
                    default:
                        resultCode = errorCode;
                        break;
                }
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            switch (result) {
                case -2:
                    // When the message is empty, nothing is shared.
                    if(!TextUtils.isEmpty(response)){
                        JSONObject respbody;
                        try {
                            respbody = new JSONObject(response);
                            // The fields sit inside a nested "resObject" object. Missing inner
                            // keys become empty strings, which share() replaces with defaults. A
                            // JSON error skips sharing entirely.
                            JSONObject data = respbody.getJSONObject("resObject");
                            String resObject = data.optString("resObject", "");
                            String image = data.optString("image", "");
                            String title = data.optString("title", "");
                            String url = data.optString("url", "");
                            share(resObject, image, title, url, type);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    // Failures and every non -2 result still share, using only the defaults.
                    share("", "", "", "", type);
                    break;
            }
        }
    }
    
    private void share(String shareStr, String imgurl, String shareTitle, String shareTargetUrl, int type){
        // Each empty argument gets a default: text and title become the same sentence containing
        // the program name, and the target becomes a fixed link.
        String programName = programBean==null?"":programBean.getName();
        if(Util.isEmpty(shareStr))
            shareStr = "我正在用视网魔APP观看"+programName+"，原来电视还可以这么边看边玩！";
        if(Util.isEmpty(shareTitle))
            shareTitle = "我正在用视网魔APP观看"+programName+"，原来电视还可以这么边看边玩！";
        if(Util.isEmpty(shareTargetUrl))
            shareTargetUrl = "http://share.example/d/";
        
        // A fixed drawable is the image. Only type 2 with an empty imgurl switches to a different
        // drawable.
        UMImage shareImage = new UMImage(getContext(), R.drawable.fenxiangtu);
        if(Util.isEmpty(imgurl) && type == 2){
            shareImage = new UMImage(getContext(),R.drawable.fengxiang_wb);
        }
        
        // The controller is shared across the application, so the settings made here stay until
        // the next share overwrites them.
        UMSocialService mController = MyApplication.getInstance().umController;
        mController.setShareContent(shareStr);

        mController.setAppWebSite(shareTargetUrl);
        mController.setShareImage(shareImage);

        // platform stays null for types outside 0 to 4, and then nothing is posted.
        SHARE_MEDIA platform = null;
        switch (type) {
		case 0://微信朋友圈
			CircleShareContent wxCircleMedia = new CircleShareContent();
	        wxCircleMedia.setTitle(shareTitle);
	        wxCircleMedia.setShareImage(shareImage);
	        wxCircleMedia.setShareContent(shareStr);
	        wxCircleMedia.setTargetUrl(shareTargetUrl);
	        mController.setShareMedia(wxCircleMedia);
	        platform = SHARE_MEDIA.WEIXIN_CIRCLE;
			break;
		case 1://微信好友
			WeiXinShareContent weixinContent = new WeiXinShareContent();
	        weixinContent.setTitle(shareTitle);
	        weixinContent.setShareContent(shareStr);
	        weixinContent.setTargetUrl(shareTargetUrl);
	        weixinContent.setShareImage(shareImage);
	        mController.setShareMedia(weixinContent);
	        platform = SHARE_MEDIA.WEIXIN;
			break;
		case 2://新浪微博
			// Sina gets no media object, so the target URL is appended to the text instead.
			mController.setShareContent(shareStr + " " + shareTargetUrl);
			platform = SHARE_MEDIA.SINA;
			break;
		case 3://QQ空间
			QZoneShareContent qzone = new QZoneShareContent();
	        qzone.setShareContent(shareStr);
	        qzone.setTargetUrl(shareTargetUrl);
	        qzone.setTitle(shareTitle);
	        qzone.setShareImage(shareImage);
	        mController.setShareMedia(qzone);
	        platform = SHARE_MEDIA.QZONE;
			break;
		case 4://短信
			// SMS uses only the controller-level content, site and image set above.
			platform = SHARE_MEDIA.SMS;
			break;
		default:
			break;
		}
        if(platform != null){
        	mController.postShare(getContext(), platform, new SocializeListeners.SnsPostListener() {

                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int eCode,
                        SocializeEntity entity) {
                    // Only completion code 200 records the share by running ShareTask. Other codes
                    // are ignored.
                    if (eCode == 200) {
                        ShareTask sTask = new ShareTask(null, null);
                        sTask.execute();
                    }
                }
            });
        }
    }

    public boolean isShow() {
        return show;
    }

    /**
     * The animation is optional. Visibility and the flag change immediately, and the listener is
     * told right away rather than when the animation ends.
     */
    public void show(boolean animation) {
        if (animation) {
            startAnimation(AnimationUtils.loadAnimation(
                    getContext(), R.anim.slide_in_right));
        }
        setVisibility(View.VISIBLE);
        show = true;
        if (listener != null) {
            listener.showComplete(this);
        }
    }

    /**
     * Mirrors show: the optional slide-out starts, then the view is hidden, the flag is cleared
     * and the listener is notified at once.
     */
    public void dismiss(boolean animation) {
        if (animation) {
            startAnimation(AnimationUtils.loadAnimation(
                    getContext(), android.R.anim.slide_out_right));
        }
        setVisibility(View.INVISIBLE);
        show = false;
        if (listener != null) {
            listener.dismissComplete(this);
        }
    }
}
