/*
 * Lists share targets. When one is tapped, it fills the app-wide social controller with the share
 * text, link and image and posts to the chosen platform. A post reported with code 200 starts
 * ShareTask, whose reply through ShareHandler shows the points toast and closes the screen.
 */
package cn.ellelia.yboxclient.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.adapter.ShareListAdapter;
import cn.ellelia.yboxclient.helper.WeakHandler;
import cn.ellelia.yboxclient.task.ShareTask;
import cn.ellelia.yboxclient.utils.Util;

/**
 * 分享应用赚积分
 */
public class ShareDialogActivity extends DrawerBaseActionBarActivity {

	private static final String SHARE_TEXT = "我正在用魔盒APP，原来电视还可以这么边看边玩！";
	private static final String SHARE_URL = "http://share.example/d/";

	private Handler handler = new ShareHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle("分享");
		ListView shareList = new ListView(this);
		shareList.setAdapter(new ShareListAdapter(this));
		shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				share(position);
			}
		});
		setContentView(shareList);
	}

	/**
	 * type同ShareListAdapter的位置：0朋友圈 1微信好友 2新浪微博 3QQ空间 4短信
	 */
	private void share(int type) {
		// The controller is shared app-wide, so every call overwrites the content, site and media
		// a previous share set.
		UMSocialService mController = MyApplication.getInstance().umController;
		UMImage shareImage = new UMImage(this, R.drawable.fenxiangtu);
		mController.setShareContent(SHARE_TEXT);
		mController.setAppWebSite(SHARE_URL);
		mController.setShareImage(shareImage);
		SHARE_MEDIA platform;
		// Positions 0, 1 and 3 get their own media object with title, text, link and image.
		// Position 2 posts plain text with the link appended. Position 4 and any other position go
		// to SMS with the common content.
		switch (type) {
		case 0:
			CircleShareContent circle = new CircleShareContent();
			circle.setTitle(SHARE_TEXT);
			circle.setShareContent(SHARE_TEXT);
			circle.setTargetUrl(SHARE_URL);
			circle.setShareImage(shareImage);
			mController.setShareMedia(circle);
			platform = SHARE_MEDIA.WEIXIN_CIRCLE;
			break;
		case 1:
			WeiXinShareContent weixin = new WeiXinShareContent();
			weixin.setTitle(SHARE_TEXT);
			weixin.setShareContent(SHARE_TEXT);
			weixin.setTargetUrl(SHARE_URL);
			weixin.setShareImage(shareImage);
			mController.setShareMedia(weixin);
			platform = SHARE_MEDIA.WEIXIN;
			break;
		case 2:
			// The Sina text is SHARE_TEXT, a space, then SHARE_URL, since this case sets no media
			// object carrying a target link.
			mController.setShareContent(SHARE_TEXT + " " + SHARE_URL);
			platform = SHARE_MEDIA.SINA;
			break;
		case 3:
			QZoneShareContent qzone = new QZoneShareContent();
			qzone.setTitle(SHARE_TEXT);
			qzone.setShareContent(SHARE_TEXT);
			qzone.setTargetUrl(SHARE_URL);
			qzone.setShareImage(shareImage);
			mController.setShareMedia(qzone);
			platform = SHARE_MEDIA.QZONE;
			break;
		default:
			platform = SHARE_MEDIA.SMS;
			break;
		}
		mController.postShare(this, platform, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
				Util.toaster(R.string.share_start);
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				// Only code 200 earns points; other codes end the post without a message.
				if (eCode == 200) {
					new ShareTask(handler, ShareDialogActivity.this).execute();
				}
			}
		});
	}

	/**
	 * Static, so it keeps no implicit reference to the activity; it reaches the owner through
	 * getOwner instead.
	 */
	private static class ShareHandler extends WeakHandler<ShareDialogActivity> {

		public ShareHandler(ShareDialogActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			ShareDialogActivity activity = getOwner();
			// A null owner or any other message code is ignored.
			if (activity != null && msg.what == SHARE_OK) {
				Util.toaster("分享成功，积分已增加");
				activity.finish();
			}
		}
	}
}
