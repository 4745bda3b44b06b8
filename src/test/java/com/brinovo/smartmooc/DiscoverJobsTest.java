/*
 * Tests course discovery under Robolectric against a server whose seed setUp extends with older
 * courses and an expired batch course. The tests browse logged out and logged in: course centre
 * pages and category filters, the cached list while offline, search, course detail tabs,
 * favourites, joining, the cart with a batch choice, and course packages. Side effects are checked
 * both on screen and in the server's state, read with app.server.state. Helpers from
 * AccountJobsTest log in and open menus, and open here is also used by AccountJobsTest.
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
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovo.smartmooc.activity.CourseCenterSearchActivity;
import com.brinovo.smartmooc.activity.CourseDetailActivity;
import com.brinovo.smartmooc.activity.CoursePackageDetailActivity;
import com.brinovo.smartmooc.activity.CoursePayActivity;
import com.brinovo.smartmooc.activity.LoginActivity;
import com.brinovo.smartmooc.activity.MainActivity;
import com.brinovo.smartmooc.activity.SquareAccountsActivity;
import com.brinovo.smartmooc.activity.TransparentFlashActivity;
import com.brinovo.smartmooc.adapter.FragmentListPagerAdapter;
import com.brinovo.smartmooc.dialog.ValidPeriodDialog;
import com.brinovo.smartmooc.entity.CourseBean;
import com.brinovo.smartmooc.fragment.CourseCenterFragment;
import com.brinovo.smartmooc.fragment.MyCourseFragment;
import com.brinovo.smartmooc.fragment.MyCourseLearningFragment;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.brinovo.smartmooc.view.PullBothListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Course discovery: course centre, search, detail, favourites, join/cart, packages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes, on the default screen (320x470dp)
public class DiscoverJobsTest {

	/**
	 * Built from the extended seed, so each test's server carries the extra courses.
	 */
	private AppDriver app;

	/** The seed plus 15 older elective courses (a second course-centre page) and an expired batch course. */
	@Before
	public void setUp() throws Exception {
		String seed = AppDriver.seed();
		StringBuilder extra = new StringBuilder();
		// Fifteen courses, e10 to e24, all in category k3, so the course centre needs a second
		// page.
		for (int i = 10; i < 25; i++)
			extra.append(course("e" + i, "选修课" + i, "k3", "time", "2014-01-" + i));
		// c7 is a batch course; its only batch, b70, ran from 90 to 30 days ago, so it has
		// expired.
		extra.append(course("c7", "古代史", "k22", "batch", "2014-01-01"));
		// Both replacements insert right after the opening bracket of each array, which is why
		// every inserted object ends with a comma; the seed must contain those exact texts, or
		// nothing is inserted.
		seed = seed.replace("\"courses\": [", "\"courses\": [" + extra)
				.replace("\"batches\": [", "\"batches\": [{\"id\": \"b70\", \"cId\": \"c7\", \"title\": \"旧班\", \"startDays\": -90, \"endDays\": -30},");
		app = AppDriver.seeded(seed);
	}

	private static String course(String id, String name, String cat, String type, String day) {
		// Values are pasted unescaped, so they must not contain quotes or backslashes.
		return "{\"id\": \"" + id + "\", \"cName\": \"" + name + "\", \"categoryId\": \"" + cat + "\", \"tName\": \"周雅\", \"price\": 0,"
				+ " \"validateType\": \"" + type + "\", \"validDays\": 30, \"ftype\": \"\", \"createTime\": \"" + day + " 09:00:00\","
				+ " \"intro\": \"\", \"goal\": \"\", \"audiences\": \"\", \"about\": \"\", \"teacherIntro\": []},";
	}

	@After
	public void tearDown() {
		app.stop();
	}

	private static ListView courseList(Activity a, int id) {
		// The pull view wraps the ListView that holds the rows and adapter.
		return ((PullBothListView) a.findViewById(id)).getListView();
	}

	private static int rows(ListView l) {
		// Header and footer rows are not courses; for example 22 entries with one header and one
		// footer give 20 rows.
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** Drags a finger up over the pull list (scrolled to its end): the pull-up gesture. */
	private static void pullUp(PullBothListView v) {
		ListView l = v.getListView();
		// Selecting the second-to-last entry scrolls the list to its end, which the pull-up
		// gesture needs.
		l.setSelection(l.getCount() - 2);
		settle();
		long t = SystemClock.uptimeMillis();
		int[] ys = { 300, 280, 260, 0 };
		// Sends five events for four heights: DOWN at y 300, MOVE at 280, 260 and 0, then UP at
		// the last height, 0.
		for (int i = 0; i <= ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, 100, ys[Math.min(i, ys.length - 1)], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void courseCentrePagesFiltersAndShowsCacheOffline() throws Exception {
		MainActivity main = AppStartTest.chooseCollege("东湖");
		PullBothListView pull = (PullBothListView) main.findViewById(R.id.pblv_course_list);
		ListView list = pull.getListView();
		// The first page holds 20 courses; pulling up loads a second page, bringing the total to
		// 22 with the expired course last.
		until("page 1", () -> rows(list) == 20);
		pullUp(pull);
		until("page 2", () -> rows(list) == 22);
		assertEquals("古代史", names(list).get(21));

		// the title opens the category panel: first level 理工 lists its children; 计算机 filters
		main.findViewById(R.id.main_title).performClick();
		ListView first = (ListView) main.findViewById(R.id.lv_category_first);
		ListView second = (ListView) main.findViewById(R.id.lv_category_second);
		// Four first-level categories; the second one lists three children, and its second child
		// narrows the list to two courses.
		until("categories", () -> first.getCount() == 4);
		shadowOf(first).performItemClick(1);
		until("理工 children", () -> second.getCount() == 3);
		shadowOf(second).performItemClick(1);
		until("计算机 courses", () -> rows(list) == 2);
		assertEquals(Arrays.asList("Java程序设计", "数据结构"), names(list));
		// 人文 / All: the whole first-level category
		main.findViewById(R.id.main_title).performClick();
		// The first child of the third category stands for the whole category: three courses,
		// including the added c7.
		shadowOf(first).performItemClick(2);
		until("人文 children", () -> second.getCount() == 3);
		shadowOf(second).performItemClick(0);
		until("人文 courses", () -> rows(list) == 3);
		assertEquals(Arrays.asList("唐诗宋词欣赏", "中国近代史", "古代史"), names(list));

		// offline: the next start shows the cached list until its refresh fails
		int port = app.server.port();
		app.stop();
		// A socket bound to the old port accepts connections but never answers, so the new start's
		// refresh waits instead of failing and the cached list can be checked.
		try (ServerSocket silent = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
			MainActivity again = follow(Robolectric.buildActivity(TransparentFlashActivity.class).setup().get(), MainActivity.class);
			ListView cached = courseList(again, R.id.pblv_course_list);
			assertEquals(Arrays.asList("唐诗宋词欣赏", "中国近代史", "古代史"), names(cached));
			assertTrue(texts(cached).contains("古代史"));
			// main is reassigned so the lambda below can use an unchanging copy.
			main = again;
		}
		MainActivity offline = main;
		// Once the socket is closed the refresh fails and the screen shows its tap-to-retry
		// notice.
		until("offline notice", () -> texts(offline.getWindow().getDecorView()).contains(offline.getString(R.string.please_click_screen)));
	}

	/** Enters a keyword in the search screen's field and presses the keyboard's search key. */
	private static void search(Activity a, String keyword) {
		EditText field = (EditText) a.findViewById(R.id.et_titlebar_search);
		field.setText(keyword);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void searchFromTheSearchIcon() {
		MainActivity main = AppStartTest.chooseCollege("东湖");
		main.findViewById(R.id.iv_search).performClick();
		CourseCenterSearchActivity s = follow(main, CourseCenterSearchActivity.class);
		ListView list = courseList(s, R.id.pblv_common);
		search(s, "");
		// An empty keyword is refused at once with a toast, before any request.
		assertEquals(s.getString(R.string.notempty), lastToast());
		// The keyword is a teacher's name; it matches two courses.
		search(s, "张明");
		until("matches", () -> rows(list) == 2);
		assertEquals(Arrays.asList("Java程序设计", "数据结构"), names(list));
		assertTrue(texts(list).contains("数据结构"));
		search(s, "量子力学");
		// A keyword with no match shows the data_is_null text and leaves no rows.
		until("no match", () -> texts(s.getWindow().getDecorView()).contains(s.getString(R.string.data_is_null)));
		assertEquals(0, rows(list));
	}

	@Test
	public void courseDetailIntroCatalogueAndReviews() {
		MainActivity main = AppStartTest.chooseCollege("东湖");
		CourseDetailActivity d = open(main, 0);
		List<String> intro = texts(d.getWindow().getDecorView());
		assertTrue(intro.toString(), intro.containsAll(Arrays.asList("Java程序设计", "张明", "共5讲，含单元测验。", "能独立编写小型Java程序", "计算机专业学生")));
		d.findViewById(R.id.tv_course_catalog).performClick();
		ListView lessons = (ListView) d.findViewById(R.id.lv_course_catalog);
		// Settling first lets the tab switch and the list layout finish before the lessons are
		// read.
		settle();
		until("lessons", () -> texts(lessons).contains("1: 第1讲 Java概述"));
		assertTrue(texts(lessons).toString(), texts(lessons).contains("2: 第2讲 变量与类型"));
		d.findViewById(R.id.tv_course_evaluate).performClick();
		settle();
		// The review tab is the pager's current page once its tab is clicked.
		assertEquals(CourseDetailActivity.TAG_EVALUATE, ((ViewPager) d.findViewById(R.id.pager)).getCurrentItem());
		until("reviews", () -> texts(d.getWindow().getDecorView()).contains("讲得很清楚！"));
	}

	/** Lets animations (tab scrolls, list layout) and delayed loads (My Course waits 1.1 s) run their course. */
	private static void settle() {
		// Two seconds cover the 1.1 s delay of My Course and the tab animations.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Opens the course at row i of the course centre. */
	static CourseDetailActivity open(MainActivity main, int i) {
		AccountJobsTest.menu(main, "CourseCenter");
		// The course centre page is created after the menu click, so its list exists only later.
		until("course centre", () -> main.findViewById(R.id.pblv_course_list) != null);
		ListView list = courseList(main, R.id.pblv_course_list);
		until("courses", () -> rows(list) > i);
		// Header rows come before row 0, so the click position is offset by their count.
		shadowOf(list).performItemClick(list.getHeaderViewsCount() + i);
		CourseDetailActivity d = follow(main, CourseDetailActivity.class);
		settle();
		return d;
	}

	/** Logs alice in on the login screen that asker opened for its action; returns the main screen login opens. */
	private static MainActivity login(Activity asker) {
		// asker has started Login for its own action; logging in there starts a main screen, which
		// is returned.
		LoginActivity login = follow(asker, LoginActivity.class);
		until("login ways", () -> !SmartMoocCache.getGetLoginWaysSetting(login).isEmpty());
		return AccountJobsTest.submit(login, "alice", "alice123");
	}

	private static MainActivity login(MainActivity main) {
		return AccountJobsTest.login(main, "alice", "alice123");
	}

	/** Opens My Course tab i and waits until it shows what. */
	private static void myCourse(MainActivity main, int tab, String what) {
		AccountJobsTest.menu(main, "UserCourse");
		until("My Course", () -> main.findViewById(R.id.tab_content) != null);
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tab_content);
		tabs.getChildAt(tab).performClick();
		settle();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		// The page's view is looked up through the pager's adapter for the same tab index.
		View page = ((FragmentListPagerAdapter) pager.getAdapter()).getItem(tab).getView();
		until(what + " in My Course", () -> texts(page).contains(what));
	}

	@Test
	public void favouriteAsksForLoginThenIsAdded() {
		MainActivity main = AppStartTest.chooseCollege("东湖");
		CourseDetailActivity d = open(main, 0);
		TextView fav = (TextView) d.findViewById(R.id.tv_favorites);
		fav.performClick();
		// The detail screen starts Login for a result; the request is kept so the result can be
		// handed back later.
		Intent ask = shadowOf(d).peekNextStartedActivityForResult().intent;
		MainActivity after = login(d);
		// The result is delivered by hand, with RESULT_CANCELED and no data, after which the test
		// waits for the favourite to be added.
		shadowOf(d).receiveResult(ask, Activity.RESULT_CANCELED, null);
		until("added", () -> !fav.isEnabled());
		assertEquals(R.drawable.added_favorite, shadowOf(fav.getBackground()).getCreatedFromResId());
		// Tab 3 of My Course lists the favourite course.
		myCourse(after, 3, "Java程序设计");
	}

	@Test
	public void joinFreeCourseAndCartPaidCourseWithBatch() {
		MainActivity main = login(AppStartTest.chooseCollege("东湖"));
		CourseDetailActivity d = open(main, 0);
		d.findViewById(R.id.tv_study).performClick();
		// Joining a free course shows a toast and disables the study button; the course then
		// appears in My Course tab 0.
		until("joined", () -> "加入学习成功".equals(lastToast()));
		assertFalse(d.findViewById(R.id.tv_study).isEnabled());
		myCourse(main, 0, "Java程序设计");

		// a paid course with batches asks for one (open ones only), then goes to the cart
		CourseDetailActivity math = open(main, 1);
		math.findViewById(R.id.tv_cart).performClick();
		// The second course is paid and has batches, so the cart button first shows the batch
		// choice dialog.
		until("batch choice", () -> ShadowDialog.getLatestDialog() instanceof ValidPeriodDialog);
		Dialog choice = ShadowDialog.getLatestDialog();
		settle();
		ListView batches = (ListView) choice.findViewById(R.id.dialog_listview_valid);
		List<String> open = texts(batches);
		// Only open batches are listed; the expired one is left out.
		assertTrue(open.toString(), open.contains("春季班") && open.contains("秋季班") && !open.contains("去年班"));
		shadowOf(batches).performItemClick(0); // the first batch comes checked: a tap unchecks it
		choice.findViewById(R.id.dialog_btn_confirm).performClick();
		// With no batch checked, confirm is refused with the please_choose_valid toast.
		assertEquals(math.getString(R.string.please_choose_valid), lastToast());
		settle();
		shadowOf(batches).performItemClick(1); // 秋季班
		choice.findViewById(R.id.dialog_btn_confirm).performClick();
		String payNow = math.getString(R.string.no_free_course);
		// The dialog is recognised by its no_free_course message; the chosen batch b22 is already
		// in the server's cart.
		until("pay-now dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& payNow.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(app.server.state("cart"), app.server.state("cart").contains("\"batchId\":\"b22\""));
		// The negative button of this dialog is the one that leads to checkout.
		buy.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		until("checkout", () -> shadowOf(math).peekNextStartedActivity() != null);
		SquareAccountsActivity square = follow(math, SquareAccountsActivity.class);
		assertEquals("高等数学", ((CourseBean) square.getIntent().getParcelableArrayListExtra("coursebean").get(0)).getcName());
		PayJobsTest.next(square, CoursePayActivity.class);
		// The order the server created carries the chosen batch b22.
		assertTrue(app.server.state("orders"), app.server.state("orders").contains("\"batchId\":\"b22\""));

		// an expired batch course (found by search) is refused
		main.findViewById(R.id.iv_search).performClick();
		CourseCenterSearchActivity s = follow(main, CourseCenterSearchActivity.class);
		search(s, "古代史");
		ListView found = courseList(s, R.id.pblv_common);
		until("古代史", () -> rows(found) == 1);
		shadowOf(found).performItemClick(found.getHeaderViewsCount());
		CourseDetailActivity old = follow(s, CourseDetailActivity.class);
		old.findViewById(R.id.tv_study).performClick();
		// Studying the expired batch course is refused with a toast, and the server records no
		// enrolment for c7.
		until("expired", () -> old.getString(R.string.course_is_out_of_date).equals(lastToast()));
		assertFalse(app.server.state("enrolments").contains("c7"));
	}

	@Test
	public void coursePackageDetailAndBuy() {
		MainActivity main = login(AppStartTest.chooseCollege("东湖"));
		AccountJobsTest.menu(main, "CoursePackage");
		until("packages screen", () -> main.findViewById(R.id.pblv_course_package) != null);
		ListView packs = courseList(main, R.id.pblv_course_package);
		// One package, holding two courses, with its description shown on the detail screen.
		until("packages", () -> rows(packs) == 1);
		assertTrue(texts(packs).contains("数学与数据结构套餐"));
		shadowOf(packs).performItemClick(packs.getHeaderViewsCount());
		CoursePackageDetailActivity p = follow(main, CoursePackageDetailActivity.class);
		ListView courses = courseList(p, R.id.pblv_course_package_detail);
		until("package courses", () -> rows(courses) == 2);
		assertEquals(Arrays.asList("高等数学", "数据结构"), names(courses));
		assertTrue(texts(p.getWindow().getDecorView()).contains("高等数学与数据结构两门课程打包优惠。"));
		// a package's course opens without the study / cart / favourite actions
		shadowOf(courses).performItemClick(courses.getHeaderViewsCount());
		CourseDetailActivity d = follow(p, CourseDetailActivity.class);
		// A course opened from a package hides the study, cart and favourite row.
		assertEquals(View.GONE, d.findViewById(R.id.ll_option_navigation).getVisibility());

		p.findViewById(R.id.coursepackage_detail_buy).performClick();
		until("order", () -> shadowOf(p).peekNextStartedActivity() != null);
		CoursePayActivity pay = follow(p, CoursePayActivity.class);
		// The package price, 128.0, is passed as paymoney, shown after the actual_payment text as
		// "128.0", and stored by the server with two decimals as "128.00".
		assertEquals(128.0, pay.getIntent().getDoubleExtra("paymoney", 0), 0);
		assertTrue(texts(pay.getWindow().getDecorView()).toString(), texts(pay.getWindow().getDecorView()).contains(pay.getString(R.string.actual_payment) + 128.0));
		assertTrue(app.server.state("orders"), app.server.state("orders").contains("\"amount\":\"128.00\""));
	}

	@Test
	public void turnedMainScreenKeepsItsPagesServerAddress() {
		// A separate main screen, built with the logged-in main's intent, so recreate can be
		// applied to it.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				login(AppStartTest.chooseCollege("东湖")).getIntent()).setup();
		// Opening the three menus creates the fragments whose server address is checked after
		// recreation.
		AccountJobsTest.menu(c.get(), "CourseCenter");
		AccountJobsTest.menu(c.get(), "CoursePackage");
		AccountJobsTest.menu(c.get(), "UserCourse");
		// recreate destroys the activity and builds a new one, as a screen turn does, with the
		// fragments restored.
		MainActivity turned = c.recreate().get();
		List<String> urls = new ArrayList<String>();
		for (Fragment f : turned.getSupportFragmentManager().getFragments()) {
			if (f instanceof CourseCenterFragment)
				urls.add(((CourseCenterFragment) f).serverURL);
			if (f instanceof MyCourseFragment)
				for (Fragment page : f.getChildFragmentManager().getFragments())
					if (page instanceof MyCourseLearningFragment)
						urls.add(((MyCourseLearningFragment) page).serverURL);
		}
		// Exactly two addresses are expected: the course centre's and the My Course learning
		// page's, neither of them null.
		assertEquals(2, urls.size());
		assertFalse(urls.toString(), urls.contains(null));
	}

	private static List<String> names(ListView l) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows(l); i++)
			out.add(((CourseBean) l.getItemAtPosition(l.getHeaderViewsCount() + i)).getcName());
		return out;
	}
}
