/*
 * Exercises the study jobs end to end: course Q&A replies, course reviews, taking an exam with its
 * time limit, and the score lists. study logs a user in from the course menu and builds the study
 * screen from the intent that the course tap started; exam continues from there to the exam
 * lesson. rows, find, tap and collect locate fragments, list rows and views in trees that fill in
 * asynchronously, polling with until where data arrives late. Each test checks both what the
 * screens show and what the AppDriver server recorded, read back through state.
 */
package com.brinovo.smartmooc;

import static com.brinovo.smartmooc.AppDriver.follow;
import static com.brinovo.smartmooc.AppDriver.lastToast;
import static com.brinovo.smartmooc.AppDriver.texts;
import static com.brinovo.smartmooc.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovo.smartmooc.activity.AnsDetailActivity;
import com.brinovo.smartmooc.activity.CheckScoreActivity;
import com.brinovo.smartmooc.activity.CommentActivity;
import com.brinovo.smartmooc.activity.ExamActivity;
import com.brinovo.smartmooc.activity.LoginActivity;
import com.brinovo.smartmooc.activity.MainActivity;
import com.brinovo.smartmooc.activity.PlayingAcitivity;
import com.brinovo.smartmooc.entity.CourseLesson;
import com.brinovo.smartmooc.entity.CourseScore;
import com.brinovo.smartmooc.entity.MyCourseBean;
import com.brinovo.smartmooc.fragment.CommentFragment;
import com.brinovo.smartmooc.fragment.ExamScoreFragment;
import com.brinovo.smartmooc.fragment.KechengScoreFragment;
import com.brinovo.smartmooc.fragment.MyCourseLearningFragment;
import com.brinovo.smartmooc.fragment.QSNFragment;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.brinovo.smartmooc.view.FollowListView;
import com.brinovo.smartmooc.view.PullBothListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Study jobs: course Q&A, reviewing a course, taking an exam, viewing scores. */
@RunWith(RobolectricTestRunner.class)
public class StudyJobsTest {

	/**
	 * Rebuilt before each test and stopped after it.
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

	/** Logs in from "我的课程" and opens the study screen of the course being learned with that name. */
	static ActivityController<PlayingAcitivity> study(String name, String pwd, String course) {
		MainActivity start = AppStartTest.chooseCollege("东湖");
		AccountJobsTest.menu(start, "UserCourse");
		final LoginActivity login = follow(start, LoginActivity.class);
		// The login form is submitted only once the login ways it fetches are cached.
		until("login ways", () -> !SmartMoocCache.getGetLoginWaysSetting(login).isEmpty());
		MainActivity main = AccountJobsTest.submit(login, name, pwd);
		ListView l = rows(main, MyCourseLearningFragment.class, R.id.pblv_course_list);
		tap(l, o -> o instanceof MyCourseBean && course.equals(((MyCourseBean) o).getcName()));
		// The course tap only records the start intent; building from it runs PlayingAcitivity
		// through setup, and the controller is returned so a caller can pause and resume it.
		return Robolectric.buildActivity(PlayingAcitivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	/** The pull list id of the fragment of class cls (at any depth), once it shows rows. */
	static ListView rows(final FragmentActivity a, final Class<?> cls, final int id) {
		final ListView[] out = new ListView[1];
		until(cls.getSimpleName() + " rows", () -> {
			Fragment f = find(a.getSupportFragmentManager(), cls);
			// Read again on each poll and null while the fragment or its view is missing; the id
			// must name a PullBothListView.
			out[0] = f == null || f.getView() == null ? null : ((PullBothListView) f.getView().findViewById(id)).getListView();
			// Ready once there is at least one row beyond the header and footer views.
			return out[0] != null && out[0].getCount() > out[0].getHeaderViewsCount() + out[0].getFooterViewsCount();
		});
		return out[0];
	}

	static Fragment find(FragmentManager fm, Class<?> cls) {
		// getFragments may return null, hence the empty list.
		for (Fragment f : fm.getFragments() == null ? new ArrayList<Fragment>() : fm.getFragments()) {
			// Depth first: a matching fragment is returned as it is, others are searched through
			// their children, and null entries are skipped; the first match in list order wins.
			Fragment c = f == null || cls.isInstance(f) ? f : find(f.getChildFragmentManager(), cls);
			if (c != null)
				return c;
		}
		return null;
	}

	/** The Q&A tab lists the course's questions; one opens with its replies; a blank reply is not sent. */
	@Test
	public void courseQuestionsOpenAndReply() {
		PlayingAcitivity play = study("bob", "bob12345", "Java程序设计").get();
		play.findViewById(R.id.playing_tab_qsn_rb).performClick();
		ListView list = rows(play, QSNFragment.class, R.id.pblv_qsn_list);
		// The message shows the listed texts if the question is missing.
		assertTrue(texts(list).toString(), texts(list).contains("示例代码在哪里下载？"));
		shadowOf(list).performItemClick(list.getHeaderViewsCount());
		AnsDetailActivity ans = follow(play, AnsDetailActivity.class);
		ListView answers = ((PullBothListView) ans.findViewById(R.id.pblv_ansDetail_list)).getListView();
		until("replies", () -> texts(answers).contains("在课程资料区可以找到。"));
		View reply = ans.findViewById(R.id.tv_titlebar_right);
		reply.performClick();
		((EditText) ans.findViewById(R.id.ansdetail_input_et2)).setText("   ");
		reply.performClick();
		reply.performClick();
		((EditText) ans.findViewById(R.id.ansdetail_input_et2)).setText("找到了，谢谢！");
		// 293 is 300 less the seven characters of the reply.
		assertEquals("293" + ans.getString(R.string.word), ((TextView) ans.findViewById(R.id.ansdetail_count_tv)).getText());
		reply.performClick();
		until("reply shown", () -> texts(answers).contains("找到了，谢谢！"));
		String replies = app.server.state("replies");
		assertTrue(replies, replies.contains("\"threadId\":\"t2\",\"userUid\":\"u2\",\"con\":\"找到了，谢谢！\""));
		// Splitting on u2's userUid gives two parts, so exactly one reply from u2 was stored.
		assertEquals(replies, 2, replies.split("\"userUid\":\"u2\"").length);
	}

	/** A review needs text and stars; it is sent and listed, and the next visit prefills it. */
	@Test
	public void reviewCourse() {
		ActivityController<PlayingAcitivity> ctl = study("carol", "carol123", "Java程序设计");
		PlayingAcitivity play = ctl.get();
		play.findViewById(R.id.playing_tab_comment_rb).performClick();
		ListView list = rows(play, CommentFragment.class, R.id.pblv_comment_list);
		assertTrue(texts(list).toString(), texts(list).contains("讲得很清楚！"));
		final CommentActivity c = review(play);
		View submit = c.findViewById(R.id.tv_titlebar_right);
		// Submitting with no text asks for a comment first.
		submit.performClick();
		assertEquals(c.getString(R.string.pleasewriteComment), lastToast());
		((EditText) c.findViewById(R.id.commet_input_et)).setText("例题很实用");
		submit.performClick();
		assertEquals(c.getString(R.string.pleasewriteStar), lastToast());
		// The fourth star gives the rating 4 that the server must record.
		c.findViewById(R.id.comment_star4).performClick();
		submit.performClick();
		until("sent", () -> c.isFinishing());
		assertEquals(c.getString(R.string.submitOK), lastToast());
		// Pausing and resuming the study screen makes the review list show the new review.
		ctl.pause().resume();
		until("listed", () -> texts(list).contains("例题很实用"));
		// Opening the review screen again must prefill the text sent before.
		EditText text = (EditText) review(play).findViewById(R.id.commet_input_et);
		until("prefilled", () -> text.getText().toString().equals("例题很实用"));
		String reviews = app.server.state("reviews");
		assertTrue(reviews, reviews.contains("\"userUid\":\"u3\",\"rating\":4,\"content\":\"例题很实用\""));
	}

	/** Opens bob's exam lesson of "Java程序设计" and waits for its paper. */
	private static ExamActivity exam() {
		PlayingAcitivity play = study("bob", "bob12345", "Java程序设计").get();
		final ListView lessons = (ListView) play.findViewById(R.id.lv_fileinfo);
		// More than four positions means the lessons have loaded before the exam row is searched
		// for.
		until("lessons", () -> lessons.getCount() > 4);
		tap(lessons, o -> o instanceof CourseLesson && "exam".equals(((CourseLesson) o).getType()));
		final ExamActivity exam = follow(play, ExamActivity.class);
		// The paper has loaded once the title view shows text.
		until("paper", () -> texts(exam.findViewById(R.id.tv_allSubtitle)).size() > 0);
		return exam;
	}

	/** Taps the options at these indexes of the shown question, then "下一题". */
	private static void answer(ExamActivity exam, int... options) {
		ViewGroup choices = (ViewGroup) exam.findViewById(R.id.layout_question_text);
		// Options are clicked in the given order; with none given, the question is passed by "下一题"
		// as it stands, as for text answers typed beforehand.
		for (int i : options)
			choices.getChildAt(i).performClick();
		exam.findViewById(R.id.next_question).performClick();
	}

	/**
	 * Every question type (no answer shown on a wrong one: the paper says showAnswer N), the answer
	 * sheet to go back, submit and the server's score; the clock stops once the paper is handed in.
	 */
	@Test
	public void takeExam() {
		ExamActivity exam = exam();
		assertTrue(texts(exam.getWindow().getDecorView()).contains("1、Java源文件的扩展名是？(20分)"));
		answer(exam, 1);
		assertEquals(View.GONE, exam.findViewById(R.id.tv_error_msg).getVisibility());
		answer(exam, 0, 2);
		answer(exam, 1);
		answer(exam);
		((EditText) exam.findViewById(R.id.et_content)).setText("封装和继承");
		exam.findViewById(R.id.iv_exam_answerlist).performClick();
		View sheet = exam.findViewById(R.id.frame_choice_answer);
		// The sheet counts four answered questions at this point.
		until("sheet", () -> texts(sheet).contains("已答4题"));
		List<View> grids = new ArrayList<View>();
		collect(sheet, FollowListView.class, grids);
		FollowListView first = (FollowListView) grids.get(0);
		// The first item of the first grid jumps back to question 1.
		first.performItemClick(first.getChildAt(0), 0, 0);
		assertTrue(texts(exam.findViewById(R.id.tv_smallTitle)).toString().contains("Java源文件"));
		// Question 1 is answered again with option 0, then the later questions are passed through.
		answer(exam, 0);
		answer(exam);
		answer(exam);
		ViewGroup blanks = (ViewGroup) exam.findViewById(R.id.edit);
		((EditText) ((ViewGroup) blanks.getChildAt(0)).getChildAt(1)).setText("final");
		((EditText) ((ViewGroup) blanks.getChildAt(1)).getChildAt(1)).setText("Main");
		answer(exam);
		// The text answer typed earlier survives the jump back and forth.
		assertEquals("封装和继承", ((EditText) exam.findViewById(R.id.et_content)).getText().toString());
		// Moving on past the last question asks for confirmation before submitting.
		answer(exam);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until("result", () -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
		// The arguments are the full marks 100, the score 93.3, 93% and the passed text.
		assertEquals(exam.getString(R.string.exam_result_info, "100", "93.3", "93%", exam.getString(R.string.exam_result_yes)),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		TextView clock = (TextView) exam.findViewById(R.id.tv_allpage_time);
		String left = clock.getText().toString();
		// Half an hour later the clock shows the same text, so it stopped when the paper was
		// handed in.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1800));
		assertEquals(left, clock.getText().toString());
		String paper = app.server.state("sittings");
		assertTrue(paper, paper.contains("\"state\":\"submitted\",\"score\":93.3"));
		// The answers are stored as an escaped JSON string inside the sitting record.
		assertTrue(paper, paper.contains("{\\\"qid\\\":\\\"q4\\\",\\\"a\\\":\\\"final|Main\\\"}"));
	}

	/** When the time is up the paper is handed in with the answers given so far. */
	@Test
	public void timeLimitHandsPaperIn() {
		ExamActivity exam = exam();
		answer(exam, 0);
		until("time up", () -> {
			// Advances 100 s per poll until the exam screen sets RESULT_OK.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
			return shadowOf(exam).getResultCode() == Activity.RESULT_OK;
		});
		// Only question 1, worth 20 points, was answered: 20 of 100, 20%, not passed.
		assertEquals(exam.getString(R.string.exam_result_info, "100", "20", "20%", exam.getString(R.string.exam_result_not)),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Course scores (tap a course for its table) and exam scores, from the server. */
	@Test
	public void viewScores() {
		// A submitted sitting of 75 for carol (u3), so both score lists have data.
		app.server.insert("sittings", "{\"gradeUid\":\"g9\",\"examUid\":\"e1\",\"userUid\":\"u3\",\"state\":\"submitted\","
				+ "\"score\":75,\"examTime\":\"2015-04-01 10:00:00\"}");
		MainActivity main = AccountJobsTest.login(AppStartTest.chooseCollege("东湖"), "carol", "carol123");
		main.findViewById(R.id.userinfo_exam_rl).performClick();
		CheckScoreActivity scores = follow(main, CheckScoreActivity.class);
		ListView courses = rows(scores, KechengScoreFragment.class, R.id.pblv_kechengScore_list);
		tap(courses, o -> o instanceof CourseScore && "Java程序设计".equals(((CourseScore) o).getcName()));
		List<String> shown = texts(courses);
		int java = shown.indexOf("Java程序设计");
		// Six texts follow the course name in its table, trimmed of padding.
		assertEquals(shown.toString(), Arrays.asList("学习进度", "0分", "考试成绩", "75分", "总评", "45分"),
				trim(shown.subList(java + 1, java + 7)));
		((ViewGroup) scores.findViewById(R.id.tab_content)).getChildAt(1).performClick();
		ListView exams = rows(scores, ExamScoreFragment.class, R.id.pblv_examScore_list);
		assertEquals(Arrays.asList("Java单元测验", scores.getString(R.string.point_score, 75.0), "来自课程《Java程序设计》",
				"2015-04-01 10:00:00"), texts(exams));
	}

	private static List<String> trim(List<String> l) {
		List<String> out = new ArrayList<String>();
		for (String x : l)
			out.add(x.trim());
		return out;
	}

	private static void collect(View v, Class<?> cls, List<View> out) {
		// Pre-order walk, so matches come in layout order.
		if (cls.isInstance(v))
			out.add(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			collect(((ViewGroup) v).getChildAt(i), cls, out);
	}

	static void tap(ListView l, Predicate<Object> which) {
		// Clicks the first matching row; the error lists the shown texts when none matches.
		for (int i = 0; i < l.getCount(); i++)
			if (which.test(l.getItemAtPosition(i))) {
				shadowOf(l).performItemClick(i);
				return;
			}
		throw new AssertionError("no such row in " + texts(l));
	}

	private static CommentActivity review(PlayingAcitivity play) {
		// On the study screen the right title-bar view opens the review screen.
		play.findViewById(R.id.tv_titlebar_right).performClick();
		return follow(play, CommentActivity.class);
	}
}
