/*
 * Shows a paged list of notices for one notice type. Cached NoticeItem rows for that type are
 * shown first, and then pages are fetched from NoticeRemote on a background myThread. Each fetch
 * posts its ResultDesc back through sendUiMessage to handleUiMessage, where what code 101 replaces
 * the list and 102 appends a page. The page field is shared by the pull listeners and the worker
 * threads: refresh resets it to 1, load-more increments it and rolls it back when no request is
 * sent or the request fails. A refresh replaces the type's cached rows, while appended pages are
 * saved or updated.
 */
package com.brinovo.smartmooc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.NoticeDetailActivity;
import com.brinovo.smartmooc.adapter.NoticeListAdapter;
import com.brinovo.smartmooc.entity.NoticeItem;
import com.brinovo.smartmooc.fragment.base.BaseFragment;
import com.brinovo.smartmooc.http.ResultDesc;
import com.brinovo.smartmooc.remote.NoticeRemote;
import com.brinovo.smartmooc.utils.NetWorkUtil;
import com.brinovo.smartmooc.utils.SToast;
import com.brinovo.smartmooc.view.LoadingPager;
import com.brinovo.smartmooc.view.PullBothListView;

import java.util.ArrayList;
import java.util.List;

public class NoticeListFragment extends BaseFragment {

    private PullBothListView notice_list;

    private ListView mListView;
    private String noticeType;

    private NoticeListAdapter adapter;
    /**
     * page is the 1-based page number sent with each request; pageCount is the page size, 10.
     */
    private int page = 1;
    private int pageCount = 10;

    private NoticeRemote noticeRemote;
    /* 加载异常的布局 */
    private LoadingPager loadingPager;
    public NoticeListFragment() {
    }

    private AdapterView.OnItemClickListener iListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NoticeItem bean = (NoticeItem) parent.getItemAtPosition(position);
            // Notices without an id open nothing and only show a toast.
            if (!TextUtils.isEmpty(bean.getId())) {
                Intent intent = new Intent(getActivity(), NoticeDetailActivity.class);
                intent.putExtra("id", bean.getId());
                intent.putExtra("name", bean.getName());
                startActivity(intent);
            } else {
                SToast.makeText(getActivity(), "id为空", Toast.LENGTH_LONG).show();
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
                SToast.makeText(getActivity(), R.string.networknotAvailable, Toast.LENGTH_LONG).show();
            } else {
                // Retry starts a 101 request with the current page value.
                loadingPager.showLoadingLayout();
                new myThread(101).start();
            }
        }
    };

    private PullBothListView.OnSlideListener sListener = new PullBothListView.OnSlideListener() {
        @Override
        public void onRefresh() {
            // The page is reset to 1 before the network check, so even an offline refresh leaves
            // it at 1.
            page = 1;
            if (NetWorkUtil.isNetworkAvailable(getActivity())) {
                new myThread(101).start();
            } else {
                notice_list.refreshComplete();
                SToast.makeText(getActivity(), getResources().getString(R.string.networknotAvailable), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onGetMore() {
            // Incremented before the thread starts because myThread reads page when it runs.
            page++;
            if (NetWorkUtil.isNetworkAvailable(getActivity())) {
                new myThread(102).start();
            } else {
                // 未发出请求，页码回退
                page--;
                notice_list.loadMoreComplete();
                SToast.makeText(getActivity(), getResources().getString(R.string.networknotAvailable), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * The type is stored under "type" and read in onCreate, which runs before onCreateView,
     * defaulting to "".
     */
    public static NoticeListFragment newInstance(String type) {
        NoticeListFragment f = new NoticeListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        f.setArguments(bundle);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice_list, container, false);
        initView(view);
        // initData must follow initView because it uses notice_list and mListView.
        initData();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noticeType = getArguments().getString("type", "");
    }

    private void initView(View view) {
        notice_list = (PullBothListView) view.findViewById(R.id.notice_list);

        mListView = notice_list.getListView();

        mListView.setSelector(R.drawable.list_seletor_bg);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setVerticalFadingEdgeEnabled(false);
        notice_list.setOnPullDownListener(sListener);
        mListView.setOnItemClickListener(iListener);
    }

    private void initData() {
        loadingPager = new LoadingPager(getActivity(), notice_list);
        loadingPager.setClickListener(clickListener);
        // Cached rows are shown before any network work so the list has content offline;
        // noticeRemote must exist before myThread starts because run() calls it.
        loadCacheData();
        noticeRemote = new NoticeRemote(getActivity());
        if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
            SToast.makeText(getActivity(), getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
        } else {
            new myThread(101).start();
        }
    }

    private void loadCacheData() {
        List<NoticeItem> data = null;
        try {
            // Rows are matched on code equal to the notice type; any exception leaves data null,
            // which is replaced by an empty list so the adapter always gets a list.
            data = AppContext.db.findAll(Selector.from(NoticeItem.class).where("code", "=", noticeType));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data == null) {
            data = new ArrayList<>();
        }
        adapter = new NoticeListAdapter(getActivity(), data);
        mListView.setAdapter(adapter);
    }

    /**
     * Used for appended pages so rows already cached are updated rather than duplicated.
     */
    private void saveOrUpdateCacheData(List<NoticeItem> data) {
        try {
            AppContext.db.saveOrUpdateAll(data);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the type's rows before a refresh result is saved, so notices no longer returned are
     * dropped from the cache.
     */
    private void delCacheData() {
        try {
            AppContext.db.delete(NoticeItem.class, WhereBuilder.b("code", "=", noticeType));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void saveCacheData(List<NoticeItem> data) {
        try {
            AppContext.db.saveAll(data);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
            case 101:
                notice_list.refreshComplete();
                ResultDesc resultDesc = (ResultDesc) msg.obj;
                // Success needs both the success flag and non-null data; otherwise the error
                // message is toasted and the offline layout shown.
                if (resultDesc.isSuccess() && resultDesc.getData() != null) {
                    List<NoticeItem> data = (List<NoticeItem>) resultDesc.getData();
                    if(data.isEmpty()){
                     loadingPager.showExceptionLayout();
                    }else{
                        loadingPager.hideAll();
                    }
                    adapter.upData(data);
                    // The footer is turned off once the current page reaches the total, e.g. page
                    // 1 of 1 disables it, page 1 of 3 enables it.
                    if (page >= resultDesc.getTotalPageNum()) {
                        notice_list.setHasNoContent(true);
                        notice_list.setFooterEnable(false, false);
                    } else {
                        notice_list.setHasNoContent(false);
                        notice_list.setFooterEnable(true, true);
                    }
                    // Delete then save, so after a refresh the cache holds only the first page of
                    // this type.
                    delCacheData();
                    saveCacheData(data);
                } else {
                    // The toast needs an attached activity, so it is skipped if the fragment was
                    // detached while the request ran.
                    if(isAdded()){
                        SToast.makeText(getActivity(), resultDesc.getErrorMsg(), Toast.LENGTH_LONG).show();
                    }
                    loadingPager.showInternetOffLayout();
                }
                break;
            case 102:
                notice_list.loadMoreComplete();
                ResultDesc result = (ResultDesc) msg.obj;
                if (result.isSuccess() && result.getData() != null) {
                    List<NoticeItem> data = (List<NoticeItem>) result.getData();
                    // Appends the page to the adapter's data and upserts it into the cache.
                    adapter.addData(data);
                    saveOrUpdateCacheData(data);
                    if (page >= result.getTotalPageNum()) {
                        notice_list.setHasNoContent(true);
                        notice_list.setFooterEnable(false, false);
                    } else {
                        notice_list.setHasNoContent(false);
                        notice_list.setFooterEnable(true,true);
                    }
                } else {
                    // 请求失败，页码回退
                    page--;
                    SToast.makeText(getActivity(), result.getErrorMsg(), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Runs one getNoticeList call off the UI thread and posts the result with its type as the
     * message code: 101 for a refresh and 102 for load-more.
     */
    private class myThread extends Thread {

        int type = 0;

        public myThread(int type) {
            super();
            this.type = type;
        }

        @Override
        public void run() {
            super.run();
            ResultDesc result = noticeRemote.getNoticeList(noticeType, page, pageCount);
            Message msg = Message.obtain();
            msg.obj = result;
            msg.what = type;
            sendUiMessage(msg);
        }
    }
}
