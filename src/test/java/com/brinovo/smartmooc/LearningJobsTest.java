/*
 * Drives the app's learning screens end to end under Robolectric, against the server that
 * AppDriver holds, and checks three things: what the screens show, what the server recorded, and
 * what the local database kept. Each test logs in through the AccountJobsTest and AppStartTest
 * helpers, then reaches My Course or a course's study screen. It steps the main looper with
 * waitFor or idle so the app's delayed handler messages run. Learning time is checked by running
 * the UpdateLearningProgressService starts the app queued, then reading the server's records text,
 * keyed by user and lesson such as u2|l101.
 */
package com.brinovo.smartmooc;

import static com.brinovo.smartmooc.AppDriver.follow;
import static com.brinovo.smartmooc.AppDriver.texts;
import static com.brinovo.smartmooc.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovo.smartmooc.activity.CourseDetailActivity;
import com.brinovo.smartmooc.activity.MainActivity;
import com.brinovo.smartmooc.activity.NoteDetailActivity;
import com.brinovo.smartmooc.activity.PlayingAcitivity;
import com.brinovo.smartmooc.activity.ReadFileActivity;
import com.brinovo.smartmooc.entity.Note;
import com.brinovo.smartmooc.entity.UnUpdateData;
import com.brinovo.smartmooc.fragment.MyCourseFavorFragment;
import com.brinovo.smartmooc.fragment.MyCourseLearnedFragment;
import com.brinovo.smartmooc.fragment.MyCourseLearningFragment;
import com.brinovo.smartmooc.service.UpdateLearningProgressService;
import com.brinovo.smartmooc.view.PullBothListView;

import com.lidroid.xutils.db.sqlite.Selector;

import io.vov.vitamio.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** My courses, studying a course, reading a course file, notes. */
@RunWith(RobolectricTestRunner.class)
public class LearningJobsTest {

	/**
	 * Built anew before each test and stopped after it; tests reach the server's state and
	 * controls through app.server.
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

	/** From the start: logs in and opens My Course. */
	private static MainActivity myCourse(String user, String password) {
		// chooseCollege picks the college, login signs in, and the side-menu entry UserCourse
		// opens My Course.
		MainActivity main = AccountJobsTest.login(AppStartTest.chooseCollege("东湖"), user, password);
		AccountJobsTest.menu(main, "UserCourse");
		// The tab strip must be inflated before tests click tabs or look up the My Course pages.
		until("my course", () -> main.findViewById(R.id.tab_content) != null);
		return main;
	}

	private static ListView list(View page) {
		// The course lists are wrapped in a PullBothListView; the inner ListView carries the
		// adapter and the header rows that item positions count.
		return ((PullBothListView) page.findViewById(R.id.pblv_course_list)).getListView();
	}

	/** Like AppDriver.until, but lets the app's delayed messages come due too. */
	private static void waitFor(String what, Callable<Boolean> cond) {
		// Each poll moves the main looper's clock on by 100 ms before checking, so messages posted
		// with a delay come due while waiting.
		until(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return cond.call();
		});
	}

	/** The texts of every row of the list's adapter (shown or scrolled off). */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		// The adapter is re-read on every pass, and getView with a null convertView builds a fresh
		// row, so off-screen rows are included; a list with no adapter yields an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			out.addAll(texts(list.getAdapter().getView(i, null, list)));
		return out;
	}

	/** A finger pulling the view down from its top. */
	private static void pullDown(View v) {
		// All four events share downTime t and are 20 ms apart, all at x=50: down at y=10, moves
		// to 60 and 900, then up at 900. That is an 890-pixel drag down from near the top.
		long t = SystemClock.uptimeMillis();
		int[] ys = { 10, 60, 900, 900 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], 50, ys[i], 0));
	}

	/**
	 * Clicks the i-th child of the My Course tab strip; the tests use 1 for the learned page and 3
	 * for favourites.
	 */
	private static void tab(MainActivity main, int i) {
		((ViewGroup) main.findViewById(R.id.tab_content)).getChildAt(i).performClick();
	}

	/**
	 * The My Course pages are child fragments of a top-level fragment, so this searches each
	 * top-level fragment's children. It returns the view of the first child that is an instance of
	 * cls, or fails the test.
	 */
	private static View page(MainActivity main, Class<? extends Fragment> cls) {
		// Null entries in either fragment list are skipped.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f != null && f.getChildFragmentManager().getFragments() != null)
				for (Fragment c : f.getChildFragmentManager().getFragments())
					if (cls.isInstance(c))
						return c.getView();
		throw new AssertionError("no " + cls.getSimpleName());
	}

	@Test
	public void myCourseTabsShowLearningLearnedAndFavouritesAndDeleteFavourites() {
		MainActivity main = myCourse("carol", "carol123");
		View learning = page(main, MyCourseLearningFragment.class);
		// Waits for one known title so the adapter has loaded before its rows are read.
		waitFor("learning", () -> rows(list(learning)).contains("唐诗宋词欣赏"));
		List<String> t = rows(list(learning));
		assertTrue(t.toString(), t.containsAll(Arrays.asList("Java程序设计", "线性代数", "高等数学", "未开始", "已过期")));
		// At least one row shows a date range: a four-digit year, month and day, twice, joined by
		// 至.
		assertTrue(t.toString(), t.stream().anyMatch(s -> s.matches("\\d{4}-\\d\\d-\\d\\d至\\d{4}-\\d\\d-\\d\\d")));
		// A finished course is listed only on the learned tab, checked there next.
		assertFalse(t.contains("中国近代史"));

		tab(main, 1);
		View learned = page(main, MyCourseLearnedFragment.class);
		waitFor("learned", () -> rows(list(learned)).contains("中国近代史"));

		tab(main, 3);
		View favs = page(main, MyCourseFavorFragment.class);
		waitFor("favourites", () -> rows(list(favs)).contains("数据结构"));
		// Positions count header views, so getHeaderViewsCount is the first course row; outside
		// edit mode a tap opens the course detail.
		shadowOf(list(favs)).performItemClick(list(favs).getHeaderViewsCount());
		assertEquals(CourseDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Toggles the title-bar edit mode; in it a pull-down is refused with the toast below, and
		// the tapped row is the one tv_delete removes.
		main.findViewById(R.id.main_right_tv).performClick();
		pullDown(favs.findViewById(R.id.pblv_course_list));
		assertEquals("已取消刷新", AppDriver.lastToast());
		shadowOf(list(favs)).performItemClick(list(favs).getHeaderViewsCount());
		favs.findViewById(R.id.tv_delete).performClick();
		waitFor("deleted", () -> !rows(list(favs)).contains("数据结构"));
		// c3 is the removed favourite's course on the server; the assertion message prints the
		// whole favourites state.
		assertFalse(app.server.state("favourites"), app.server.state("favourites").contains("c3"));
	}

	/** Logs in, taps the course of My Course's learning list and waits for its lessons. */
	private static PlayingAcitivity study(String user, String password, String course) {
		MainActivity main = myCourse(user, password);
		ListView courses = list(page(main, MyCourseLearningFragment.class));
		waitFor("my courses", () -> rows(courses).contains(course));
		// The loop has no upper bound: waitFor has already shown the course is a row, and the loop
		// stops at the first match. It starts after the headers so the index fits
		// performItemClick.
		for (int i = courses.getHeaderViewsCount(); ; i++)
			if (texts(courses.getAdapter().getView(i, null, courses)).contains(course)) {
				shadowOf(courses).performItemClick(i);
				break;
			}
		PlayingAcitivity play = follow(main, PlayingAcitivity.class);
		ListView lessons = (ListView) play.findViewById(R.id.lv_fileinfo);
		// The lessons load after the study screen opens; callers read the list right away, so it
		// must already be filled.
		waitFor("lessons", () -> lessons.getAdapter() != null && lessons.getAdapter().getCount() > 0);
		return play;
	}

	/** The activity `from` started next, created and resumed, with its controller (to close it). */
	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
		// Takes the intent the last click queued. Checking its class first gives a clear failure
		// before setup creates, starts and resumes the activity.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup();
	}

	/**
	 * Runs the learning-time reports the app asked for, as Android would, waits for the server's
	 * record key (unless null) and returns the server's records.
	 */
	private String report(String key) {
		Intent service;
		// Drains every queued service start; only those whose action is
		// UpdateLearningProgressService are run, once each with start id 1, and the rest are
		// discarded.
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			if ("UpdateLearningProgressService".equals(service.getAction()))
				Robolectric.buildService(UpdateLearningProgressService.class, service).create().startCommand(0, 1);
		// A null key skips the wait, for callers that wait on their own condition or expect
		// nothing to arrive.
		if (key != null)
			waitFor("record " + key, () -> app.server.state("records").contains(key));
		return app.server.state("records");
	}

	private static void idle(int seconds) {
		// Moves the main looper's clock on by whole seconds, running every handler message that
		// falls due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void studyPlaysTheVideoLessonWithItsQuizAndReportsLearningTime() throws Exception {
		PlayingAcitivity play = study("bob", "bob12345", "Java程序设计");
		ListView lessons = (ListView) play.findViewById(R.id.lv_fileinfo);
		// Six lessons, so rows 0 to 5 exist; the reading test opens rows 1, 2, 3 and 5 of this
		// same course.
		assertEquals(6, lessons.getAdapter().getCount());
		assertTrue(rows(lessons).toString(), rows(lessons).containsAll(Arrays.asList("第1讲 Java概述", "单元测验")));
		VideoView video = (VideoView) play.findViewById(R.id.playing_video_vv);
		waitFor("first lesson plays", () -> video.isPlaying());

		// 31 s of looper time brings up the quiz dialog, and the video stays paused while it
		// shows.
		idle(31);
		Dialog quiz = ShadowDialog.getLatestDialog();
		assertTrue(quiz.isShowing());
		assertFalse(video.isPlaying());
		assertTrue(texts(quiz.getWindow().getDecorView()).contains("(单选题)Java程序的入口方法是？"));
		// Submitting reveals the answer text; continuing closes the quiz and resumes the video.
		quiz.findViewById(R.id.dialog_btn_submit).performClick();
		assertTrue(texts(quiz.getWindow().getDecorView()).contains("答案:A"));
		quiz.findViewById(R.id.dialog_btn_continue).performClick();
		assertTrue(video.isPlaying());

		idle(29);
		// idle only moves the looper's clock, so this sleep lets at least one real second pass and
		// makes the recorded time nonzero.
		Thread.sleep(1100); // the app counts learning time on the wall clock
		long restarted = System.currentTimeMillis();
		// Tapping the current lesson restarts it; the restart is what queues the report that
		// report runs.
		shadowOf(lessons).performItemClick(0); // the lesson starts again: the time so far is reported
		String records = report("u2|l101");
		// A first digit from 1 to 9 proves the recorded seconds are above zero.
		assertTrue(records, records.matches(".*\"u2\\|l101\":[1-9].*"));

		// before keeps the seconds recorded so far, to subtract from the later total.
		Pattern l101 = Pattern.compile("\"u2\\|l101\":(\\d+)");
		Matcher before = l101.matcher(records);
		assertTrue(before.find());
		waitFor("lesson plays again", () -> video.isPlaying());
		View playButton = play.findViewById(R.id.playing_play_iv);
		Thread.sleep(1100);
		playButton.performClick();
		// played runs from the restart to the pause click, so it is at least the 1100 ms slept;
		// the 2.1 s pause that follows falls outside it.
		long played = System.currentTimeMillis() - restarted;
		assertFalse(video.isPlaying());
		Thread.sleep(2100);
		playButton.performClick();
		assertTrue(video.isPlaying());
		playButton.performClick();
		// Restarting the lesson again reports the time since the first restart, adding to the same
		// record.
		shadowOf(lessons).performItemClick(0);
		report(null);
		waitFor("time reported", () -> !app.server.state("records").equals(records));
		String after = app.server.state("records");
		Matcher learned = l101.matcher(after);
		assertTrue(after, learned.find());
		long seconds = Long.parseLong(learned.group(1)) - Long.parseLong(before.group(1));
		// With played near 1150 ms, the bound is 1150/1000 = 1 second. An increase of exactly 1
		// therefore shows the 2.1 s paused span was not counted.
		assertTrue("paused time counted: " + after, seconds >= 1 && seconds <= played / 1000);
	}

	@Test
	public void readsHtmlPdfAndTextLessonsAndReportsReadingTime() throws Exception {
		PlayingAcitivity play = study("bob", "bob12345", "Java程序设计");
		ListView lessons = (ListView) play.findViewById(R.id.lv_fileinfo);

		// Taken before opening the reader, so most bounds the reading time in whole seconds.
		long start = System.currentTimeMillis();
		shadowOf(lessons).performItemClick(1);
		ActivityController<ReadFileActivity> html = open(play, ReadFileActivity.class);
		WebView web = (WebView) html.get().findViewById(R.id.readfile_webview);
		// The HTML lesson loads from the app's server host under /files/course/c1/.
		assertEquals(AppContext.SERVER_HOST + "/files/course/c1/l102.html", shadowOf(web).getLastLoadedUrl());
		Thread.sleep(1100);
		// Closing the reader ends the reading span; the report it queued is run by report below.
		html.pause().stop().destroy();
		long most = (System.currentTimeMillis() - start) / 1000;
		String records = report("u2|l102");
		Matcher read = Pattern.compile("\"u2\\|l102\":(\\d+)").matcher(records);
		assertTrue(records, read.find());
		long seconds = Long.parseLong(read.group(1)); // seconds, as the study screen counts
		assertTrue(records, seconds >= 1 && seconds <= most);

		shadowOf(lessons).performItemClick(2);
		ReadFileActivity pdf = open(play, ReadFileActivity.class).get();
		// The page counter 1/2页 shows the first of two pages once the PDF has been read.
		waitFor("pdf pages", () -> "1/2页".equals(((TextView) pdf.findViewById(R.id.readfile_page)).getText().toString()));
		assertEquals(View.VISIBLE, pdf.findViewById(R.id.readfile_pffview).getVisibility());

		shadowOf(lessons).performItemClick(3);
		ReadFileActivity txt = open(play, ReadFileActivity.class).get();
		TextView text = (TextView) txt.findViewById(R.id.readfile_textView);
		waitFor("text", () -> text.getText().toString().startsWith("第4讲 习题讲解"));

		// Row 5 is an archive type the reader cannot open; it shows a toast naming the extension.
		shadowOf(lessons).performItemClick(5);
		open(play, ReadFileActivity.class);
		waitFor("unknown type", () -> "暂不支持打开【rar】格式的文件".equals(AppDriver.lastToast()));
	}

	@Test
	public void notesListOpensANoteAndSavesItsEdit() throws Exception {
		PlayingAcitivity play = study("bob", "bob12345", "Java程序设计");
		// Switches the study screen to its notes tab, where the note list is a PullBothListView
		// too.
		play.findViewById(R.id.playing_tab_note_rb).performClick();
		ListView notes = ((PullBothListView) play.findViewById(R.id.note_noteList_lv)).getListView();
		waitFor("notes", () -> rows(notes).contains("main方法是程序入口。"));
		assertTrue(rows(notes).toString(), rows(notes).contains("第1讲 Java概述"));

		shadowOf(notes).performItemClick(notes.getHeaderViewsCount());
		NoteDetailActivity detail = follow(play, NoteDetailActivity.class);
		assertTrue(texts(detail.getWindow().getDecorView()).contains("main方法是程序入口。"));
		EditText field = (EditText) detail.findViewById(R.id.notedeatil_tv);
		View done = detail.findViewById(R.id.tv_titlebar_right);
		// The title-bar button is clicked once before each edit and once after; the checks follow
		// the second click.
		done.performClick();
		// A field holding only a space is refused as empty, and the screen stays open.
		field.setText(" ");
		done.performClick();
		waitFor("empty note refused", () -> "笔记内容不能为空".equals(AppDriver.lastToast()));
		assertFalse(detail.isFinishing());
		done.performClick();
		field.setText("main方法是程序的入口，签名固定。");
		done.performClick();
		waitFor("saved", () -> detail.isFinishing());
		assertEquals("保存成功", AppDriver.lastToast());
		assertTrue(app.server.state("notes"), app.server.state("notes").contains("main方法是程序的入口，签名固定。"));
		// The saved edit also reaches the local database row of note m1, besides the server.
		Note local = AppContext.db.findFirst(Selector.from(Note.class).where("noteId", "=", "m1"));
		assertEquals("main方法是程序的入口，签名固定。", local.getContent());
		// Back on the study screen, the note list reloads and shows the new text.
		waitFor("list refreshed", () -> rows(notes).contains("main方法是程序的入口，签名固定。"));
	}

	@Test
	public void aCourseNotStartedYetShowsItsLessonsButDoesNotOpenThem() {
		PlayingAcitivity play = study("carol", "carol123", "高等数学");
		ListView lessons = (ListView) play.findViewById(R.id.lv_fileinfo);
		// Opening a course that has not started shows this toast and leaves the video stopped.
		assertEquals(play.getString(R.string.course_not_started), AppDriver.lastToast());
		assertFalse(((VideoView) play.findViewById(R.id.playing_video_vv)).isPlaying());
		// Cleared so the next check can only see a toast raised by the lesson tap.
		ShadowToast.reset();
		shadowOf(lessons).performItemClick(1);
		assertEquals(play.getString(R.string.course_not_started), AppDriver.lastToast());
		// A tapped lesson opens nothing while the course has not started.
		assertNull(shadowOf(play).getNextStartedActivity());
	}

	@Test
	public void offlineLearningTimeIsKeptForLater() throws Exception {
		PlayingAcitivity play = study("bob", "bob12345", "Java程序设计");
		VideoView video = (VideoView) play.findViewById(R.id.playing_video_vv);
		waitFor("first lesson plays", () -> video.isPlaying());
		// At least one real second of play, so the kept learning time is 1 or more.
		Thread.sleep(1100);
		// A null active network is how the app sees the phone offline.
		shadowOf((ConnectivityManager) play.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Restarting the lesson ends the span; offline, its time is stored locally as an
		// UnUpdateData row for l101.
		shadowOf((ListView) play.findViewById(R.id.lv_fileinfo)).performItemClick(0);
		UnUpdateData kept = AppContext.db.findFirst(Selector.from(UnUpdateData.class).where("lessonid", "=", "l101"));
		assertEquals("u2", kept.getUid());
		assertTrue(kept.getLearnTime() >= 1);
		// Even after any queued report runs, the server's records stay empty, shown as {}.
		assertEquals("{}", report(null));
	}
}
