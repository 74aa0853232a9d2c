/*
 * Drives the shop, order and wallet screens under Robolectric, each test starting from an activity
 * it builds directly or from the intent the previous screen started. The helpers chain screens:
 * next takes the intent the current activity last started, checks its target class and builds that
 * activity from it, so an assertion on a later screen also proves the navigation. Views are found
 * by their visible text through a recursive walk of the decor view, and asynchronous loads are
 * awaited by polling conditions through waitFor. Server-side effects are read back through
 * cloud.recorded, and some setup orders go straight through ServerHelper.buy instead of the
 * screens.
 */
package cn.ellelia.yboxclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

import cn.ellelia.yboxclient.AppTestBase;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.FeeDetailBean;
import cn.ellelia.yboxclient.bean.ProgramBean;
import cn.ellelia.yboxclient.bean.ProgramOrderBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.dialog.MyDialogFragment;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.utils.PreferenceUtil;

/** Orders, payment, unsubscribe and wallet, each from the way the user reaches it. */
public class ShopJobsTest extends AppTestBase {

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start, resume and visible, so its views are
		// laid out and its first loads are started before the caller looks at them.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity consumes the intent, so each call to next needs a fresh start
		// from that activity; otherwise the intent is null and getComponent throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return open(cls, intent);
	}

	private static void waitText(Activity a, String text) {
		waitText(a, text, true);
	}

	private static void waitText(final Activity a, final String text, final boolean shown) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// With shown false this waits for the text to disappear, as the unsubscribe test
				// does after a row leaves the list.
				return text(a).contains(text) == shown;
			}
		});
	}

	/** The visible view showing exactly this text. */
	private static View find(View view, String text) {
		// Hidden or gone subtrees are skipped as a whole, so a view that is not on screen can
		// never match, even if it shows the same text.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The match is on the whole text, so labels must be given with their suffix, as with "套餐
		// >". The first match in depth-first order wins.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void click(Activity a, String text) {
		View view = find(a.getWindow().getDecorView(), text);
		// The assertion fails, with the text as its message, when no visible view shows the text
		// and also when the view has no click listener, because performClick returns false in that
		// case.
		assertTrue(text, view != null && view.performClick());
	}

	/** Clicks the list row that shows this text. */
	private static void clickRow(Activity a, String text) {
		View view = find(a.getWindow().getDecorView(), text);
		// Climbs from the matching label to the direct child of the list, because list and
		// recycler row clicks are handled on the item view and not on the label inside it. The
		// text must be shown inside such a row.
		while (!(view.getParent() instanceof AbsListView) && !(view.getParent() instanceof RecyclerView)) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/** Waits for the dialog that shows this message and clicks one of its buttons. */
	private static void clickDialog(final FragmentActivity a, final String message, int button) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The dialog is looked up again under MyDialogFragment.TAG on every poll, because
				// in the unsubscribe flows a result dialog follows the confirmation under the same
				// tag. Matching the message makes sure the intended one is showing before a button
				// is pressed.
				DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(MyDialogFragment.TAG);
				return d != null && d.getDialog() != null && screenText(d.getDialog().getWindow().getDecorView()).contains(message);
			}
		});
		((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(MyDialogFragment.TAG)).getDialog()
				.findViewById(button).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Orders through the service as the pay screen does; payWay "1" pays from the balance. */
	private static void buy(String payWay, String goodsJson) {
		try {
			// The order is sent with a null context and a fixed device string, without any screen.
			// A normal return passes, and so does a YunmaoException with error code -2; any other
			// code fails the test.
			ServerHelper.getInstance().buy(null, payWay, goodsJson, "0ANC1409170057", "");
		} catch (YunmaoException e) {
			assertEquals(e.getMessage(), -2, e.getErrorCode());
		}
	}

	/** What a row's buy button in the goods list sends to the pay screen. */
	private static Intent buyButton(String goodsName) {
		ProgramOrderActivity order = open(ProgramOrderActivity.class, new Intent());
		waitText(order, goodsName);
		// The buy button is reached by going up two parents from the goods name label and looking
		// up R.id.buy there, so this depends on how deep the label sits in the row layout.
		View row = find(order.getWindow().getDecorView(), goodsName);
		((View) row.getParent().getParent()).findViewById(R.id.buy).performClick();
		// Returns the intent without opening the pay screen, so a caller can change its extras
		// first, as the lifetime test does.
		return shadowOf(order).getNextStartedActivity();
	}

	@Test
	public void browseGoodsByCategoryMoreAndDetail() {
		MainTabActivity main = open(MainTabActivity.class, null);
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("faxian");
		waitText(main, "节目订购");
		shadowOf((ListView) main.findViewById(R.id.program_listview)).performItemClick(0);
		ProgramOrderActivity order = next(main, ProgramOrderActivity.class);
		waitText(order, "精品全包");
		assertTrue(text(order).contains("￥0.6元/天"));
		click(order, "套餐 >");
		ProgramOrderMoreActivity more = next(order, ProgramOrderMoreActivity.class);
		waitText(more, "精品全包");
		assertTrue(text(more).contains("套餐节目"));
		// The more list shows packages only, so the name of a single channel must not appear in
		// it.
		assertFalse(text(more).contains("电视剧频道"));
		clickRow(more, "精品全包");
		ProgramOrderDetailActivity detail = next(more, ProgramOrderDetailActivity.class);
		waitText(detail, "浙江卫视");
		// Going by the screenText output checked in StartJobsTest, each view's text ends with a
		// newline, so the trailing newline checks that the label is exactly CCTV-5.
		assertTrue(text(detail).contains("CCTV-5\n"));
		assertTrue(text(detail).contains("￥1.0元/天"));
	}

	@Test
	public void pickSeveralGoodsAndSettle() {
		login("13800000001", "123456");
		ProgramOrderActivity order = open(ProgramOrderActivity.class, new Intent());
		waitText(order, "精品全包");
		click(order, "多选");
		click(order, "全选");
		// Selecting all three goods adds up their daily prices, 1.0 + 0.5 + 0.6 = 2.1. The prices
		// of the two channels follow from the totals checked in this class.
		assertEquals("￥2.1", ((TextView) order.findViewById(R.id.js_text)).getText().toString());
		View sel = ((View) find(order.getWindow().getDecorView(), "CCTV-5").getParent().getParent()).findViewById(R.id.sel);
		// The sel box is toggled by a bare ACTION_UP touch event, not by a click. Deselecting
		// CCTV-5 leaves two goods and a total of 2.1 − 0.5 = 1.6, the amount checked on the pay
		// screen.
		sel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals("提交(2)", ((TextView) order.findViewById(R.id.js_btn)).getText().toString());
		click(order, "提交(2)");
		ProgramPayActivity pay = next(order, ProgramPayActivity.class);
		// The pay screen shows the account balance, 50.0 for this account, so its appearance marks
		// the end of loading.
		waitText(pay, "￥50.0");
		assertTrue(text(pay).contains("精品全包\n"));
		assertTrue(text(pay).contains("浙江卫视\n"));
		assertEquals("￥1.6", ((TextView) pay.findViewById(R.id.js_text)).getText().toString());
	}

	@Test
	public void payFromTheBalance() {
		login("13800000001", "123456");
		ProgramPayActivity pay = open(ProgramPayActivity.class, buyButton("浙江卫视"));
		waitText(pay, "￥50.0");
		pay.findViewById(R.id.plus).performClick();
		pay.findViewById(R.id.plus).performClick();
		// Two presses of plus raise the quantity from 1 to 3, so the total is 3 × 0.6 = 1.8, and
		// the balance afterwards is 50.0 − 1.8 = 48.2.
		assertEquals("￥1.8", ((TextView) pay.findViewById(R.id.js_text)).getText().toString());
		pay.findViewById(R.id.account_check).performClick();
		pay.findViewById(R.id.js_btn).performClick();
		waitToast("支付成功");
		assertTrue(pay.isFinishing());
		assertEquals(120, shadowOf(pay).getResultCode());
		AccountBalanceActivity balance = open(AccountBalanceActivity.class, new Intent());
		waitText(balance, "￥48.2");
	}

	@Test
	public void wechatOrderStaysUnpaidAndIsPaidLaterFromTheUnpaidTab() {
		login("13800000001", "123456");
		ProgramPayActivity pay = open(ProgramPayActivity.class, buyButton("精品全包"));
		pay.findViewById(R.id.wx_check).performClick();
		pay.findViewById(R.id.js_btn).performClick();
		// A WeChat payment records the order but leaves the screen open, so the test waits for
		// exactly one recorded order and not for a toast.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cloud.recorded("orders").size() == 1;
			}
		});
		assertFalse(pay.isFinishing());
		assertEquals(0, cloud.recorded("orders").get(0).get("status").getAsInt());
		// A second unpaid order for one day of goodsId 3, placed with payWay "2", gives the unpaid
		// tab two rows to tell apart.
		buy("2", "[{\"goodsId\":3,\"goodsNum\":1}]");
		ProgramOrderFormActivity form = open(ProgramOrderFormActivity.class, new Intent());
		String orderNo = cloud.recorded("orders").get(1).get("orderNo").getAsString();
		waitText(form, orderNo);
		clickRow(form, orderNo);
		assertTrue(text(next(form, ProgramToBePaidFormDetailActivity.class)).contains("单个节目\n浙江卫视\n(1天)\n"));
		orderNo = cloud.recorded("orders").get(0).get("orderNo").getAsString();
		clickRow(form, orderNo);
		final ProgramToBePaidFormDetailActivity detail = next(form, ProgramToBePaidFormDetailActivity.class);
		assertTrue(text(detail).contains("待支付"));
		assertTrue(text(detail).contains("精品全包\n(1天)\nCCTV-5\n浙江卫视\n"));
		click(detail, "立即支付");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(detail).peekNextStartedActivity() != null;
			}
		});
		Intent again = shadowOf(detail).peekNextStartedActivity();
		// The repay intent carries the extra oldDd set to "1", the value read here. The repay
		// total of 1.0 is one day of the package.
		assertEquals("1", again.getStringExtra("oldDd"));
		ProgramPayActivity repay = next(detail, ProgramPayActivity.class);
		assertEquals("￥1.0", ((TextView) repay.findViewById(R.id.js_text)).getText().toString());
	}

	@Test
	public void unsubscribeFromTheOrderTabAndItsMoreListRefundsToTheBalance() {
		login("13800000001", "123456");
		// Buys two days of goodsId 3 at 0.6 and one day of goodsId 2 at 0.5 from the balance,
		// leaving 50.0 − 1.7 = 48.3.
		buy("1", "[{\"goodsId\":3,\"goodsNum\":2},{\"goodsId\":2,\"goodsNum\":1}]");
		ProgramOrderFormActivity form = open(ProgramOrderFormActivity.class, new Intent());
		waitText(form, "浙江卫视");
		// Two days of goodsId 3 put its expiry two days from now. The expected date is worked out
		// from the same clock the app reads.
		assertTrue(text(form).contains("到期时间：" + new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + 2 * 24 * 3600000L))));
		((View) find(form.getWindow().getDecorView(), "CCTV-5").getParent().getParent()).findViewById(R.id.unsubscribe).performClick();
		// The confirmation dialog goes ahead through R.id.dialog_click_negitive. Its refund of 0.5
		// is one day of CCTV-5.
		clickDialog(form, "确定退订“CCTV-5”吗？退还金额0.5元", R.id.dialog_click_negitive);
		clickDialog(form, "已退订“CCTV-5”，0.5元已退回您的账户", R.id.dialog_click_positive);
		click(form, "单个节目 >");
		ProgramUnsubscribeMoreActivity more = next(form, ProgramUnsubscribeMoreActivity.class);
		waitText(more, "浙江卫视");
		assertFalse(text(more).contains("CCTV-5"));
		click(more, "退订");
		clickDialog(more, "确定退订“浙江卫视”吗？退还金额1.2元", R.id.dialog_click_negitive);
		// The second refund is 2 × 0.6 = 1.2. Pressing R.id.dialog_click_negitive on the result
		// dialog here opens the balance screen, which shows 48.3 + 0.5 + 1.2 = 50.0.
		clickDialog(more, "已退订“浙江卫视”，1.2元已退回您的账户", R.id.dialog_click_negitive);
		waitText(more, "浙江卫视", false);
		AccountBalanceActivity balance = next(more, AccountBalanceActivity.class);
		waitText(balance, "￥50.0");
	}

	@Test
	public void unsubscribeFromTheDetail() {
		login("13800000001", "123456");
		buy("1", "[{\"goodsId\":1,\"goodsNum\":1}]");
		ProgramOrderFormActivity form = open(ProgramOrderFormActivity.class, new Intent());
		waitText(form, "精品全包");
		clickRow(form, "精品全包");
		ProgramUnsubscribeDetailActivity detail = next(form, ProgramUnsubscribeDetailActivity.class);
		waitText(detail, "包含频道");
		String shown = text(detail);
		assertTrue(shown, shown.contains(cloud.recorded("orders").get(0).get("orderNo").getAsString()));
		// One day of the package refunds 1.0, and the fee records later show that amount as a
		// "+1.0" credit.
		assertTrue(shown, shown.contains("退款金额\n1.0\n"));
		assertTrue(shown, shown.contains("CCTV-5\n浙江卫视\n"));
		click(detail, "退订");
		clickDialog(detail, "已退订“精品全包”，1.0元已退回您的账户", R.id.dialog_click_positive);
		assertTrue(detail.isFinishing());
		FeeDetailListActivity records = open(FeeDetailListActivity.class, new Intent());
		waitText(records, "+1.0");
	}

	@Test
	public void boughtProgramsPlayAndLeadToBuyingMore() {
		login("13800000001", "123456");
		// With nothing bought yet, the screen shows only the buy prompt, which leads to the goods
		// list.
		HadBuyActivity none = open(HadBuyActivity.class, new Intent());
		waitText(none, "立即购买");
		click(none, "立即购买");
		next(none, ProgramOrderActivity.class);
		buy("1", "[{\"goodsId\":2,\"goodsNum\":1}]");
		HadBuyActivity bought = open(HadBuyActivity.class, new Intent());
		waitText(bought, "CCTV-5");
		assertFalse(text(bought).contains("浙江卫视"));
		clickRow(bought, "CCTV-5");
		Intent play = shadowOf(bought).getNextStartedActivity();
		assertEquals(MainGridActivity.class.getName(), play.getComponent().getClassName());
		// Clicking a bought channel starts MainGridActivity with that channel as the parcelable
		// "program" extra.
		assertEquals("CCTV-5", ((ProgramBean) play.getParcelableExtra("program")).getName());
	}

	@Test
	public void balanceFromTheMineTabAndARechargeThatStaysUnpaid() {
		login("13800000001", "123456");
		MainTabActivity main = open(MainTabActivity.class, null);
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("mine");
		waitText(main, "账户余额");
		main.findViewById(R.id.n_wdye_li).performClick();
		AccountBalanceActivity balance = next(main, AccountBalanceActivity.class);
		waitText(balance, "￥50.0");
		click(balance, "充值");
		RechargeActivity recharge = next(balance, RechargeActivity.class);
		waitText(recharge, "￥50.0");
		// Twenty is typed into the amount field and Alipay is chosen; the payment reports failure,
		// yet the order is recorded with money 20.0 and status 0 and the screen stays open.
		type(recharge, R.id.czje, "20");
		recharge.findViewById(R.id.zfb_check).performClick();
		recharge.findViewById(R.id.recharge).performClick();
		waitToast("支付失败");
		assertEquals(20.0, cloud.recorded("orders").get(0).get("money").getAsDouble(), 0);
		assertEquals(0, cloud.recorded("orders").get(0).get("status").getAsInt());
		assertFalse(recharge.isFinishing());
	}

	@Test
	public void withdrawWithSmsCodeAndFollowItsProgress() {
		login("13800000001", "123456");
		// The user name preference is set here so the withdrawal screen has a number to send the
		// SMS code to.
		PreferenceUtil.putString("userName", "13800000001");
		AccountBalanceActivity balance = open(AccountBalanceActivity.class, new Intent());
		waitText(balance, "￥50.0");
		click(balance, "提现");
		final WithdrawalsActivity withdraw = next(balance, WithdrawalsActivity.class);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The hint is read once the balance has loaded and must show the full 50.0 as
				// withdrawable.
				return "可提现余额50.0元".equals("" + ((EditText) withdraw.findViewById(R.id.money_num)).getHint());
			}
		});
		withdraw.findViewById(R.id.verify_btn).performClick();
		waitToast("验证码已发送");
		waitText(withdraw, "秒后重新获取");
		type(withdraw, R.id.user_yhm, "小魔");
		type(withdraw, R.id.user_acc, "xm@example.com");
		// The code typed is the last one the cloud recorded for this account, so it passes the
		// check.
		type(withdraw, R.id.verify_et, cloud.lastSmsCode("13800000001"));
		type(withdraw, R.id.money_num, "20");
		withdraw.findViewById(R.id.submitbtn).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(withdraw).peekNextStartedActivity() != null;
			}
		});
		WithdrawsCashDetailActivity detail = next(withdraw, WithdrawsCashDetailActivity.class);
		waitText(detail, "审核中");
		assertTrue(text(detail).contains("20.0"));
		click(withdraw, "提现明细");
		WithdrawsCashListActivity list = next(withdraw, WithdrawsCashListActivity.class);
		waitText(list, "20.0");
		clickRow(list, "20.0");
		waitText(next(list, WithdrawsCashDetailActivity.class), "审核中");
		// The withdrawal is deducted at once, leaving 50.0 − 20 = 30.0 while it is still shown as
		// under review.
		waitText(open(AccountBalanceActivity.class, new Intent()), "￥30.0");
	}

	/** Drags the list up from its end, as a finger does to load the next page. */
	private static void pullUp(PullToRefreshListView list) {
		ListView rows = list.getRefreshableView();
		// Selecting the last row puts the list at its end, and the always-true wait lets that
		// scroll settle before the drag starts.
		rows.setSelection(rows.getCount() - 1);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return true;
			}
		});
		// The finger goes down at y 400 and moves up through 300 to 100 before lifting, a drag of
		// 300 pixels upward at a fixed x of 100.
		float[] ys = { 400, 300, 100, 100 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 100, ys[i], 0));
		}
	}

	@Test
	public void feeRecordsPageAndOpenTheirDetailByType() {
		login("13800000001", "123456");
		buy("1", "[{\"goodsId\":2,\"goodsNum\":1}]");
		// One CCTV-5 purchase at 0.5 and nine channel purchases at 0.6 are placed from the
		// balance. With the withdrawal of 5 that makes 11 fee records, one more than the first
		// page of 10.
		for (int i = 0; i < 9; i++) {
			buy("1", "[{\"goodsId\":3,\"goodsNum\":1}]");
		}
		try {
			ServerHelper.getInstance().sendByType(null, "13800000001", "2");
		} catch (YunmaoException e) {
			try {
				// If sending the SMS code throws, the withdrawal is still tried with whatever code
				// was last recorded, and it must then fail with error code -2.
				ServerHelper.getInstance().withdrawsCash(null, "xm@example.com", "小魔", "5", cloud.lastSmsCode("13800000001"));
			} catch (YunmaoException done) {
				assertEquals(-2, done.getErrorCode());
			}
		}
		AccountBalanceActivity balance = open(AccountBalanceActivity.class, new Intent());
		click(balance, "明细");
		FeeDetailListActivity records = next(balance, FeeDetailListActivity.class);
		waitText(records, "-5.0");
		final ListView rows = ((PullToRefreshListView) records.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		assertEquals(10, rows.getCount());
		pullUp((PullToRefreshListView) records.findViewById(R.id.pull_refresh_list));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getCount() == 11;
			}
		});
		// The eleventh row, at index 10, holds the oldest record, the first purchase of CCTV-5, so
		// it only appears after the next page is loaded.
		assertEquals("CCTV-5", ((FeeDetailBean) rows.getAdapter().getItem(10)).getRemark());
		rows.setSelection(0);
		// Going back to the top makes the newer rows visible again before one of them is clicked
		// by its text.
		clickRow(records, "-0.6");
		FeeDetailListDetailActivity order = next(records, FeeDetailListDetailActivity.class);
		waitText(order, "购买节目");
		assertTrue(text(order).contains("余额"));
		assertTrue(text(order).contains("成功订单"));
		clickRow(records, "-5.0");
		// A withdrawal record opens the withdrawal detail and not the order detail, so which
		// screen opens depends on the kind of record.
		waitText(next(records, WithdrawsCashDetailActivity.class), "审核中");
	}

	@Test
	public void payQuantitiesStayWithinOneAndTheGoodsLifetime() {
		login("13800000001", "123456");
		Intent intent = buyButton("浙江卫视");
		ArrayList<ProgramOrderBean> goods = intent.getParcelableArrayListExtra("list");
		// Setting the lifetime to three days and one hour from now allows at most three days, so
		// typing 4 is refused.
		goods.get(0).setLifeTime(System.currentTimeMillis() + 3 * 24 * 3600000L + 3600000L);
		ProgramPayActivity pay = open(ProgramPayActivity.class, intent);
		pay.findViewById(R.id.account_check).performClick();
		// Pressing reduction at quantity 1 produces the lower-bound message when paying. Neither
		// refusal records an order.
		pay.findViewById(R.id.reduction).performClick();
		pay.findViewById(R.id.js_btn).performClick();
		assertEquals("浙江卫视的数量需要大于1", ShadowToast.getTextOfLatestToast());
		type(pay, R.id.num, "4");
		pay.findViewById(R.id.js_btn).performClick();
		assertEquals("浙江卫视的数量不能大于3", ShadowToast.getTextOfLatestToast());
		assertTrue(cloud.recorded("orders").isEmpty());
	}

	@Test
	public void balanceShortOfTheTotalIsRefusedAndAlipayStaysUnpaid() {
		// The second account's balance does not cover the package, so paying from the balance is
		// refused before any order is recorded.
		login("13800000002", "123456");
		ProgramPayActivity pay = open(ProgramPayActivity.class, buyButton("精品全包"));
		pay.findViewById(R.id.account_check).performClick();
		pay.findViewById(R.id.js_btn).performClick();
		waitToast("账户余额不足");
		assertTrue(cloud.recorded("orders").isEmpty());
		pay.findViewById(R.id.zfb_check).performClick();
		pay.findViewById(R.id.js_btn).performClick();
		waitToast("支付失败");
		// The Alipay order is recorded with payWay "1,3" and status 0, and the pay screen stays
		// open after the failure.
		assertEquals("1,3", cloud.recorded("orders").get(0).get("payWay").getAsString());
		assertEquals(0, cloud.recorded("orders").get(0).get("status").getAsInt());
		assertFalse(pay.isFinishing());
	}

	@Test
	public void guestIsSentToLogIn() {
		ProgramOrderActivity order = open(ProgramOrderActivity.class, new Intent());
		waitText(order, "精品全包");
		assertTrue(text(order).contains("登录"));
		click(order, "多选");
		click(order, "全选");
		// The guest selects all three goods, so the submit label counts 3.
		click(order, "提交(3)");
		// R.id.dialog_click_negitive on this dialog starts the login screen for a result.
		clickDialog(order, "您还未登录，请登录后购买！", R.id.dialog_click_negitive);
		assertEquals(LoginOrEditActivity.class.getName(),
				shadowOf(order).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void withdrawalNeedsAnAmountWithinTheBalanceAndTheRightSmsCode() {
		login("13800000001", "123456");
		PreferenceUtil.putString("userName", "13800000001");
		WithdrawalsActivity withdraw = open(WithdrawalsActivity.class, new Intent());
		withdraw.findViewById(R.id.verify_btn).performClick();
		waitToast("验证码已发送");
		String code = cloud.lastSmsCode("13800000001");
		type(withdraw, R.id.user_yhm, "小魔");
		type(withdraw, R.id.user_acc, "xm@example.com");
		// A code that is sure to differ from the one sent is typed, so the last step reaches the
		// server's code check.
		type(withdraw, R.id.verify_et, code.equals("123456") ? "654321" : "123456");
		withdraw.findViewById(R.id.submitbtn).performClick();
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		type(withdraw, R.id.money_num, ".");
		// The toast is reset so that the next assertion can only pass if the new click shows the
		// message again. A lone "." counts as no amount.
		ShadowToast.reset();
		withdraw.findViewById(R.id.submitbtn).performClick();
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		type(withdraw, R.id.money_num, "50.5");
		withdraw.findViewById(R.id.submitbtn).performClick();
		// 50.5 is more than the balance of 50.0, so the amount is refused on the device.
		assertEquals("提现金额不能超过余额50.0元", ShadowToast.getTextOfLatestToast());
		type(withdraw, R.id.money_num, "10");
		withdraw.findViewById(R.id.submitbtn).performClick();
		waitToast("验证码错误");
		assertTrue(cloud.recorded("withdrawals").isEmpty());
	}
}
