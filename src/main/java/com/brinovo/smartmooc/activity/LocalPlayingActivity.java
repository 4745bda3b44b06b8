package com.brinovo.smartmooc.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.DbException;
import com.brinovo.smartmooc.AppConst;
import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.base.BaseActivity;
import com.brinovo.smartmooc.entity.OffLineCourse_lesson;
import com.brinovo.smartmooc.entity.UnUpdateData;
import com.brinovo.smartmooc.utils.CommonUtil;
import com.brinovo.smartmooc.utils.GeorgeUtil;
import com.brinovo.smartmooc.utils.LogUtil;
import com.brinovo.smartmooc.utils.NetWorkUtil;
import com.brinovo.smartmooc.utils.SToast;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.brinovo.smartmooc.utils.SmartPlayer;
import com.brinovo.smartmooc.utils.TrafficStatsUtil;
import com.brinovo.smartmooc.view.MySeekBar;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.CenterLayout;
import io.vov.vitamio.widget.VideoView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Implements both seek-bar listener interfaces: the MySeekBar callbacks drive the music-stream
 * volume, and the SeekBar callbacks drive the playback position, told apart only by the parameter
 * type of each overload.
 */
public class LocalPlayingActivity extends BaseActivity implements View.OnClickListener,
        MySeekBar.OnMySeekBarChangeListener, SeekBar.OnSeekBarChangeListener {
    /** 流量速率统计 */
    private static final int TRAFFICSTATS = 0;
    /**
     * TRAFFICSTATS and UPDATA_PROGRESS are the what codes the two timer tasks post and
     * handleUiMessage switches on.
     */
    private static final int UPDATA_PROGRESS = 1;
    /** Debugging */
    private String TAG = "LocalPlayingActivity";
    private FrameLayout trl_screen;
    private CenterLayout player_layout;
    private VideoView mVideoView;
    private LinearLayout video_buffer;
    private String collegeId;
    /**
     * Drives the once-a-second traffic-rate refresh; cancelled in onDestroy so no messages arrive
     * after the activity is gone.
     */
    private Timer timer;
    /**
     * Drives the once-a-second time label and seek bar refresh; also cancelled in onDestroy.
     */
    private Timer timer_process;
    private ImageView media_sound;
    private MySeekBar msb;
    private AudioManager audioManager;
    /**
     * Upper bound of the music stream, used to convert between stream steps and the 0–100 volume
     * seek bar.
     */
    private int maxVolume;
    private int currentVolume;
    private Context mContext;
    private String themeRes;
    private TextView mediacontrolle_buffer_info_text;
    private RelativeLayout btn_top;
    private RelativeLayout btn_bottom;
    private ImageView iv_back;
    private TextView tv_title;
    private ImageView iv_music;
    private TextView tv_time;
    private SeekBar playback_seeker;
    private ImageView media_play;
    private ImageView media_screenswitch;
    /**
     * Video duration in milliseconds, truncated to int, set once the player is prepared.
     */
    private int timelong;
    private Formatter mFormatter;
    private StringBuilder mFormatBuilder;
    /**
     * Formatted duration; stays empty until onPrepared runs, so the progress handler shows "00:00"
     * as the total before then.
     */
    private String totalTime;
    private SmartPlayer smartPlayer;
    private OffLineCourse_lesson mLesson;
    private Intent lastIntent;
    /**
     * Set in initData and compared with the clock in onDestroy to get the seconds spent on this
     * screen.
     */
    private long startTime;
    /**
     * While true, a touch-up does not start the hide countdown, so the control bars stay visible.
     */
    private boolean isCanTouch = false;

    @Override
    protected int setLayoutId() {
        mContext = this;
        getWindow();
        // requestWindowFeature only takes effect if it is called before the content view is set,
        // which is why the title bar and full-screen flags are applied here together with choosing
        // the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        lastIntent = getIntent();
        if (lastIntent != null) {
            // The lesson may stay null; every later use either checks for null or runs only after
            // playVideo, which initData calls only for a non-null lesson.
            mLesson = (OffLineCourse_lesson) lastIntent.getSerializableExtra("lesson");
        }
        return R.layout.activity_localplaying;
    }

    @Override
    protected void initView() {
        trl_screen = (FrameLayout) findViewById(R.id.trl_screen);
        player_layout = (CenterLayout) findViewById(R.id.player_layout);
        mVideoView = (VideoView) findViewById(R.id.surface_view);
        media_screenswitch = (ImageView) findViewById(R.id.media_screenswitch);
        iv_music = (ImageView) findViewById(R.id.iv_music);
        media_play = (ImageView) findViewById(R.id.media_play);
        media_sound = (ImageView) findViewById(R.id.media_sound);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        video_buffer = (LinearLayout) findViewById(R.id.video_buffer);
        mediacontrolle_buffer_info_text = (TextView) findViewById(R.id.mediacontrolle_buffer_info_text);
        btn_top = (RelativeLayout) findViewById(R.id.btn_top);
        tv_title = (TextView) findViewById(R.id.tv_title);
        if (mLesson != null) {
            tv_title.setText(mLesson.getTitle());
        }
        btn_bottom = (RelativeLayout) findViewById(R.id.btn_bottom);
        tv_time = (TextView) findViewById(R.id.tv_time);
        playback_seeker = (SeekBar) findViewById(R.id.playback_seeker);
        msb = (MySeekBar) findViewById(R.id.sb);

        media_sound.setOnClickListener(this);
        media_play.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        // Both the container and the video surface share one listener, so a touch anywhere on the
        // player feeds the same gesture detector and countdown.
        player_layout.setOnTouchListener(touchListener);
        mVideoView.setOnTouchListener(touchListener);
        msb.setOnMySeekBarChangeListener(this);
        playback_seeker.setOnSeekBarChangeListener(this);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Initialises the volume seek bar from the current stream volume before the user touches
        // anything.
        setProress();

        // 4秒钟后自动隐藏控制栏
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // One-off hide of both bars four seconds after the view is built; later hiding is
                // handled by the countdown in touchListener.
                btn_bottom.setVisibility(View.GONE);
                btn_top.setVisibility(View.GONE);
            }
        }, 4000);

        mVolumeBrightnessLayout = findViewById(R.id.operation_volume_brightness);
        mOperationBg = (ImageView) findViewById(R.id.operation_bg);
        mOperationBg2 = (ImageView) findViewById(R.id.operation_bg2);
        mOperationPercent = (ImageView) findViewById(R.id.operation_percent);

        // A second AudioManager and maximum, used only by the swipe-to-change-volume gesture.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        mGestureDetector = new GestureDetector(this, new MyGestureListener());
    }

    @Override
    protected void initData() {

        // Sets the proxy's storage root to the app directory plus the user's uid, or shows a toast
        // and closes the screen when the proxy port is -1.
        initLocalProxy();

        mFormatBuilder = new StringBuilder();
        // Start of the learning session, reported in onDestroy.
        startTime = System.currentTimeMillis();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        // 更新流量速率
        timer = new Timer();
        // 更新进度
        timer_process = new Timer();

        isInitVitamio();

        // Both timers first fire after one second and then every second. Their tasks run on each
        // Timer's own thread, which is why they only post a code instead of touching views.
        timer.schedule(task, 1000, 1000);
        timer_process.schedule(task_updatProcess, 1000, 1000);

        // Without a lesson nothing is loaded into the video view, and the timers still tick.
        if (mLesson != null) {
            playVideo();
        }
    }

    private void initLocalProxy() {
        // A port of -1 from SmartPlayer is treated as "proxy not running".
        if (SmartPlayer.getInstance().getPort() == -1) {
            SToast.makeText(mContext, R.string.local_proxy_service_fail, Toast.LENGTH_LONG)
                    .show();
            finish();
        } else {
            SmartPlayer.getInstance().SetSmartCloudServiceRoot(
                    AppConst.dir_app + "/" +AppContext.mUserInfo.getUid());
        }
    }

    private void isInitVitamio() {
        // Vitamio must be initialised before its VideoView can play; otherwise the screen shows a
        // toast and closes.
        if (!Vitamio.isInitialized(mContext)) {
            SToast.makeText(mContext, R.string.vitamio_is_no_init, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void setProress() {
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Maps stream steps to percent with integer division, e.g. volume 7 of 15 gives 700 / 15 =
        // 46.
        msb.setProgress(currentVolume * 100 / maxVolume);
    }

    /**
     * 获取LocalProxyURL:
     * 格式为http://127.0.0.1:端口号/SmartMooc.Play?SMARTARGS=参数
     * 
     * @return 返回String类型的Url
     */
    private String getLocalProxyURL() {

        // An empty result tells playVideo to skip loading, which is also what any exception below
        // leads to.
        String url = "";

        try {
            // The proxy receives the lesson's string ID as "key" and its remote URL as "url",
            // packed as JSON.
            JSONObject obj = new JSONObject();

            obj.put("key", mLesson.getStrID());
            obj.put("url", mLesson.getUrl());
            if (!TextUtils.isEmpty(obj.toString())) {
                // The JSON is URL-encoded as UTF-8 so that its braces, quotes and colons survive
                // as a single query parameter value.
                String par = URLEncoder.encode(obj.toString(), "utf-8");
                String args = "SMARTARGS=" + par;
                url = "http://127.0.0.1:" + SmartPlayer.getInstance().getPort()
                        + "/SmartMooc.Play?" + args;
            }
        } catch (Exception e) {
        }

        return url;
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {

    }

    @Override
    protected void handleUiMessage(Message msg) {

        // The base class sees the message first, then the two timer codes are handled here on the
        // UI side.
        super.handleUiMessage(msg);
        switch (msg.what) {
            // 更新流量
            case TRAFFICSTATS:
                mediacontrolle_buffer_info_text.setText(TrafficStatsUtil.countCurRate());
                break;
            // 更新进度
            case UPDATA_PROGRESS:
                // Position in milliseconds, the same unit as the seek bar, whose maximum is set to
                // the duration in onPrepared.
                int currentPosition = (int) mVideoView.getCurrentPosition();
                String currentTime = CommonUtil.stringForTime(currentPosition, mFormatBuilder,
                        mFormatter);
                // 得到总长度
                if (TextUtils.isEmpty(totalTime)) {
                    totalTime = "00:00";
                }
                tv_time.setText(currentTime + "/" + totalTime);
                // Moving the bar from code reports fromUser as false, so the SeekBar listener does
                // not seek in response.
                playback_seeker.setProgress(currentPosition);
                break;
            default:
                break;
        }
    }

    // 流量速率
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // Posts only the code; the matching case in handleUiMessage reads the traffic rate and
            // updates the view.
            sendEmptyUiMessage(TRAFFICSTATS);
        }
    };

    // 更新进度条
    TimerTask task_updatProcess = new TimerTask() {
        @Override
        public void run() {
            sendEmptyUiMessage(UPDATA_PROGRESS);
        }
    };

    private void playVideo() {
        // The play icon is set first because playback starts by itself in onPrepared; the paused
        // state uses media_pause_selector.
        media_play.setBackgroundResource(R.drawable.media_play_selector);
        String Url = getLocalProxyURL();
        if (!TextUtils.isEmpty(Url)) {
            mVideoView.setVideoURI(Uri.parse(Url));
            // 跳到上次记录的播放位置
            long seekPosition = SmartMoocCache.getLessonRecord(this, mLesson.getStrID());
            // Early seek to the stored position; onPrepared reads the record again and seeks once
            // the duration is known.
            if (seekPosition > 0) {
                mVideoView.seekTo(seekPosition);
            }
            // 设置缓存 K
            mVideoView.setBufferSize(2 * 1024);
            // 设置监听
            mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    switch (what) {
                        // For info code 901 the buffering panel is hidden whatever the extra value
                        // is. Other codes are ignored, and returning true marks each one as
                        // handled.
                        case 901:
                            if (extra < 25) {
                                video_buffer.setVisibility(View.GONE);
                            } else {
                                video_buffer.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
            // 视频加载监听
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {

                    // Reads the stored position again here because the duration needed for the
                    // checks below is only known after preparation.
                    long seekPosition = SmartMoocCache.getLessonRecord(mContext,
                            mLesson.getStrID());

                    long totalLength = mVideoView.getDuration();

                    long difference = totalLength - seekPosition;

                    // A record within the last second of the video counts as finished and is reset
                    // to 1 ms, so the lesson restarts. For example, duration 600000 and record
                    // 599500 give a difference of 500, so 1 is saved and the seek goes to 1.
                    if (difference >= 0 && difference <= 1000) {

                        SmartMoocCache.saveLessonRecord(mContext, mLesson.getStrID(), 1);

                        seekPosition = SmartMoocCache.getLessonRecord(mContext,
                                mLesson.getStrID());
                    }

                    // Seeks only to a position inside the video; a record beyond the duration
                    // gives a negative difference above and is neither reset nor used.
                    if (seekPosition >= 0 && seekPosition <= totalLength) {
                        mVideoView.seekTo(seekPosition);
                    }

                    // Keeps the device awake and the screen on while this player runs.
                    mediaPlayer.setWakeMode(LocalPlayingActivity.this,
                            PowerManager.FULL_WAKE_LOCK);
                    // 开始视频
                    mVideoView.start();
                    mediaPlayer.setScreenOnWhilePlaying(true);
                    mediaPlayer.setPlaybackSpeed(1.0f);
                    mVideoView.setVideoLayout(1, 0);

                    // The duration becomes the seek bar's maximum, so bar progress, the progress
                    // message and seekTo all use milliseconds.
                    timelong = (int) mVideoView.getDuration();
                    // 得到总长度
                    totalTime = CommonUtil
                            .stringForTime(timelong, mFormatBuilder, mFormatter);
                    // 设置进度条最大值
                    playback_seeker.setMax(timelong);
                }
            });
            // 播放错误监听
            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // 关闭加载进度
                    video_buffer.setVisibility(View.GONE);
                    // 给出提示
                    Toast.makeText(mContext,
                            getResources().getString(R.string.thisvideoerror), 0).show();
                    // Returning true reports the error as handled after hiding the buffering panel
                    // and showing the toast.
                    return true;
                }
            });
            // 播放完的监听
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Toggles play and pause and swaps the icon: a playing video shows media_play_selector
            // and a paused one shows media_pause_selector, the same pairing playVideo starts with.
            case R.id.media_play:
                // 判断是否正在播放
                if (mVideoView.isPlaying()) {
                    // 暂停
                    mVideoView.pause();
                    media_play.setBackgroundResource(R.drawable.media_pause_selector);
                } else {
                    mVideoView.start();
                    media_play.setBackgroundResource(R.drawable.media_play_selector);
                }
                break;
            case R.id.media_sound:
                // The volume icon only shows or hides the volume seek bar; the volume itself
                // changes through that bar's callbacks.
                if (msb.getVisibility() == View.VISIBLE) {
                    msb.setVisibility(View.GONE);
                } else {
                    msb.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // counting marks that a hide countdown runnable is queued; number is the seconds left in
        // it, shared between this listener and the runnable.
        private boolean counting = false;
        private int number = 4;

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            boolean onTouchEvent = false;
            // Every event goes through the gesture detector first, so scrolls reach
            // MyGestureListener whatever this switch returns.
            mGestureDetector.onTouchEvent(event);
            LogUtil.w(TAG,"onTouch mGestureDetector.onTouchEvent(event)");
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Show the controller on any touch down event
                    btn_bottom.setVisibility(View.VISIBLE);
                    btn_top.setVisibility(View.VISIBLE);
                    // Returning true for ACTION_DOWN is what makes the view keep sending the MOVE
                    // and UP events of the same gesture.
                    onTouchEvent = true;
                    // A new gesture reads the starting volume and brightness again.
                    mVolume = -1;
                    mBrightness = -1f;
                    break;

                case MotionEvent.ACTION_MOVE:
                    btn_bottom.setVisibility(View.VISIBLE);
                    btn_top.setVisibility(View.VISIBLE);
                    onTouchEvent = true;
                    break;

                case MotionEvent.ACTION_UP:
                    // Resetting number on every touch-up makes the countdown restart even when one
                    // is already running; the running runnable simply reads the new value.
                    number = 4;// 开始触屏后显示4秒就消失
                    // Posts a new runnable only when no countdown is active, so at most one
                    // runnable is queued from here at a time.
                    if (!counting && !isCanTouch) {
                        counting = !counting ? true : false;
                        mUiHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // number-- reads the value and then lowers it. A touch-up at 0 s
                                // gives runs at 0, 1, 2, 3 s that read 4, 3, 2, 1 and repost, and
                                // a run at 4 s that reads 0 and hides the bars. A second touch-up
                                // at 2.5 s sets number back to 4, so the hide moves to 7 s.
                                switch (number--) {
                                    case 0:
                                        btn_bottom.setVisibility(View.GONE);
                                        btn_top.setVisibility(View.GONE);
                                        msb.setVisibility(View.GONE);
                                        counting = false;
                                        mUiHandler.removeCallbacks(this);
                                        break;

                                    // Case 4 shows the bars and falls through to the repost on
                                    // purpose.
                                    case 4:
                                        btn_bottom.setVisibility(View.VISIBLE);
                                        btn_top.setVisibility(View.VISIBLE);
                                    case 1:
                                    case 2:
                                    case 3:
                                        mUiHandler.postDelayed(this, 1000);
                                        break;

                                    default:
                                        break;
                                }
                            }
                        });
                    }
                    onTouchEvent = true;
                    // Ending a gesture also hides the volume/brightness indicator that the scroll
                    // handlers showed.
                    mVolumeBrightnessLayout.setVisibility(View.GONE);
                    break;
            }
            return onTouchEvent;
        }
    };

    @Override
    public void onProgressChanged(MySeekBar seekBar, int progress, boolean fromUser) {
        // Converts percent back to stream steps with integer division, e.g. progress 46 with
        // maximum 15 gives 690 / 100 = 6.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume * progress / 100,
                AudioManager.FLAG_ALLOW_RINGER_MODES);
    }

    @Override
    public void onStartTrackingTouch(MySeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(MySeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek, and only while the video is playing; progress is already in
        // milliseconds.
        if (fromUser && mVideoView.isPlaying()) {
            mVideoView.seekTo(progress);
            if (!mVideoView.isPlaying()) {
                mVideoView.start();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG + "-本地视频播放页面");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 在onPause时记录播放位置
        if (mLesson != null) {
            // Stores where the user stopped, so the next playVideo for this lesson resumes there.
            savePosition(mVideoView, mLesson.getStrID());
        }
        MobclickAgent.onPageEnd(TAG + "-本地视频播放页面");
        MobclickAgent.onPause(this);
    }

    /**
     * 记录播放位置
     */
    private void savePosition(VideoView mVideo, String url) {
        long getCurrentPosition = mVideo.getCurrentPosition();
        // A position of 0 is not stored, so a player that has not started cannot overwrite an
        // earlier record.
        if (getCurrentPosition > 0) {
            SmartMoocCache.saveLessonRecord(this, url, getCurrentPosition);
        }
    }

    /**
     * Overload used during swipe seeking, storing the target position straight away instead of
     * reading it from the player.
     */
    private void savePosition(VideoView mVideo, String url, long getCurrentPosition) {
        if (getCurrentPosition > 0) {
            SmartMoocCache.saveLessonRecord(this, url, getCurrentPosition);
        }
    }
    @Override
    protected void onDestroy() {
        // Stops both timers before anything else, so no more progress or traffic messages are
        // posted.
        if (timer != null) {
            timer.cancel();
        }
        if (timer_process != null) {
            timer_process.cancel();
        }
        long endTime = System.currentTimeMillis();

        // Whole seconds since initData, e.g. 125400 ms gives 125.
        int learnTime = (int) ((endTime - startTime) / 1000);

        Date dt = new Date();
        dt.setTime(startTime);
        SimpleDateFormat df;
        // The session start time is sent as local time in the form year-month-day
        // hours:minutes:seconds.
        df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String formateDT = df.format(dt);

        // Nothing is reported unless both a logged-in user and a lesson exist.
        if (AppContext.mUserInfo != null && mLesson != null) {
            String batchId = "";
            // A missing batch ID is sent as an empty string.
            if (mLesson.getBatchId() != null) {
                batchId = mLesson.getBatchId();
            }
            // 上传数据
            if (NetWorkUtil.isNetworkAvailable(mContext)) {
                // With a network, the session goes straight to GeorgeUtil.updateLeaning with the
                // user's uid from mUserInfo.
                GeorgeUtil.updateLeaning(mContext, mLesson.getCourseId(), mLesson.getStrID(), AppContext.mUserInfo.getUid(),
                        learnTime, formateDT, mLesson.getCollegeHost(), batchId, true);
            }else{
                //将数据保存到数据库
                UnUpdateData saveData = new UnUpdateData();
                saveData.setColleageUri(mLesson.getCollegeHost());
                saveData.setCourseid(mLesson.getCourseId());
                saveData.setLearnTime(learnTime);
                saveData.setLessonid(mLesson.getStrID());
                saveData.setStartTime(formateDT);
                // The queued record takes its uid from the lesson rather than from mUserInfo.
                saveData.setUid(mLesson.getUserID());
                saveData.setBatchId(batchId);
                
                try {
                    AppContext.db.save(saveData);
                } catch (DbException e) {
                    // A failed save is only printed and the session is not queued again.
                    e.printStackTrace();
                }
            }
        }
        
        super.onDestroy();
    }
    
    /**
     * Turns scrolls into one of three actions, chosen by where the finger first went down.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        /** 滑动 */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            LogUtil.w(TAG, "onScroll");

            boolean result = false;

            // GestureDetector can pass a null start event, and such scrolls are ignored.
            if (null != e1 && null != e2) {
                LogUtil.i(TAG, "null!=e1||null!=e2");

                float mOldX = e1.getX(), mOldY = e1.getY();
                // The current point uses raw screen coordinates, while the start point uses
                // coordinates within the touched view.
                int y = (int) e2.getRawY();
                int x = (int) e2.getRawX();
                Display disp = getWindowManager().getDefaultDisplay();
                int windowWidth = disp.getWidth();
                int windowHeight = disp.getHeight();

                // With a screen 1920 wide, a start X above 1536 changes volume, a start X below
                // 384 changes brightness, and anything between seeks.
                if (mOldX > windowWidth * 4.0 / 5) {
                    mOperationBg.setVisibility(View.GONE);
                    mOperationBg2.setVisibility(View.VISIBLE);
                    mOperationBg2.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.video_volumn_bg));

                    // (start Y minus current Y) divided by the height is positive for an upward
                    // drag. From 800 to 530 on a 1080-high screen it gives 270 / 1080 = 0.25, a
                    // quarter of the full range measured from the gesture's start.
                    onVolumeSlide((mOldY - y) / windowHeight);
                } else if (mOldX < windowWidth / 5.0) {
                    mOperationBg.setVisibility(View.VISIBLE);
                    mOperationBg2.setVisibility(View.INVISIBLE);
                    mOperationBg.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.video_brightness_bg));

                    onBrightnessSlide((mOldY - y) / windowHeight);
                } else {

                    // distanceX is the previous X minus the current X, so its negation is positive
                    // when the finger moved right, giving a forward seek.
                    onChangeSeek((int) -distanceX);
                }

                // The returned value is whatever SimpleOnGestureListener reports for a scroll.
                result = super.onScroll(e1, e2, distanceX, distanceY);
            }

            return result;
        }
    }

    /**
     * Called on every scroll event in the middle three fifths of the screen. The difference is
     * the movement since the previous scroll event, and the offset is added to the current
     * position each time.
     */
    private void onChangeSeek(int difference) {
        // Pauses before computing the new position and resumes at the end, so each scroll step is
        // a pause, seek and play.
        mVideoView.pause();
        btn_bottom.setVisibility(View.VISIBLE);
        btn_top.setVisibility(View.VISIBLE);
        Display disp = getWindowManager().getDefaultDisplay();
        int windowWidth = disp.getWidth();

        long totalLength = mVideoView.getDuration();

        float percent = (float) difference / windowWidth;

        // Movement across the full screen width covers a fifth of the video. On a 1920-wide
        // screen, 96 px is 0.05 of the width, and with a 600000 ms duration that gives 600000 ×
        // 0.05 × 0.2 = 6000 ms forward.
        float offlength = (float) (totalLength * percent * 0.2);

        long currentPos = mVideoView.getCurrentPosition();
        long newPosition = currentPos + (int) offlength;

        // The target is clamped to the range 0 to duration before it is stored and used.
        if (newPosition < 0) {
            newPosition = 0;
        }

        if (newPosition > totalLength) {
            newPosition = totalLength;
        }

        // Stores the target before seeking, so the record follows the swipe even if the activity
        // pauses mid-seek.
        savePosition(mVideoView, mLesson.getStrID(), newPosition);
        mVideoView.seekTo(newPosition);

        if (!mVideoView.isPlaying()) {
            mVideoView.start();
        }
    }

    private View mVolumeBrightnessLayout;
    private ImageView mOperationBg;
    private ImageView mOperationBg2;
    private ImageView mOperationPercent;
    private AudioManager mAudioManager;
    /**
     * 最大声音
     */
    private int mMaxVolume;
    /** 当前声音 */
    private int mVolume = -1;
    /** 当前亮度 */
    private float mBrightness = -1f;
    /**
     * Fed every touch event by touchListener, and reports scrolls to MyGestureListener.
     */
    private GestureDetector mGestureDetector;

    private void onVolumeSlide(float percent) {
        mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
        // mVolume is -1 after each ACTION_DOWN, so the starting volume is read once per gesture.
        // percent is measured from the gesture's start, so it is added to that fixed base rather
        // than stacked.
        if (mVolume == -1) {
            mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (mVolume < 0)
                mVolume = 0;
        }

        // For example, maximum 15, start volume 7 and percent 0.25 give (int) 3.75 + 7 = 10, then
        // the result is clamped to between 0 and the maximum.
        int index = (int) (mMaxVolume * percent) + mVolume;
        if (index > mMaxVolume) {
            index = mMaxVolume;
        } else if (index < 0) {
            index = 0;
        }

        // 变更声音
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);

        // 变更进度条
        ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
        // The fill bar's width is the full bar's width times the volume fraction, e.g. 200 × 10 /
        // 15 = 133.
        lp.width = findViewById(R.id.operation_full).getLayoutParams().width
                * index / mMaxVolume;
        mOperationPercent.setLayoutParams(lp);
    }

    private void onBrightnessSlide(float percent) {
        LogUtil.v(TAG, "onBrightnessSlide    滑动改变亮度！");
        mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
        // mBrightness below zero means "not read yet in this gesture", the same
        // reset-on-ACTION_DOWN scheme as mVolume.
        if (mBrightness < 0) {
            mBrightness = this.getWindow().getAttributes().screenBrightness;
            // A window brightness of zero or below, which includes the negative value meaning
            // "follow the system setting", is replaced with 0.5 as the starting point.
            if (mBrightness <= 0.00f) {
                mBrightness = 0.50f;
            }
            if (mBrightness < 0.01f) {
                mBrightness = 0.01f;
            }
        }
        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        // The drag fraction is added to the starting brightness, e.g. 0.5 + 0.25 = 0.75, and the
        // result is kept between 0.01 and 1.0, so the window never goes fully dark.
        lpa.screenBrightness = mBrightness + percent;
        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }
        getWindow().setAttributes(lpa);

        ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
        // The fill bar's width is the full bar's width scaled by the brightness, e.g. 200 × 0.75 =
        // 150.
        lp.width = (int) (findViewById(R.id.operation_full).getLayoutParams().width * lpa.screenBrightness);
        mOperationPercent.setLayoutParams(lp);
    }
}
