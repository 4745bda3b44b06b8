/*
 * Drives the account screens end to end under Robolectric, against a server that AppDriver starts
 * for each test and stops after it. Each test first picks a college through
 * AppStartTest.chooseCollege, then works the screens as a user would: clicking views, typing into
 * fields, following the activity each screen starts, and waiting with until for replies that
 * arrive from other threads. The checks read toasts, dialog texts, view texts, SmartMoocCache
 * values and AppContext fields. The static helpers here are shared with other test classes, so a
 * change to their waits or return values changes those tests too.
 */
package com.brinovo.smartmooc;

import static com.brinovo.smartmooc.AppDriver.follow;
import static com.brinovo.smartmooc.AppDriver.lastToast;
import static com.brinovo.smartmooc.AppDriver.texts;
import static com.brinovo.smartmooc.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovo.smartmooc.activity.AlterPSWActivity;
import com.brinovo.smartmooc.activity.CourseDetailActivity;
import com.brinovo.smartmooc.activity.LoginActivity;
import com.brinovo.smartmooc.activity.MainActivity;
import com.brinovo.smartmooc.activity.MyInviteCodeActivity;
import com.brinovo.smartmooc.activity.RegisterActivity;
import com.brinovo.smartmooc.activity.SingleLoginTipDialogActivity;
import com.brinovo.smartmooc.activity.ToggleCollegeAcitivity;
import com.brinovo.smartmooc.activity.UserDetailActivity;
import com.brinovo.smartmooc.db.impl.UserDaoImpl;
import com.brinovo.smartmooc.entity.MenuInfo;
import com.brinovo.smartmooc.utils.SmartMoocCache;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Account jobs: college choice, server switch, login, register, profile, password, logout, invite, forced logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * A fresh driver for each test, so no test sees another's server or stored settings.
	 */
	private AppDriver app;

	@Before
	public void setUp() {
		// The server is started and its address written into the app's settings before any screen
		// is built; the screens read the server address from those settings.
		app = new AppDriver();
	}

	@After
	public void tearDown() {
		// Runs even when the test failed, so replies still in flight are drained here and not in
		// the next test.
		app.stop();
	}

	/**
	 * Logs in as a user would: the personal-centre menu opens Login, name and password are entered.
	 * Returns the MainActivity that Login starts (showing the personal centre).
	 */
	public static MainActivity login(MainActivity main, String name, String password) {
		// The result is the MainActivity that Login started, not the main passed in; callers must
		// carry on with the returned screen.
		return submit(openLogin(main), name, password);
	}

	/** Opens Login through the personal-centre menu and waits until it knows the college's login ways. */
	static LoginActivity openLogin(MainActivity main) {
		menu(main, "PersonalCenter");
		final LoginActivity login = follow(main, LoginActivity.class);
		// Login ways reach the screen from the server on another thread; the wait ends once the
		// cache holds a non-empty setting, so typing starts only after the screen has them.
		until("login ways", () -> !SmartMoocCache.getGetLoginWaysSetting(login).isEmpty());
		return login;
	}

	/**
	 * Clicks the first drawer row whose MenuInfo code equals code; a code that matches no row
	 * fails the test at once instead of timing out later.
	 */
	static void menu(MainActivity main, String code) {
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		for (int i = 0; i < drawer.getCount(); i++) {
			if (code.equals(((MenuInfo) drawer.getItemAtPosition(i)).getMenuCode())) {
				shadowOf(drawer).performItemClick(i);
				return;
			}
		}
		fail("no menu " + code);
	}

	/**
	 * Types and taps without waiting; callers wait themselves, for a toast or for a started
	 * activity.
	 */
	static void enter(LoginActivity login, String name, String password) {
		type(login, R.id.et_login_username, name);
		type(login, R.id.et_login_password, password);
		login.findViewById(R.id.btn_login).performClick();
	}

	/** Logs in on an open Login screen; returns the MainActivity it starts. */
	static MainActivity submit(final LoginActivity login, String name, String password) {
		enter(login, name, password);
		// Peeking leaves the intent queued, so follow can then take it and check its class.
		until("main after login", () -> shadowOf(login).peekNextStartedActivity() != null);
		return follow(login, MainActivity.class);
	}

	/**
	 * The view must be an EditText, or the cast throws.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Used for both TextView and EditText ids, as EditText is a TextView.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void toast(final String expected) {
		// Only the latest toast is compared, so if an equal toast is already the latest the wait
		// ends at once.
		until("toast " + expected, () -> expected.equals(lastToast()));
	}

	@Test
	public void logInWithSeedUserAfterEmptyAndWrongPassword() {
		MainActivity main = AppStartTest.chooseCollege("东湖");
		LoginActivity login = openLogin(main);
		// An empty password is refused on the phone itself: the toast is checked straight after
		// the tap, with no wait.
		enter(login, "alice", "");
		assertEquals(login.getString(R.string.input_login_password), lastToast());
		// A wrong password needs the server's answer, so the wait is on the toast, and afterwards
		// no activity may have been started.
		enter(login, "alice", "wrong1");
		toast("用户名或密码错误");
		assertNull(shadowOf(login).peekNextStartedActivity());

		// The correct password on the same screen then starts the main screen, which shows the
		// user's name and college and stores the login id.
		MainActivity after = submit(login, "alice", "alice123");
		assertEquals("王丽", text(after, R.id.tv_container_username));
		assertEquals("u1", SmartMoocCache.getUserLoginId(after));
		assertTrue(texts(after.findViewById(R.id.content_frame)).contains("东湖大学"));
	}

	/** Logs out from the personal centre that main shows; returns the MainActivity started after it. */
	static MainActivity logout(MainActivity main) {
		// The click only shows a confirm dialog; logging out happens in its positive button.
		main.findViewById(R.id.userinfo_logout_rl).performClick();
		ok(ShadowAlertDialog.getLatestAlertDialog());
		return follow(main, MainActivity.class);
	}

	/** Taps the dialog's positive button (its listener runs from the main looper). */
	static void ok(AlertDialog dialog) {
		// The click alone leaves work posted to the main looper; idling runs it before the caller
		// looks for a started activity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the college screen from the main screen's "change college". */
	static ToggleCollegeAcitivity changeCollege(MainActivity main) {
		// The college screen is started from main, so its result must later be delivered to main.
		main.findViewById(R.id.change_layout).performClick();
		return follow(main, ToggleCollegeAcitivity.class);
	}

	@Test
	public void switchCollegeFromMainAfterEmptyKeyword() {
		MainActivity main = AppStartTest.chooseCollege("东湖");
		final ToggleCollegeAcitivity choose = changeCollege(main);
		EditText field = (EditText) choose.findViewById(R.id.autotv_college);
		// A keyword of blanks only is refused at once with the choose_college toast, before any
		// search is sent.
		field.setText("  ");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(choose.getString(R.string.choose_college), lastToast());
		field.setText("西山");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final ListView list = (ListView) choose.findViewById(R.id.filter_list);
		until("colleges", () -> list.getAdapter().getCount() > 0);
		// Row 0 is the first college the search for the keyword returned.
		shadowOf(list).performItemClick(0);
		until("college chosen", () -> choose.isFinishing());
		// The college screen was built by follow, not by main through the framework, so its result
		// code and data are passed to main by hand.
		shadowOf(main).receiveResult(choose.getIntent(), shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());

		// The cached college id, the title name, the number of drawer menus and the title bar
		// colour all switch to the new college.
		assertEquals("xs", SmartMoocCache.getCacheCollegesInfo(main));
		assertEquals("西山学院", text(main, R.id.tv_container_college_name));
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		assertEquals(4, drawer.getCount());
		assertEquals(R.drawable.actionbar_green_bg,
				shadowOf(main.findViewById(R.id.rl_title).getBackground()).getCreatedFromResId());
	}

	@Test
	public void hiddenServerSwitchStoresChosenDomain() throws Exception {
		ToggleCollegeAcitivity choose = changeCollege(AppStartTest.chooseCollege("东湖"));
		View title = choose.getWindow().getDecorView().findViewById(R.id.mgrv_titlebar_title);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// Taps the title at most ten times, 100 ms apart, stopping as soon as the latest alert
		// dialog is a new one.
		for (int i = 0; i < 10 && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
			title.performClick();
			Thread.sleep(100);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// While the choice dialog is open the title stays disabled; the OK button enables it
		// again.
		assertFalse(title.isEnabled());
		// Item 1 stores the second domain and type 1, item 0 the first domain and type 0; each
		// getInt default is the opposite value, so a key that was never written fails the check.
		shadowOf(dialog).clickOnItem(1);
		assertEquals("http://192.168.0.100/CloudService", SmartMoocCache.getServerDomain(choose));
		assertEquals(1, choose.getSharedPreferences("smartmooc", 0).getInt("server_ip_type", 0));
		shadowOf(dialog).clickOnItem(0);
		assertEquals("http://cloudservice.example", SmartMoocCache.getServerDomain(choose));
		assertEquals(0, choose.getSharedPreferences("smartmooc", 0).getInt("server_ip_type", 1));
		ok(dialog);
		assertTrue(title.isEnabled());
	}

	@Test
	public void registerWithRequiredInviteCodeThenLogIn() {
		// Makes the server require an invite code for this college before the app starts.
		app.server.setting("requiredCode", true);
		MainActivity main = AppStartTest.chooseCollege("东湖");
		// The flag comes from the server after the college is chosen; Login and Register read it,
		// so the wait comes first.
		until("invite rights", () -> AppContext.sRequiredCode);
		final LoginActivity login = openLogin(main);
		final View link = login.findViewById(R.id.register_rl);
		// The register link becomes visible only once the screen has its server settings.
		until("register link", () -> link.getVisibility() == View.VISIBLE);
		login.findViewById(R.id.register_tv).performClick();
		final RegisterActivity reg = follow(login, RegisterActivity.class);
		assertEquals(View.VISIBLE, reg.findViewById(R.id.ll_invite_code).getVisibility());
		type(reg, R.id.et_register_username, "dave_01");
		// A four-character password is refused with a dialog showing registerpsw1notmatch, before
		// any request.
		type(reg, R.id.et_register_password, "abcd");
		reg.findViewById(R.id.btn_register).performClick();
		assertEquals(reg.getString(R.string.registerpsw1notmatch),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		type(reg, R.id.et_register_password, "dave1234");
		reg.findViewById(R.id.btn_register).performClick();
		// A valid password with an empty invite code is refused with a toast; the code typed next
		// is the seed user's own invite code.
		assertEquals("请填写邀请码", lastToast());
		type(reg, R.id.et_invite_code, "DH-ALICE");
		reg.findViewById(R.id.btn_register).performClick();
		// Register finishes itself on success, leaving the Login screen below it, which is reused
		// for the new account.
		until("registered", () -> reg.isFinishing());
		assertEquals(reg.getString(R.string.registerok), lastToast());

		assertEquals("dave_01", text(submit(login, "dave_01", "dave1234"), R.id.tv_container_username));
		// a caller's hasInviteCode extra decides over the college's invite setting
		Intent without = new Intent(login, RegisterActivity.class).putExtra("hasInviteCode", false);
		assertEquals(View.GONE, Robolectric.buildActivity(RegisterActivity.class, without).setup().get()
				.findViewById(R.id.ll_invite_code).getVisibility());
	}

	@Test
	public void viewMyProfile() {
		MainActivity main = login(AppStartTest.chooseCollege("东湖"), "alice", "alice123");
		String female = main.getString(R.string.female);
		// The personal centre lists the name, the college and the female gender text together.
		assertTrue(texts(main.findViewById(R.id.content_frame)).containsAll(Arrays.asList("王丽", "东湖大学", female)));
		// Both the name row and the user photo open the same detail screen; each click queues a
		// new start that follow then takes.
		main.findViewById(R.id.userinfo_name_rl).performClick();
		UserDetailActivity detail = follow(main, UserDetailActivity.class);
		assertEquals("王丽", text(detail, R.id.userdetail_name_text));
		assertEquals(female, text(detail, R.id.userdetail_gender_text));
		assertEquals("东湖大学", text(detail, R.id.userdetail_college_text));
		main.findViewById(R.id.iv_container_userphoto).performClick();
		assertEquals("王丽", text(follow(main, UserDetailActivity.class), R.id.userdetail_name_text));
	}

	@Test
	public void changePasswordThenLogInWithNewOne() {
		MainActivity main = login(AppStartTest.chooseCollege("东湖"), "alice", "alice123");
		// The row with id userinfo_gender_rl opens the password screen.
		main.findViewById(R.id.userinfo_gender_rl).performClick();
		final AlterPSWActivity alter = follow(main, AlterPSWActivity.class);
		type(alter, R.id.psw_old_et, "alice123");
		type(alter, R.id.psw_new1_et, "alice+xyz");
		// The second new password differs from the first, so submit is refused with newpswnotequal
		// and no request.
		type(alter, R.id.psw_new2_et, "alice789");
		alter.findViewById(R.id.psw_submit_bt).performClick();
		assertEquals(alter.getString(R.string.newpswnotequal), lastToast());
		type(alter, R.id.psw_new2_et, "alice+xyz");
		alter.findViewById(R.id.psw_submit_bt).performClick();
		until("changed", () -> alter.isFinishing());
		assertEquals(alter.getString(R.string.alterpswok), lastToast());
		// Scans every line Robolectric captured from the app's log for "xyz", a piece found only
		// in the new password.
		for (ShadowLog.LogItem line : ShadowLog.getLogs())
			assertFalse("password in a request URL: " + line.msg, line.msg.contains("xyz"));

		// After logout the old password is refused by the server and the new one logs in.
		MainActivity out = logout(main);
		enter(openLogin(out), "alice", "alice123");
		toast("用户名或密码错误");
		assertEquals("王丽", text(login(out, "alice", "alice+xyz"), R.id.tv_container_username));
	}

	@Test
	public void logOutThenGatedMenusAskForLogin() {
		MainActivity main = logout(login(AppStartTest.chooseCollege("东湖"), "alice", "alice123"));
		assertEquals(main.getString(R.string.user_unLogin), text(main, R.id.tv_container_username));
		// Logout clears the cached login state and the user held in AppContext.
		assertFalse(SmartMoocCache.isLogin(main));
		assertNull(AppContext.mUserInfo);
		// Logged out, both the UserCourse menu and the user photo start Login.
		menu(main, "UserCourse");
		follow(main, LoginActivity.class);
		main.findViewById(R.id.iv_container_userphoto).performClick();
		follow(main, LoginActivity.class);
	}

	@Test
	public void myInviteCodeAndShareBoard() {
		MainActivity start = AppStartTest.chooseCollege("东湖");
		// The invite row's visibility is checked straight after login, so both flags from the
		// server must be in before.
		until("invite rights", () -> AppContext.sAllowInviteRight && AppContext.sVisibleCode);
		MainActivity main = login(start, "alice", "alice123");
		View row = main.findViewById(R.id.invite_code_rl);
		assertEquals(View.VISIBLE, row.getVisibility());
		row.performClick();
		final MyInviteCodeActivity invite = follow(main, MyInviteCodeActivity.class);
		until("invite code", () -> "DH-ALICE".equals(text(invite, R.id.tv_invite_code)));
		invite.findViewById(R.id.tv_share_invite_code).performClick();
		AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(board.isShowing());
		String shared = shadowOf(board).getMessage().toString();
		// The share text ends with the test server's register link carrying the user's invite
		// code.
		assertTrue(shared, shared.endsWith(app.server.address() + "/user/MRegister?code=DH-ALICE"));
	}

	@Test
	public void singleLoginPushLogsUserOut() {
		MainActivity main = login(AppStartTest.chooseCollege("东湖"), "alice", "alice123");
		// A push for another uid is ignored: nothing is started.
		push(main, "u2");
		assertNull(shadowOf(main).peekNextStartedActivity());
		// A push for the logged-in uid logs out and opens the tip screen.
		push(main, "u1");
		SingleLoginTipDialogActivity tip = follow(main, SingleLoginTipDialogActivity.class);
		assertNull(AppContext.mUserInfo);
		// The locally stored user for college "dh" is removed too.
		assertNull(new UserDaoImpl(tip).findByCondition(new String[] { "dh" }, "college_id"));
		tip.findViewById(R.id.btn_tip).performClick();
		MainActivity after = follow(tip, MainActivity.class);
		assertEquals(main.getString(R.string.user_unLogin), text(after, R.id.tv_container_username));
		// After the tip, the app behaves as logged out: favouriting a course asks for login.
		CourseDetailActivity d = DiscoverJobsTest.open(after, 0);
		d.findViewById(R.id.tv_favorites).performClick();
		follow(d, LoginActivity.class);
	}

	/** Delivers a Getui "singlelogin" payload for uid, as the push SDK does. */
	static void push(Activity a, String uid) {
		// setPackage limits the broadcast to the app's own receivers.
		Intent push = new Intent("com.igexin.sdk.action.GETUI_APP_ID").setPackage(a.getPackageName());
		push.putExtra("action", 10001);
		// The payload goes as raw bytes of a JSON text naming the message type and the uid.
		push.putExtra("payload", ("{\"type\":\"singlelogin\",\"uid\":\"" + uid + "\"}").getBytes());
		a.sendBroadcast(push);
		// Idling runs the receiver and what it posts before the caller checks for a started
		// activity.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
