/*
 * Lists the offline-cached courses of the current college and user from the local database and
 * lets the user select courses and delete them. Data enters in initData, which loads course rows,
 * keeps those of the current user, prunes courses that have no lesson rows and binds
 * OfflineCourseAdapter to the shared mOfflineCourses list. editFuc switches the list into edit
 * mode and editCancel switches it back. Deleting runs deleteFuc, which sends one cancel request
 * per lesson to the local player service. Each reply reaches mHandler through MyCallBack, and
 * mHandler removes database rows and counts replies in total_have_deleted_count against
 * total_need_delete_count to end the batch.
 */
package com.brinovo.smartmooc.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.ChooseDownLoadFilesActivity;
import com.brinovo.smartmooc.activity.NewOffLineDetail_Activity;
import com.brinovo.smartmooc.entity.OffLineCourse;
import com.brinovo.smartmooc.entity.OffLineCourse_lesson;
import com.brinovo.smartmooc.fragment.base.BaseFragment;
import com.brinovo.smartmooc.httptask.APIClient;
import com.brinovo.smartmooc.utils.GeorgeUtil;
import com.brinovo.smartmooc.utils.LogUtil;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.brinovo.smartmooc.utils.SmartPlayer;
import com.brinovo.smartmooc.utils.StorageUtils;
import com.brinovo.smartmooc.view.LoadingPager;
import com.brinovo.smartmooc.view.MerryGoRoundView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线缓存课程列表
 * 
 */
public class OffLineFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Used as the log tag and as the prefix of the analytics page name in onResume and onPause.
     */
    private String TAG = OffLineFragment.class.getSimpleName().toString().trim();
    /**
     * The application context, not the activity. Activities started through it therefore need
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private Context mContext;
    private View mView;
    private TextView main_right_tv;
    private Button offline_btn, offline_btn2;

    BitmapUtils bitmapUtils = null;
    ListView offlinefragment_lv;
    OfflineCourseAdapter mOfflineCourseAdapter;
    private CourseItemClickListener mCourseItemClickListener;
    private CourseItemEditListener mCourseItemEditListener;

    protected MerryGoRoundView mTitle;
    private FrameLayout offline_bottom_fl;
    private TextView offline_all_select, offline_delete_select;
    /**
     * Shared between the fragment and the adapter. The adapter keeps this same list object, so
     * in-place changes show after notifyDataSetChanged. editFuc and editCancel reassign the field,
     * so they must also build a new adapter.
     */
    private List<OffLineCourse> mOfflineCourses;
    private ProgressDialog dialog;

    /**
     * Tracks whether the select-all button currently means "cancel all". It drives the toggle in
     * onClick and is reset to false when any item is deselected.
     */
    private boolean haveChooseAll = false;
    /**
     * Number of cancel requests sent in the current delete batch. deleteFuc resets it and counts
     * one per lesson.
     */
    private int total_need_delete_count = 0;
    /**
     * Replies handled so far in the current batch. mHandler ends the batch once this reaches
     * total_need_delete_count.
     */
    private int total_have_deleted_count = 0;
    /**
     * Read from cache in onCreateView. Used to restrict course queries to one college.
     */
    private String collegeId = "";
    private LoadingPager loadingPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offline, container, false);
        // The views are only inflated here. Lookups and listeners are done in initUI on every
        // onStart.
        mContext = getActivity().getApplicationContext();
        collegeId = SmartMoocCache.getCacheCollegesInfo(mContext);
        mView = view;
        main_right_tv = (TextView)mView.findViewById(R.id.main_right_tv);
        return view;
    }

    // onStart()方法标志着OffLineFragment对用户可见
    @Override
    public void onStart() {
        // initUI must run before initData, because initData uses the list view, bottom bar and
        // dialog that initUI looks up. Both run each time the fragment becomes visible, so the
        // adapter and the normal-mode click listener are rebuilt every time.
        initUI();
        initData();
        super.onStart();
    }

    private void initData() {
        // Wraps the list view so an empty-list message can replace it.
        loadingPager = new LoadingPager(getActivity(), offlinefragment_lv);
        // Without a present, writable SD card only a toast is shown, and the list is neither
        // loaded nor bound.
        if (!StorageUtils.isSDCardPresent()) {// 如果没有检测到SD卡的存在
            Toast.makeText(mContext, "未发现SD卡", Toast.LENGTH_LONG).show();
        } else if (!StorageUtils.isSdCardWrittenable()) {// 检测到SD卡不能读写
            Toast.makeText(mContext, "SD卡不能读写", Toast.LENGTH_LONG).show();
        } else {
            try {
                // A failure to create the storage directory is only logged; loading the list
                // continues.
                StorageUtils.mkdir();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                // Falls back to an empty user ID when no user is logged in. Both the in-memory
                // filter and the lesson queries below then compare against that value.
                String userID = "";
                if (AppContext.mUserInfo != null) {
                    userID = AppContext.mUserInfo.getUid();
                }
                // Only the college is filtered in SQL here; the user filter is applied in memory
                // below.
                mOfflineCourses = AppContext.db.findAll(Selector.from(OffLineCourse.class).where("collegeID", "=", collegeId)); // 获得离线缓存列表
                if (mOfflineCourses == null || mOfflineCourses.size() == 0) {
                    loadingPager.setOtherExceptionMessage(getResources().getString(R.string.offLine_data_is_empty));
                    loadingPager.showExceptionLayout();
                    offline_bottom_fl.setVisibility(View.GONE);
                    return;
                }
                // Rebuilds the list in place, keeping the original order and only rows whose
                // userID is null or equals the current user. Example: rows with userIDs [A, null,
                // B] and current user A leave [A, null].
                if (mOfflineCourses != null && mOfflineCourses.size() != 0) {
                    List<OffLineCourse> tmpOfflineCourses = new ArrayList<OffLineCourse>();
                    tmpOfflineCourses.addAll(mOfflineCourses);
                    mOfflineCourses.clear();
                    for(int i = 0; i< tmpOfflineCourses.size(); i++) {
                        OffLineCourse tmp = tmpOfflineCourses.get(i);
                        if(tmp.getUserID() == null || userID.equals(tmp.getUserID())) {
                            mOfflineCourses.add(tmp);
                        }
                    }
                }
                int i = 0;

                for (; i < mOfflineCourses.size(); i++) { // 遍历列表
                    OffLineCourse offc = mOfflineCourses.get(i);
                    offc.isSelected();
                    // compute the offc is exist or not
                    List<OffLineCourse_lesson> off_lessons = AppContext.db.findAll(Selector
                            .from(OffLineCourse_lesson.class).where("courseId", "=", offc.getStrID()).and("userID", "=", userID))// 查询带指定条件的离线课程解析
                            ;
                    // A course with no lesson rows for this user is dropped from the list and this
                    // user's course row is deleted.
                    if (off_lessons.size() == 0) { // 课程课时列表长度为0

                        // Example: list [c0, c1, c2] where c1 has no lessons. At i = 1, c1 is
                        // removed giving [c0, c2], i drops to 0 and the loop step returns it to 1,
                        // so c2 is checked next.
                        mOfflineCourses.remove(i);
                        i--; // 删除后下一项前移，需重新检查当前位置
                        AppContext.db.delete(OffLineCourse.class, WhereBuilder.b("strID", "=", offc.getStrID()).and("userID", "=", userID)); // 删除指定离线课程对象
                    }
                }
                // Both branches build a fresh non-edit adapter over the filtered list, which also
                // drops any edit-mode adapter left from before.
                if (mOfflineCourseAdapter == null) {
                    mOfflineCourseAdapter = new OfflineCourseAdapter(mContext, mOfflineCourses, false);
                    offlinefragment_lv.setAdapter(mOfflineCourseAdapter);
                } else {
                    mOfflineCourseAdapter = new OfflineCourseAdapter(mContext, mOfflineCourses, false);
                    offlinefragment_lv.setAdapter(mOfflineCourseAdapter);
                }
                // Reached only when the list is non-empty. On a DbException the loader is left as
                // it was and the error is only logged.
                loadingPager.hideAll();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    // 初始化控件和监听
    private void initUI() {
        bitmapUtils = new BitmapUtils(mContext);
        offlinefragment_lv = (ListView) mView.findViewById(R.id.offlinefragment_lv);
        offline_btn = (Button) mView.findViewById(R.id.offline_btn); // 选择课程的
        offline_btn.setOnClickListener(this);
        offline_btn2 = (Button) mView.findViewById(R.id.offline_btn2); // 选择课程的
        offline_btn2.setOnClickListener(this);
        mCourseItemClickListener = new CourseItemClickListener();
        mCourseItemEditListener = new CourseItemEditListener();
        // Normal-mode listener. editFuc swaps in mCourseItemEditListener and editCancel restores
        // this one.
        offlinefragment_lv.setOnItemClickListener(mCourseItemClickListener);
        offline_bottom_fl = (FrameLayout) mView.findViewById(R.id.offline_bottom_fl); // 编辑状态下底部功能区
        offline_all_select = (TextView) mView.findViewById(R.id.offline_all_select);
        offline_delete_select = (TextView) mView.findViewById(R.id.offline_delete_select);
        offline_all_select.setOnClickListener(this);
        offline_delete_select.setOnClickListener(this);
        // Spinner shown while a delete batch runs. It can be closed with the back key, and
        // mHandler checks isShowing before dismissing it.
        dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setTitle(getResources().getString(R.string.notice));
        dialog.setMessage(getResources().getString(R.string.deleteinglesson));
        dialog.setIndeterminate(false);// 设置进度条是否为不明确
        dialog.setCancelable(true);// 设置进度条是否可以按退回键取消
    }

    /**
     * 课程列表项的点击响应事件 课程列表项的点击 转到离线课时解析
     * 
     */
    class CourseItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes mOfflineCourses directly, which is the same list the adapter
            // displays.
            if (mOfflineCourses != null && mOfflineCourses.size() != 0) {
                Intent i = new Intent(getActivity(), NewOffLineDetail_Activity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                OffLineCourse mOfflineCourse = mOfflineCourses.get(position); // 获得离线课程对象
                String courseStrID = mOfflineCourse.getStrID(); // 获得离线课程对象ID
                i.putExtra("courseStrID", courseStrID); // 获得离线课程对象
                // The whole course object goes in as an extra, so OffLineCourse must be
                // Serializable or Parcelable for this call to compile.
                i.putExtra("mOfflineCourse", mOfflineCourse); // 获得离线课程对象
                i.putExtra("courseUserID", mOfflineCourse.getUserID()); // 获得离线课程对象UserId
                // Started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
                // added above.
                mContext.startActivity(i);
            }
        }
    }

    /**
     * 课程列表项的点击响应事件 1. 编辑状态下 选择离线课程
     */
    class CourseItemEditListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mOfflineCourses != null && mOfflineCourses.size() != 0) {
                // Ignores positions outside the list, such as a header or footer view if one were
                // added.
                if (position < 0 || position >= mOfflineCourses.size()) {
                    return;
                }
                // Toggles the item's selection. Deselecting also resets the select-all label and
                // flag, so the next tap on select-all selects every item. Selecting the last
                // unselected item by hand does not set haveChooseAll.
                boolean flag = mOfflineCourses.get(position).isSelected();
                if (flag == false) {
                    mOfflineCourses.get(position).setSelected(true);
                    mOfflineCourseAdapter.notifyDataSetChanged();
                } else {
                    mOfflineCourses.get(position).setSelected(false);
                    mOfflineCourseAdapter.notifyDataSetChanged();
                    offline_all_select.setText(getResources().getString(R.string.chooseall));
                    haveChooseAll = false;
                }

            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the screen for choosing files to download.
            case R.id.offline_btn:
                // 跳转到课程选择界面
                Intent goChooseLesson = new Intent(mContext, ChooseDownLoadFilesActivity.class);
                goChooseLesson.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(goChooseLesson);
                break;
            case R.id.offline_all_select:
                // With no courses, neither the selection state nor the button label changes.
                if (mOfflineCourses == null || mOfflineCourses.size() == 0) {
                    break;
                }
                // Example: with three courses and haveChooseAll false, all three become selected
                // and the label switches to "cancel all". The next tap clears all three and
                // restores the label.
                if (haveChooseAll == false) {
                    if (mOfflineCourses != null && mOfflineCourses.size() != 0) {
                        for (int j = 0; j < mOfflineCourses.size(); j++) {
                            mOfflineCourses.get(j).setSelected(true);
                        }
                        if (null != mOfflineCourseAdapter) {
                            mOfflineCourseAdapter.notifyDataSetChanged();
                        }

                    }
                    haveChooseAll = true;
                    offline_all_select.setText(getResources().getString(R.string.cancelAllSelected));
                } else if (haveChooseAll == true) {
                    if (mOfflineCourses != null && mOfflineCourses.size() != 0) {
                        for (int j = 0; j < mOfflineCourses.size(); j++) {
                            mOfflineCourses.get(j).setSelected(false);
                        }
                        if (null != mOfflineCourseAdapter) {
                            mOfflineCourseAdapter.notifyDataSetChanged();
                        }
                    }
                    haveChooseAll = false;
                    offline_all_select.setText(getResources().getString(R.string.chooseall));
                }
                break;
            case R.id.offline_delete_select:

                // With nothing listed, no dialog is shown.
                if (mOfflineCourses == null || mOfflineCourses.size() == 0) {
                    break;
                }

                // Only the size of this list is used, to detect an empty selection. deleteFuc
                // rescans the isSelected flags itself.
                List<OffLineCourse> mOfflineCourses_selected = new ArrayList<OffLineCourse>();
                boolean flag = false;
                if (mOfflineCourses != null && mOfflineCourses.size() != 0) {
                    for (int j = 0; j < mOfflineCourses.size(); j++) {
                        flag = mOfflineCourses.get(j).isSelected();
                        if (flag) {
                            OffLineCourse off_c = mOfflineCourses.get(j);
                            mOfflineCourses_selected.add(off_c);
                        }

                    }
                }
                // No course selected: shows a toast and sends no request.
                if (mOfflineCourses_selected.size() == 0) {
                    Toast.makeText(mContext, getResources().getString(R.string.chooseDeleteFile), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // 弹出AlertDialog Notice！
                Dialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(getResources().getString(R.string.notice))
                        .setMessage(getResources().getString(R.string.deleteconfirm2))
                        .setPositiveButton(R.string.confirm1, new DialogInterface.OnClickListener() {
                            // Shows the progress dialog before any request goes out. mHandler
                            // dismisses it once the batch counters meet, or it is dismissed here
                            // when no request goes out.
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialog.show();
                                deleteFuc();
                                if (total_need_delete_count == 0) {
                                    dialog.dismiss();
                                    editCancel();
                                }
                            }
                        }).setNegativeButton(R.string.titlebar_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create();// 创建
                // Nothing is deleted until the positive button is pressed; the negative button
                // only closes the dialog.
                alertDialog.show();
                break;

            default:
                break;
        }
    }

    /**
     * Resets both batch counters, then for each selected course queries its lessons for the
     * current user and sends one cancel request per lesson, incrementing total_need_delete_count
     * after each send. Example: two selected courses with 2 and 3 lessons give a count of 5. A
     * DbException for one course is logged and the loop moves on to the next course.
     */
    public void deleteFuc() {
        total_need_delete_count = 0;
        total_have_deleted_count = 0;

        if (mOfflineCourses == null || mOfflineCourses.size() == 0) {
            return;
        }
        List<OffLineCourse> tmpOffCourses = new ArrayList<OffLineCourse>();
        // Iterates over a copy, so changes to mOfflineCourses during the loop do not affect which
        // courses are scanned.
        tmpOffCourses.addAll(mOfflineCourses);
        for (int j = 0; j < tmpOffCourses.size(); j++) {
            boolean flag = tmpOffCourses.get(j).isSelected();
            if (flag) {
                OffLineCourse off_c = tmpOffCourses.get(j);
                // 查询该离线课程所对应的课时集合
                try {
                    // Uses the same empty-ID fallback as initData, so lessons are matched against
                    // the same user value.
                    String userID = "";
                    if (AppContext.mUserInfo != null) {
                        userID = AppContext.mUserInfo.getUid();
                    }
                    List<OffLineCourse_lesson> off_lessons = AppContext.db.findAll(Selector
                            .from(OffLineCourse_lesson.class).where("courseId", "=", off_c.getStrID()).and("userID", "=", userID));
                    for (int k = 0; k < off_lessons.size(); k++) {
                        OffLineCourse_lesson lesson = off_lessons.get(k);
                        // 调用服务器删除视频
                        smartMooc_Cancel(lesson);
                        total_need_delete_count++;
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void smartMooc_Cancel(OffLineCourse_lesson lesson) {
        // Builds a request to the player service on the loopback address, at the port it reports.
        // Each parameter is URL-encoded, so characters such as & or = in the lesson URL or ID
        // cannot split the query string.
        String API = "http://127.0.0.1:" + SmartPlayer.getInstance().getPort() + "/SmartMooc.DControl?&url="
                + URLEncoder.encode(lesson.getUrl()) + "&key=" + URLEncoder.encode(lesson.getStrID())
                + "&operation=" + URLEncoder.encode("cancel");
        // The callback carries the lesson, so the reply handler knows which rows to remove.
        APIClient.getInstance().get(API, new MyCallBack(lesson));
    }

    static String testUrl1 = "http://192.168.1.140:8080/SampleDemo/3303.flv";
    static String testUrl2 = "http://192.168.1.140:8080/SampleDemo/unlock-all-v120.zip";

    /**
     * Message codes shared by MyCallBack and mHandler.
     */
    private static final int DELETEOK = 100;
    private static final int DELETEERROR = 101;
    /**
     * Created with the no-argument constructor, so the handler is bound to the looper of the
     * thread that builds the fragment. onFailure posts through it, but onSuccess calls
     * handleMessage directly, so success replies are handled inside the callback itself.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DELETEOK: {
                    LogUtil.v(TAG, "DELETEOK");
                    Bundle data = msg.getData();
                    // The lesson is put into the bundle by MyCallBack.onSuccess.
                    OffLineCourse_lesson lesson = (OffLineCourse_lesson)data.getSerializable("lesson");

                    // 先删除课时,在判断课程的其他对应课时
                    try {
                        String userID = "";
                        if (AppContext.mUserInfo != null) {
                            userID = AppContext.mUserInfo.getUid();
                        }
                        // Removes the lesson row first; the course row goes only when no lessons
                        // remain for it. Example: for a course with two lessons, the first reply
                        // leaves one lesson and the course stays. The second reply leaves none and
                        // the course row is deleted.
                        AppContext.db.delete(OffLineCourse_lesson.class, WhereBuilder.b("url", "=", lesson.getUrl())
                                .and("userID", "=", userID));
                        List<OffLineCourse_lesson> lt = AppContext.db.findAll(Selector
                                .from(OffLineCourse_lesson.class).where("courseId", "=", lesson.getCourseId()).and("userID", "=", userID));
                        if (lt == null || lt.size() == 0) {
                            AppContext.db.delete(OffLineCourse.class, WhereBuilder.b("strID", "=", lesson.getCourseId())
                                    .and("userID", "=", userID));
                        }
                        // Example: with total_need_delete_count 3, the third successful reply
                        // brings this to 3. That dismisses the dialog and calls editCancel, which
                        // reloads the list and leaves edit mode.
                        total_have_deleted_count += 1;
                        // Uses <= rather than ==, so a reply that arrives after the counts have
                        // met still ends the batch.
                        if (total_need_delete_count <= total_have_deleted_count) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            editCancel();
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case DELETEERROR: {
                    // Any error closes the progress dialog at once, even while other requests of
                    // the batch are still outstanding.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // A DELETEERROR posted from onFailure carries no data, so desc is null here
                    // and only the log line runs.
                    Bundle data = msg.getData();
                    String desc = data.getString("desc");
                    // The player has no such task, so only the local rows of this user are
                    // removed, as in DELETEOK.
                    if (desc != null && desc.equals("Task does not exists")) {
                        // 仅仅删除本地的数据库
                        OffLineCourse_lesson failedLesson = (OffLineCourse_lesson)data.getSerializable("lesson");
                        // Repeats the DELETEOK row cleanup for the lesson whose task the player
                        // service does not know.
                        try {
                            String userID = "";
                            if (AppContext.mUserInfo != null) {
                                userID = AppContext.mUserInfo.getUid();
                            }
                            // 先删除课时,在判断课程的其他对应课时
                            AppContext.db.delete(OffLineCourse_lesson.class,
                                    WhereBuilder.b("url", "=", failedLesson.getUrl()).and("userID", "=", userID));
                            List<OffLineCourse_lesson> lt = AppContext.db.findAll(Selector
                                    .from(OffLineCourse_lesson.class).where("courseId", "=", failedLesson.getCourseId()).and("userID", "=", userID));
                            if (lt == null || lt.size() == 0) {
                                AppContext.db.delete(OffLineCourse.class,
                                        WhereBuilder.b("strID", "=", failedLesson.getCourseId()).and("userID", "=", userID));
                            }
                            // While replies are still outstanding, break leaves the whole switch,
                            // so updateUI and the log line below are skipped. Only the reply that
                            // meets the count refreshes the list.
                            total_have_deleted_count += 1;
                            if (total_need_delete_count > total_have_deleted_count) {
                                break;
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        // Refreshes the list in place but does not leave edit mode, unlike the
                        // DELETEOK path, which calls editCancel.
                        updateUI();
                    }
                    // Also reached for errors other than a missing task, which leave the database
                    // untouched.
                    LogUtil.e(TAG, "删除失败：" + desc);
                    break;
                }
                default:
                    break;
            }
        }
    };

    int deleteCount = 0;

    /**
     * One instance per cancel request. It holds the lesson so the reply can be matched to its
     * rows.
     */
    class MyCallBack<T> extends RequestCallBack<String> {
        private OffLineCourse_lesson lesson;

        public MyCallBack(OffLineCourse_lesson lesson) {
            this.lesson = lesson;
        }

        @Override
        public void onFailure(HttpException arg0, String arg1) {
            LogUtil.w(TAG, "onFailure");
            // Sends no bundle, so mHandler cannot tell which lesson failed.
            mHandler.sendEmptyMessage(DELETEERROR);
        }

        @Override
        public void onSuccess(ResponseInfo<String> arg0) {
            LogUtil.w(TAG, "onSuccess");
            // The reply is expected to be JSON with "retn" and "desc". optInt returns 0 when
            // "retn" is absent, so such a reply takes the DELETEOK path.
            String rev = arg0.result;
            LogUtil.i(TAG, "rev:" + rev);
            JSONObject json;
            try {
                json = new JSONObject(rev);
                int retn = json.optInt("retn");
                String desc = json.optString("desc");
                if (retn == 0) {
                    Message message = new Message();
                    message.what = DELETEOK;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("lesson", lesson);
                    message.setData(bundle);
                    // Runs the handler synchronously on the callback's thread instead of queueing
                    // a message.
                    mHandler.handleMessage(message);
                } else {
                    Message message = new Message();
                    message.what = DELETEERROR;
                    Bundle bundle = new Bundle();
                    bundle.putString("desc", desc);
                    bundle.putSerializable("lesson", lesson);
                    message.setData(bundle);
                    mHandler.handleMessage(message);
                }
            } catch (JSONException e) {
                // A reply that is not JSON is only logged; no handler message is produced for that
                // lesson.
                e.printStackTrace();
            }
        }
    }

    /**
     * 离线课程列表适配器
     */
    class OfflineCourseAdapter extends BaseAdapter {
        /**
         * A single holder field reused by every getView call and reassigned on each one.
         */
        ViewHolder holder = null;
        Context context;
        List<OffLineCourse> lt;
        private LayoutInflater mInflater;
        /**
         * When true, each row shows its selection indicator. When false, the indicator keeps the
         * visibility from the item layout.
         */
        boolean isEdit = false;

        public OfflineCourseAdapter(Context context, List<OffLineCourse> lt, boolean isedit) {
            this.context = context;
            // Keeps the caller's list reference, so the fragment's in-place edits show after
            // notifyDataSetChanged.
            this.lt = lt;
            this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.isEdit = isedit;
        }

        @Override
        public int getCount() {
            return lt.size();
        }

        @Override
        public Object getItem(int position) {
            return lt.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the row ID; the adapter has no stable IDs.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the holder stored in their tag; new rows inflate the layout and
            // cache their child views.
            if (convertView != null) {
                holder = (ViewHolder)convertView.getTag();
            } else {
                convertView = mInflater.inflate(R.layout.fragment_offline_item, null);
                holder = new ViewHolder();
                holder.img = (ImageView)convertView.findViewById(R.id.offline_courseImg);
                holder.title = (TextView)convertView.findViewById(R.id.offline_courseTitle);
                holder.lessonCount = (TextView)convertView.findViewById(R.id.offline_courselessonCount);
                holder.fileTotalSize = (TextView)convertView.findViewById(R.id.offline_coursesize);
                holder.offline_selectpoint = (ImageView)convertView.findViewById(R.id.offline_selectpoint);
                convertView.setTag(holder);
            }

            if (isEdit == true) {
                holder.offline_selectpoint.setVisibility(View.VISIBLE);
            }
            // Redrawn on every bind, because a recycled row may carry another course's selection
            // state.
            if (lt.get(position).isSelected()) {
                holder.offline_selectpoint
                        .setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_btn_checked));
            } else if (!lt.get(position).isSelected()) {
                holder.offline_selectpoint.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_btn_unchecked));
            }

            // Loads the course image into the row only when an image reference exists.
            if (lt.get(position).getImg() != null) {
                bitmapUtils.display(holder.img, lt.get(position).getImg());
            }
            if (lt.get(position).getTitle() != null) {
                holder.title.setText(lt.get(position).getTitle());
            }
            // Runs a lesson query for every bound row. A course with no lessons for this user has
            // its row deleted from the database but stays in the list until the next reload, with
            // its count and size left unset.
            if (lt.get(position) != null) {
                String courseId = lt.get(position).getStrID();
                try {
                    String userID = "";
                    if (AppContext.mUserInfo != null) {
                        userID = AppContext.mUserInfo.getUid();
                    }
                    List<OffLineCourse_lesson> off_lessons = AppContext.db.findAll(Selector
                            .from(OffLineCourse_lesson.class).where("courseId", "=", courseId).and("userID", "=", userID));
                    if (off_lessons.size() == 0) {
                        AppContext.db.delete(OffLineCourse.class, WhereBuilder.b("strID", "=", courseId).and("userID", "=", userID));
                    } else {
                        holder.lessonCount.setText(off_lessons.size() + "课时");
                        long totalSize = 0;
                        for (int i = 0; i < off_lessons.size(); i++) {
                            // Sums lesson sizes; the text is set on each pass, so the last value
                            // shown is the total. Example: sizes 1024 and 2048 end with 3072
                            // passed to SizeToolLong.
                            totalSize = totalSize + off_lessons.get(i).getFileSize();
                            holder.fileTotalSize.setText(GeorgeUtil.SizeToolLong(totalSize));
                        }
                        
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            return convertView;
        }
    }

    /**
     * Caches the row's child views so getView avoids repeated findViewById calls.
     */
    class ViewHolder {
        ImageView img;
        TextView title;
        TextView lessonCount;
        TextView fileTotalSize;
        ImageView offline_selectpoint;
    }

    // handle after delete the serve lesson info
    private void updateUI() {
        try {
            // Reloads into the existing list object so the current adapter sees the change. The
            // adapter must already be set, or notifyDataSetChanged has nothing to call.
            loadingPager.hideAll();
            mOfflineCourses.clear();
            String userID = "";
            if (AppContext.mUserInfo != null) {
                userID = AppContext.mUserInfo.getUid();
            }
            // Filters by user only, unlike initData and editCancel, which also filter by college.
            List<OffLineCourse> courses = AppContext.db.findAll(Selector.from(OffLineCourse.class).where("userID", "=", userID));
            if (courses != null) {
                mOfflineCourses.addAll(courses);
            }
            mOfflineCourseAdapter.notifyDataSetChanged();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Enters edit mode. It returns false, leaving the current mode untouched, when no course
     * matches the college and user or the query fails, and returns true once the edit-mode
     * adapter, bottom bar and edit listener are in place.
     */
    public boolean editFuc() {
        boolean result = false;
        try {
            String userID = "";
            if (AppContext.mUserInfo != null) {
                userID = AppContext.mUserInfo.getUid();
            }
            // The user is matched in SQL here, so rows whose userID is null, which initData keeps,
            // do not match this query.
            mOfflineCourses = AppContext.db.findAll(Selector.from(OffLineCourse.class)
                    .where("collegeID", "=", collegeId).and("userID", "=", userID));
            if (mOfflineCourses == null || mOfflineCourses.isEmpty()) {
                return result;
            }
        } catch (DbException e) {
            e.printStackTrace();
            return result;
        }
        if (mOfflineCourses != null && mOfflineCourses.size() != 0) {
            mOfflineCourseAdapter = new OfflineCourseAdapter(mContext, mOfflineCourses, true);
            offlinefragment_lv.setAdapter(mOfflineCourseAdapter);
            offline_bottom_fl.setVisibility(View.VISIBLE);
            offlinefragment_lv.setOnItemClickListener(mCourseItemEditListener);
            // A fresh edit session always starts with nothing chosen by the select-all toggle.
            offline_all_select.setText(getResources().getString(R.string.select_all));
            haveChooseAll = false;
        }
        result = true;
        return result;
    }

    // handle when cancel editing
    public void editCancel() {
        try {
            LogUtil.e(TAG, "editCancel");
            String userID = "";
            if (AppContext.mUserInfo != null) {
                userID = AppContext.mUserInfo.getUid();
            }
            mOfflineCourses = AppContext.db.findAll(Selector.from(OffLineCourse.class).where("collegeID", "=", collegeId).and("userID", "=", userID));
        } catch (DbException e) {
            e.printStackTrace();
        }
        // If the query throws, mOfflineCourses keeps its previous list and the adapter is rebuilt
        // from that.
        if (mOfflineCourses != null) {
            if (mOfflineCourses != null && mOfflineCourses.size() != 0) {
                mOfflineCourseAdapter = new OfflineCourseAdapter(mContext, mOfflineCourses, false);
                offlinefragment_lv.setAdapter(mOfflineCourseAdapter);
                offline_bottom_fl.setVisibility(View.GONE);
                offlinefragment_lv.setOnItemClickListener(mCourseItemClickListener);
            } else if (mOfflineCourses.size() == 0) {
                mOfflineCourseAdapter = new OfflineCourseAdapter(mContext, mOfflineCourses, false);
                offlinefragment_lv.setAdapter(mOfflineCourseAdapter);
                offline_bottom_fl.setVisibility(View.GONE);
                offlinefragment_lv.setOnItemClickListener(mCourseItemClickListener);
            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, under the same page name, so the analytics time covers
        // only the period while the fragment is resumed.
        MobclickAgent.onPageStart(TAG + "-离线缓存");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG + "-离线缓存");
    }

}
