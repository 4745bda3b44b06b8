/*
 * Wires the course screen's lesson list to a single VideoView and its timers.
 * CoursePeriodsFragment hands over the lessons and taps; setCurrentLesson or playLesson then sets
 * mLesson, and for media the VideoView prepares, seeks to the saved position and starts. A
 * one-second UI tick moves the seek bar and time text and pauses for in-video exercises whose time
 * has just passed. The counted study time lives in lessonStart, and reportLearnTime clears it, so
 * each stretch is reported once. Note pages are fetched here and broadcast to NoteFragment, always
 * for the current mLesson.
 */
package com.brinovo.smartmooc.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brinovo.smartmooc.AppConst;
import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.base.BaseActivity;
import com.brinovo.smartmooc.adapter.CourseLessAdapter;
import com.brinovo.smartmooc.dialog.VideoExercisesDialog;
import com.brinovo.smartmooc.entity.ChoiceOptions;
import com.brinovo.smartmooc.entity.CourseLesson;
import com.brinovo.smartmooc.entity.Note;
import com.brinovo.smartmooc.entity.UnUpdateData;
import com.brinovo.smartmooc.entity.UserInfo;
import com.brinovo.smartmooc.entity.VideoExercises;
import com.brinovo.smartmooc.fragment.CommentFragment;
import com.brinovo.smartmooc.fragment.CoursePeriodsFragment;
import com.brinovo.smartmooc.fragment.NoteFragment;
import com.brinovo.smartmooc.fragment.QSNFragment;
import com.brinovo.smartmooc.httptask.APIClient;
import com.brinovo.smartmooc.utils.CommonUtil;
import com.brinovo.smartmooc.utils.GeorgeUtil;
import com.brinovo.smartmooc.utils.NetWorkUtil;
import com.brinovo.smartmooc.utils.SToast;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.brinovo.smartmooc.utils.SmartPlayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.io.Serializable;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Study screen of one enrolled course (extras courseid, courseThumbnail, serverURL, validStatus,
 * batchId). Tabs: lessons, notes, Q&A and reviews. Video and audio lessons play here; documents
 * open in ReadFileActivity and exams in ExamActivity. The title-bar button of each tab downloads
 * lessons, writes a note, asks a question or reviews the course. Time spent on a played lesson is
 * reported (or kept for later when offline) when another lesson starts, the lesson ends or the
 * screen closes.
 */
public class PlayingAcitivity extends BaseActivity implements View.OnClickListener,
		CoursePeriodsFragment.Callback, CoursePeriodsFragment.CallBackData,
		NoteFragment.OnFragmentListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * Also used as the prefix of the analytics page name in onResume and onPause.
	 */
	private String TAG = "PlayingAcitivity";
	/**
	 * The what of the one-second tick, which handleUiMessage re-posts after each run and onDestroy
	 * removes.
	 */
	private static final int UPDATA_PROGRESS = 1;
	/** NoteFragment actions and the result types its receiver understands. */
	private static final int NOTE_REFRESH = 8888, NOTE_GETMORE = 6666;
	/**
	 * Sent as "type" in sendNotes: first-page success or error, and next-page success or error.
	 */
	private static final int NOTE_OK = 202, NOTE_MORE_OK = 500, NOTE_MORE_ERROR = 505, NOTE_ERROR = 808;
	/**
	 * Notes asked per GetNotes page.
	 */
	private static final int PAGE_SIZE = 10;

	/**
	 * Taken from the intent in setLayoutId; serverURL falls back to the app host and batchId to ""
	 * so URLs and request params never hold null.
	 */
	private String courseid, courseThumbnail, serverURL, validStatus, batchId;
	private VideoView mVideoView;
	private ImageView playing_thumb_iv, playing_play_iv;
	private SeekBar playing_seek_sb;
	private TextView playing_time_tv;
	/**
	 * Indexed by tab: 0 lessons, 1 notes, 2 Q&A, 3 reviews; the same order as the title-button
	 * texts in showTab.
	 */
	private Fragment[] fragments;
	/**
	 * Index into fragments of the shown tab, which decides what the title-bar button does.
	 */
	private int currentTab;

	/**
	 * Replaced by the fragment's own list in getLessList, so it is null-checked before use.
	 */
	private List<CourseLesson> mLessons = new ArrayList<CourseLesson>();
	private CourseLessAdapter mLessAdapter;
	/** Lesson whose notes are shown; the played lesson when one plays. */
	private CourseLesson mLesson;
	/**
	 * Set by playLesson and cleared only by stopLesson; it stays true after a lesson completes, so
	 * the play button can restart it.
	 */
	private boolean isPlayingLesson;
	/** In-video exercises of the played lesson (its con), and the position checked up to. */
	private List<VideoExercises> mExercises = new ArrayList<VideoExercises>();
	private long exercisePos;
	/**
	 * At most one is shown at a time; checkExercises asks nothing while it is up.
	 */
	private VideoExercisesDialog exercisesDialog;
	/** Wall-clock start of the time being counted for the played lesson, 0 when not counting. */
	private long lessonStart;
	/**
	 * The pages loaded so far for mLesson, sent whole to NoteFragment with each result.
	 */
	private List<Note> mNotes = new ArrayList<Note>();
	/**
	 * Last page loaded with success; the next "more" request asks for notePage + 1.
	 */
	private int notePage = 1;
	/**
	 * Reused on every tick to format position and duration without new allocations.
	 */
	private StringBuilder mFormatBuilder = new StringBuilder();
	private Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

	@Override
	protected int setLayoutId() {
		// Extras are read here because the base class asks for the layout before initView and
		// initData, which both use them.
		Intent intent = getIntent();
		courseid = intent.getStringExtra("courseid");
		courseThumbnail = intent.getStringExtra("courseThumbnail");
		serverURL = intent.getStringExtra("serverURL");
		validStatus = intent.getStringExtra("validStatus");
		batchId = intent.getStringExtra("batchId");
		if (TextUtils.isEmpty(serverURL)) {
			serverURL = AppContext.SERVER_HOST;
		}
		if (batchId == null) {
			batchId = "";
		}
		return R.layout.activity_playing;
	}

	@Override
	protected void initView() {
		initActionBar(this);
		mVideoView = (VideoView) findViewById(R.id.playing_video_vv);
		playing_thumb_iv = (ImageView) findViewById(R.id.playing_thumb_iv);
		playing_play_iv = (ImageView) findViewById(R.id.playing_play_iv);
		playing_seek_sb = (SeekBar) findViewById(R.id.playing_seek_sb);
		playing_time_tv = (TextView) findViewById(R.id.playing_time_tv);
		playing_play_iv.setOnClickListener(this);
		playing_seek_sb.setOnSeekBarChangeListener(this);
		((RadioGroup) findViewById(R.id.playing_tabs_rg))
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Maps the checked radio button to a tab index; any other id falls back to
						// the lessons tab.
						showTab(checkedId == R.id.playing_tab_note_rb ? 1 : checkedId == R.id.playing_tab_qsn_rb ? 2
								: checkedId == R.id.playing_tab_comment_rb ? 3 : 0);
					}
				});
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The resume rule: with duration 600000 ms, a record of 599500 leaves 500 ms, so
				// playback starts at 0; a record of 300000 is sought to.
				long duration = mVideoView.getDuration();
				long seek = SmartMoocCache.getLessonRecord(PlayingAcitivity.this, mLesson.getId());
				// A record in the last second starts the lesson again from the beginning.
				if (seek > 0 && (duration <= 0 || duration - seek > 1000)) {
					mVideoView.seekTo(seek);
				}
				// The bar works in milliseconds, the same unit the tick and onProgressChanged use.
				playing_seek_sb.setMax((int) duration);
				// Starts the exercise window at the resume point, so exercises before it are not
				// asked again.
				exercisePos = mVideoView.getCurrentPosition();
				// playLesson has already set the start; this restarts the count only if a report
				// cleared it in the meantime.
				if (lessonStart == 0) {
					lessonStart = System.currentTimeMillis();
				}
				mVideoView.start();
				playing_play_iv.setBackgroundResource(R.drawable.media_play_selector);
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true marks the error handled by this toast.
				Toast.makeText(PlayingAcitivity.this, R.string.thisvideoerror, Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				playing_play_iv.setBackgroundResource(R.drawable.media_pause_selector);
				// Stores a record of 1 ms; on the next prepare that record is positive and far
				// from the end, so playback seeks to 1 ms, in effect the start.
				SmartMoocCache.saveLessonRecord(PlayingAcitivity.this, mLesson.getId(), 1);
				// Ends the count for this lesson; isPlayingLesson stays set.
				reportLearnTime();
			}
		});
	}

	@Override
	protected void initData() {
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(getResources().getString(R.string.playing_title));
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(this);
		mTxtRight.setVisibility(View.VISIBLE);
		mTxtRight.setOnClickListener(this);
		// A full http URL is used as it is; otherwise the name is taken as a file on the course
		// server.
		if (!TextUtils.isEmpty(courseThumbnail)) {
			ImageLoader.getInstance().displayImage(courseThumbnail.startsWith("http") ? courseThumbnail
					: serverURL + "/files/" + courseThumbnail, playing_thumb_iv);
		}
		// Points the local player at the user's folder under the app root, only when its proxy
		// port is known.
		if (AppContext.mUserInfo != null && SmartPlayer.getInstance().getPort() != -1) {
			SmartPlayer.getInstance().SetSmartCloudServiceRoot(AppConst.dir_app + "/" + AppContext.mUserInfo.getUid());
		}
		// All four fragments are added at once and the last three hidden, so tab switches only
		// hide and show and keep each fragment's state.
		fragments = new Fragment[] { CoursePeriodsFragment.newInstance(courseid, serverURL, batchId),
				NoteFragment.newInstance(courseid, ""), QSNFragment.newInstance(courseid),
				CommentFragment.newInstance(courseid) };
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			ft.add(R.id.playing_content_fl, fragments[i]);
			if (i != 0) {
				ft.hide(fragments[i]);
			}
		}
		ft.commit();
		showTab(0);
		// Starts the one-second tick that handleUiMessage keeps re-posting.
		mUiHandler.sendEmptyMessageDelayed(UPDATA_PROGRESS, 1000);
	}

	private void showTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Hides the shown fragment before showing the chosen one, then records the index for the
		// next switch and for onTitleAction.
		ft.hide(fragments[currentTab]).show(fragments[index]).commit();
		currentTab = index;
		int[] actions = { R.string.playing_download, R.string.playing_add_note, R.string.playing_ask,
				R.string.submitcomment };
		mTxtRight.setText(actions[index]);
	}

	/** Allows a lesson tap without CoursePeriodsFragment's 5-second wait while nothing plays. */
	public boolean getCanClick() {
		return !isPlayingLesson || !mVideoView.isPlaying();
	}

	@Override
	public void getLessList(List<CourseLesson> list_Lesson, CourseLessAdapter listAdapter) {
		mLessons = list_Lesson;
		mLessAdapter = listAdapter;
		// Only the first delivery picks a lesson: the first one plays if it is media and the
		// course can be studied, otherwise it only becomes current for notes. isValid also shows
		// its toast here when the course is not open.
		if (mLesson == null && list_Lesson != null && !list_Lesson.isEmpty()) {
			CourseLesson first = list_Lesson.get(0);
			listAdapter.setBg(0);
			if (isMedia(first) && isValid()) {
				playLesson(first);
			} else {
				setCurrentLesson(first);
			}
		}
	}

	@Override
	public void onItemClick(CourseLesson lesson, int position) {
		// On a closed course a tap changes nothing: the current lesson, playback and notes stay as
		// they are.
		if (!isValid()) {
			return;
		}
		if (isMedia(lesson)) {
			playLesson(lesson);
		} else if ("exam".equalsIgnoreCase(lesson.getType())) {
			setCurrentLesson(lesson);
			Intent exam = new Intent(this, ExamActivity.class);
			// Uses the lesson's uri as the exam id, or its con when the uri is empty.
			exam.putExtra("examUid", TextUtils.isEmpty(lesson.getUri()) ? lesson.getCon() : lesson.getUri());
			exam.putExtra("lessonid", lesson.getId());
			exam.putExtra("serverURL", serverURL);
			exam.putExtra("exam_name", lesson.getTitle());
			startActivity(exam);
		} else {
			setCurrentLesson(lesson);
			Intent read = new Intent(this, ReadFileActivity.class);
			read.putExtra("uri", lesson.getUri());
			// Sets the batch on the lesson object itself before it is passed to the reader.
			lesson.setBatchId(batchId);
			read.putExtra("lesson", (Serializable) lesson);
			startActivity(read);
		}
	}

	/** A course that has not started or has expired can be browsed but not studied. */
	private boolean isValid() {
		if ("unStart".equals(validStatus)) {
			SToast.makeText(this, R.string.course_not_started, Toast.LENGTH_SHORT).show();
			return false;
		} else if ("finished".equals(validStatus)) {
			SToast.makeText(this, R.string.course_is_out_of_date, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private static boolean isMedia(CourseLesson lesson) {
		return "video".equalsIgnoreCase(lesson.getType()) || "audio".equalsIgnoreCase(lesson.getType());
	}

	/** Makes lesson the one whose notes are shown, and loads them. */
	private void setCurrentLesson(CourseLesson lesson) {
		// The old lesson is stopped while mLesson still points to it, so its position and time are
		// saved under its own id.
		if (isPlayingLesson) {
			stopLesson();
		}
		mLesson = lesson;
		mTitle.setText(lesson.getTitle());
		// Loads the first page of the new lesson's notes.
		onFragmentAction(NOTE_REFRESH);
	}

	private void playLesson(CourseLesson lesson) {
		// Stops any lesson playing before the flags below mark the new one as played.
		setCurrentLesson(lesson);
		isPlayingLesson = true;
		// Counting starts now; onPrepared keeps this value.
		lessonStart = System.currentTimeMillis();
		playing_thumb_iv.setVisibility(View.GONE);
		playing_seek_sb.setProgress(0);
		String remote = serverURL + "/files/" + lesson.getUri();
		String url = remote;
		int port = SmartPlayer.getInstance().getPort();
		// With no proxy port (-1), or if encoding the arguments fails, the server URL is played
		// directly.
		if (port != -1) {
			// Through the local proxy, which plays a downloaded copy when there is one.
			try {
				JSONObject args = new JSONObject();
				// The lesson id is the key under which the proxy finds a downloaded copy; url is
				// the source otherwise.
				args.put("key", lesson.getId());
				args.put("url", remote);
				url = "http://127.0.0.1:" + port + "/SmartMooc.Play?SMARTARGS="
						+ URLEncoder.encode(args.toString(), "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Only video lessons carry exercises; audio gets an empty list so checkExercises finds
		// nothing.
		mExercises = "video".equalsIgnoreCase(lesson.getType()) ? parseExercises(lesson.getCon())
				: new ArrayList<VideoExercises>();
		exercisePos = 0;
		// Starts preparing; playback begins in onPrepared.
		mVideoView.setVideoURI(Uri.parse(url));
	}

	/** The lesson's con: [{qText, type, standard_answer, time (s), choiceOptions [{selectVal, selectTxt}]}]. */
	private static List<VideoExercises> parseExercises(String con) {
		List<VideoExercises> list = new ArrayList<VideoExercises>();
		// A con that is not a JSON array (a null, a plain text or an id) yields no exercises.
		if (con == null || !con.trim().startsWith("[")) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(con.trim());
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				VideoExercises exercise = new VideoExercises();
				exercise.setqText(item.optString("qText"));
				exercise.setType(item.optString("type"));
				exercise.setStandard_answer(item.optString("standard_answer"));
				// Seconds from the start of the video; a missing time becomes 0 through optInt.
				exercise.setTime(item.optInt("time"));
				List<ChoiceOptions> options = new ArrayList<ChoiceOptions>();
				JSONArray choices = item.optJSONArray("choiceOptions");
				for (int j = 0; choices != null && j < choices.length(); j++) {
					JSONObject choice = choices.getJSONObject(j);
					options.add(option(choice.optString("selectVal"), choice.optString("selectTxt")));
				}
				exercise.setChoiceOptions(options);
				list.add(exercise);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/** ChoiceOptions has getters only. */
	private static ChoiceOptions option(final String value, final String text) {
		// The values are captured by an anonymous subclass instead of being set.
		return new ChoiceOptions() {
			@Override
			public String getSelectVal() {
				return value;
			}

			@Override
			public String getSelectTxt() {
				return text;
			}
		};
	}

	/** Pauses and asks the first exercise whose time the playback has just passed. */
	private void checkExercises(long position) {
		if (exercisesDialog != null && exercisesDialog.isShowing()) {
			return;
		}
		for (VideoExercises exercise : mExercises) {
			// The window is (exercisePos, position], both ends inclusive: with exercisePos 9000
			// and position 10000, an exercise at 10 s (10000 ms) is asked now.
			long at = exercise.getTime() * 1000L;
			if (!exercise.isIs_done() && at >= exercisePos && at <= position) {
				mVideoView.pause();
				playing_play_iv.setBackgroundResource(R.drawable.media_pause_selector);
				exercisesDialog = new VideoExercisesDialog(this, exercise,
						new VideoExercisesDialog.VideoExercisesListener() {
							@Override
							public void onExercisesClick() {
								if (isPlayingLesson) {
									if (lessonStart == 0) {
										lessonStart = System.currentTimeMillis();
									}
									mVideoView.start();
									playing_play_iv.setBackgroundResource(R.drawable.media_play_selector);
								}
							}
						});
				exercisesDialog.show();
				// Only one exercise is asked per tick; the next one is found on a later tick.
				break;
			}
		}
		// Moves the window on even when a dialog opened, so the same second is not checked twice.
		exercisePos = position;
	}

	/** Saves the position and reports the time of the played lesson. */
	private void stopLesson() {
		long position = mVideoView.getCurrentPosition();
		// A position of 0 keeps the record already saved, so a lesson that never started does not
		// lose its resume point.
		if (position > 0) {
			SmartMoocCache.saveLessonRecord(this, mLesson.getId(), position);
		}
		mVideoView.pause();
		// Reports before the flag is cleared; reportLearnTime uses mLesson, which still is the
		// stopped lesson here.
		reportLearnTime();
		isPlayingLesson = false;
	}

	private void reportLearnTime() {
		UserInfo user = AppContext.mUserInfo;
		// Nothing to report without a count, a lesson or a user; the count is cleared anyway.
		if (lessonStart == 0 || mLesson == null || user == null) {
			lessonStart = 0;
			return;
		}
		// Whole seconds, truncated: a start at 12:00:00.000 reported at 12:01:30.700 gives 90.
		int learnTime = (int) ((System.currentTimeMillis() - lessonStart) / 1000);
		String startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(lessonStart));
		// Cleared before sending, so a second call (pause then onPause, or onPause then onDestroy)
		// reports nothing twice.
		lessonStart = 0;
		if (NetWorkUtil.isNetworkAvailable(this)) {
			GeorgeUtil.updateLeaning(this, courseid, mLesson.getId(), user.getUid(), learnTime, startTime, serverURL,
					batchId, true);
		} else {
			// Offline, the same fields are kept in the local database for a later upload; a save
			// failure is only logged.
			UnUpdateData saveData = new UnUpdateData();
			saveData.setColleageUri(serverURL);
			saveData.setCourseid(courseid);
			saveData.setLearnTime(learnTime);
			saveData.setLessonid(mLesson.getId());
			saveData.setStartTime(startTime);
			saveData.setUid(user.getUid());
			saveData.setBatchId(batchId);
			try {
				AppContext.db.save(saveData);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		if (msg.what == UPDATA_PROGRESS) {
			// Progress and time text move only for a played lesson; exercises are checked only
			// while the video actually runs.
			if (isPlayingLesson) {
				int position = (int) mVideoView.getCurrentPosition();
				playing_seek_sb.setProgress(position);
				if (mVideoView.isPlaying()) {
					checkExercises(position);
				}
				playing_time_tv.setText(CommonUtil.stringForTime(position, mFormatBuilder, mFormatter) + "/"
						+ CommonUtil.stringForTime((int) mVideoView.getDuration(), mFormatBuilder, mFormatter));
			}
			// Re-posted on every tick, whether a lesson plays or not, until onDestroy removes it.
			mUiHandler.sendEmptyMessageDelayed(UPDATA_PROGRESS, 1000);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags seek; setProgress calls from the tick arrive with fromUser false.
		if (fromUser && isPlayingLesson) {
			mVideoView.seekTo(progress);
			// Moves the exercise window to the target, so exercises between the old position and
			// the target are skipped; one exactly at the target is still asked.
			exercisePos = progress;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_titlebar_left:
			finish();
			break;
		case R.id.playing_play_iv:
			// The button does nothing until a media lesson has been chosen.
			if (!isPlayingLesson) {
				break;
			}
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				playing_play_iv.setBackgroundResource(R.drawable.media_pause_selector);
				// A user pause ends the count; resuming starts a new one below.
				reportLearnTime();
			} else {
				if (lessonStart == 0) {
					lessonStart = System.currentTimeMillis();
				}
				mVideoView.start();
				playing_play_iv.setBackgroundResource(R.drawable.media_play_selector);
			}
			break;
		case R.id.tv_titlebar_right:
			onTitleAction();
			break;
		default:
			break;
		}
	}

	/** The title-bar button of the shown tab. */
	private void onTitleAction() {
		// Reviewing the course needs no lesson or user, so it is handled before those checks.
		if (currentTab == 3) {
			startActivity(new Intent(this, CommentActivity.class).putExtra("courseId", courseid));
			return;
		}
		// Downloads, notes and questions all need a logged-in user and a loaded lesson list.
		if (AppContext.mUserInfo == null || mLessons == null || mLessons.isEmpty()) {
			SToast.makeText(this, R.string.data_is_null, Toast.LENGTH_SHORT).show();
			return;
		}
		if (currentTab == 0) {
			Intent choose = new Intent(this, ChooseDownLoadFilesActivity.class);
			// Copied into an ArrayList so the extra is Serializable whatever list type the
			// fragment gave.
			choose.putExtra("lessonList", new ArrayList<CourseLesson>(mLessons));
			choose.putExtra("batchId", batchId);
			startActivity(choose);
		} else if (currentTab == 1) {
			showInputDialog(R.string.playing_add_note, false);
		} else {
			showInputDialog(R.string.playing_ask, true);
		}
	}

	/** A note (one field) or a question (title and content) about the current lesson. */
	private void showInputDialog(int titleRes, final boolean question) {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Both fields are always built, but the title field is added only for questions; for a
		// note its text stays empty and is not sent.
		final EditText title = new EditText(this);
		final EditText content = new EditText(this);
		title.setHint(R.string.playing_question_title_hint);
		content.setHint(question ? R.string.playing_question_content_hint : R.string.playing_note_hint);
		content.setMinLines(3);
		if (question) {
			layout.addView(title);
		}
		layout.addView(content);
		new AlertDialog.Builder(this).setTitle(getString(titleRes) + " - " + mLesson.getTitle()).setView(layout)
				.setNegativeButton(R.string.titlebar_cancel, null)
				.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String t = title.getText().toString().trim();
						String c = content.getText().toString().trim();
						// A question needs a title and content; a note needs content only.
						if (question && TextUtils.isEmpty(t)) {
							SToast.makeText(PlayingAcitivity.this, R.string.titlecannotnull, Toast.LENGTH_SHORT).show();
						} else if (TextUtils.isEmpty(c)) {
							SToast.makeText(PlayingAcitivity.this, R.string.contentcanotnull, Toast.LENGTH_SHORT).show();
						} else {
							submit(question, t, c);
						}
					}
				}).show();
	}

	private void submit(final boolean question, String title, String content) {
		Hashtable<String, Object> params = userParams();
		// Values are URL-encoded here because APIClient receives them as query parameters.
		params.put("courseId", URLEncoder.encode(courseid));
		params.put("lessonId", URLEncoder.encode(mLesson.getId()));
		params.put("content", URLEncoder.encode(content));
		if (question) {
			params.put("title", URLEncoder.encode(title));
		}
		// The endpoint follows the dialog type; the note and question share the course, lesson and
		// user params.
		String api = serverURL + (question ? "/api/MStudy/AddCourseQuestion?" : "/api/MStudy/SaveNotes?");
		APIClient.getInstance().get(api, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					JSONObject json = new JSONObject(response.result);
					// A reply without isSuccess shows the server's errorMsg and reloads nothing.
					if (!json.optBoolean("isSuccess")) {
						Toast.makeText(PlayingAcitivity.this, json.optString("errorMsg"), Toast.LENGTH_SHORT).show();
						return;
					}
					SToast.makeText(PlayingAcitivity.this, R.string.submitOK, Toast.LENGTH_SHORT).show();
					// A question makes QSNFragment reload through its broadcast; a note reloads
					// the first page of notes here.
					if (question) {
						sendBroadcast(new Intent("com.brinovo.smartmooc.fragment.QSNFragment")
								.setPackage(getPackageName()));
					} else {
						onFragmentAction(NOTE_REFRESH);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(PlayingAcitivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private Hashtable<String, Object> userParams() {
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		UserInfo user = AppContext.mUserInfo;
		// A missing user or field is sent as an empty string so encode never receives null.
		params.put("userUid", URLEncoder.encode(user == null || user.getUid() == null ? "" : user.getUid()));
		params.put("newvToken",
				URLEncoder.encode(user == null || user.getNewvToken() == null ? "" : user.getNewvToken()));
		return params;
	}

	/** NoteFragment asks for its first page (REFRESH) or the next one (GETMORE) of the lesson's notes. */
	@Override
	public void onFragmentAction(int action) {
		if (mLesson == null || AppContext.mUserInfo == null) {
			return;
		}
		final boolean more = action == NOTE_GETMORE;
		// A refresh always asks page 1; "more" asks the page after the last loaded one.
		final int page = more ? notePage + 1 : 1;
		final String lessonId = mLesson.getId();
		Hashtable<String, Object> params = userParams();
		params.put("courseId", URLEncoder.encode(courseid));
		params.put("lessonId", URLEncoder.encode(lessonId));
		params.put("pageIndex", page);
		params.put("pageSize", PAGE_SIZE);
		APIClient.getInstance().get(serverURL + "/api/MStudy/GetNotes?", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// A reply for a lesson that is no longer current is dropped, so notes of one
				// lesson never reach another.
				if (mLesson == null || !lessonId.equals(mLesson.getId())) {
					return;
				}
				try {
					JSONObject json = new JSONObject(response.result);
					if (json.optBoolean("isSuccess")) {
						JSONObject data = json.optJSONObject("data");
						JSONArray inkey = data == null ? null : data.optJSONArray("inkey");
						Map<String, String> args = new HashMap<String, String>();
						args.put("userId", AppContext.mUserInfo.getUid());
						args.put("lessonId", lessonId);
						args.put("courseId", courseid);
						List<Note> notes = GeorgeUtil.paraseNotesJson(inkey == null ? "[]" : inkey.toString(), args);
						// A refresh replaces the list; "more" appends to it.
						if (!more) {
							mNotes = new ArrayList<Note>();
						}
						mNotes.addAll(notes);
						notePage = page;
						// The last page is reached when page is at least totalPageNum: with
						// totalPageNum 3, page 3 hides "more"; no data counts as last.
						boolean last = data == null || page >= data.optInt("totalPageNum", 0);
						sendNotes(more ? NOTE_MORE_OK : NOTE_OK, last);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached on isSuccess false or a parse error. The noMore flag is the more flag,
				// so a failed next page hides "more" and a failed refresh keeps it.
				sendNotes(more ? NOTE_MORE_ERROR : NOTE_ERROR, more);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (mLesson != null && lessonId.equals(mLesson.getId())) {
					sendNotes(more ? NOTE_MORE_ERROR : NOTE_ERROR, more);
				}
			}
		});
	}

	private void sendNotes(int type, boolean noMore) {
		Intent intent = new Intent("com.brinovo.smartmooc.fragment.NoteFragment");
		intent.setPackage(getPackageName());
		// A copy of all pages loaded so far, sent as a Serializable ArrayList.
		intent.putExtra("broadcastgetnote", (Serializable) new ArrayList<Note>(mNotes));
		intent.putExtra("lessonid", mLesson.getId());
		intent.putExtra("type", type);
		intent.putExtra("isInVisiableMore", noMore);
		sendBroadcast(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG + "-课程学习页面");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback pauses with the screen, and the position is saved so the next prepare resumes
		// there.
		if (isPlayingLesson && mVideoView.isPlaying()) {
			mVideoView.pause();
			playing_play_iv.setBackgroundResource(R.drawable.media_pause_selector);
		}
		if (isPlayingLesson && mVideoView.getCurrentPosition() > 0) {
			SmartMoocCache.saveLessonRecord(this, mLesson.getId(), mVideoView.getCurrentPosition());
		}
		// Ends the count; after a resume it restarts only when the user or an exercise dialog
		// starts playback.
		reportLearnTime();
		MobclickAgent.onPageEnd(TAG + "-课程学习页面");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Stops the tick before the base class shuts its handlers.
		mUiHandler.removeMessages(UPDATA_PROGRESS);
		if (exercisesDialog != null && exercisesDialog.isShowing()) {
			exercisesDialog.dismiss();
		}
		// Usually a no-op, since onPause has already reported and cleared the count.
		reportLearnTime();
		super.onDestroy();
	}
}
