/*
 * Shows the signed-in user's favourite courses in a pull-to-refresh list, with paging, an edit
 * mode for multi-select and a batch delete. Cached favourites for the current college and user,
 * stored under category "3", fill the list at once; the server then supplies fresh pages.
 * GetCourseTask and DeleteFavoritesTask run on their own threads and hand results back through
 * Messages whose what codes handleUiMessage switches on. The fragment fields pageIndex,
 * createTime, userUid and newvToken are set on the UI thread before a task starts and read by that
 * task when it runs.
 */
package com.brinovo.smartmooc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.CourseDetailActivity;
import com.brinovo.smartmooc.activity.MainActivity;
import com.brinovo.smartmooc.adapter.FavoritesAdapter;
import com.brinovo.smartmooc.db.impl.MyCourseDaoImpl;
import com.brinovo.smartmooc.db.impl.UserDaoImpl;
import com.brinovo.smartmooc.entity.MyCourseBean;
import com.brinovo.smartmooc.entity.UserInfo;
import com.brinovo.smartmooc.fragment.base.BaseFragment;
import com.brinovo.smartmooc.httptask.CourseDeleteFavoritesTask;
import com.brinovo.smartmooc.httptask.CourseDeleteFavoritesTask.CourseDeleteFavoritesResponse;
import com.brinovo.smartmooc.httptask.FavoritesTask;
import com.brinovo.smartmooc.httptask.FavoritesTask.FavoritesResponse;
import com.brinovo.smartmooc.utils.NetWorkUtil;
import com.brinovo.smartmooc.utils.SToast;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.brinovo.smartmooc.view.LoadingPager;
import com.brinovo.smartmooc.view.PullBothListView;

import java.util.ArrayList;
import java.util.List;

public class MyCourseFavorFragment extends BaseFragment implements PullBothListView.OnSlideListener {

    /**
     * DATA_REFRESH and DATA_MORE also serve as the GetCourseTask type, which is copied into
     * msg.what, so one constant picks both the request kind and the result branch.
     */
    private static final int DATA_REFRESH = 0;
    private static final int DATA_MORE = 1;
    private static final int WHAT_DELETEFAVORITES = 2;

    /**
     * Retry handler for the loading pager: it resets paging to the first page with no time cursor
     * before refetching, or only shows a toast when offline.
     */
    private View.OnClickListener clickListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (NetWorkUtil.isNetworkAvailable(getActivity())) {
                loadingPager.showLoadingLayout();
                pageIndex = 1;
                createTime = null;
                new GetCourseTask(DATA_REFRESH).start();
            } else {
                SToast.makeText(getActivity(), R.string.networknotAvailable,
                        Toast.LENGTH_LONG).show();
            }
        }
    };
    public static final String TAG = MyCourseFavorFragment.class
            .getSimpleName();

    public String serverURL;
    /**
     * Paging cursor sent with each request: null for a first-page load, and taken from the
     * adapter's getCreatTime before a load-more.
     */
    public String createTime;
    private PullBothListView pblv_course;
    private ListView mListView;
    private FavoritesAdapter favoritesAdapter;
    // 总页数
    private int totalPageNum = -1;
    private int pageSize = 10;
    /**
     * One-based page counter: it is raised before a load-more request and lowered again if that
     * request fails.
     */
    private int pageIndex = 1;
    private String userUid = null;
    private String newvToken = null;
    private MyCourseDaoImpl myCourseDaoImpl;
    private LoadingPager loadingPager;
    private String collegeId;

    private LinearLayout ll_edit;
    private TextView tv_chooseall;
    private TextView tv_delete;
    /**
     * Holds the ids of checked courses; the delete button joins them into one comma-separated
     * string.
     */
    private List<String> selectedItems;
    /**
     * Mirrors the value returned by the adapter's option() toggles, not a value set directly here.
     */
    private boolean editting  =  false;
    private boolean isChooseAll = false;

    private boolean idEdit = false;


    public MyCourseFavorFragment() {
        super();
    }

    /**
     * A fragment recreated by the system goes through the no-argument constructor; serverURL then
     * comes back from the arguments.
     */
    public MyCourseFavorFragment(String serverURL) {
        super();
        this.serverURL = serverURL;
        Bundle args = new Bundle();
        args.putString("serverURL", serverURL);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Arguments take precedence over the field, so a fragment rebuilt through the no-argument
        // constructor still gets its serverURL.
        if (getArguments() != null) {
            serverURL = getArguments().getString("serverURL");
        }
        View view = inflater
                .inflate(R.layout.fragment_course_favorites, container, false);
        // Order matters: initData sets the adapter on the list view that initView finds, and
        // initEvents uses that adapter and selectedItems.
        initView(view);
        initData();
        initEvents();
        return view;
    }

    private void initView(View view) {

        pblv_course = (PullBothListView) view
                .findViewById(R.id.pblv_course_list);
        ll_edit = (LinearLayout)view.findViewById(R.id.ll_edit);
        tv_chooseall = (TextView)view.findViewById(R.id.tv_chooseall);
        tv_delete = (TextView)view.findViewById(R.id.tv_delete);
        mListView = pblv_course.getListView();
        mListView.setSelector(R.drawable.list_seletor_bg);
    }

    private void initData() {

        // The loading pager wraps the list and switches among loading, empty and offline layouts;
        // clickListener is its retry action.
        loadingPager = new LoadingPager(getActivity(), pblv_course);
        loadingPager.setClickListener(clickListener);

        userUid = SmartMoocCache.getUserLoginId(getActivity());
        myCourseDaoImpl = new MyCourseDaoImpl(getActivity());
        collegeId= SmartMoocCache.getCacheCollegesInfo(getActivity());
        selectedItems = new ArrayList<String>();
        // The same college, user and "3" triple is used when handleUiMessage clears and refills
        // the cache, so this read returns what the last successful load stored.
        List<MyCourseBean> myCourseBeans =  myCourseDaoImpl.findByCondition(collegeId,userUid, "3");
        favoritesAdapter = new FavoritesAdapter(getActivity(), myCourseBeans,serverURL);
        mListView.setAdapter(favoritesAdapter);
        createTime = null;

    }

    @Override
    public void onResume() {
        // checkToken fills in missing credentials from the user table; the loading layout is shown
        // only when both are present, but the refresh starts in either case.
        if(checkToken()){
            loadingPager.showLoadingLayout();
        }
        pageIndex = 1;
        createTime = null;
        new GetCourseTask(DATA_REFRESH).start();
        super.onResume();
    }

    private void initEvents() {
        pblv_course.setOnPullDownListener(this);
        tv_chooseall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselect-all branch: selectedItems is replaced by what option(false) returns,
                // and every bean is also unchecked by hand before redrawing.
                if (isChooseAll) { //取消全选
                    selectedItems.clear();
                    selectedItems.addAll(favoritesAdapter.option(false));
                    List<MyCourseBean> beans = favoritesAdapter.getData();
                    for(int i=0;i<beans.size();i++){
                        beans.get(i).setChecked(false);
                    }
                    favoritesAdapter.notifyDataSetChanged();
                    tv_chooseall.setText(getResources().getString(R.string.select_all));
                    isChooseAll = false;
                } else {
                    // Select-all branch: selectedItems becomes the list returned by option(true),
                    // which the delete button then sends.
                    selectedItems.clear();
                    selectedItems.addAll(favoritesAdapter.option(true));
                    favoritesAdapter.notifyDataSetChanged();
                    tv_chooseall.setText(getResources().
                            getString(R.string.cancelAllSelected));
                    isChooseAll = true;
                }

            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected no request is sent; this also keeps deleteCharAt below
                // from running on an empty buffer.
                if(selectedItems==null||selectedItems.isEmpty()) {
                    return;
                }
                // Joins the ids and drops the trailing comma, e.g. ["12", "15"] becomes "12,15".
                StringBuffer sb = new StringBuffer();
                int sum = selectedItems.size();
                for(int index = 0; index < sum ; index ++ ) {
                    sb.append(selectedItems.get(index)).append(',');
                }
                new DeleteFavoritesTask(sb.deleteCharAt(sb.length()-1).toString()).start();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyCourseBean myCourseBean = (MyCourseBean) parent.getItemAtPosition(position);
                if(editting) {
                    // The adapter index is taken as the list position minus one; the id is added
                    // when option returns true and removed otherwise.
                    if (favoritesAdapter.option(position - 1)) {
                        selectedItems.add(myCourseBean.getId());
                    } else {
                        selectedItems.remove(myCourseBean.getId());
                    }
                    // The label turns to "cancel all" only when every loaded item is selected: 3
                    // of 3 flips it, 2 of 3 restores "select all". The size > 0 test keeps an
                    // empty list from counting as all selected.
                    if(selectedItems.size()>0&&selectedItems.size()== favoritesAdapter.getData().size()){
                        tv_chooseall.setText(getResources().
                                getString(R.string.cancelAllSelected));
                        isChooseAll = true;
                    } else {
                        tv_chooseall.setText(getResources().getString(R.string.select_all));
                        isChooseAll = false;
                    }
                } else {
                    // Outside edit mode a tap opens the course detail, passing the course as a
                    // CourseBean, the server URL and this fragment's TAG.
                    Intent detailIntent = new Intent(getActivity(),CourseDetailActivity.class);
                    detailIntent.putExtra("coursedetail",(Parcelable) myCourseBean.changeToCourseBean());
                    detailIntent.putExtra("serverURL",serverURL);
                    detailIntent.putExtra("tag",TAG);
                    startActivity(detailIntent);
                }
            }
        });
    }

    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
            case DATA_REFRESH:
                // The pull indicator is closed first, whatever the outcome.
                pblv_course.refreshComplete();
                FavoritesResponse favoritesResponse = (FavoritesResponse) msg.obj;
                // A non-empty first page replaces the cached favourites; an empty one clears the
                // cache and shows the empty layout; a failed or null response empties the list but
                // keeps the cache.
                if (favoritesResponse != null && favoritesResponse.isOk()) {
                    totalPageNum = favoritesResponse.getTotalPageNum();
                    List<MyCourseBean> Beans = favoritesResponse.getMyCourseBeans();
                    if (Beans != null && !Beans.isEmpty()) {
                        loadingPager.hideAll();
                        myCourseDaoImpl.deleteByCondition(collegeId,userUid, "3");
                        favoritesAdapter.setData(Beans);
                        myCourseDaoImpl.insert(Beans);
                        determinePaging();
                    } else {
                        loadingPager.showExceptionLayout();
                        myCourseDaoImpl.deleteByCondition(collegeId,userUid, "3");
                        favoritesAdapter.setData(new ArrayList<MyCourseBean>());
                    }
                } else {
                    loadingPager.showInternetOffLayout();
                    favoritesAdapter.setData(new ArrayList<MyCourseBean>());
                }

                break;
            case DATA_MORE:
                // Loaded pages are appended to both the adapter and the cache, so the cache grows
                // with every page fetched since the last refresh.
                loadingPager.hideAll();
                pblv_course.loadMoreComplete();
                FavoritesResponse favoritesResponseMore = (FavoritesResponse) msg.obj;
                if (favoritesResponseMore != null && favoritesResponseMore.isOk()) {
                    totalPageNum = favoritesResponseMore.getTotalPageNum();
                    List<MyCourseBean> Beans = favoritesResponseMore.getMyCourseBeans();
                    if (Beans != null && !Beans.isEmpty()) {
                        favoritesAdapter.addData(Beans);
                        myCourseDaoImpl.insert(Beans);
                    }
                    // Paging is re-evaluated even when the page came back empty, so the footer is
                    // switched off once the last page is reached.
                    determinePaging();
                } else {
                    // Undoes the increment from onGetMore so the next attempt asks for the same
                    // page again.
                    pageIndex--;
                    if (isAdded()) {
                        String message = favoritesResponseMore == null || favoritesResponseMore.getMsg() == null ? getResources().getString(R.string.load_data_faile) : favoritesResponseMore.getMsg();
                        SToast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            case WHAT_DELETEFAVORITES:
                // Delete results travel in the message Bundle under "isOK" and "message" rather
                // than in msg.obj.
                Bundle bundle = msg.getData();
                boolean isOK = bundle.getBoolean("isOK");
                String message = bundle.getString("message");
                showToast(message);
                if(isOK) {
                    selectedItems.clear();
                    if(favoritesAdapter!=null) {
                        ll_edit.setVisibility(View.GONE);
                        // After a successful delete, option() is toggled to leave edit mode, and
                        // the host MainActivity's right-hand title, including its entry for key 3
                        // in tableRightTv, is reset to "edit".
                        editting = favoritesAdapter.option();
                        ((MainActivity) getActivity()).main_right_tv.setText(R.string.edit);
                        ((MainActivity) getActivity()).tableRightTv.put(3,getResources().getString(R.string.edit));
                        tv_chooseall.setText(getResources().getString(R.string.select_all));
                    }
                    // The reload goes ahead only if editting is false at this point; otherwise
                    // onRefresh just shows its edit-mode toast.
                    onRefresh();
                }
                break;
            default:

        }
    }

    /**
     * Footer rule: pageIndex 2 with totalPageNum 2 disables load-more, while 1 of 3 enables it.
     * The reset value of -1 also counts as having no more pages.
     */
    private void determinePaging() {
        if (pageIndex >= totalPageNum) {
            pblv_course.setHasNoContent(true);
            pblv_course.setFooterEnable(false, false);
        } else {
            pblv_course.setHasNoContent(false);
            pblv_course.setFooterEnable(true, true);
        }
    }

    @Override
    public void onRefresh() {
        // Refresh is refused in edit mode; the indicator is still closed so the pull gesture ends.
        if (!editting== true) {
            createTime = null;
            if (NetWorkUtil.isNetworkAvailable(getActivity())) {
                pageIndex = 1;
                // Clearing totalPageNum keeps load-more blocked until the new first page reports
                // its count.
                totalPageNum = -1;
                new GetCourseTask(DATA_REFRESH).start();
            } else {
                pblv_course.refreshComplete();
                showToast(R.string.networknotAvailable);
            }
        } else {
            pblv_course.refreshComplete();
            showToast(R.string.cancel_again_refresh);
        }
    }

    @Override
    public void onGetMore() {
        if (!editting== true) {
            // The cursor is taken from the adapter before the network check, so it changes even
            // when no request is sent.
            createTime = favoritesAdapter.getCreatTime();
            if (NetWorkUtil.isNetworkAvailable(getActivity())) {
                // With totalPageNum still -1 from a reset, this test fails and no further page is
                // requested.
                if (pageIndex < totalPageNum) {
                    pageIndex++;
                    new GetCourseTask(DATA_MORE).start();
                } else {
                    pblv_course.loadMoreComplete();
                    showToast(R.string.thelastpage);
                }
            } else {
                pblv_course.loadMoreComplete();
                showToast(R.string.networknotAvailable);
            }
        } else {
            pblv_course.loadMoreComplete();
            showToast(R.string.cancel_again_more);
        }
    }

    @Override
    protected void cancelTask() {
        super.cancelTask();
    }

    //显示checkbox
    public void showCheckBox() {
        // Toggles edit mode rather than forcing it on; the bottom bar follows the new state and
        // any previous selection is dropped.
        if(favoritesAdapter!=null) {
            editting = favoritesAdapter.option();
            ll_edit.setVisibility(editting ==true?View.VISIBLE:View.GONE);
            selectedItems.clear();
        }
    }
    //隐藏checkbox
    public void hideCheckBox() {
        if(favoritesAdapter!=null) {
            // If the first option() call reports edit mode, it is called again, so the adapter is
            // toggled back out before the bar is hidden.
            editting = favoritesAdapter.option();
            if(editting==true) {
                editting = favoritesAdapter.option();
            }
            ll_edit.setVisibility(View.GONE);
            selectedItems.clear();
        }
    }
    /**
     * Touches the database only when a credential is blank: it loads the user stored for collegeId
     * and returns false if there is none or either field is still empty.
     */
    private boolean checkToken() {
        boolean result = true;
        if(TextUtils.isEmpty(newvToken)||TextUtils.isEmpty(userUid)) {
            final UserDaoImpl dao = new UserDaoImpl(getActivity());
            UserInfo user = dao.findByCondition(new String[]{collegeId},
                    "college_id");
            if (user != null){
                newvToken = user.getNewvToken();
                userUid = user.getUid();
                if(TextUtils.isEmpty(newvToken)||TextUtils.isEmpty(userUid)){
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Posts the result of deleting a comma-joined list of course ids for the current user and
     * token.
     */
    private class DeleteFavoritesTask extends Thread {
        private String courseId;
        private DeleteFavoritesTask(String courseId) {
            this.courseId = courseId;
        }

        @Override
        public void run() {
            CourseDeleteFavoritesTask task = new CourseDeleteFavoritesTask();
            CourseDeleteFavoritesResponse response = task.request(serverURL, courseId, userUid, newvToken);
            Message msg = Message.obtain();
            msg.what = WHAT_DELETEFAVORITES;
            Bundle bundle = new Bundle();
            // A null response keeps the fixed failure message; otherwise the success text or the
            // error text is chosen by isOk.
            boolean isOK = false;
            String message = "删除失败";
            if(response != null) {
                isOK = response.isOk();
                message = isOK?response.getMsg():response.getErrorMsg();
            }
            bundle.putBoolean("isOK",isOK);
            bundle.putString("message",message);
            msg.setData(bundle);
            sendUiMessage(msg);

        }
    }

    /**
     * The request parameters are read when run starts, not when the task is built, so they are the
     * values the UI thread set just before start.
     */
    private class GetCourseTask extends Thread {
        /*
             * 0:下拉刷新；1：上拉加载更多
             */
        int type = 0;

        public GetCourseTask(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            FavoritesResponse resp = null;
            FavoritesTask task = new FavoritesTask(getActivity());
            resp = task.request(serverURL, userUid, pageSize, createTime, newvToken, pageIndex);
            Message msg = Message.obtain();
            msg.obj = resp;
            // resp may be null; handleUiMessage treats that as a failed load.
            msg.what = type;
            sendUiMessage(msg);
        }

    }
}
