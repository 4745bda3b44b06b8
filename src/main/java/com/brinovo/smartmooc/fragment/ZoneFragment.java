/*
 * Shows a paged list of learning-activity entries for the signed-in user and caches them in the
 * local SQLite database, keyed by currentUserID. On creation it fills the list from that cache and
 * then requests page one from the server. The PullBothListView pull-down and pull-up gestures send
 * refresh and load-more requests through the same request method. The HTTP callback parses the
 * JSON, updates the shared mList and the database, then posts a message code to mHandler. The
 * handler sets the footer, ends the pull indicator and rebinds the adapter, while actionFlag and
 * errorCode carry state from request to callback to handler.
 */
package com.brinovo.smartmooc.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.entity.UserInfo;
import com.brinovo.smartmooc.entity.ZoneBean;
import com.brinovo.smartmooc.fragment.base.BaseFragment;
import com.brinovo.smartmooc.httptask.APIClient;
import com.brinovo.smartmooc.utils.GeorgeUtil;
import com.brinovo.smartmooc.utils.ImageLoaderPartner;
import com.brinovo.smartmooc.utils.ImageUtils;
import com.brinovo.smartmooc.utils.NetWorkUtil;
import com.brinovo.smartmooc.view.PullBothListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 空间，朋友圈
 */
public class ZoneFragment extends BaseFragment implements View.OnClickListener, PullBothListView.OnSlideListener {
    private String TAG = "ZoneFragment";
    private Context mContext;
    /**
     * Holds whether the pending request is REFRESH or GETMORE, so the callback knows how to merge
     * rows and the handler knows which pull indicator to end. Only one value is held, so a second
     * request sent before the first returns overwrites it.
     */
    private int actionFlag;
    private UserInfo mUserInfo;
    private PullBothListView pblv_course;
    private ListView mListView;
    private ZoneAdapter mZoneAdapter;
    /**
     * pageIndex is the 1-based number of the last page merged into mList; pageSize is the row
     * count asked for per request.
     */
    private int pageIndex = 1, pageSize = 10;
    /**
     * Text shown by the GETERROR toast; the callback writes it just before it sends that code.
     */
    private String errorCode = "";
    /**
     * These four are message codes handled by mHandler, while GETMORE and REFRESH below are
     * request types stored in actionFlag.
     */
    private final int GETOK = 200;
    private final int GETERROR = 404;
    private final int GETMOREOK = 500;
    private final int GETMOREERROR = 505;
    private final int GETMORE = 10086;
    private final int REFRESH = 10010;
    public String createTime;
    protected DisplayImageOptions options;
    /**
     * Comes from the server's totalPageNum. While it stays 0, pageIndex >= totalPageNum holds, so
     * the footer stays off.
     */
    private int totalPageNum=0;
    private ImageLoader imgLoader;
    /**
     * The list that the adapter reads and the callback changes in place; it is swapped for the
     * cached rows only in onCreateView.
     */
    private List<ZoneBean> mList=new ArrayList<ZoneBean>();
    public static ZoneFragment newInstance() {
        ZoneFragment f = new ZoneFragment();
        return f;
    }

    /**
     * The order matters: cached rows are loaded and bound first so the screen is not empty, and
     * only then is a refresh sent to the server.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zone, container, false);
        mContext = getActivity().getBaseContext();
        imgLoader = ImageLoader.getInstance();
        options = ImageLoaderPartner.getOptions(R.drawable.person_icon);
        pblv_course = (PullBothListView) view.findViewById(R.id.pblv_zone_list);
        // The footer stays off until a response gives totalPageNum and shows whether more pages
        // exist.
        pblv_course.setFooterEnable(false, false);
        mListView = pblv_course.getListView();
        mListView.setSelector(R.drawable.list_seletor_bg);
        mUserInfo = AppContext.mUserInfo;// 获取当前用户

        try {// 从sqlite获取当前用户的动态列表
            if (mUserInfo != null) {
                // Loads only the rows saved for this user; with no signed-in user, mList stays the
                // empty list built with the field.
                mList = AppContext.db.findAll(Selector.from(ZoneBean.class).where("currentUserID", "=", mUserInfo.getUid()));
                
            }
            // findAll may give null when nothing matches, and the adapter needs a non-null list
            // for getCount.
            if(mList==null){
                mList=new ArrayList<ZoneBean>();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The adapter keeps this same list object, so later changes to mList reach it when the
        // adapter is rebound.
        mZoneAdapter = new ZoneAdapter(mContext, mList);
        mListView.setAdapter(mZoneAdapter);

        pblv_course.setOnPullDownListener(this);
        getLearnDynamic(REFRESH);
        return view;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Caches a row's child views in the row's tag, so a recycled row skips findViewById.
     */
    class ViewHolder {
        ImageView zoneitem_avatar_iv;//roundheadimg
        TextView zoneitem_name_tv;
        TextView zoneitem_dongtai_tv;
        TextView zoneitem_time_tv;
    }

    /**
     * Reads straight from the list it is given, with no copy, so it shows whatever mList holds
     * when the list is drawn.
     */
    class ZoneAdapter extends BaseAdapter {
        private Context context;
        private List<ZoneBean> lt;
        private LayoutInflater mInflater;

        @SuppressWarnings("unchecked")
        public ZoneAdapter(Context context, List<ZoneBean> lt) {
            this.context = context;
            this.lt = lt;

            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return lt.size();
        }

        @Override
        public Object getItem(int arg0) {
            return lt.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * A new row is inflated only when there is no convertView to reuse; otherwise its tagged
         * ViewHolder is fetched and filled again.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.zone_item, null);
                holder = new ViewHolder();
                holder.zoneitem_avatar_iv = (ImageView) convertView.findViewById(R.id.zoneitem_avatar_iv);
                holder.zoneitem_name_tv = (TextView) convertView.findViewById(R.id.zoneitem_name_tv);
                holder.zoneitem_dongtai_tv = (TextView) convertView.findViewById(R.id.zoneitem_dongtai_tv);
                holder.zoneitem_time_tv = (TextView) convertView.findViewById(R.id.zoneitem_time_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ZoneBean bean=lt.get(position);
            // The avatar URL is SERVER_HOST with the bean's small-avatar path appended.
            loadUserImagView(AppContext.SERVER_HOST+bean.getSmallAvatar(),holder.zoneitem_avatar_iv);
            holder.zoneitem_name_tv.setText(bean.getUserName());
            holder.zoneitem_dongtai_tv.setText(bean.getTypeName());
            holder.zoneitem_time_tv.setText(bean.getRelativeTime());
            return convertView;
        }
    }

    /**
     * 加载用户头像
     * 
     * @param userAvatar
     */
    protected void loadUserImagView(String userAvatar, final ImageView mView) {
        imgLoader.displayImage(userAvatar, mView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    Bitmap bitmap_Corner = ImageUtils.getRoundedCornerBitmap(loadedImage, 180f);// 圆角图片
                    mView.setImageBitmap(bitmap_Corner);// 设置图片，
                }
                super.onLoadingComplete(imageUri, view, loadedImage);
            }
        });

    }

    /**
     * 获取动态
     * 
     * @param type
     */
    private void getLearnDynamic(int type) {
        // When offline, no request is sent, so actionFlag and pageIndex stay as they were.
        if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
            showToast(getResources().getString(R.string.network_error));
        } else {
            // Refresh always starts again at the first page. Load-more asks for the page after
            // pageIndex (the last one loaded).
            if (type == REFRESH) {// 刷新操作,pageIndex=1
                pageIndex = 1;
            }
            String userUid = "";
            if (mUserInfo != null) {
                userUid = mUserInfo.getUid();
            }
            actionFlag = type;
            Hashtable<String, Object> mParams = new Hashtable<String, Object>();
            // The uid is URL-encoded and is sent empty when no user is signed in.
            mParams.put("userUid", URLEncoder.encode(userUid));
            mParams.put("pageIndex", type == GETMORE ? pageIndex + 1 : pageIndex);
            mParams.put("pageSize", pageSize);
            String API = AppContext.SERVER_HOST + "/api/MStuCircle/GetLearnDynamic?";
            APIClient.getInstance().get(API, mParams, getLearnDynamicCallBack);// http地址，参数，回调
        }
    }

    /**
     * Receives the GetLearnDynamic response and turns each outcome into one handler message.
     */
    private RequestCallBack<String> getLearnDynamicCallBack = new RequestCallBack<String>() {
        @Override
        public void onFailure(HttpException httpexception, String error) {
            errorCode = error;
            mHandler.sendEmptyMessage(GETERROR);
        }

        @Override
        public void onSuccess(ResponseInfo<String> response) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(response.result);
                // getBoolean throws JSONException when isSuccess is missing, and the catch below
                // reports that as GETERROR.
                boolean isSuccess = jsonObject.getBoolean("isSuccess");
                if (isSuccess) {
                    JSONObject jsonData = jsonObject.getJSONObject("data");
                    // optInt gives 0 when the field is absent, which turns the footer off in the
                    // handler.
                    totalPageNum = jsonData.optInt("totalPageNum");
                    JSONArray jsonInkeyArray = jsonData.getJSONArray("inkey");
                    String jsonStr = jsonInkeyArray.toString();
                    Map<String, String> params=new HashMap<String, String>();
                    String uID="";
                    if(mUserInfo!=null){
                        uID=mUserInfo.getUid();
                    }
                    // Passes the current uid to the parser under currentUserID, the same column
                    // that the cache queries and deletes filter on.
                    params.put("currentUserID", uID);
                    List<ZoneBean> tmpist = GeorgeUtil.paraseDynamicList(jsonStr,params);
                    // An empty load-more page leaves mList and pageIndex as they are; GETMOREERROR
                    // only ends the footer.
                    if (tmpist.size()==0&&actionFlag==GETMORE) {
                        String moreMsg = jsonData.optString("msg");
                        errorCode = moreMsg;
                        mHandler.sendEmptyMessage(GETMOREERROR);
                    } else {
                        if (tmpist.size()==0&&actionFlag==REFRESH) {// 刷新操作
                            String moreMsg = jsonData.optString("msg");
                            errorCode = moreMsg;
                            mHandler.sendEmptyMessage(GETERROR);
                        }
                        // A refresh replaces this user's cache: it deletes the old rows, saves the
                        // new page and reads it back, so mList shows what the database holds. A
                        // DbException is only logged, which can leave mList empty even though
                        // GETOK is still sent.
                        if (actionFlag == REFRESH) {
                            mList.clear();
                            if (mUserInfo != null) {
                                try {
                                    AppContext.db.delete(ZoneBean.class, WhereBuilder.b("currentUserID", "=", mUserInfo.getUid()));
                                    AppContext.db.saveAll(tmpist);// 保存到db
                                    List<ZoneBean> lt = AppContext.db.findAll(Selector.from(ZoneBean.class).where("currentUserID", "=",
                                            mUserInfo.getUid()));
                                    if (lt != null) {
                                        mList.addAll(lt);
                                    }

                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // With no signed-in user, the parsed rows go straight into mList
                                // and are not cached.
                                mList.addAll(tmpist);
                            }
                            mHandler.sendEmptyMessage(GETOK);
                        } else if (actionFlag == GETMORE) {// 加载更多
                            try {
                                // Load-more appends to the cache without deleting. If saving
                                // fails, the rows are still added to mList.
                                AppContext.db.saveAll(tmpist);// 保存到db
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            mList.addAll(tmpist);
                            mHandler.sendEmptyMessage(GETMOREOK);
                        }

                    }
                } else {
                    // getString throws when errorMsg is absent, so that case also reaches the
                    // catch below.
                    String errorMsg = jsonObject.getString("errorMsg");
                    errorCode = errorMsg;
                    mHandler.sendEmptyMessage(GETERROR);
                }

            } catch (JSONException e) {
                // A malformed body is reported as GETERROR, so the list stays as it is and the
                // pull indicators end.
                e.printStackTrace();
                errorCode = e.getMessage();
                mHandler.sendEmptyMessage(GETERROR);
            }

        }
    };

    /**
     * Applies each callback result to the views, ending exactly one pull indicator in every case
     * except the default.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case GETOK:// 刷新成功
                    // After a refresh pageIndex is 1. So totalPageNum 1 turns the footer off, and
                    // totalPageNum 4 turns it on for load-more.
                    if (pageIndex >= totalPageNum) {
                        pblv_course.setHasNoContent(true);
                        pblv_course.setFooterEnable(false, false);
                    } else {
                        pblv_course.setHasNoContent(false);
                        pblv_course.setFooterEnable(true, true);
                    }
                    pblv_course.refreshComplete();
                    mZoneAdapter = null;
                    // A fresh adapter is bound over the same mList instead of notifying the old
                    // one.
                    mZoneAdapter = new ZoneAdapter(mContext, mList);
                    mListView.setAdapter(mZoneAdapter);
                    break;
                case GETERROR:// 刷新失败
                    Toast.makeText(mContext, errorCode, Toast.LENGTH_SHORT).show();
                    // After a failed load-more, the footer is ended and pageIndex is left alone,
                    // so the next pull-up asks for the same page again.
                    if (actionFlag == GETMORE) {
                        pblv_course.loadMoreComplete();
                    } else {
                        pblv_course.refreshComplete();
                    }
                    break;
                case GETMOREOK:// 加载更多成功
                    // pageIndex moves only after a load-more succeeds, to the page just loaded,
                    // before the footer check. For example, with totalPageNum 3 and pageIndex 1,
                    // pageIndex becomes 2 and the footer stays enabled.
                    pageIndex++;
                    if (pageIndex >= totalPageNum) {
                        pblv_course.setHasNoContent(true);
                        pblv_course.setFooterEnable(false, false);
                    } else {
                        pblv_course.setHasNoContent(false);
                        pblv_course.setFooterEnable(true, true);
                    }

                    pblv_course.loadMoreComplete();
                    mZoneAdapter = null;
                    mZoneAdapter = new ZoneAdapter(mContext, mList);
                    mListView.setAdapter(mZoneAdapter);
                    // Selects the last row. At least one row was just added, so the index is at
                    // least 0.
                    mListView.setSelection(mList.size()-1);//跳到最后一条记录上面
                    break;
                // Ends the footer without a toast, even though errorCode was set.
                case GETMOREERROR:
                    pblv_course.loadMoreComplete();
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * When offline, this ends the header at once so it does not keep spinning, since no response
     * will arrive to end it.
     */
    @Override
    public void onRefresh() {
        createTime = null;// 下拉刷新设置为null
        if (NetWorkUtil.isNetworkAvailable(getActivity())) {
            createTime = null;
            getLearnDynamic(REFRESH);
        } else {
            pblv_course.refreshComplete();
            showToast(getResources().getString(R.string.network_error));
        }
    }

    @Override
    public void onGetMore() {
        if (NetWorkUtil.isNetworkAvailable(getActivity())) {
            getLearnDynamic(GETMORE);

        } else {
            pblv_course.loadMoreComplete();
            showToast(getResources().getString(R.string.network_error));
        }
    }
}
