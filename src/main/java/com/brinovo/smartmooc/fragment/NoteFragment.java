/*
 * Shows the current user's notes for one course lesson. Notes are read back from the local
 * database on each resume, and pull-to-refresh or load-more requests are handed to the host
 * activity through OnFragmentListener. Results come back as broadcasts, which MyReceiver unpacks
 * into mNotes and lessonID before posting a result code to mHandler. mHandler then updates the
 * list, the LoadingPager state and the cached Note rows for that user, course and lesson. The
 * receiver is registered in onCreateView and unregistered in onDestroy, and a second broadcast
 * action, sent when a note is modified, starts a fresh refresh.
 */
package com.brinovo.smartmooc.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.NoteDetailActivity;
import com.brinovo.smartmooc.entity.Note;
import com.brinovo.smartmooc.fragment.base.BaseWorkerFragment;
import com.brinovo.smartmooc.utils.LogUtil;
import com.brinovo.smartmooc.utils.NetWorkUtil;
import com.brinovo.smartmooc.utils.SToast;
import com.brinovo.smartmooc.utils.StringUtils;
import com.brinovo.smartmooc.view.LoadingPager;
import com.brinovo.smartmooc.view.PullBothListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Activities that contain this fragment should implement the
 * {@link NoteFragment.OnFragmentListener} interface to handle interaction events. Use the
 * {@link NoteFragment#newInstance} factory method to create an instance of this fragment.
 */
public class NoteFragment extends BaseWorkerFragment implements PullBothListView.OnSlideListener {

    private String TAG = "NoteFragment";
    private static final String KEY_COURSE_ID = "courseid";
    private static final String KEY_LESSON_ID = "lessonid";

    final int GETOK = 200;
    final int GETERROR = 404;

    private String mCourseid;
    private String lessonID;
    private List<Note> mNotes = new ArrayList<Note>();

    private ListView note_noteList_lv;
    private NotesAdapter mNotesAdapter;
    private PullBothListView pblv_course;
    // 是否隐藏加载更多
    private boolean isGoneMore;

    /**
     * Action codes passed to the host through OnFragmentListener, not codes for mHandler messages.
     */
    private final int REFRESH = 8888;// 下拉刷新常量
    private final int GETMORE = 6666;// 上拉加载更多常量

    /**
     * Result codes read from the broadcast "type" extra and reposted unchanged as mHandler message
     * codes; a missing extra reads as 0 and matches none of them.
     */
    private final int GETNOTEOK = 202;
    private final int GETMOREOK = 500;
    private final int GETMOREERROR = 505;
    private final int GETNOTEERROE = 808;

    private MyReceiver mReceiver;
    private DbUtils db;

    private OnFragmentListener mListener;
    private Context mContext;

    /* 加载异常的布局 */
    private LoadingPager loadingPager;

    public NoteFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentListener) activity;
        } catch (Exception e) {

        }

    }

    /**
     * Course and lesson ids travel in the arguments bundle, which Android restores when it
     * recreates the fragment; they are read back in onActivityCreated.
     */
    public static NoteFragment newInstance(String courseid, String lessonID) {
        NoteFragment f = new NoteFragment();
        Bundle args = new Bundle();
        args.putString(KEY_COURSE_ID, courseid);
        args.putString(KEY_LESSON_ID, lessonID);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the view is created again for the same instance, the previous receiver is
        // unregistered first, so the fragment never holds two registrations at once.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
        // The activity's base context is used for the receiver, the adapter and startActivity;
        // because it is not an Activity context, the detail launch below needs
        // FLAG_ACTIVITY_NEW_TASK.
        mContext = getActivity().getBaseContext();
        if (db == null) {
            db = AppContext.db;
        }
        View view = inflater.inflate(R.layout.fragment_note, container, false);
        pblv_course = (PullBothListView) view.findViewById(R.id.note_noteList_lv);
        pblv_course.setOnPullDownListener(this);
        pblv_course.setFooterEnable(false, false);

        // 注册广播
        mReceiver = new MyReceiver();
        // The plain action carries fetch results and the ".modify" action signals an edited note;
        // MyReceiver tells them apart by action string.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.brinovo.smartmooc.fragment.NoteFragment");
        // 注册笔记修改的过滤器
        filter.addAction("com.brinovo.smartmooc.fragment.NoteFragment.modify");
        mContext.registerReceiver(mReceiver, filter);

        note_noteList_lv = pblv_course.getListView();
        note_noteList_lv.setSelector(R.drawable.list_seletor_bg);

        mNotesAdapter = new NotesAdapter(mContext, mNotes);
        note_noteList_lv.setAdapter(mNotesAdapter);

        note_noteList_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent goDetail = new Intent(mContext, NoteDetailActivity.class);
                goDetail.putExtra("note", (Note) parent.getItemAtPosition(position));
                goDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 解决非Activity context没有
                // flagactivitynewtask的运行时异常
                mContext.startActivity(goDetail);
            }
        });

        // 包裹ListView 创建的异常布局
        loadingPager = new LoadingPager(getActivity(), pblv_course);
        loadingPager.setClickListener(clickListener);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The ids are only set here, after onCreateView, so until then they stay null, and
        // onResume checks for that before querying.
        mCourseid = getArguments().getString(KEY_COURSE_ID);
        lessonID = getArguments().getString(KEY_LESSON_ID);
    }

    @Override
    public void onDestroy() {
        mContext.unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The query matches course, lesson and user id together, so each lesson's cached notes
            // are kept apart from other lessons and users.
            if (AppContext.mUserInfo != null && mCourseid != null && lessonID != null && AppContext.mUserInfo.getUid() != null) {
                /* 从数据库提取笔记 重新加载笔记 */
                List<Note> notes = db
                        .findAll(Selector.from(Note.class).where("courseId", "=", mCourseid).and("lessonId", "=", lessonID).and("userId", "=", AppContext.mUserInfo.getUid()));

                if (notes == null || notes.size() == 0) {// 没有获取到笔记
                    loadingPager.showExceptionLayout();
                } else {// 重新加载笔记
                    // A new adapter over the query result replaces the old one, so from here the
                    // adapter holds this list rather than mNotes until addNewData swaps it again.
                    loadingPager.hideAll();
                    mNotesAdapter = null;
                    mNotesAdapter = new NotesAdapter(mContext, notes);
                    note_noteList_lv.setAdapter(mNotesAdapter);
                }
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 修改数据库中的数据
     */
    private void updateDBNoteTable() {
        // Replaces the cached rows: it deletes every row with the first note's user, course and
        // lesson ids, then saves the whole list, so all notes in mNotes are expected to share
        // those ids; a null or empty list leaves the table untouched.
        if (mNotes != null && mNotes.size() > 0) {
            try {
                db.delete(Note.class, WhereBuilder.b("userId", "=", mNotes.get(0).getUserId())
                        .and("courseId", "=", mNotes.get(0).getCourseId())
                        .and("lessonId", "=", mNotes.get(0).getLessonId()));
                db.saveAll(mNotes);
            } catch (DbException e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * 删除数据库中当前课时的笔记
     */
    private void clearDBNoteTable() {
        // Needed for an empty refresh result, because updateDBNoteTable skips empty lists; it keys
        // on the fragment's own ids and returns early when there is no user id.
        if (AppContext.mUserInfo == null || AppContext.mUserInfo.getUid() == null) {
            return;
        }
        try {
            db.delete(Note.class, WhereBuilder.b("userId", "=", AppContext.mUserInfo.getUid())
                    .and("courseId", "=", mCourseid)
                    .and("lessonId", "=", lessonID));
        } catch (DbException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 更新ListView显示的数据
     */
    private void updateListView() {
        // Points the adapter at mNotes; a null or empty list leaves the displayed data as it was.
        if (mNotes != null && mNotes.size() > 0) {
            mNotesAdapter.addNewData(mNotes);
        }

    }

    /**
     * With a network, the request goes to the host and the refresh indicator stays open until a
     * GETNOTEOK or GETNOTEERROE message closes it; without one it is closed at once.
     */
    @Override
    public void onRefresh() {
        // 刷新任务
        if (NetWorkUtil.isNetworkAvailable(getActivity())) {

            mListener.onFragmentAction(REFRESH);
        } else {
            pblv_course.refreshComplete();
            showToast(getResources().getString(R.string.networknotAvailable));
        }
    }

    /**
     * The load-more indicator likewise stays open until a GETMOREOK or GETMOREERROR message calls
     * loadMoreComplete.
     */
    @Override
    public void onGetMore() {
        // 加载更多任务
        if (NetWorkUtil.isNetworkAvailable(getActivity())) {

            mListener.onFragmentAction(GETMORE);
        } else {
            pblv_course.loadMoreComplete();
            showToast(getResources().getString(R.string.networknotAvailable));
        }
    }

    /**
     * Receives REFRESH (8888) or GETMORE (6666) from the pull listeners, the retry click and the
     * modify broadcast.
     */
    public static interface OnFragmentListener {
        public void onFragmentAction(int action);
    }

    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.brinovo.smartmooc.fragment.NoteFragment")) {
                // Every broadcast with this action overwrites mNotes and lessonID from its extras
                // before the result code is posted, so the handler always works on the newest
                // list.
                mNotes = null;
                mNotes = (List<Note>) intent.getSerializableExtra("broadcastgetnote");
                lessonID = intent.getStringExtra("lessonid");
                /* 获取数据的结果标识值 */
                int type = intent.getIntExtra("type", 0);
                // When true, the list is marked as having no more content.
                boolean isInVisiableMore = intent.getBooleanExtra("isInVisiableMore", false);
                isGoneMore = isInVisiableMore;
                pblv_course.setHasNoContent(isGoneMore);

                switch (type) {
                    // 刷新数据
                    case GETNOTEOK:
                        mHandler.sendEmptyMessage(GETNOTEOK);
                        break;
                    // 加载更多数据
                    case GETMOREOK:
                        mHandler.sendEmptyMessage(GETMOREOK);
                        break;
                    // 刷新加载更多获取数据失败
                    case GETMOREERROR:
                        mHandler.sendEmptyMessage(GETMOREERROR);
                        break;
                    // 刷新网络异常
                    case GETNOTEERROE:
                        mHandler.sendEmptyMessage(GETNOTEERROE);

                    default:
                        break;
                }
            } else if (intent != null && intent.getAction().equals("com.brinovo.smartmooc.fragment.NoteFragment.modify")) {
                LogUtil.i(TAG, " 接收到！AppConst.broadNoteModifyAction");
                if (NetWorkUtil.isNetworkAvailable(getActivity())) {
                    mListener.onFragmentAction(REFRESH);
                } else {
                    pblv_course.refreshComplete();
                    showToast(getResources().getString(R.string.networknotAvailable));
                }
            }
        }

    }

    /**
     * Keeps a reference to the list it is given; addNewData swaps that reference and redraws,
     * ignoring null.
     */
    class NotesAdapter extends BaseAdapter {
        Context context;
        List<Note> lt;

        LayoutInflater mInflater;

        public NotesAdapter(Context context, List<Note> lt) {
            this.context = context;
            this.lt = lt;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void addNewData(List<Note> lt) {
            if (lt != null) {
                this.lt = lt;
                notifyDataSetChanged();
            }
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
            // Row ids are just positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are inflated once and their TextViews cached in a ViewHolder tag, so
            // recycled rows skip findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.fragment_note_item, null);
                holder = new ViewHolder();
                holder.lessonName = (TextView) convertView.findViewById(R.id.noteitem_course_tv);
                holder.time = (TextView) convertView.findViewById(R.id.noteitem_time_tv);
                holder.content = (TextView) convertView.findViewById(R.id.noteitem_content_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Note note = lt.get(position);
            holder.lessonName.setText(note.getLessonName());
            holder.time.setText(StringUtils.dateTime2date(note.getCreateTime()));
            holder.content.setText(note.getContent());
            return convertView;
        }
    }

    class ViewHolder {
        TextView lessonName;
        TextView time;
        TextView content;
    }

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that creates the fragment; the receiver only posts codes here and all list and database work
     * happens in handleMessage.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GETNOTEOK:

                    pblv_course.refreshComplete();

                    // An empty result shows the exception layout, empties the adapter and deletes
                    // the lesson's cached rows; the two calls below then skip the empty list. A
                    // null mNotes falls to the else branch and only hides the pager.
                    if (mNotes != null && mNotes.isEmpty()) {
                        loadingPager.showExceptionLayout();
                        mNotesAdapter.addNewData(mNotes);
                        clearDBNoteTable();
                    } else {// 重新加载笔记
                        loadingPager.hideAll();
                    }

                    updateListView();
                    updateDBNoteTable();
                    break;

                // On a network error the list and cache are still updated with whatever list the
                // broadcast carried.
                case GETNOTEERROE:// 刷新网路异常

                    pblv_course.refreshComplete();

                    loadingPager.showInternetOffLayout();

                    updateListView();
                    updateDBNoteTable();
                    break;
                case GETMOREOK:

                    pblv_course.loadMoreComplete();
                    loadingPager.hideAll();

                    updateListView();
                    updateDBNoteTable();
                    break;
                case GETMOREERROR:// 刷新加载更多获取数据失败

                    loadingPager.hideAll();
                    pblv_course.loadMoreComplete();
                    updateListView();
                    updateDBNoteTable();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Retry from the exception or offline layout: shows the loading layout and asks the host for a
     * refresh, or only toasts when offline.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
                SToast.makeText(getActivity(), R.string.networknotAvailable, Toast.LENGTH_LONG).show();
            } else {

                loadingPager.showLoadingLayout();
                mListener.onFragmentAction(REFRESH);
            }
        }
    };

}
