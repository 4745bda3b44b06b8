/*
 * Robolectric tests of the schoolmate screens: course circles with topics and replies, the
 * classmate grid, learning friends and private messages, each checked on screen and in
 * app.server.state. A fresh AppDriver is made for each test and stopped after it, and data a test
 * needs beyond the seed is inserted before login. The static helpers are shared. open and login
 * keep the ActivityController so a test can pause and resume a screen to make it reload, idle
 * drains the main looper after taps so posted work runs, and row and click see only laid-out rows.
 * Paging is checked through list counts that include a header row and a footer row.
 */
package com.brinovo.smartmooc;

import static com.brinovo.smartmooc.AccountJobsTest.toast;
import static com.brinovo.smartmooc.AccountJobsTest.type;
import static com.brinovo.smartmooc.AppDriver.follow;
import static com.brinovo.smartmooc.AppDriver.lastToast;
import static com.brinovo.smartmooc.AppDriver.texts;
import static com.brinovo.smartmooc.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.brinovo.smartmooc.activity.ChatActivity;
import com.brinovo.smartmooc.activity.KeChengQuanDetailActivity;
import com.brinovo.smartmooc.activity.KechengQuanActivity;
import com.brinovo.smartmooc.activity.LoginActivity;
import com.brinovo.smartmooc.activity.MainActivity;
import com.brinovo.smartmooc.activity.StudentActivity;
import com.brinovo.smartmooc.activity.SubmitAIssuesActivity;
import com.brinovo.smartmooc.activity.WritePirvateMsgActivity;
import com.brinovo.smartmooc.entity.IssuesAnswer;
import com.brinovo.smartmooc.view.PullBothListView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Schoolmate jobs: course circles, classmates, learning friends, private messages. */
@RunWith(RobolectricTestRunner.class)
public class SchoolmateJobsTest {

	private AppDriver app;

	@Before
	public void setUp() {
		app = new AppDriver();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	static void idle() {
		// Runs everything queued on the main looper, so work posted by a tap or a menu change has
		// happened before the next lookup.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	static ListView list(View root, int id) {
		// The id names a PullBothListView, and its inner ListView carries the rows and the
		// adapter.
		return ((PullBothListView) root.findViewById(id)).getListView();
	}

	/** The shown row of list that shows text. */
	static View row(AbsListView list, String text) {
		// Only laid-out children are searched, so a row scrolled off screen counts as missing and
		// the caller must scroll first.
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	/** Taps the row of list that shows text. */
	static void click(AbsListView list, String text) {
		View row = row(list, text);
		// Calls the list's own performItemClick with the row view, its adapter position and id 0,
		// which reaches the item click listener, then idles so the handler's posted work
		// completes.
		list.performItemClick(row, list.getPositionForView(row), 0);
		idle();
	}

	/** Like AppDriver.follow, keeping the controller (to come back to the screen later). */
	static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
		// getNextStartedActivity consumes the intent, so each started screen can be opened once;
		// the class check fails the test if a different screen was started.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// setup takes the new screen through create, start and resume, and the controller lets
		// tests pause and resume it later.
		return Robolectric.buildActivity(cls, next).setup();
	}

	/** Logs in from the start and returns the main screen's controller. */
	static ActivityController<MainActivity> login(String name, String pwd) {
		final LoginActivity login = AccountJobsTest.openLogin(AppStartTest.chooseCollege("东湖"));
		AccountJobsTest.enter(login, name, pwd);
		// Login finishes asynchronously. The wait ends once it has started the next screen,
		// without consuming that intent.
		until("main after login", () -> shadowOf(login).peekNextStartedActivity() != null);
		return open(login, MainActivity.class);
	}

	/** Opens the course circle of the schoolmate menu (its first tab) with the name of one of my courses. */
	static ActivityController<KechengQuanActivity> circle(MainActivity main, String course) {
		AccountJobsTest.menu(main, "SchoolMate");
		idle();
		final ListView groups = list(root(main), R.id.pblv_kecheng_list);
		// Group rows read "[" + course + "]群", so "Java程序设计" is looked for as "[Java程序设计]群".
		final String name = "[" + course + "]群";
		until("course groups", () -> texts(groups).contains(name));
		click(groups, name);
		return open(main, KechengQuanActivity.class);
	}

	/** Opens the learning-friends tab of the schoolmate menu, then its page tab (0 following, 1 dynamics, 2 messages). */
	static View friends(MainActivity main, int tab) {
		AccountJobsTest.menu(main, "SchoolMate");
		idle();
		main.findViewById(R.id.leanfriendcircel_bt).performClick();
		idle();
		((ViewGroup) main.findViewById(R.id.tab_content)).getChildAt(tab).performClick();
		idle();
		return root(main);
	}

	/** The student dialog's follow button, after tapping the person in list. */
	static View followButton(AbsListView list, String person) {
		click(list, person);
		// The tap opens the student dialog, which is taken as the newest dialog.
		return ShadowDialog.getLatestDialog().findViewById(R.id.studialog_jiaguanzhu_iv);
	}

	/** Scrolls grid to its end and drags a finger up over it: the pull-up gesture. */
	static void pullUp(PullToRefreshGridView pull) {
		GridView grid = pull.getRefreshableView();
		// Selecting the last item puts the grid at its end, which the pull-up needs before it
		// loads the next page.
		grid.setSelection(grid.getCount() - 1);
		idle();
		long t = SystemClock.uptimeMillis();
		// Five events are sent at x 100, timed t to t+40: i=0 is DOWN at y 300, i=1 to 3 MOVE to
		// 280, 200 and 0, and i=4 is UP, whose y Math.min clamps to the last value, 0.
		int[] ys = { 300, 280, 200, 0 };
		for (int i = 0; i <= ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, 100, ys[Math.min(i, ys.length - 1)], 0);
			pull.dispatchTouchEvent(e);
			// Each obtained event goes back to the pool after dispatch.
			e.recycle();
		}
	}

	@Test
	public void postTopicInCourseCircleAndReply() {
		MainActivity main = login("bob", "bob12345").get();
		ActivityController<KechengQuanActivity> qc = circle(main, "Java程序设计");
		final KechengQuanActivity quan = qc.get();
		final ListView topics = list(root(quan), R.id.pblv_issues_list);
		until("topics", () -> texts(topics).contains("大家用什么开发环境？"));

		quan.findViewById(R.id.issues_bottom_btn).performClick();
		final SubmitAIssuesActivity post = follow(quan, SubmitAIssuesActivity.class);
		// Publishing checks the title first and the content second, showing each refusal as a
		// toast, before the post succeeds and its screen finishes.
		post.findViewById(R.id.newIssues_fabiao_bt).performClick();
		assertEquals(post.getString(R.string.titlecannotnull), lastToast());
		type(post, R.id.newIssues_title_et, "期中复习");
		post.findViewById(R.id.newIssues_fabiao_bt).performClick();
		assertEquals(post.getString(R.string.contentcanotnull), lastToast());
		type(post, R.id.newIssues_input_et, "一起复习第3讲");
		post.findViewById(R.id.newIssues_fabiao_bt).performClick();
		until("posted", () -> post.isFinishing());
		assertEquals(post.getString(R.string.submitOK), lastToast());

		// Pausing and resuming the circle screen makes it reload, which brings in the new topic.
		qc.pause().resume();
		until("new topic", () -> texts(topics).contains("期中复习"));
		click(topics, "期中复习");
		final KeChengQuanDetailActivity detail = follow(quan, KeChengQuanDetailActivity.class);
		assertTrue(texts(root(detail)).contains("一起复习第3讲"));
		// The right title button is tapped before and after typing, and the reply shows in the
		// detail list after the second tap.
		detail.findViewById(R.id.tv_titlebar_right).performClick();
		type(detail, R.id.issuesdetail_input_et, "好的");
		detail.findViewById(R.id.tv_titlebar_right).performClick();
		final ListView replies = list(root(detail), R.id.pblv_issuesdetail_list);
		until("reply", () -> texts(replies).contains("好的"));

		qc.pause().resume();
		// Reloading the circle updates the topic row's reply count to 1.
		until("reply count", () -> texts(row(topics, "期中复习")).contains("1"));

		// with a second page loaded, coming back starts again from page 1
		for (int i = 1; i <= 9; i++) {
			// Nine more topics bring the circle to eleven, more than the ten rows of page 1.
			quan.findViewById(R.id.issues_bottom_btn).performClick();
			final SubmitAIssuesActivity p = follow(quan, SubmitAIssuesActivity.class);
			type(p, R.id.newIssues_title_et, "主题" + i);
			type(p, R.id.newIssues_input_et, "内容" + i);
			p.findViewById(R.id.newIssues_fabiao_bt).performClick();
			until("posted " + i, () -> p.isFinishing());
		}
		qc.pause().resume();
		until("page 1", () -> topics.getCount() == 12); // header, 10 topics, footer
		((ViewGroup) topics.getAdapter().getView(11, null, topics)).getChildAt(0).performClick();
		// Clicking the footer loads page 2. The 13 rows are the header, 11 topics and the footer,
		// so page 2 held the one topic left.
		until("page 2", () -> topics.getCount() == 13);
		qc.pause().resume();
		// After pause and resume the list starts again from page 1, back to 12 rows.
		until("page 1 again", () -> topics.getCount() == 12);
	}

	@Test
	public void classmatesPageSearchFollowAndUnfollow() {
		for (int i = 1; i <= 10; i++) {
			// Ten extra users, m1 to m10, enrolled in c1 join the classmates already seeded for
			// that course.
			app.server.insert("users", "{\"id\":\"m" + i + "\",\"loginName\":\"mate" + i + "\",\"uName\":\"同学" + i + "\"}");
			app.server.insert("enrolments", "{\"userUid\":\"m" + i + "\",\"courseId\":\"c1\",\"status\":\"learning\"}");
		}
		MainActivity main = login("bob", "bob12345").get();
		KechengQuanActivity quan = circle(main, "Java程序设计").get();
		quan.findViewById(R.id.iv_titlebar_right).performClick();
		StudentActivity stu = follow(quan, StudentActivity.class);
		PullToRefreshGridView pull = (PullToRefreshGridView) stu.findViewById(R.id.student_holeStudent_gv);
		final GridView grid = pull.getRefreshableView();
		// Page 1 holds 10 classmates and page 2 brings the grid to 12; a third pull only toasts
		// that there is no more data.
		until("page 1", () -> grid.getCount() == 10);
		pullUp(pull);
		until("page 2", () -> grid.getCount() == 12);
		pullUp(pull);
		toast("没有更多数据");
		assertEquals(12, grid.getCount());

		EditText kw = (EditText) stu.findViewById(R.id.student_searchinput_et);
		kw.setText("zzz");
		// onEditorAction with IME_ACTION_SEARCH acts like pressing the keyboard's search key.
		kw.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A keyword that matches no one gives a toast. A match fills a separate search grid.
		toast("未找到相关学生!");
		kw.setText("陈");
		kw.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final GridView found = (GridView) stu.findViewById(R.id.student_search_list);
		until("found", () -> texts(found).contains("陈可"));
		View button = followButton(found, "陈可");
		// The button reads quxiaoguanzhu because the logged-in user already follows u3. The first
		// tap removes that follow on the server, and the second adds it back as u2 to u3.
		assertEquals(stu.getString(R.string.quxiaoguanzhu), ((android.widget.TextView) button).getText());
		button.performClick();
		toast("已取消关注");
		assertFalse(app.server.state("follows").contains("\"toId\":\"u3\""));
		button.performClick();
		toast("已关注陈可");
		assertTrue(app.server.state("follows").contains("\"fromId\":\"u2\",\"toId\":\"u3\""));

		// touching the search field goes back to the whole grid, where I am listed too
		kw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Selecting position 0 lays out the first rows, since row searches only visible children.
		grid.setSelection(0);
		idle();
		followButton(grid, "李博").performClick();
		// Following oneself is refused with a toast, and no follow toward u2 is stored.
		assertEquals(stu.getString(R.string.annotfollowself), lastToast());
		assertFalse(app.server.state("follows").contains("\"toId\":\"u2\""));
		kw.setText("");
		// Emptying the search field brings back the search icon.
		assertEquals(View.VISIBLE, stu.findViewById(R.id.studnet_search_ico_iv).getVisibility());
	}

	@Test
	public void learningFriendsFollowingDynamicsAndMessages() {
		MainActivity main = login("bob", "bob12345").get();
		View r = friends(main, 0);
		final ListView following = list(r, R.id.pblv_attention_list);
		final ListView dynamics = list(r, R.id.pblv_zone_list);
		final ListView messages = list(r, R.id.pblv_private_list);
		// Each of the three pages loads its own list, and all are looked up from the main screen's
		// root view.
		until("following", () -> texts(following).contains("陈可"));
		until("dynamics", () -> texts(dynamics).contains("开始学习 Java程序设计 第1讲 Java概述"));
		until("messages", () -> texts(messages).contains("你好，一起学习Java吧！"));
		assertTrue(texts(messages).contains("王丽"));
		// The write-message icon iv_at is hidden on the following page and shown on the messages
		// page.
		assertEquals(View.GONE, main.findViewById(R.id.iv_at).getVisibility());
		((ViewGroup) main.findViewById(R.id.tab_content)).getChildAt(2).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_at).getVisibility());

		View unfollow = followButton(following, "陈可");
		// The student dialog's message icon opens the write screen with the person's login name
		// filled in as the recipient.
		ShadowDialog.getLatestDialog().findViewById(R.id.studialog_faxixin_iv).performClick();
		WritePirvateMsgActivity write = follow(main, WritePirvateMsgActivity.class);
		assertEquals("carol", AccountJobsTest.text(write, R.id.private_title_et));
		// The follow button taken earlier still unfollows after the write screen opened. The row
		// goes, and the server's follows become empty, so that was the only follow stored.
		unfollow.performClick();
		until("unfollowed", () -> !texts(following).contains("陈可"));
		assertEquals("[]", app.server.state("follows"));
	}

	@Test
	public void writePrivateMessageThenReplyAndDeleteInChat() {
		ActivityController<MainActivity> mc = login("alice", "alice123");
		MainActivity main = mc.get();
		final ListView messages = list(friends(main, 2), R.id.pblv_private_list);
		until("messages", () -> texts(messages).contains("李博"));
		main.findViewById(R.id.iv_at).performClick();
		final WritePirvateMsgActivity w = follow(main, WritePirvateMsgActivity.class);
		View send = w.findViewById(R.id.private_fabiao_bt);
		// Sending checks the recipient first and the content second, each with its own message.
		send.performClick();
		assertEquals(w.getString(R.string.stunamecannotnull), lastToast());
		type(w, R.id.private_title_et, "carol");
		send.performClick();
		assertEquals(w.getString(R.string.contentcanotnull), lastToast());
		type(w, R.id.private_input_et, "周末一起复习吗？");
		// 292 is 300 less the 8 characters typed, so the counter shows the characters left.
		assertEquals("292" + w.getString(R.string.word), AccountJobsTest.text(w, R.id.private_nums_tv));
		// A recipient matching the sender's own name in different letter case is still refused,
		// shown in an alert dialog rather than a toast.
		type(w, R.id.private_title_et, "ALICE");
		send.performClick();
		assertEquals(w.getString(R.string.cannotsendtoself),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// An unknown login name gives a toast; a known one sends the message and finishes the
		// screen.
		type(w, R.id.private_title_et, "nobody");
		send.performClick();
		toast(w.getString(R.string.usernotexit));
		type(w, R.id.private_title_et, "carol");
		send.performClick();
		until("sent", () -> w.isFinishing());

		// Pausing and resuming main reloads the message list, which then lists the conversation.
		mc.pause().resume();
		until("conversation", () -> texts(messages).contains("陈可"));
		click(messages, "陈可");
		ChatActivity chat = follow(main, ChatActivity.class);
		final ListView lines = list(root(chat), R.id.pblv_chat_list);
		// Chat lines read sender name, a colon and the text.
		until("chat", () -> texts(lines).contains("王丽:周末一起复习吗？"));
		chat.findViewById(R.id.tv_titlebar_right).performClick();
		type(chat, R.id.chat_input_et, "周六上午");
		chat.findViewById(R.id.tv_titlebar_right).performClick();
		until("reply", () -> texts(lines).contains("王丽:周六上午"));
		// A line's trash control deletes only that line, and the later reply stays.
		row(lines, "王丽:周末一起复习吗？").findViewById(R.id.chat_item_trash_tv_rg).performClick();
		until("deleted", () -> !texts(lines).contains("王丽:周末一起复习吗？"));
		assertTrue(texts(lines).contains("王丽:周六上午"));
	}

	// Paging: one pull-up adds page 2 once, then the footer closes
	@Test
	public void pullUpInRepliesAddsSecondPageOnce() {
		final ListView replies = topicWithReplies(24);
		// For the footer position, the list's header/footer adapter returns the footer view
		// itself, so clicking its first child acts on the real list.
		ViewGroup footer = (ViewGroup) replies.getAdapter().getView(replies.getCount() - 1, null, replies);
		footer.getChildAt(0).performClick();
		until("page 2", () -> replies.getCount() > 22);
		idle();
		List<String> cons = new ArrayList<String>();
		// Positions 1 to count-2 skip the header and footer. Twenty-five distinct contents means
		// the 24 inserted replies plus one the topic already had, with nothing from page 2 added
		// twice.
		for (int i = 1; i < replies.getCount() - 1; i++)
			cons.add(((IssuesAnswer) replies.getItemAtPosition(i)).getIssuesAnswerContent());
		assertEquals(25, cons.size());
		assertEquals(25, new HashSet<String>(cons).size());
		assertTrue(cons.contains("回复24"));
		// With every reply loaded, the footer's button is hidden.
		assertEquals(View.GONE, footer.getChildAt(0).getVisibility());
	}

	/** A load-more of replies that fails (server gone) ends the footer's loading state. */
	@Test
	public void failedLoadMoreInRepliesStopsLoading() {
		ListView replies = topicWithReplies(20);
		// With 20 replies, position 21 is the footer: the header is 0 and the replies are 1 to 20.
		final ViewGroup footer = (ViewGroup) replies.getAdapter().getView(21, null, replies);
		// Stopping the server makes the load-more request fail, and the footer must still return
		// to its click-to-load text.
		app.server.stop();
		footer.getChildAt(0).performClick();
		final String idle = replies.getContext().getString(R.string.click_to_load_more);
		until("footer idle", () -> texts(footer).contains(idle));
	}

	/** Adds replies to the seeded topic, opens it as bob and returns its reply list once the first page shows. */
	private ListView topicWithReplies(int count) {
		// All replies go to thread t1 from user u3, with contents 回复1 upward.
		for (int i = 1; i <= count; i++)
			app.server.insert("replies", "{\"threadId\":\"t1\",\"userUid\":\"u3\",\"con\":\"回复" + i + "\"}");
		// The circle is opened after the inserts, so its topic and first reply page are loaded
		// from the enlarged data.
		KechengQuanActivity quan = circle(login("bob", "bob12345").get(), "Java程序设计").get();
		final ListView topics = list(root(quan), R.id.pblv_issues_list);
		until("topics", () -> texts(topics).contains("大家用什么开发环境？"));
		click(topics, "大家用什么开发环境？");
		final ListView replies = list(root(follow(quan, KeChengQuanDetailActivity.class)), R.id.pblv_issuesdetail_list);
		until("page 1", () -> replies.getCount() == 22); // header, 20 replies, footer
		return replies;
	}
}
