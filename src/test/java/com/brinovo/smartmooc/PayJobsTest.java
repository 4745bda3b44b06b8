/*
 * Robolectric tests that drive the app's cart, checkout, payment and order screens against the
 * in-process server held by AppDriver, then check both what the screens show and what
 * app.server.state reports. Each test gets a fresh AppDriver from setUp, and tearDown stops it.
 * Carts are filled either through the course detail screen (addToCart) or straight on the server
 * (cartOnServer). checkout then logs in, opens the cart and reaches the settlement screen, and
 * next presses the shared square_account button to move on to the pay screen and the payment
 * controllers. Helpers wait with AppDriver.until because the screens fill in asynchronously.
 */
package com.brinovo.smartmooc;

import static com.brinovo.smartmooc.AppDriver.follow;
import static com.brinovo.smartmooc.AppDriver.lastToast;
import static com.brinovo.smartmooc.AppDriver.texts;
import static com.brinovo.smartmooc.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.brinovo.smartmooc.activity.CourseDetailActivity;
import com.brinovo.smartmooc.activity.CoursePayActivity;
import com.brinovo.smartmooc.activity.MainActivity;
import com.brinovo.smartmooc.activity.MyOrderActivity;
import com.brinovo.smartmooc.activity.SquareAccountsActivity;
import com.brinovo.smartmooc.dialog.ValidPeriodDialog;
import com.brinovo.smartmooc.entity.CourseBean;
import com.brinovo.smartmooc.fragment.CourseCenterFragment;
import com.brinovo.smartmooc.fragment.MyCourseFragment;
import com.brinovo.smartmooc.fragment.MyOrderFragment;
import com.brinovo.smartmooc.fragment.NotPaidFragment;
import com.brinovo.smartmooc.fragment.SettingFragment;
import com.brinovo.smartmooc.fragment.WaitPayFragment;
import com.brinovo.smartmooc.pullrefreshlview.SPullLoadListFragment;
import com.brinovo.smartmooc.ui.activity.alipay.AlipayControllActivity;
import com.brinovo.smartmooc.view.PullBothListView;
import com.brinovo.smartmooc.wxapi.WxPayControllActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The cart, settling it into an order, paying it, my orders. Alice (u1) logs in. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

	/**
	 * Replaced per test. A test that needs a different seed stops it and assigns a new one, so
	 * tearDown stops whichever driver is current.
	 */
	private AppDriver app;

	@Before
	public void setUp() {
		app = new AppDriver();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** Only here, in a test, the Alipay stand-in answers paid, echoing the order it was given. */
	@Implements(PayTask.class)
	public static class PaidPayTask {
		/**
		 * Returns a result with status 9000 whose result part is the given order string plus
		 * success="true", with no signature part; the refusal test relies on that shape.
		 */
		@Implementation
		public String pay(String orderInfo, boolean showLoading) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
	}

	private static MainActivity login() {
		// Uses the college-choice and login helpers of the other test classes, so each caller
		// starts from a logged-in main screen.
		return AccountJobsTest.login(AppStartTest.chooseCollege("东湖"), "alice", "alice123");
	}

	/** Back on the main screen after another screen was on top of it. */
	private static MainActivity back(MainActivity main) {
		// Runs main's pause and resume callbacks so whatever it does on resume runs again; the
		// same activity is returned.
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		return main;
	}

	/** The fragment of class cls shown in main, child fragments included. */
	private static <T> T fragment(List<Fragment> fs, Class<T> cls) {
		for (Fragment f : fs) {
			// A match is returned as it is. Otherwise an added fragment with a child list is
			// searched depth first; null entries and fragments that are not added give null, so
			// the loop moves on.
			T t = cls.isInstance(f) ? cls.cast(f) : f != null && f.isAdded()
					&& f.getChildFragmentManager().getFragments() != null
							? fragment(f.getChildFragmentManager().getFragments(), cls) : null;
			if (t != null)
				return t;
		}
		return null;
	}

	private static <T> T fragment(MainActivity main, Class<T> cls) {
		// Waits, labelled with the class name, until the search finds the fragment, then searches
		// again to return it, since until only reports that the condition held.
		until(cls.getSimpleName(), () -> fragment(main.getSupportFragmentManager().getFragments(), cls) != null);
		return fragment(main.getSupportFragmentManager().getFragments(), cls);
	}

	/** The texts of list once it shows want (e.g. a course name). */
	private static List<String> rows(ListView list, String want) {
		try {
			until("list " + want, () -> texts(list).contains(want));
		} catch (AssertionError e) {
			// Rethrows with the rows actually shown and the last toast, so a failed wait shows
			// what the screen displayed instead.
			throw new AssertionError(want + " not in " + texts(list) + " toast " + lastToast());
		}
		return texts(list);
	}

	private static View row(ListView list, String text) {
		// Only laid-out children are searched, so the row must be on screen; a row scrolled out of
		// view is reported as missing.
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	private static void click(ListView list, String text) {
		// getPositionForView turns the child into an adapter position, which counts any header
		// rows, before the shadow performs the click.
		shadowOf(list).performItemClick(list.getPositionForView(row(list, text)));
	}

	/** Waits for the alert dialog that shows message. */
	private static AlertDialog dialog(String message) {
		until(message, () -> showing(message));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static boolean showing(String message) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Only the newest alert dialog is checked, so an older dialog with this message stops
		// matching once another one opens. String.valueOf keeps a null message from throwing.
		return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
	}

	/** Opens course name from the course center and adds it to the cart (the first batch, chosen from the start). */
	private static void addToCart(MainActivity main, String name) {
		AccountJobsTest.menu(main, "CourseCenter");
		// The course list sits inside a PullBothListView, and its inner ListView holds the rows.
		ListView list = ((PullBothListView) fragment(main, CourseCenterFragment.class).getView()
				.findViewById(R.id.pblv_course_list)).getListView();
		rows(list, name);
		click(list, name);
		CourseDetailActivity detail = follow(main, CourseDetailActivity.class);
		detail.findViewById(R.id.tv_cart).performClick();
		String added = detail.getString(R.string.no_free_course);
		// Tapping the cart either shows the added dialog at once or first shows a
		// ValidPeriodDialog for choosing a batch. Because && binds tighter than ||, the second
		// case needs that dialog to be the newest and showing.
		until("batch or added", () -> showing(added) || ShadowDialog.getLatestDialog() instanceof ValidPeriodDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		if (!showing(added))
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
		dialog(added).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Closing the detail screen leaves main on top again, ready for the next addToCart or for
		// back.
		detail.finish();
	}

	/** My Course, tab "waiting for payment". */
	private static ListView cart(MainActivity main) {
		AccountJobsTest.menu(main, "UserCourse");
		MyCourseFragment my = fragment(main, MyCourseFragment.class);
		((ViewGroup) my.getView().findViewById(R.id.tab_content)).getChildAt(2).performClick();
		return fragment(main, WaitPayFragment.class).getListView();
	}

	/** Puts courses into alice's cart on the server, as the course detail screen does. */
	private void cartOnServer(String... courseAndBatch) {
		// Arguments come in course/batch pairs. ("c3", "", "c2", "b20") inserts two cart rows for
		// u1: c3 with an empty batch and c2 with batch b20. An odd count throws
		// ArrayIndexOutOfBoundsException on the missing batch.
		for (int i = 0; i < courseAndBatch.length; i += 2)
			app.server.insert("cart", "{\"userUid\":\"u1\",\"courseId\":\"" + courseAndBatch[i] + "\",\"batchId\":\""
					+ courseAndBatch[i + 1] + "\"}");
	}

	/**
	 * Filled by checkout with the cart rows it saw, for tests that assert on the cart before
	 * settling.
	 */
	private List<String> cartShown;

	/** From the start to the checkout screen through the cart's pay icon. */
	private SquareAccountsActivity checkout() {
		MainActivity main = login();
		// Waits for the c3 course row, so the cart has loaded before the pay icon is tapped.
		cartShown = rows(cart(main), "数据结构");
		main.findViewById(R.id.main_pay_tv).performClick();
		return follow(main, SquareAccountsActivity.class);
	}

	/** Taps the screen's pay/settle button and returns the screen of class cls that it opens. */
	static <T extends Activity> T next(Activity a, Class<T> cls) {
		// The same button id serves as the settle button on the checkout screen and the pay button
		// on the pay screen.
		a.findViewById(R.id.square_account).performClick();
		// peekNextStartedActivity only looks, leaving the started intent for follow to take.
		until(cls.getSimpleName(), () -> shadowOf(a).peekNextStartedActivity() != null);
		return follow(a, cls);
	}

	private static String text(Activity a, int id) {
		return AccountJobsTest.text(a, id);
	}

	@Test
	public void cartListsAddedCoursesAndEditModeDeletesTheSelected() {
		MainActivity main = login();
		addToCart(main, "数据结构");
		addToCart(main, "高等数学");
		back(main);
		ListView list = cart(main);
		List<String> shown = rows(list, "高等数学");
		// Both courses added through the UI are listed with their prices, 59.0 and 99.0.
		assertTrue(shown.toString(), shown.contains("数据结构") && shown.contains("￥59.0") && shown.contains("￥99.0"));

		// The title bar's right button switches the cart into edit mode, and its text turns to
		// cancel.
		main.main_right_tv.performClick();
		assertEquals(main.getString(R.string.titlebar_cancel), main.main_right_tv.getText().toString());
		ViewGroup my = (ViewGroup) fragment(main, MyCourseFragment.class).getView();
		View delete = my.getChildAt(my.getChildCount() - 1).findViewById(R.id.tv_delete); // the favourites tab has one too
		delete.performClick();
		// Deleting with nothing selected only shows a toast asking for a choice.
		AccountJobsTest.toast(main.getString(R.string.chooseDeleteFile));

		// In edit mode each row shows its checkbox, and a tap selects the row instead of opening
		// the course.
		assertEquals(View.VISIBLE, row(list, "数据结构").findViewById(R.id.iv_checkbox).getVisibility());
		click(list, "数据结构");
		delete.performClick();
		// Confirming removes c3 on the server first and the row after that; c2 stays in both
		// places.
		dialog(main.getString(R.string.deleteconfirm2)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until("deleted", () -> !app.server.state("cart").contains("c3"));
		until("row gone", () -> !texts(list).contains("数据结构"));
		assertTrue(texts(list).contains("高等数学"));
		assertTrue(app.server.state("cart").contains("c2"));
	}

	@Test
	public void settlingTheCartCreatesAnOrderOfTheSelectedUnexpiredCourses() throws Exception {
		// c3 has no batch and c2 has batch b20. The cart shows c2 as expired, and only c3 is
		// carried into checkout.
		cartOnServer("c3", "", "c2", "b20");
		SquareAccountsActivity square = checkout();
		assertTrue(cartShown.toString(), cartShown.contains("高等数学") && cartShown.contains("已过期"));
		ListView list = (ListView) square.findViewById(R.id.list_produ_info);
		assertEquals(1, list.getCount());
		// The total is the sum of the selected rows, so c3 alone gives 59.0.
		assertEquals(square.getString(R.string.total_sum) + "59.0", text(square, R.id.tv_total));

		// The check box toggles all rows off and the total drops to 0.0; settling with nothing
		// selected is refused with a toast.
		square.findViewById(R.id.check).performClick();
		assertEquals(square.getString(R.string.total_sum) + "0.0", text(square, R.id.tv_total));
		square.findViewById(R.id.square_account).performClick();
		AccountJobsTest.toast(square.getString(R.string.atlastone));

		// Tapping the single row selects it again, and the settle button shows the count, 1.
		shadowOf(list).performItemClick(0);
		assertEquals(square.getString(R.string.settle_a_accounts, 1), text(square, R.id.square_account));
		CoursePayActivity pay = next(square, CoursePayActivity.class);
		assertEquals(pay.getString(R.string.actual_payment) + "59.0", text(pay, R.id.tv_pay_money));
		// Settling creates a server order of 59.00 in state created, takes c3 out of the server
		// cart and empties the checkout list, so toggling all afterwards leaves the total at 0.0.
		String orders = app.server.state("orders");
		assertTrue(orders, orders.contains("\"amount\":\"59.00\"") && orders.contains("\"status\":\"created\""));
		assertFalse(app.server.state("cart").contains("c3"));
		assertEquals(0, list.getCount());
		square.findViewById(R.id.check).performClick();
		assertEquals(square.getString(R.string.total_sum) + "0.0", text(square, R.id.tv_total));
		// The local database keeps no CourseBean for the settled course either.
		for (Object b : AppContext.db.findAll(CourseBean.class))
			assertFalse("c3".equals(((CourseBean) b).getId()));
	}

	/** A price with cents is totalled to the cent. */
	@Test
	public void theCheckoutTotalKeepsTheCentsOfAPrice() throws Exception {
		app.stop();
		// The replace swaps the exact text "price": 59, in the seed, turning the 59 course into
		// 9.9. If that exact text is not in the seed, nothing changes and the total below reads
		// 59.0.
		app = AppDriver.seeded(AppDriver.seed().replace("\"price\": 59,", "\"price\": 9.9,"));
		cartOnServer("c3", "");
		SquareAccountsActivity square = checkout();
		assertEquals(square.getString(R.string.total_sum) + "9.9", text(square, R.id.tv_total));
		ListView list = (ListView) square.findViewById(R.id.list_produ_info);
		// Deselecting and reselecting the row subtracts and then adds 9.9 again, and the total
		// must still read 9.9.
		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(0);
		assertEquals(square.getString(R.string.total_sum) + "9.9", text(square, R.id.tv_total));
	}

	@Test
	public void payingWithAlipayOrWeChatFailsAndTheOrderStaysUnpaid() {
		cartOnServer("c3", "");
		CoursePayActivity pay = next(checkout(), CoursePayActivity.class);
		View wx = pay.findViewById(R.id.rb_pay_wx);
		// With the server's openWeiXin setting left off, the WeChat option ends up hidden.
		until("weixin state", () -> wx.getVisibility() == View.GONE);

		AlipayControllActivity alipay = next(pay, AlipayControllActivity.class);
		// The Alipay controller ends on a failure dialog. Dismissing it finishes the controller
		// with RESULT_CANCELED, and the order stays created.
		dialog("支付失败").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until("alipay closed", () -> alipay.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(alipay).getResultCode());
		assertTrue(app.server.state("orders").contains("\"status\":\"created\""));

		app.server.setting("openWeiXin", true);
		// A fresh pay screen is built from the same intent so the changed setting is read while
		// the screen is created.
		CoursePayActivity again = Robolectric.buildActivity(CoursePayActivity.class, pay.getIntent()).setup().get();
		View wx2 = again.findViewById(R.id.rb_pay_wx);
		until("weixin shown", () -> wx2.getVisibility() == View.VISIBLE);
		wx2.performClick();
		// The WeChat controller also ends on a failure dialog, leaving the order unpaid.
		next(again, WxPayControllActivity.class);
		dialog("支付失败");
		assertTrue(app.server.state("orders").contains("\"status\":\"created\""));
	}

	// A "paid" answer without Alipay's signature is refused; the order is not reported paid.
	@Test
	@Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk.app")
	public void aPaidAnswerThatAlipayDidNotSignIsRefused() {
		// instrumentedPackages lets Robolectric apply the PayTask shadow to the SDK class. The
		// shadow answers paid, yet the controller must show the tampering dialog and the order
		// must stay created.
		cartOnServer("c3", "");
		CoursePayActivity pay = next(checkout(), CoursePayActivity.class);
		next(pay, AlipayControllActivity.class);
		dialog("您的订单信息已被非法篡改");
		assertTrue(app.server.state("orders").contains("\"status\":\"created\""));
	}

	@Test
	public void myOrdersListPaidAndUnpaidAndAnUnpaidOneCanBePaidOrDeleted() {
		// o1 is paid and o2 is unpaid. Both belong to u1 and are inserted before login so the
		// order screens load them.
		app.server.insert("orders", "{\"id\":\"o1\",\"sn\":\"SN1\",\"userUid\":\"u1\",\"items\":[],\"title\":\"高等数学\","
				+ "\"amount\":\"99.00\",\"createdTime\":\"2024-01-01 10:00:00\",\"status\":\"paid\"}");
		app.server.insert("orders", "{\"id\":\"o2\",\"sn\":\"SN2\",\"userUid\":\"u1\",\"items\":[],\"title\":\"数据结构\","
				+ "\"amount\":\"59.00\",\"createdTime\":\"2024-01-02 10:00:00\",\"status\":\"created\"}");
		MainActivity main = login();
		// The view with id userinfo_college_rl on the settings fragment is what opens the orders
		// screen.
		fragment(main, SettingFragment.class).getView().findViewById(R.id.userinfo_college_rl).performClick();
		MyOrderActivity orders = follow(main, MyOrderActivity.class);
		// The paid fragment lists o1 only, and the unpaid fragment lists o2 only.
		List<String> paid = rows(list(orders, MyOrderFragment.class), "高等数学");
		assertFalse(paid.contains("数据结构"));
		ListView unpaid = list(orders, NotPaidFragment.class);
		assertFalse(rows(unpaid, "数据结构").contains("高等数学"));

		// Buying from an unpaid row opens the pay screen with that order's amount, 59.0.
		row(unpaid, "数据结构").findViewById(R.id.tv_buy).performClick();
		CoursePayActivity pay = follow(orders, CoursePayActivity.class);
		assertEquals(pay.getString(R.string.actual_payment) + "59.0", text(pay, R.id.tv_pay_money));

		row(unpaid, "数据结构").findViewById(R.id.iv_delete).performClick();
		// On this dialog the negative button is the one that deletes. The row goes, SN2 leaves the
		// server and SN1 stays.
		dialog(orders.getString(R.string.delete_order)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		until("order deleted", () -> !texts(unpaid).contains("数据结构"));
		assertFalse(app.server.state("orders").contains("SN2"));
		assertTrue(app.server.state("orders").contains("SN1"));
	}

	/**
	 * Looks only at the top-level fragments of the orders screen, unlike fragment, which descends
	 * into child fragments, and fails when none matches.
	 */
	private static ListView list(MyOrderActivity orders, Class<? extends SPullLoadListFragment<?>> cls) {
		for (Fragment f : orders.getSupportFragmentManager().getFragments())
			if (cls.isInstance(f))
				return ((SPullLoadListFragment<?>) f).getListView();
		throw new AssertionError("no " + cls.getSimpleName());
	}
}
