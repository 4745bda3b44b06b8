/*
 * Runs the app's first start as a user would, and provides chooseCollege, which the other test
 * classes use to reach the main screen. chooseCollege goes from the launcher through the guide and
 * the college search to the main screen; the test then checks that the choice is stored and that a
 * second launch skips the guide and the choice.
 */
package com.brinovo.smartmooc;

import static com.brinovo.smartmooc.AppDriver.follow;
import static com.brinovo.smartmooc.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.brinovo.smartmooc.activity.GuideActivity;
import com.brinovo.smartmooc.activity.MainActivity;
import com.brinovo.smartmooc.activity.ToggleCollegeAcitivity;
import com.brinovo.smartmooc.activity.TransparentFlashActivity;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.brinovo.smartmooc.view.MyGallery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * The app's start, as the README's start command runs it: launcher, guide, college choice, main
 * screen. Prints the texts of the main screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	private AppDriver app;

	@Before
	public void setUp() {
		// Starts the server and points the app's settings at it before the launcher is built.
		app = new AppDriver();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** Chooses a college on first start; the next start goes straight to the main screen. */
	public static MainActivity chooseCollege(String keyword) {
		TransparentFlashActivity flash = Robolectric.buildActivity(TransparentFlashActivity.class).setup().get();
		GuideActivity guide = follow(flash, GuideActivity.class);
		// Moves the main looper's clock three seconds ahead so the guide's delayed work runs
		// before its pages are counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		MyGallery gallery = (MyGallery) guide.findViewById(R.id.banner_gallery);
		assertEquals(3, ((ViewGroup) guide.findViewById(R.id.ll_focus_indicator_container)).getChildCount());
		// After two swipes across the three-page gallery, the guide has started the college
		// screen.
		AppDriver.swipeLeft(gallery);
		AppDriver.swipeLeft(gallery);
		final ToggleCollegeAcitivity choose = follow(guide, ToggleCollegeAcitivity.class);
		EditText field = (EditText) choose.findViewById(R.id.autotv_college);
		field.setText(keyword);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final ListView list = (ListView) choose.findViewById(R.id.filter_list);
		until("colleges", () -> list.getAdapter().getCount() > 0);
		shadowOf(list).performItemClick(0);
		// Peeking leaves the started intent queued, so follow can take and check it.
		until("main screen", () -> shadowOf(choose).peekNextStartedActivity() != null);
		return follow(choose, MainActivity.class);
	}

	@Test
	public void firstStartChoosesCollegeThenStartsAtMain() throws Exception {
		MainActivity main = chooseCollege("东湖");
		List<String> texts = AppDriver.texts(main.getWindow().getDecorView());
		System.out.println("Screen texts: " + texts);
		AppDriver.png(main, new File("target/screen.png"));
		// The chosen college's id "dh" is cached; a second launcher run finds it and starts the
		// main screen directly.
		assertEquals("dh", SmartMoocCache.getCacheCollegesInfo(main));
		assertTrue(texts.toString(), texts.contains("课程中心") && texts.contains("Java程序设计"));

		TransparentFlashActivity again = Robolectric.buildActivity(TransparentFlashActivity.class).setup().get();
		follow(again, MainActivity.class);
	}
}
