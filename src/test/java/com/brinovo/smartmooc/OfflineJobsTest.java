package com.brinovo.smartmooc;

import static com.brinovo.smartmooc.AppDriver.follow;
import static com.brinovo.smartmooc.AppDriver.lastToast;
import static com.brinovo.smartmooc.AppDriver.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;

import com.brinovo.smartmooc.activity.ChooseDownLoadFilesActivity;
import com.brinovo.smartmooc.activity.LocalPlayingActivity;
import com.brinovo.smartmooc.activity.MainActivity;
import com.brinovo.smartmooc.activity.NewOffLineDetail_Activity;
import com.brinovo.smartmooc.activity.PlayingAcitivity;
import com.brinovo.smartmooc.activity.SettingActivity;
import com.brinovo.smartmooc.entity.OffLineCourse;
import com.brinovo.smartmooc.entity.OffLineCourse_lesson;
import com.brinovo.smartmooc.entity.UnUpdateData;
import com.brinovo.smartmooc.fragment.MyCourseLearningFragment;
import com.brinovo.smartmooc.service.BatchUpdateLearn;
import com.brinovo.smartmooc.service.LocalProxyService;
import com.brinovo.smartmooc.service.UpdateLearningProgressService;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.brinovo.smartmooc.view.PullBothListView;
import com.lidroid.xutils.db.sqlite.Selector;

import io.vov.vitamio.widget.VideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Offline jobs: downloads through the app's local proxy, the offline list, local play, pending records. */
@RunWith(RobolectricTestRunner.class)
public class OfflineJobsTest {

	static final String L1 = "第1讲 线性表", L2 = "第2讲 栈与队列（音频）", F1 = "course/c3/l301.mp4", F2 = "course/c3/l302.mp3";

	private AppDriver app;
	private MainActivity main;
	private PlayingAcitivity study;

	@Before
	public void setUp() {
		delete(new File(AppConst.dir_app)); // an empty SD card, as on a fresh start (the path stays for the whole run)
		app = new AppDriver();
	}

	static void delete(File f) {
		File[] in = f.listFiles();
		for (int i = 0; in != null && i < in.length; i++)
			delete(in[i]);
		f.delete();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** Runs the main looper a second at a time (the app polls the download every second) until cond holds. */
	static void until(String what, Callable<Boolean> cond) {
		AppDriver.until(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return cond.call();
		});
	}

	/** Runs the app's started services of the classes given, as the system would (others are dropped); returns how many. */
	@SafeVarargs
	static int services(Class<? extends Service>... run) {
		int n = 0;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			String name = i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
			for (Class<? extends Service> cls : run)
				if (name.endsWith(cls.getSimpleName())) {
					Robolectric.buildService(cls, i).create().startCommand(0, 1);
					n++;
				}
		}
		return n;
	}

	static OffLineCourse_lesson row(String id) throws Exception {
		return AppContext.db.findFirst(Selector.from(OffLineCourse_lesson.class).where("strID", "=", id));
	}

	byte[] remote(String path) throws Exception {
		return readAll(new URL(app.server.address() + "/files/" + path).openStream());
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		in.close();
		return out.toByteArray();
	}

	/** Clicks the list row that shows text. */
	static void click(ListView l, String text) {
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < l.getChildCount(); i++)
			if (texts(l.getChildAt(i)).contains(text)) {
				shadowOf(l).performItemClick(l.getFirstVisiblePosition() + i);
				return;
			}
		throw new AssertionError("no row " + text + " in " + texts(l));
	}

	/** bob (enrolled in c3 too: a video and an audio lesson) on the main screen. */
	void login() {
		app.server.insert("enrolments", "{\"userUid\":\"u2\",\"courseId\":\"c3\",\"batchId\":\"\",\"status\":\"learning\"}");
		main = AccountJobsTest.login(AppStartTest.chooseCollege("东湖"), "bob", "bob12345");
	}

	/** Turns on "download over Wi-Fi only" on the settings screen (personal center). */
	void wifiOnly() {
		AccountJobsTest.menu(main, "PersonalCenter");
		main.findViewById(R.id.userinfo_alter_rl).performClick();
		SettingActivity set = Robolectric.buildActivity(SettingActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		((Switch) set.findViewById(R.id.setting_onlywifi_switch)).setChecked(true);
	}

	/** The phone's network: a ConnectivityManager.TYPE_ constant, or none (-1). */
	static void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, type, 0, true, true));
	}

	/** The phone moves to another network, and the system tells the app. */
	static void network(int type) {
		setNetwork(type);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The choose screen, from the download button of c3's study screen. */
	ChooseDownLoadFilesActivity chooseFromStudy() {
		if (study == null) {
			AccountJobsTest.menu(main, "UserCourse");
			until("my courses", () -> texts(main.getWindow().getDecorView()).contains("数据结构"));
			Fragment f = StudyJobsTest.find(main.getSupportFragmentManager(), MyCourseLearningFragment.class);
			click(((PullBothListView) f.getView().findViewById(R.id.pblv_course_list)).getListView(), "数据结构");
			study = follow(main, PlayingAcitivity.class);
		}
		until("study screen lessons", () -> {
			study.findViewById(R.id.tv_titlebar_right).performClick();
			return shadowOf(study).peekNextStartedActivity() != null;
		});
		return follow(study, ChooseDownLoadFilesActivity.class);
	}

	/** Ticks the lesson and starts the download. */
	static void choose(ChooseDownLoadFilesActivity c, String title) {
		click((ListView) c.findViewById(R.id.chooseListView), title);
		c.findViewById(R.id.choose_download_select).performClick();
	}

	/** The lesson has downloaded whole: its row says finished and the file holds the server's bytes. */
	void downloaded(String id, String file) throws Exception {
		until(id + " downloaded", () -> row(id).getStatus() == 3);
		assertArrayEquals(remote(file), Files.readAllBytes(new File(AppConst.dir_app + "/u2/" + id).toPath()));
		assertEquals(98304, row(id).getFileSize());
	}

	/** The offline list (menu OfflineCache). */
	ListView offlineList() {
		AccountJobsTest.menu(main, "OfflineCache");
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) main.findViewById(R.id.offlinefragment_lv);
	}

	/** c3's detail, from the offline list. */
	NewOffLineDetail_Activity detail() {
		click(offlineList(), "数据结构");
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		NewOffLineDetail_Activity d = Robolectric.buildActivity(NewOffLineDetail_Activity.class, i).setup().get();
		if (services(LocalProxyService.class) > 0) // it goes on with rows left downloading; the user looks a moment
			until("a moment", () -> { Thread.sleep(300); return true; });
		return d;
	}

	/** Lessons chosen on the study screen and then from the offline detail's "load more" download through the
	 * app's local proxy (DownLoadTask, LocalProxyService, SmartPlayer) from the server's /files/; progress shows. */
	@Test
	public void chooseLessonsDownloads() throws Exception {
		login();
		wifiOnly();
		ChooseDownLoadFilesActivity c = chooseFromStudy();
		assertEquals(Arrays.asList(L1, "96.00KB", L2, "96.00KB"), texts(c.findViewById(R.id.chooseListView)));
		setNetwork(-1);
		choose(c, L1);
		assertEquals(c.getString(R.string.networknotAvailable), lastToast());
		assertTrue(c.isFinishing());
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		choose(c = chooseFromStudy(), L1);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(c.getString(R.string.youaresettingonlywifi), shadowOf(d).getMessage());
		AccountJobsTest.ok(d);
		assertTrue(c.isFinishing());
		assertEquals(0, services(LocalProxyService.class));

		network(ConnectivityManager.TYPE_WIFI);
		app.server.hold(F1, 32768);
		choose(c = chooseFromStudy(), L1);
		assertEquals(c.getString(R.string.addtaskque), lastToast());
		services(LocalProxyService.class);
		until("progress", () -> row("l301").getStatus() == 1 && row("l301").getProgress() == 33);
		NewOffLineDetail_Activity detail = detail();
		ListView rows = (ListView) detail.findViewById(R.id.offline_detail_lv);
		assertEquals(Arrays.asList(L1, "32.00KB/96.00KB", c.getString(R.string.lbl_toggle)), texts(rows));
		assertEquals(33, ((ProgressBar) rows.findViewById(R.id.offline_detail_progressBar1)).getProgress());
		app.server.release();
		downloaded("l301", F1);
		assertEquals(Arrays.asList(L1, "96.00KB"), texts(rows));

		detail.findViewById(R.id.offline_load_more).performClick();
		ChooseDownLoadFilesActivity more = follow(detail, ChooseDownLoadFilesActivity.class);
		until("more lessons", () -> ((ListView) more.findViewById(R.id.chooseListView)).getCount() > 0);
		assertEquals(Arrays.asList(L2, "96.00KB"), texts(more.findViewById(R.id.chooseListView)));
		click((ListView) more.findViewById(R.id.chooseListView), L2);
		more.findViewById(R.id.choose_all_select).performClick();
		more.findViewById(R.id.choose_download_select).performClick();
		shadowOf(detail).receiveResult(more.getIntent(), shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
		assertEquals(1, services(LocalProxyService.class));
		downloaded("l302", F2);
		assertEquals(1, AppContext.db.findAll(Selector.from(OffLineCourse_lesson.class).where("strID", "=", "l302")).size());
		detail.finish();
		detail = detail();
		assertEquals(Arrays.asList(L1, "96.00KB", L2, "96.00KB"), texts(detail.findViewById(R.id.offline_detail_lv)));
		detail.findViewById(R.id.offline_load_more).performClick();
		ChooseDownLoadFilesActivity none = follow(detail, ChooseDownLoadFilesActivity.class);
		until("all loaded", () -> none.findViewById(R.id.choose_download_loadedAll_tv).isShown());
		assertEquals(Arrays.asList(none.getString(R.string.haveloadAll)), texts(none.findViewById(R.id.choose_download_loadedAll_tv)));
	}

	/** The offline list shows the downloaded course; in edit mode a chosen course is deleted, files and rows. */
	@Test
	public void offlineListShowsAndDeletes() throws Exception {
		login();
		choose(chooseFromStudy(), L1);
		services(LocalProxyService.class);
		downloaded("l301", F1);
		ListView list = offlineList();
		assertEquals(Arrays.asList("数据结构", "1课时", "96.00KB"), texts(list));
		main.findViewById(R.id.main_right_tv).performClick();
		main.findViewById(R.id.offline_delete_select).performClick();
		assertEquals(main.getString(R.string.chooseDeleteFile), lastToast());
		click(list, "数据结构");
		main.findViewById(R.id.offline_delete_select).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.deleteconfirm2), shadowOf(d).getMessage());
		AccountJobsTest.ok(d);
		until("deleted", () -> list.getCount() == 0);
		assertEquals(null, row("l301"));
		assertEquals(0, AppContext.db.findAll(OffLineCourse.class).size());
		assertTrue(!new File(AppConst.dir_app + "/u2/l301").exists());
	}

	/** A download paused from the offline detail stops (a Wi-Fi reconnect with Wi-Fi only on leaves it paused);
	 * resumed, it completes with the server's bytes. */
	@Test
	public void pauseAndResumeDownload() throws Exception {
		login();
		wifiOnly();
		network(ConnectivityManager.TYPE_WIFI);
		app.server.hold(F1, 32768);
		choose(chooseFromStudy(), L1);
		services(LocalProxyService.class);
		until("downloading", () -> row("l301").getStatus() == 1 && row("l301").getCurrentLength() == 32768);
		NewOffLineDetail_Activity detail = detail();
		ListView rows = (ListView) detail.findViewById(R.id.offline_detail_lv);
		rows.getChildAt(0).findViewById(R.id.offline_detail_btn_pause).performClick();
		services(LocalProxyService.class);
		until("paused", () -> row("l301").getStatus() == 2);
		network(ConnectivityManager.TYPE_WIFI);
		assertEquals(0, services(LocalProxyService.class));
		assertEquals(2, row("l301").getStatus());
		app.server.release();
		assertTrue(!new File(AppConst.dir_app + "/u2/l301").exists());
		rows.getChildAt(0).findViewById(R.id.offline_detail_btn_pause).performClick();
		services(LocalProxyService.class);
		downloaded("l301", F1);
		assertEquals(Arrays.asList(L1, "96.00KB"), texts(rows));
	}

	/** With Wi-Fi only on, a running download pauses when the phone moves to mobile data and goes on when it is
	 * back on Wi-Fi. */
	@Test
	public void wifiOnlyPausesOnMobileData() throws Exception {
		login();
		wifiOnly();
		network(ConnectivityManager.TYPE_WIFI);
		app.server.hold(F1, 32768);
		choose(chooseFromStudy(), L1);
		services(LocalProxyService.class);
		until("downloading", () -> row("l301").getStatus() == 1);
		network(ConnectivityManager.TYPE_MOBILE);
		assertEquals(1, services(LocalProxyService.class));
		until("paused", () -> row("l301").getStatus() == 2);
		app.server.release();
		network(ConnectivityManager.TYPE_WIFI);
		assertEquals(1, services(LocalProxyService.class));
		downloaded("l301", F1);
	}

	/** Plays the detail's first row for 30 s (the learning time counts real seconds: 1 s of them). */
	static ActivityController<LocalPlayingActivity> play(NewOffLineDetail_Activity detail) throws Exception {
		shadowOf((ListView) detail.findViewById(R.id.offline_detail_lv)).performItemClick(0);
		Intent i = shadowOf(detail).getNextStartedActivity();
		assertEquals(LocalPlayingActivity.class.getName(), i.getComponent().getClassName());
		ActivityController<LocalPlayingActivity> c = Robolectric.buildActivity(LocalPlayingActivity.class, i).setup();
		VideoView v = (VideoView) c.get().findViewById(R.id.surface_view);
		until("playing", () -> v.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		Thread.sleep(1100);
		return c;
	}

	/** A downloaded lesson plays from its local file through SmartPlayer (the server sends none of it now),
	 * resumes where it stopped, and its learning time reaches the server. */
	@Test
	public void playDownloadedLesson() throws Exception {
		login();
		choose(chooseFromStudy(), L1);
		services(LocalProxyService.class);
		downloaded("l301", F1);
		app.server.hold(F1, 0);
		NewOffLineDetail_Activity detail = detail();
		play(detail).pause().stop().destroy();
		assertTrue(SmartMoocCache.getLessonRecord(detail, "l301") >= 30000);
		assertEquals(1, services(UpdateLearningProgressService.class));
		until("learning time", () -> app.server.state("records").contains("u2|l301"));
		assertTrue(new JSONObject(app.server.state("records")).getInt("u2|l301") >= 1);
		VideoView again = (VideoView) play(detail).get().findViewById(R.id.surface_view);
		assertTrue(again.getCurrentPosition() >= 60000);
	}

	/** Offline, the learning time of a play is kept as an UnUpdateData row; returns its seconds. */
	static int playOffline(NewOffLineDetail_Activity detail) throws Exception {
		network(-1);
		play(detail).pause().stop().destroy();
		List<UnUpdateData> rows = AppContext.db.findAll(UnUpdateData.class);
		assertEquals(1, rows.size());
		assertEquals("l301", rows.get(0).getLessonid());
		return rows.get(0).getLearnTime();
	}

	/** Learning time kept offline is uploaded by BatchUpdateLearn when the network returns and at start-up; the
	 * rows then go. */
	@Test
	public void pendingRecordsUploaded() throws Exception {
		login();
		choose(chooseFromStudy(), L1);
		services(LocalProxyService.class);
		downloaded("l301", F1);
		NewOffLineDetail_Activity detail = detail();
		int secs = playOffline(detail);
		network(ConnectivityManager.TYPE_MOBILE);
		assertEquals(1, services(BatchUpdateLearn.class));
		until("uploaded", () -> AppContext.db.findAll(UnUpdateData.class).isEmpty());
		assertEquals(secs, new JSONObject(app.server.state("records")).getInt("u2|l301"));

		secs += playOffline(detail);
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		((AppContext) RuntimeEnvironment.getApplication()).initDownLoadInfo(); // what the app runs at start-up
		assertEquals(1, services(BatchUpdateLearn.class));
		until("uploaded at start-up", () -> AppContext.db.findAll(UnUpdateData.class).isEmpty());
		assertEquals(secs, new JSONObject(app.server.state("records")).getInt("u2|l301"));
	}
}
