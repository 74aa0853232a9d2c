/*
 * Drives the app's comment, reply, user-menu, personal comment history and self-media screens end
 * to end against the local test server, acting as other phones by posting straight through
 * ServerHelper. Each test opens a screen the way its caller would with a program intent, then
 * feeds it touches, keyboard height changes and looper time, and waits on the screen's text. The
 * fields screen and comments hold the opened activity and its comment fragment, and every list,
 * box and menu helper reads them, so a screen must be opened first. Every controller opened is
 * kept in opened, and closeScreens tears all of them down after each test.
 */
package cn.ellelia.yboxclient.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.ellelia.yboxclient.AppTestBase;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.activity.CommentRecorderActivity;
import cn.ellelia.yboxclient.activity.HomeImggeViewActivity;
import cn.ellelia.yboxclient.activity.LoginOrEditActivity;
import cn.ellelia.yboxclient.activity.MainGridActivity;
import cn.ellelia.yboxclient.activity.SelfmediaActivity;
import cn.ellelia.yboxclient.bean.ProgramBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.db.DBOpenHelper;
import cn.ellelia.yboxclient.db.DatabaseManager;
import cn.ellelia.yboxclient.dialog.MyCommentEditDialogFragment;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.utils.IptvJsonUtil;
import cn.ellelia.yboxclient.utils.PreferenceUtil;
import cn.ellelia.yboxclient.utils.Util;
import cn.ellelia.yboxclient.views.AudioImageView;

/**
 * Comments (the player's comments tab, mine → my comments), the commenter's menu, and self-media.
 * Program comments are posted by "other phones" on the wall of CCTV-1 in the box's city.
 */
public class SocialJobsTest extends AppTestBase {

	/**
	 * Channel id that every comment from post is written under, so these comments land on the wall
	 * the opened comment screens show.
	 */
	private static final String CCTV1 = "IPTV@30@CCTV-1@000000";

	/**
	 * Controllers opened through open, in order; closeScreens pauses, stops and destroys each one,
	 * so a test that destroys one itself must remove it here first.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
	private Activity screen;
	private Fragment comments;

	@Test
	public void commentsArePagedAndNewsRowsOpenTheirPage() {
		// Eleven comments are posted; the first page holds 10 of them, and loading more brings the
		// count to 12, which is the eleven comments plus the news row found at position 11.
		openComments();
		String key = login("13800000002", "123456");
		for (int i = 1; i <= 11; i++) {
			post(key, "c" + i, "text", "");
		}
		pull(300);
		waitShown("c11");
		assertEquals(10, list().getAdapter().getCount());
		// Scrolling to the last loaded row and idling the looper before the upward drag lets the
		// list see its end and accept the drag as a load-more.
		list().setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		pull(-300);
		waitCount(12);
		list().setSelection(11);
		waitShown("今日要闻");
		click(rowOf("今日要闻"));
		Intent news = shadowOf(screen).getNextStartedActivity();
		assertEquals(HomeImggeViewActivity.class.getName(), news.getComponent().getClassName());
		assertTrue(news.getStringExtra("url").startsWith("http://127.0.0.1:8086/news/1?"));
		assertEquals("央视新闻", news.getStringExtra("title"));
	}

	/**
	 * The dialog box and the inline box share one draft: text typed in the dialog is still in the
	 * inline box after the keyboard closes, and is back in the dialog when it opens again.
	 */
	@Test
	public void aGuestPostsThroughTheCommentBoxWhichKeepsTheDraft() {
		openComments();
		keyboard(true);
		box().setText("草稿");
		keyboard(false);
		assertEquals("草稿", inlineBox().getText().toString());
		keyboard(true);
		assertEquals("草稿", box().getText().toString());
		box().setText("你好");
		send();
		waitShown("你好");
		assertTrue(screenText(rowOf("你好")).contains("游客"));
		assertEquals("", inlineBox().getText().toString());
	}

	@Test
	public void emptyAndOverlongCommentsAreRefusedBeforeSending() {
		openComments();
		keyboard(true);
		send();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog().isVisible());
		// Builds an 81-character string by replacing each NUL of a new char array with the same
		// character; this length is refused, and the count staying at 1 shows nothing was posted.
		inlineBox().setText(new String(new char[81]).replace('\0', '长'));
		comments.getView().findViewById(R.id.comment_post_btn).performClick();
		assertEquals("评论内容过长", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list().getAdapter().getCount());
	}

	@Test
	public void aVoiceCommentIsRecordedWhileHeldThenUploadedAndPlayed() throws Exception {
		login("13800000001", "123456");
		openComments();
		View talk = comments.getView().findViewById(R.id.start_recorder_btn);
		// A press released at once is too short, so a toast is shown and nothing is uploaded.
		touch(talk, MotionEvent.ACTION_DOWN, 0);
		touch(talk, MotionEvent.ACTION_UP, 0);
		assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
		byte[] voice = { 3, 1, 4, 1, 5 };
		touch(talk, MotionEvent.ACTION_DOWN, 0);
		// The sound file is written while the button is held, standing in for the microphone, and
		// the sleep keeps the hold over one second so the comment shows a 1-second length.
		record("recorderTemp", voice);
		Thread.sleep(1100);
		touch(talk, MotionEvent.ACTION_UP, 0);
		waitShown("1\"");
		View row = rowOf("1\"");
		assertTrue(screenText(row).contains("小魔"));
		AudioImageView audio = (AudioImageView) row.findViewById(R.id.content_audio_ib);
		// Reading the uploaded audio back from its URL and comparing it byte for byte shows the
		// file reached the server unchanged; the check expects one read to return all five bytes.
		InputStream in = new URL(audio.getUrl()).openStream();
		byte[] got = new byte[voice.length];
		assertEquals(voice.length, in.read(got));
		in.close();
		assertArrayEquals(voice, got);
		play(audio);
	}

	@Test
	public void aReplyIsPostedUnderItsComment() {
		post(login("13800000002", "123456"), "c1", "text", "");
		// Clearing the stored key makes the app act as a guest for the rest of the test.
		PreferenceUtil.putString("user_key", "");
		openComments();
		pull(300);
		waitShown("c1");
		rowOf("c1").findViewById(R.id.comment_recoment).performClick();
		assertEquals("回复 老王:", inlineBox().getHint().toString());
		keyboard(true);
		assertEquals("回复 老王:", box().getHint().toString());
		box().setText("r1");
		send();
		waitShown("r1");
		assertTrue(screenText(rowOf("c1")).contains("r1"));
		// Two rows: the reply is shown inside its comment's row through a nested reply list, not
		// as a row of its own.
		assertEquals(2, list().getAdapter().getCount());
	}

	@Test
	public void aGuestLogsInFromAReplyThenUnblocksFollowsAndUnfollowsTheCommenter() throws Exception {
		String me = login("13800000001", "123456");
		String other = login("13800000002", "123456");
		// Makes the first user block the second; the block call reports its result by throwing,
		// with code -2 expected.
		try {
			ServerHelper.getInstance().addBlock(me, other);
		} catch (YunmaoException e) {
			assertEquals(-2, e.getErrorCode());
		}
		openComments();
		// The inner post returns the new comment's id, which becomes the parent of the reply r1.
		post(other, "r1", "text", post(other, "c1", "text", ""));
		PreferenceUtil.putString("user_key", "");
		pull(300);
		waitShown("r1");
		// As a guest, tapping a commenter's avatar sends the app to the login screen instead of
		// opening the user menu.
		rowOf("r1").findViewById(R.id.user_image).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(LoginOrEditActivity.class.getName(), intent.getComponent().getClassName());
		final Activity loginScreen = open(LoginOrEditActivity.class, intent).get();
		((TextView) loginScreen.findViewById(R.id.user_login_name_et)).setText("13800000001");
		((TextView) loginScreen.findViewById(R.id.user_login_password_et)).setText("123456");
		loginScreen.findViewById(R.id.user_login_btn).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return loginScreen.isFinishing();
			}
		});
		// Because the first user blocked the commenter, the third menu item offers to unblock; the
		// second item then toggles following on and off, and each check reopens the menu to read
		// the new label.
		assertEquals("移除黑名单", menuItem(3).getText().toString());
		menuItem(3).performClick();
		waitToast("已移出黑名单");
		assertEquals("关注", menuItem(2).getText().toString());
		menuItem(2).performClick();
		waitToast("关注成功");
		assertEquals("取消关注", menuItem(2).getText().toString());
		menuItem(2).performClick();
		waitToast("取消关注成功");
		assertEquals("关注", menuItem(2).getText().toString());
	}

	@Test
	public void myCommentsArePagedAndTheirVoicePlays() throws Exception {
		String key = login("13800000001", "123456");
		for (int i = 1; i <= 20; i++) {
			post(key, "t" + i, "text", "");
		}
		// Writes a one-byte audio file and posts its name as an audio comment, so it is the newest
		// of the 21 and is shown first.
		record("myvoice", new byte[] { 7 });
		post(key, "myvoice", "audio", "");
		// mine → 我的评论, as TabMineFragment starts it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentRecorderActivity.class);
		screen = open(CommentRecorderActivity.class, intent.putExtra("user_key", key)).get();
		comments = ((CommentRecorderActivity) screen).getSupportFragmentManager().findFragmentById(R.id.login_content);
		// The first page shows 20 of the 21 comments; the upward drag loads the last one, and t1,
		// the oldest, ends up at position 20.
		waitCount(20);
		View voiceRow = list().getChildAt(0);
		assertTrue(screenText(voiceRow).contains("小魔"));
		assertEquals("2\"", ((TextView) voiceRow.findViewById(R.id.recorder_audio_duration_tv)).getText().toString());
		play((AudioImageView) voiceRow.findViewById(R.id.recorder_audio_ib));
		list().setSelection(19);
		shadowOf(Looper.getMainLooper()).idle();
		pull(-300);
		waitCount(21);
		list().setSelection(20);
		waitShown("t1");
	}

	@Test
	public void aSelfMediaEpisodePlaysResumesReplaysAndTheGridSwitchesEpisodes() {
		ActivityController<SelfmediaActivity> controller = openSelfmedia();
		View player = screen.findViewById(R.id.video_layout);
		TextView total = (TextView) player.findViewById(R.id.mediacontroller_time_total);
		TextView now = (TextView) player.findViewById(R.id.mediacontroller_time_current);
		// openSelfmedia registered durations of 60000 and 30000 ms, so the first episode shows
		// 1:00 as its total and the second 0:30.
		playing(total, "1:00");
		assertEquals(View.GONE, player.findViewById(R.id.swm_conn_reminder).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		controller.pause();
		// Pausing the activity must make the app report a behavior record to the cloud stub before
		// the test goes on.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !cloud.recorded("behavior").isEmpty();
			}
		});
		controller.resume();
		// the phone gives the player a new surface when the screen comes back
		SurfaceView surface = (SurfaceView) player.findViewById(R.id.surface);
		// Calling each surfaceCreated callback by hand lets the player resume on its new surface,
		// after which its loading view hides.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		final View loading = player.findViewById(R.id.loading_lay);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return loading.getVisibility() == View.GONE;
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A string compare is enough here because both times have the m:ss form; the position must
		// be at least the 3 seconds played before the pause.
		assertTrue(now.getText().toString().compareTo("0:03") >= 0);
		// Sixty more seconds run the one-minute episode to its end, which brings up the replay
		// button; replay hides it and restarts from the beginning.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		View replay = player.findViewById(R.id.chongbo);
		assertEquals(View.VISIBLE, replay.getVisibility());
		replay.performClick();
		assertEquals(View.GONE, replay.getVisibility());
		playing(now, "0:01");
		// Tapping the episode labelled 2 in the grid switches to the 30-second episode.
		click(find(screen.getWindow().getDecorView(), "2"));
		playing(total, "0:30");

		// closed and opened again, the program goes on where it was stopped
		controller.pause().stop().destroy();
		// This controller is already destroyed, so it leaves the list to keep closeScreens from
		// destroying it a second time.
		opened.remove(controller);
		openSelfmedia();
		player = screen.findViewById(R.id.video_layout);
		playing((TextView) player.findViewById(R.id.mediacontroller_time_total), "1:00");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		now = (TextView) player.findViewById(R.id.mediacontroller_time_current);
		// The reopened screen resumes the first episode at or after the 3-second point, so the
		// playing position outlives the activity.
		assertTrue(now.getText().toString().compareTo("0:03") >= 0);
	}

	@Test
	public void aSelfMediaShowsItsIntroTakesOnePraisePerUserAndItsComments() {
		login("13800000001", "123456");
		openSelfmedia();
		String head = screenText(screen.getWindow().getDecorView());
		// The header's texts appear in this order, with the praise count of 3 that later goes to
		// 4.
		assertTrue(head.contains("魔盒说\n魔盒工作室\n12次\n3\n"));
		assertTrue(head.contains("共2集"));
		WebView intro = (WebView) comments.getView().findViewById(R.id.webview);
		click(find(screen.getWindow().getDecorView(), "简介"));
		assertEquals(View.VISIBLE, intro.getVisibility());
		assertEquals("http://127.0.0.1:8086/wemedia/1", shadowOf(intro).getLastLoadedUrl());
		comments.getView().findViewById(R.id.close_webview).performClick();
		assertEquals(View.GONE, intro.getVisibility());
		View praise = comments.getView().findViewById(R.id.praise);
		praise.performClick();
		waitToast("点赞成功");
		// A second praise by the same user is refused with a toast, and the count rises only once,
		// from 3 to 4.
		praise.performClick();
		waitToast("您已经赞过了");
		assertEquals("4", ((TextView) comments.getView().findViewById(R.id.praisenum)).getText().toString());
		keyboard(true);
		box().setText("好看");
		send();
		// Two rows after sending: the new comment plus the one the list already held.
		waitCount(2);
		list().setSelection(1);
		waitShown("好看");
		assertTrue(screenText(rowOf("好看")).contains("小魔"));
	}

	@Test
	public void withoutTheBoxCityASelfMediaTakesNoComments() {
		List<ProgramBean> list = programs().qryWeMediaList(null, "3", "3").get("wemedialist");
		// With the box stopped and its city cleared, the comment field is opened with no input
		// type and accepts no typing.
		box.stop();
		PreferenceUtil.putString("cityCode", ""); // what the app stores once the box stops answering
		screen = open(SelfmediaActivity.class, playIntent(SelfmediaActivity.class, list)).get();
		waitShown("共2集");
		EditText input = (EditText) child(SelfmediaMsgFragment.class).getView().findViewById(R.id.write_comment_et);
		assertEquals(InputType.TYPE_NULL, input.getInputType());
	}

	// ---- opening the screens as their callers do ----

	private void openComments() {
		// Uses the program list of the first nav entry that the query returns; its first program
		// is the one opened.
		List<ProgramBean> list = programs().qryProgramByNav(null, "1", "1").values().iterator().next();
		screen = open(MainGridActivity.class, playIntent(MainGridActivity.class, list)).get();
		waitShown("今日要闻");
		comments = child(CommentListFragment.class);
	}

	/**
	 * Registers each episode URL's duration with the shadow retriever before the activity opens,
	 * so the player can read the lengths.
	 */
	private ActivityController<SelfmediaActivity> openSelfmedia() {
		ShadowMediaMetadataRetriever.addMetadata("http://127.0.0.1:8086/media/1-1.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
		ShadowMediaMetadataRetriever.addMetadata("http://127.0.0.1:8086/media/1-2.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
		List<ProgramBean> list = programs().qryWeMediaList(null, "3", "3").get("wemedialist");
		ActivityController<SelfmediaActivity> controller = open(SelfmediaActivity.class, playIntent(SelfmediaActivity.class, list));
		screen = controller.get();
		waitShown("共2集");
		comments = child(SelfmediaMsgFragment.class);
		return controller;
	}

	/**
	 * The home tab's programs of a nav tab, once the app has heard the box (its city and "no video
	 * ads"); a program and its list go to the player as TabHomeFragment hands them on.
	 */
	private static IptvJsonUtil programs() {
		// Blocks until the app has stored the box's city, then prepares the database singleton
		// that IptvJsonUtil reads from.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !PreferenceUtil.getString("cityCode", "").isEmpty();
			}
		});
		DatabaseManager.initializeInstance(DBOpenHelper.getInstance(RuntimeEnvironment.getApplication()));
		return new IptvJsonUtil();
	}

	private static Intent playIntent(Class<?> cls, List<ProgramBean> list) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		// The first program of the list is the one played, and a copy of the whole list goes along
		// as mProgramList.
		intent.putExtra("program", list.get(0));
		return intent.putParcelableArrayListExtra("mProgramList", new ArrayList<ProgramBean>(list));
	}

	private Fragment child(Class<?> cls) {
		// The comment fragments sit among the child fragments of the fragment in content_frame;
		// the first child of the wanted class wins, and null comes back when none is found.
		Fragment main = ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.content_frame);
		for (Fragment f : main.getChildFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return f;
			}
		}
		return null;
	}

	/** Posts as another phone would, on CCTV-1's wall; returns the new comment's id. */
	private static String post(String key, String body, String type, String parent) {
		try {
			// The helper reports the server's answer by throwing YunmaoException; code -2 carries
			// the JSON reply, whose resObject.id is the new comment's id, and returning without a
			// throw fails the test.
			ServerHelper.getInstance().postComments(null, "mac", CCTV1, "0", body, type, parent, key, "2", "1001");
		} catch (YunmaoException e) {
			assertEquals(-2, e.getErrorCode());
			return new JsonParser().parse(e.getMessage()).getAsJsonObject().getAsJsonObject("resObject").get("id").getAsString();
		}
		throw new AssertionError();
	}

	/** What the microphone would have written to the app's file of that name. */
	private static void record(String name, byte[] sound) throws Exception {
		// The file goes to the path Util.getFilePath gives for the name, where the app looks for
		// recorded sound.
		FileOutputStream out = new FileOutputStream(Util.getFilePath(name, false));
		out.write(sound);
		out.close();
	}

	/** Lets the player run, a fifth of a second at a time, until the label shows the text. */
	private static void playing(final TextView label, final String text) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Every check first advances the main looper by 200 ms, so the player's clock
				// moves until the label matches.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				return text.equals(label.getText().toString());
			}
		});
	}

	private static void play(AudioImageView audio) {
		// Registers a 1000 ms clip with no preparation delay for the audio's URL, so the shadow
		// media player can start at once when the view is tapped.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getUrl()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		audio.performClick();
		assertTrue(audio.isPlaying() && audio.isAudioAnimating());
	}

	// ---- the comment box ----

	private TextView inlineBox() {
		// The inline box on the fragment; the dialog box below uses the same view id inside the
		// dialog's own layout.
		return (TextView) comments.getView().findViewById(R.id.write_comment_et);
	}

	private MyCommentEditDialogFragment dialog() {
		// Looked up by tag in the parent fragment's child manager, so it is found only while the
		// keyboard is open and the dialog is shown; box and send need that.
		return (MyCommentEditDialogFragment) comments.getParentFragment().getChildFragmentManager()
				.findFragmentByTag(MyCommentEditDialogFragment.TAG);
	}

	private EditText box() {
		return (EditText) dialog().getView().findViewById(R.id.write_comment_et);
	}

	private void send() {
		dialog().getView().findViewById(R.id.comment_post_btn).performClick();
	}

	/** The soft keyboard opening or closing: the window's visible frame shrinks or grows back. */
	private void keyboard(boolean open) {
		View root = comments.getView();
		int h = root.getRootView().getHeight();
		// Open halves the default display's height, and closed restores the root view's height;
		// the global-layout dispatch and idle let the fragment react to the change.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(open ? h / 2 : h);
		root.getViewTreeObserver().dispatchOnGlobalLayout();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
		// setup runs the activity through create, start and resume before it is recorded for
		// teardown.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		opened.add(controller);
		return controller;
	}

	/** Closes the keyboard and the screens, so no player of this test hears the next one's. */
	@After
	public void closeScreens() {
		if (comments != null) {
			// Restores the display height in case a test left the keyboard open, so the next test
			// starts with the full screen.
			shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(comments.getView().getRootView().getHeight());
		}
		for (ActivityController<?> controller : opened) {
			controller.pause().stop().destroy();
		}
	}

	private TextView menuItem(int n) {
		// Each call taps c1's avatar to open a new menu popup and reads the latest one; 2 selects
		// the second item and any other number the third.
		rowOf("c1").findViewById(R.id.user_image).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		return (TextView) menu.findViewById(n == 2 ? R.id.moreview_item2_tv : R.id.moreview_item3_tv);
	}

	// ---- lists, touches, texts ----

	private ListView list() {
		return (ListView) comments.getView().findViewById(android.R.id.list);
	}

	/** A drag over the pull-to-refresh list, down (dy > 0) or up. */
	private void pull(float dy) {
		// The drag goes to the list's parent, which handles pull to refresh: press at its middle,
		// move in two half steps, release at the end point.
		View ptr = (View) list().getParent();
		float y = ptr.getHeight() / 2f;
		touch(ptr, MotionEvent.ACTION_DOWN, y);
		touch(ptr, MotionEvent.ACTION_MOVE, y + dy / 2);
		touch(ptr, MotionEvent.ACTION_MOVE, y + dy);
		touch(ptr, MotionEvent.ACTION_UP, y + dy);
	}

	private static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and event times are the same, and x is fixed at 10, since only vertical movement is
		// under test.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
	}

	private void waitCount(final int n) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list().getAdapter().getCount() == n;
			}
		});
	}

	private void waitShown(final String text) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Matches a substring of all the text on screen, so a partial text is enough.
				return screenText(screen.getWindow().getDecorView()).contains(text);
			}
		});
	}

	/** The list row (of the comment list or of a reply list) that shows the text. */
	private View rowOf(String text) {
		// Climbs from the matching text to the view whose parent is an AdapterView, which is the
		// list row, nested reply rows included; the text must be on screen.
		View v = find(screen.getWindow().getDecorView(), text);
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static View find(View v, String text) {
		// Depth-first in child order, returning the first TextView whose whole text equals the
		// text and that is actually shown, or null.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static void click(View v) {
		// Climbs to the nearest ancestor with a click listener, since a label is often only a
		// child of the clickable view.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}
}
