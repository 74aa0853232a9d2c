/*
 * Shows a web page in an HTML5WebView under a custom action bar and lets the page drive sharing
 * and login. onCreate takes the page address from the intent's "url" extra or
 * ServerHelper.GAME_URL. It appends client parameters, and for pages on the game host it also
 * appends the stored user key. The page calls the "android" JavaScript bridge, whose methods only
 * post messages to handler, which stores the share fields and shows the share button, or opens the
 * login screen. The share popup reads those stored fields, and when an activity returns, the user
 * key is pushed back into the page through a javascript: URL.
 */
package cn.ellelia.yboxclient.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.task.ShareTask;
import cn.ellelia.yboxclient.utils.PreferenceUtil;
import cn.ellelia.yboxclient.utils.Util;
import cn.ellelia.yboxclient.views.HTML5WebView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;

/**
 * 奖品互动活动界面
 */
@SuppressLint("SetJavaScriptEnabled")
public class AwardActivity extends MainActionBarActivity
{
	private HTML5WebView webView;
	public ActionBar bar;
	//分享相关资源
	private PopupWindow menuPopupWindow;
	/**
	 * Screen density read in onCreate and used to turn the share popup's 120dp width into pixels.
	 * It must be set before initBar runs, because initBar builds the popup.
	 */
	private float density;
	/**
	 * Message codes for handler. Only JavaScriptInterface sends them.
	 */
	private final static int SET_SHARE_URL = 0x00; 	//js连接
	private final static int USER_LOGIN = 0x01; 	//登录验证
	/**
	 * Page to load. getExtrasData replaces it whenever the intent carries a non-empty extras
	 * bundle.
	 */
	private String url = ServerHelper.GAME_URL;
	private ImageView message_btn;
	/**
	 * Set by getExtrasData and read by initBar, so getExtrasData must run first.
	 */
	private boolean isChild = false;//url带id参数时为子页，标题显示详情
	
	/**
	 * These four fields are overwritten by handler each time the page calls setShareUrl. The share
	 * entries are blocked only while targetUrl equals the empty string.
	 */
	private String	targetUrl 	 = "dd";				//分享链接
	private String	htmlTitle 	 = "";					//标题
	private String	shareImgUrl  = "";					//分享图片
	private String	shareStr 	 = "";					//分享内容
	private String	phoneNum;							//用户名
	/**
	 * Created after the bridge is added but before any page is loaded, so bridge calls from the
	 * page always find it set.
	 */
	private Handler	handler;							//JS线程通信
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		webView = new HTML5WebView( this );
		setContentView( webView.getLayout() );
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		density = metrics.density;
		phoneNum = PreferenceUtil.getString("userName", "");
		// Must precede initBar, which reads isChild, and the URL building below, which reads url.
		getExtrasData();
		initBar();
		// The page reaches JavaScriptInterface as window.android. Its methods run on a WebView
		// background thread, which is why they hand work to handler instead of touching views.
		webView.addJavascriptInterface( new JavaScriptInterface(), "android" );
		handler = new Handler()
		{
			@Override
			public void handleMessage( Message msg )
			{
				// Copies the four share fields sent by setShareUrl. The share button is visible
				// only while the page has supplied a non-empty title.
				if( msg.what == SET_SHARE_URL )
				{
					targetUrl 	= msg.getData().getString( "url" );
					htmlTitle	= msg.getData().getString( "htmlTitle" );
					shareImgUrl = msg.getData().getString( "shareImgUrl" );
					shareStr 	= msg.getData().getString( "shareStr" );
					
					if( Util.isEmpty( htmlTitle ) )
					{
						message_btn.setVisibility( View.GONE );
					}
					else
					{
						message_btn.setVisibility( View.VISIBLE );
					}
				}
				else if( msg.what == USER_LOGIN )
				{
					// Opens the login screen only when not logged in. onActivityResult does not
					// check request code 82 and reacts to any returning activity.
					if( ! MyApplication.getInstance().isLogin() )
					{
						Intent intent = new Intent( AwardActivity.this, LoginOrEditActivity.class );
						startActivityForResult( intent, 82);
					}
				}
			}
		};
		// The action bar stays visible only for URLs containing "h5game". The back button shows it
		// again after rewinding history.
		if( ! url.contains( "h5game" ) )
		{
			bar.hide();
		}
		String webUrl  = url;
		String user_key = PreferenceUtil.getString( "user_key", "" );
		// The first added parameter uses '&' if the URL already has a '?', otherwise '?'. For
		// example, "page/x?a=1" with version name 2.0 becomes
		// "page/x?a=1&clientVersion=Android_2.0". The later parameters always use '&'.
		webUrl += ( webUrl.contains( "?" ) ? "&" : "?" ) + "clientVersion=Android_" +Util.getVerName( MyApplication.getAppContext() );
		webUrl += "&mac=" + Util.getIMEI(MyApplication.getAppContext());
		// Current time in milliseconds, so each load produces a different URL.
		webUrl += "&timestamp=" + System.currentTimeMillis();
		webUrl += "&app=android";
		// The stored key is appended only when it is non-empty, when the URL has no "loginKey"
		// text yet, and when url shares its host with ServerHelper.GAME_URL.
		if( !TextUtils.isEmpty( user_key ) && ! webUrl.contains( "loginKey" ) && isGameHost( url ) )
		{
			webUrl += "&loginkey=" + user_key;
		}
		webView.loadUrl( webUrl );
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * A non-empty extras bundle replaces url with its "url" entry. isChild becomes true when that
	 * URL has a non-empty id parameter. For example, "list?id=7" yields "7", so the page is a
	 * child page, while "list?id=" yields "", so it is not.
	 */
	private void getExtrasData()
	{
		Bundle bu = getIntent().getExtras();
		if( bu != null && ! bu.isEmpty() )
		{
			url = bu.getString( "url" );
			isChild = ! "".equals( getParamValue( url, "id=" ) );
		}
	}

	/**
	 * Installs the custom bar layout, wires the back and share buttons and builds the share popup.
	 * It relies on density and isChild being set already.
	 */
	private void initBar()
	{
		bar = getSupportActionBar();
		LayoutInflater mInflater = LayoutInflater.from( this );
		View barView = mInflater.inflate( R.layout.layout_income_actionbar, new RelativeLayout( this ), false );
		bar.setCustomView( barView );
		bar.setHomeButtonEnabled( true );
		bar.setDisplayHomeAsUpEnabled( false );
		bar.setDisplayShowHomeEnabled( false );
		bar.setDisplayOptions( ActionBar.DISPLAY_SHOW_CUSTOM );
		bar.setDisplayShowCustomEnabled( true );// 显示自定义的视图
		TextView title = ( TextView ) barView.findViewById( R.id.actionbar_title );
		title.setText( R.string.new_game_sy );
		message_btn = ( ImageView ) barView.findViewById( R.id.message_btn );
		ImageView back = (ImageView) barView.findViewById( R.id.back );
		back.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View arg0 )
			{
				// Outside a full-screen custom view and with history present, back rewinds to the
				// first page, shows the bar again and calls setLocalUrl("0"). Otherwise it closes
				// the activity.
				if( ! webView.inCustomView() && webView.canGoBack() )
				{
					while( webView.canGoBack() )
					{
						webView.goBack();
					}
					bar.show();
					webView.setLocalUrl( "0" );
				}
				else
				{
					finish();
				}
			}
		} );
		message_btn.setBackgroundResource( R.drawable.a_2x );
		// The popup must exist before the share button's listener below can show it.
		createMoreTool();
		message_btn.setOnClickListener( new View.OnClickListener( )
		{
			@Override
			public void onClick( View v )
			{
				// Drops the popup below the share button, offset 20 pixels down.
				menuPopupWindow.showAsDropDown( message_btn, 0, 20);
			}
		} );
		//子页特殊处理
		if( isChild )
		{
			title.setText( R.string.new_game_xq );
		}
	}

	/**
	 * 分享
	 */
	private void createMoreTool()
	{
		// Builds a focusable popup 120dp wide holding three share entries. Each entry first
		// dismisses the popup, then shares only if targetUrl is not the empty string, and
		// otherwise shows a toast.
		View propview = LayoutInflater.from(this).inflate(R.layout.layout_share, null );
		TextView wb = (TextView) propview.findViewById(R.id.share_wb);
		TextView fnd = (TextView) propview.findViewById(R.id.share_fnd );
		TextView qq = (TextView) propview.findViewById(R.id.share_qq );
		menuPopupWindow = new PopupWindow( propview, (int) (120 * density), ViewGroup.LayoutParams.WRAP_CONTENT );
		menuPopupWindow.setFocusable(true);
		menuPopupWindow.update();
		// A background drawable lets the focusable popup close when touched outside.
		menuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		wb.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View arg0 )
			{
				menuPopupWindow.dismiss();
				if(! "".equals( targetUrl ) )
				{
					// The keys "wb", "frd" and "qq" select the platform inside share.
					share( "wb" );
				}
				else
				{
					Util.toaster(R.string.share_html_load_uncomplite );
				}
			}
		} );
		fnd.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View arg0 )
			{
				menuPopupWindow.dismiss();
				if(! "".equals( targetUrl ) )
				{
					share( "frd" );
				}
				else
				{
					Util.toaster(R.string.share_html_load_uncomplite );
				}
			}
		} );
		qq.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View arg0 )
			{
				menuPopupWindow.dismiss();
				if(! "".equals( targetUrl ) )
				{
					share( "qq" );
				}
				else
				{
					Util.toaster(R.string.share_html_load_uncomplite );
				}
			}
		} );

	}

	/**
	 * Loads the stored text, image and target URL into the application-wide social controller,
	 * then adds platform-specific content. "qq" maps to SHARE_MEDIA.QZONE, "frd" to WEIXIN_CIRCLE
	 * and "wb" to SINA. Any other key leaves platform null, so nothing is posted.
	 */
	private void share( String str )
	{
		UMSocialService mController = MyApplication.getInstance().umController;
		UMImage shareImage = new UMImage( this, shareImgUrl );
		String shareTargetUrl = targetUrl;
		String shareTitle = htmlTitle;
		mController.setShareContent( shareStr );
		mController.setAppWebSite( shareTargetUrl );
		mController.setShareImage( shareImage );
		SHARE_MEDIA platform = null;
		if( "qq".equals( str ))
		{
			QZoneShareContent qZoneShareContent = new QZoneShareContent();
			qZoneShareContent.setShareContent( shareStr );
			qZoneShareContent.setTargetUrl( shareTargetUrl );
			qZoneShareContent.setTitle( shareTitle );
			qZoneShareContent.setShareImage( shareImage );
			mController.setShareMedia( qZoneShareContent );
			platform = SHARE_MEDIA.QZONE;
		}
		else if( "frd".equals( str ))
		{
			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setTitle( shareTitle );
			circleMedia.setShareImage( shareImage );
			circleMedia.setShareContent( shareStr );
			circleMedia.setTargetUrl( shareTargetUrl );
			mController.setShareMedia( circleMedia );
			platform = SHARE_MEDIA.WEIXIN_CIRCLE;
		}
		else if( "wb".equals( str ))
		{
			// For this platform the link is placed inside the text. For example, text "Win" and
			// target "page/1" become "Win page/1".
			mController.setShareContent( shareStr +" "+ targetUrl );
			platform = SHARE_MEDIA.SINA;
		}
		if( platform != null )
		{
			mController.postShare( this, platform, new SocializeListeners.SnsPostListener()
			{
				@Override
				public void onStart()
				{
					Util.toaster(R.string.share_start);
				}
				@Override
				public void onComplete( SHARE_MEDIA platform, int eCode, SocializeEntity entity )
				{
					// Only code 200 counts as success and starts ShareTask. Every other code is
					// ignored.
					if( eCode == 200 )
					{
						new ShareTask( null, null ).execute();
					}
				}
			});
		}
	}

	/**
	 * Compares only the hosts of target and ServerHelper.GAME_URL, ignoring case, scheme, port and
	 * path. Returns false when either is null or target has no host.
	 */
	private boolean isGameHost( String target )
	{
		if( target == null || ServerHelper.GAME_URL == null )
		{
			return false;
		}
		String host = Uri.parse( target ).getHost();
		String gameHost = Uri.parse( ServerHelper.GAME_URL ).getHost();
		return host != null && host.equalsIgnoreCase( gameHost );
	}

	/**
	 * 截取url参数
	 */
	private String getParamValue( String Url, String strParamName )
	{
		// Only the first occurrence of the name is examined, and it matches only when directly
		// preceded by '&' or '?'. A match at index 0, or "xid=" found before "&id=", therefore
		// yields "". For example, "a?b=1&id=5&c=2" with "id=": lBegin is 6, then moves to 9, lEnd
		// is 10, and the result is "5".
		String strRet = "";
		int lBegin = Url.indexOf( strParamName );
		if( lBegin > 0 && ( "&".equals( Url.substring( lBegin - 1, lBegin ) ) || "?".equals( Url.substring( lBegin - 1, lBegin ) ) ) )
		{
			lBegin += strParamName.length();
			int lEnd = Url.indexOf( "&", lBegin );
			if( lEnd >= lBegin )
			{
				strRet = Url.substring( lBegin, lEnd );
			}
			else
			{
				strRet = Url.substring( lBegin, Url.length() );
			}
		}

		return strRet;
	}

	/**
	 * These MainActionBarActivity hooks do nothing on this screen.
	 */
	@Override
	protected void showOrHideMenu()
	{
	}
	@Override
	protected void updateWifiMode()
	{
	}
	@Override
	protected void updateBattery()
	{
	}

	/**
	 * Runs after any started activity returns, including the login screen. If a user key is now
	 * stored and url is on the game host, it calls the page's setLoginKey function with that key.
	 */
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		String user_key = PreferenceUtil.getString( "user_key", "" );
		if( !TextUtils.isEmpty( user_key ) && isGameHost( url ) )
		{ 
			webView.loadUrl( "javascript:setLoginKey('" + user_key + "')" );
		}
	}

	/**
	 * Called by the page as android.setShareUrl and android.login. Neither method touches views;
	 * each posts a message so handler applies it on the thread that created handler in onCreate.
	 */
	final class JavaScriptInterface
	{
		public JavaScriptInterface()
		{
		}

		@JavascriptInterface
		public void setShareUrl(
				String url,
				String htmlTitle,
				String shareImgUrl,
				String shareStr )
		{
			Bundle bu = new Bundle();
			bu.putString( "url", url );
			bu.putString( "htmlTitle", htmlTitle );
			bu.putString( "shareImgUrl", shareImgUrl );
			bu.putString( "shareStr", shareStr );
			Message msg = new Message();
			msg.what = SET_SHARE_URL;
			msg.setData( bu );
			msg.setTarget( handler );
			handler.sendMessage( msg );
		}

		@JavascriptInterface
		public void login()
		{
			handler.sendEmptyMessage(USER_LOGIN);
		}
	}

	final class myWebChromeClient extends WebChromeClient
	{
		/**
		 * Shows a page alert() as a non-cancelable dialog with one button. result.confirm() is
		 * called at once, so the page continues without waiting for the dialog to close.
		 */
		public boolean onJsAlert( WebView view, String url, String message, JsResult result )
		{
			AlertDialog.Builder builder = new AlertDialog.Builder( AwardActivity.this );
			builder.setTitle( "提示" );
			builder.setMessage( message );
			builder.setPositiveButton( "确定", null );
			builder.create();
			builder.setCancelable( false );
			builder.show();
			result.confirm();
			return true;
		}
	}
}
