/*
 * Drives the app end to end under Robolectric through the notice tabs, news pushes, the settings
 * screen, update checks and the exit prompt. setUp gives each test a fresh AppDriver, whose server
 * the tests seed with insert and setting and read back with address. tearDown stops that driver.
 * The helpers poll with until while screens fill in asynchronously, and follow the next started
 * activity. runUpdateCheck runs a started update service by hand, because Robolectric only records
 * started services.
 */
package com.brinovo.smartmooc;

import static com.brinovo.smartmooc.AppDriver.follow;
import static com.brinovo.smartmooc.AppDriver.lastToast;
import static com.brinovo.smartmooc.AppDriver.texts;
import static com.brinovo.smartmooc.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;

import com.brinovo.smartmooc.activity.AboutUsActivity;
import com.brinovo.smartmooc.activity.ChooseDownLoadFilesActivity;
import com.brinovo.smartmooc.activity.MainActivity;
import com.brinovo.smartmooc.activity.NoticeDetailActivity;
import com.brinovo.smartmooc.activity.PlayingAcitivity;
import com.brinovo.smartmooc.activity.SettingActivity;
import com.brinovo.smartmooc.activity.TransparentFlashActivity;
import com.brinovo.smartmooc.dialog.UpdateVersionDialog;
import com.brinovo.smartmooc.entity.NoticeItem;
import com.brinovo.smartmooc.fragment.CollegeNoticeFragment;
import com.brinovo.smartmooc.fragment.MyCourseLearningFragment;
import com.brinovo.smartmooc.fragment.NoticeListFragment;
import com.brinovo.smartmooc.service.CheckUpdateService;
import com.brinovo.smartmooc.umeng.CustomActivity;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.brinovo.smartmooc.view.PullBothListView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Notices, settings and app lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * Rebuilt before every test; its server is where the tests seed data and settings, and where
	 * URLs asserted on screen are rooted.
	 */
	private AppDriver app;
	/**
	 * The Robolectric application, used for system services, the queues of started activities and
	 * services, and string resources.
	 */
	private final Application ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		app = new AppDriver();
	}

	@After
	public void tearDown() {
		// Runs after every test, even a failing one, so no driver is left running into the next
		// test.
		app.stop();
	}

	/** The list of the notice tab the user sees, once it shows rows. */
	static ListView noticeList(MainActivity main) {
		// A one-element array, so the lambda given to until can hand the found list back out; a
		// plain local can't be assigned inside it.
		final ListView[] out = new ListView[1];
		// The fragments are searched again on each poll because the notice fragment and its child
		// pages attach asynchronously; only a child page that is user-visible and has a view is
		// taken, so the tab on screen wins over other pages.
		until("notice rows", () -> {
			Fragment f = StudyJobsTest.find(main.getSupportFragmentManager(), CollegeNoticeFragment.class);
			// getFragments may return null before any child is added; the empty list covers that
			// case.
			List<Fragment> cs = f == null ? null : f.getChildFragmentManager().getFragments();
			for (Fragment c : cs == null ? Arrays.<Fragment>asList() : cs)
				if (c instanceof NoticeListFragment && c.getUserVisibleHint() && c.getView() != null)
					out[0] = ((PullBothListView) c.getView().findViewById(R.id.notice_list)).getListView();
			// Ready only past two items, because the tests treat two positions as not being
			// notices and subtract 2 from getCount to count them.
			return out[0] != null && out[0].getCount() > 2;
		});
		return out[0];
	}

	static List<String> tabs(MainActivity main) {
		// The tab titles in order, compared before and after going offline to show that they come
		// from the cache.
		return texts(main.findViewById(R.id.tabs));
	}

	/** Restarts the app (college already chosen) and opens the notices. */
	static MainActivity restartAtNotices() {
		// Launching the flash activity again replays the start path; with the college already
		// chosen it ends in MainActivity, which follow returns.
		MainActivity main = follow(Robolectric.buildActivity(TransparentFlashActivity.class).setup().get(), MainActivity.class);
		AccountJobsTest.menu(main, "CollegeNotice");
		// Runs the posted main-looper tasks so the notice fragment is attached before the caller
		// looks at it.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	void offline() {
		// With no active network, ConnectivityManager reports no connection, so later screens must
		// use cached data.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Runs the last update check the app started (as the system runs a started service); returns the screen it opened. */
	Intent runUpdateCheck() {
		Intent i = null;
		// Drains the whole started-service queue and keeps the last CheckUpdateService intent, so
		// older queued checks are consumed and skipped.
		for (Intent next; (next = shadowOf(ctx).getNextStartedService()) != null;)
			if (CheckUpdateService.class.getName().equals(next.getComponent().getClassName()))
				i = next;
		assertNotNull("update check not started", i);
		// create then startCommand (flags 0, startId 1) repeats what the system does for a started
		// service.
		final CheckUpdateService s = Robolectric.buildService(CheckUpdateService.class, i).create().startCommand(0, 1).get();
		// The check counts as finished once the service stops itself.
		until("update check", () -> shadowOf(s).isStoppedBySelf());
		// Null means the check opened no screen, as happens when the server version is not newer.
		return shadowOf(ctx).getNextStartedActivity();
	}

	static SettingActivity settings(MainActivity main) {
		// The user-info row opens the settings screen, which follow then waits for and returns.
		main.findViewById(R.id.userinfo_alter_rl).performClick();
		return follow(main, SettingActivity.class);
	}

	/** Delivers a Getui pass-through payload, as the push SDK does. */
	static void push(Activity a, String json) {
		// setPackage keeps delivery within the app's own package.
		Intent push = new Intent("com.igexin.sdk.action.GETUI_APP_ID").setPackage(a.getPackageName());
		// The action code and the byte-array payload are the two extras the receiver gets.
		push.putExtra("action", 10001);
		push.putExtra("payload", json.getBytes());
		a.sendBroadcast(push);
		// Broadcasts are delivered on the main looper, so idling here delivers this one before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Tabs from the server, a tab's list with a second page, a notice's page; the tabs stay cached for offline use. */
	@Test
	public void noticeTabsPagesAndDetail() {
		// Twelve extra notices, m10 to m21, added so the second tab has more than one page.
		for (int i = 10; i < 22; i++)
			app.server.insert("notices", "{\"id\":\"m" + i + "\",\"code\":\"notice\",\"name\":\"通知" + i
					+ "\",\"createTime\":\"2015-01-" + i + " 08:00:00\",\"content\":\"\"}");
		MainActivity main = AppStartTest.chooseCollege("东湖");
		AccountJobsTest.menu(main, "CollegeNotice");
		// Four texts are two rows of title then time, from the first tab.
		assertEquals(Arrays.asList("我校举办程序设计竞赛", "2015-04-01 10:00:00", "图书馆延长开放时间", "2015-03-20 08:00:00"),
				texts(noticeList(main)));
		List<String> tabs = Arrays.asList("校园新闻", "通知公告");
		assertEquals(tabs, tabs(main));
		((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
		ListView list = noticeList(main);
		until("second tab", () -> texts(list).contains("关于期中考试安排的通知"));
		// A first page of ten notices: the count less the two positions that hold no notice.
		assertEquals(10, list.getCount() - 2);
		((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0).performClick();
		// The count must grow from 10 to 13 notices.
		until("second page", () -> list.getCount() - 2 == 13);
		assertEquals("通知10", ((NoticeItem) list.getItemAtPosition(13)).getName());

		shadowOf(list).performItemClick(1);
		NoticeDetailActivity detail = follow(main, NoticeDetailActivity.class);
		assertTrue(texts(detail.getWindow().getDecorView()).contains("关于期中考试安排的通知"));
		// The detail web view loads the server's detail path for the notice's id, n3.
		assertEquals(app.server.address() + "/article/MobileDetail/n3",
				shadowOf((WebView) detail.findViewById(R.id.web_notice)).getLastLoadedUrl());

		// The first restart, online, fetches and caches the tabs; the second, offline, must show
		// the same tabs from that cache.
		restartAtNotices();
		offline();
		assertEquals(tabs, tabs(restartAtNotices()));
	}

	/** A news push for this college raises a notification that opens the notice; one for another college does not. */
	@Test
	public void newsPushNotifiesAndOpensNotice() throws Exception {
		MainActivity main = AppStartTest.chooseCollege("东湖");
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		String news = "{\"type\":\"news\",\"siteDomain\":\"%s\",\"title\":\"期中考试\",\"nUid\":\"n3\",\"name\":\"关于期中考试安排的通知\"}";
		// A siteDomain other than the chosen college's server address must raise no notification.
		push(main, String.format(news, "http://127.0.0.1:1"));
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		push(main, String.format(news, app.server.address()));
		// The matching push is posted under notification id 102.
		Notification n = shadowOf(nm).getNotification(102);
		assertEquals("期中考试", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(ctx.getString(R.string.noticeMsg), n.extras.getString(Notification.EXTRA_TEXT));

		// Sending the content intent records the activity start, which is read next from the
		// application's queue.
		n.contentIntent.send();
		Intent tap = shadowOf(ctx).getNextStartedActivity();
		assertEquals(NoticeDetailActivity.class.getName(), tap.getComponent().getClassName());
		// Building the detail screen from the tapped intent alone proves its extras carry the
		// whole notice.
		NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, tap).setup().get();
		assertTrue(texts(detail.getWindow().getDecorView()).contains("关于期中考试安排的通知"));
		assertEquals(app.server.address() + "/article/MobileDetail/n3",
				shadowOf((WebView) detail.findViewById(R.id.web_notice)).getLastLoadedUrl());
	}

	/** The Wi-Fi-only switch is stored and stops a download on mobile data; feedback; update check; about. */
	@Test
	public void settingsSwitchFeedbackUpdateAndAbout() {
		MainActivity main = AccountJobsTest.login(AppStartTest.chooseCollege("东湖"), "bob", "bob12345");
		SettingActivity set = settings(main);
		// The settings screen shows the app's own version, 1.0.
		assertEquals("v1.0", AccountJobsTest.text(set, R.id.setting_update_version_tv));
		Switch wifi = (Switch) set.findViewById(R.id.setting_onlywifi_switch);
		assertFalse(wifi.isChecked());
		// One click turns the switch on and stores the setting at once.
		wifi.performClick();
		assertTrue(SmartMoocCache.getIsOnlyWifiDownLoadSetting(set));
		// A freshly opened settings screen shows the switch on, so it reads the stored value.
		assertTrue(((Switch) settings(main).findViewById(R.id.setting_onlywifi_switch)).isChecked());

		set.findViewById(R.id.setting_fb_rl).performClick();
		follow(set, CustomActivity.class);
		set.findViewById(R.id.setting_aboutus_rl).performClick();
		assertEquals(ctx.getString(R.string.versionNum) + "1.0", AccountJobsTest.text(follow(set, AboutUsActivity.class), R.id.abouts_version));

		set.findViewById(R.id.setting_update_rl).performClick();
		// The server's version equals the app's, so the manual check opens nothing and only shows
		// a toast.
		assertNull(runUpdateCheck());
		assertEquals(ctx.getString(R.string.newVersion), lastToast());
		// With 1.1 on the server, the next check must open the update screen with this note.
		app.server.setting("version", "1.1");
		app.server.setting("updateInfo", "修复播放问题");
		set.findViewById(R.id.setting_update_rl).performClick();
		UpdateVersionDialog dialog = Robolectric.buildActivity(UpdateVersionDialog.class, runUpdateCheck()).setup().get();
		assertEquals(Arrays.asList(ctx.getString(R.string.tle_soft_message) + "1.1", "修复播放问题"),
				texts(dialog.getWindow().getDecorView()).subList(0, 2));
		// The update button opens the server's APK URL with ACTION_VIEW and closes the dialog.
		dialog.findViewById(R.id.btn_update).performClick();
		Intent view = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(app.server.address() + "/files/app/smartmooc.apk", view.getDataString());
		assertTrue(dialog.isFinishing());

		// the switch obeyed: on mobile data a download from the study screen is refused
		AccountJobsTest.menu(main, "UserCourse");
		until("my courses", () -> {
			// Moves the clock forward 500 ms per poll, so the course list's delayed load comes due
			// while until keeps polling.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the list loads 800 ms after it shows
			return texts(main.findViewById(R.id.content_frame)).contains("Java程序设计");
		});
		ListView l = StudyJobsTest.rows(main, MyCourseLearningFragment.class, R.id.pblv_course_list);
		// The first data row comes after the header views.
		shadowOf(l).performItemClick(l.getHeaderViewsCount());
		PlayingAcitivity play = follow(main, PlayingAcitivity.class);
		until("study screen lessons", () -> {
			// Clicked again on each poll, because the lessons may not be loaded yet; peek leaves
			// the started intent queued for follow.
			play.findViewById(R.id.tv_titlebar_right).performClick();
			return shadowOf(play).peekNextStartedActivity() != null;
		});
		ChooseDownLoadFilesActivity choose = follow(play, ChooseDownLoadFilesActivity.class);
		// Picks the first file before asking to download it.
		shadowOf((ListView) choose.findViewById(R.id.chooseListView)).performItemClick(0);
		choose.findViewById(R.id.choose_download_select).performClick();
		// Robolectric's default network is mobile data, so with Wi-Fi-only on, the download must
		// be refused with this dialog.
		AlertDialog refuse = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ctx.getString(R.string.youaresettingonlywifi), shadowOf(refuse).getMessage().toString());
		AccountJobsTest.ok(refuse);
		assertTrue(choose.isFinishing());
		// No download service was started.
		assertNull(shadowOf(ctx).getNextStartedService());
	}

	/** The start's silent check opens the update screen only for a newer server version, and shows no toast. */
	@Test
	public void silentUpdateCheckAtStart() {
		// 0.9 is older than the app's 1.0, so the start's check must open nothing.
		app.server.setting("version", "0.9");
		AppStartTest.chooseCollege("东湖");
		assertNull(runUpdateCheck());
		// Unlike the manual check, the silent one shows no toast.
		assertNull(lastToast());
		// 1 must count as not newer than 1.0.
		app.server.setting("version", "1");
		follow(Robolectric.buildActivity(TransparentFlashActivity.class).setup().get(), MainActivity.class);
		assertNull(runUpdateCheck());
		// 1.0.1 is newer, so this start opens the update screen.
		app.server.setting("version", "1.0.1");
		follow(Robolectric.buildActivity(TransparentFlashActivity.class).setup().get(), MainActivity.class);
		Intent update = runUpdateCheck();
		assertEquals(UpdateVersionDialog.class.getName(), update.getComponent().getClassName());
		UpdateVersionDialog dialog = Robolectric.buildActivity(UpdateVersionDialog.class, update).setup().get();
		dialog.findViewById(R.id.btn_cancel).performClick();
		assertTrue(dialog.isFinishing());
	}

	static void back(Activity a) {
		// Down then up, as a real key press sends them; the idle that follows runs whatever the
		// key posted.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Back from another menu returns to the course centre, where a key asks before exiting (confirming runs
	 * MobclickAgent.onKillProcess and System.exit, which the test JVM can't run); cancel stays.
	 */
	@Test
	public void exitAsksFirst() {
		MainActivity main = AppStartTest.chooseCollege("东湖");
		AccountJobsTest.menu(main, "CollegeNotice");
		// The latest dialog is captured here to show that the first back opens no new dialog.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		back(main);
		// The first back, from another menu, only switches to the course centre.
		assertEquals("课程中心", AccountJobsTest.text(main, R.id.main_title));
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
		back(main);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals(ctx.getString(R.string.confirmexit), shadowOf(ask).getMessage().toString());
		assertEquals(ctx.getString(R.string.confirm1), ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The negative button dismisses the prompt and leaves the activity running.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertFalse(main.isFinishing());

		back(main);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		// Stays -1 unless System.exit is called.
		final int[] status = { -1 };
		// Intercepts System.exit; the empty checkPermission allows every other action, including
		// removing this manager again.
		SecurityManager trap = new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				// Throwing stops the exit, so the test JVM keeps running and the code is recorded.
				throw new SecurityException("exit trapped");
			}
		};
		System.setSecurityManager(trap);
		try {
			exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		} catch (SecurityException expected) {
			// System.exit(0) was called: the process would end here.
		} finally {
			// Removed in finally so later code runs without the trap.
			System.setSecurityManager(null);
		}
		// Exit status 0 proves confirming really tried to end the process.
		assertEquals(0, status[0]);
	}
}
