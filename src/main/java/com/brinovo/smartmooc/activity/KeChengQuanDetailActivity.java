/*
 * Shows one course-circle question passed in as the "bean" extra, lists its replies page by page
 * in a pull-to-refresh list, and lets the user post a reply. setLayoutId caches the context, image
 * loader, intent and user; initView binds views; initData fills the header and starts the first
 * reply request. Both network callbacks write shared fields (mList, totalPageNum, errorCode) and
 * post a code to mHandler, which then updates the footer, adapter or toast. actionFlag ties each
 * list response to the request kind that started it, and pageIndex only moves on a successful
 * load-more or a reset to 1. A reply is sent through rePlay and sendCallBack, and a successful
 * send reloads the list from page 1.
 */
package com.brinovo.smartmooc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.base.BaseActivity;
import com.brinovo.smartmooc.db.impl.CollegesDaoImpl;
import com.brinovo.smartmooc.entity.CollegesInfo;
import com.brinovo.smartmooc.entity.IssuesAnswer;
import com.brinovo.smartmooc.entity.IssuesBean;
import com.brinovo.smartmooc.entity.UserInfo;
import com.brinovo.smartmooc.httptask.APIClient;
import com.brinovo.smartmooc.utils.GeorgeUtil;
import com.brinovo.smartmooc.utils.ImageLoaderPartner;
import com.brinovo.smartmooc.utils.ImageUtils;
import com.brinovo.smartmooc.utils.NetWorkUtil;
import com.brinovo.smartmooc.utils.SetBackgroundUtil;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.brinovo.smartmooc.view.PullBothListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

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
 * 课和圈回复明细页面<br>
 */
public class KeChengQuanDetailActivity extends BaseActivity implements View.OnClickListener, PullBothListView.OnSlideListener {

    /**
     * Used as the prefix of the analytics page name, so onResume and onPause report the same name.
     */
    private String TAG = "KeChengQuanDetailActivity";

    /**
     * 请求服务器的code
     */
    private final int GETOK = 200;
    private final int GETERROR = 404;
    private final int GETMOREOK = 500;
    private final int GETMOREERROR = 505;
    /**
     * GETMORE and REFRESH are not handled by mHandler; they are the request kinds stored in
     * actionFlag, while the other codes are msg.what values for mHandler.
     */
    private final int GETMORE = 10086;

    private final int REFRESH = 10010;
    private final int SENDOK = 201;
    private final int SENDERROR = 405;

    private Context mContext;

    private ImageView isuess_detail_userImg_iv;
    private TextView issuess_detail_userName_tv;
    private TextView issuess_detail_issuessName_tv;
    private TextView issuess_detail_content_tv;
    private TextView issuess_item_time_tv;
    private ListView mListView;
    private PullBothListView pblv_course;

    /**
     * Starts at 1, so the first request from initData asks for page 1; it is compared with
     * totalPageNum to decide whether the load-more footer stays enabled.
     */
    private int pageIndex = 1;
    /**
     * Sent with every list request, so each page holds up to 20 replies.
     */
    private int pageSize = 20;

    /**
     * The adapter keeps this same list object, so after mList is changed in place on refresh,
     * notifyDataSetChanged is enough to redraw the rows.
     */
    private List<IssuesAnswer> mList = new ArrayList<>();
    IssuesAnswerAdapter mIssuesAnswerAdapter = null;

    private IssuesBean mIssues;

    /**
     * Holds REFRESH or GETMORE for the latest list request; GetCourseDiscussionReplyDetailCallBack
     * reads it to pick the message code and to choose between replace and append.
     */
    private int actionFlag;

    private ImageLoader imgLoader;
    protected DisplayImageOptions options;

    private UserInfo mUserInfo = null;

    /**
     * Holds the last text from an HTTP failure or a server errorMsg/msg; of the handler cases,
     * only SENDERROR shows it to the user.
     */
    private String errorCode = "";

    /**
     * Makes the right title button a toggle: false means the next tap opens the input panel, true
     * means the next tap sends.
     */
    private boolean isReply = false;


    private RelativeLayout issuesdetail_bottom_rl;
    private TextView issuesdetail_count_tv;
    private EditText issuesdetail_input_et;

    private int overplusNum = 300;
    private Intent lastIntent;//上级页面传过来的

    /**
     * Besides returning the layout, it stores the fields that initView and initData use later: the
     * intent, the shared ImageLoader, avatar options built with person_icon, and the current user.
     */
    @Override
    protected int setLayoutId() {
        mContext = KeChengQuanDetailActivity.this;
        lastIntent = getIntent();
        imgLoader = ImageLoader.getInstance();
        options = ImageLoaderPartner.getOptions(R.drawable.person_icon);
        mUserInfo = AppContext.mUserInfo;
        return R.layout.activity_kcqdetail;
    }

    /**
     * Registers this activity with the PullBothListView, which is how onRefresh and onGetMore get
     * called.
     */
    @Override
    protected void initView() {
        initActionBar(this);

        isuess_detail_userImg_iv = (ImageView) findViewById(R.id.isuess_detail_userImg_iv);
        issuess_detail_userName_tv = (TextView) findViewById(R.id.issuess_detail_userName_tv);
        issuess_detail_issuessName_tv = (TextView) findViewById(R.id.issuess_detail_issuessName_tv);
        issuess_detail_content_tv = (TextView) findViewById(R.id.issuess_detail_content_tv);
        issuess_item_time_tv = (TextView) findViewById(R.id.issuess_item_time_tv);
        pblv_course = (PullBothListView) findViewById(R.id.pblv_issuesdetail_list);
        // The inner ListView is what holds the adapter and takes setSelection calls in the
        // handler.
        mListView = pblv_course.getListView();
        mListView.setSelector(R.drawable.list_seletor_bg);
        pblv_course.setOnPullDownListener(KeChengQuanDetailActivity.this);

        issuesdetail_bottom_rl = (RelativeLayout) findViewById(R.id.issuesdetail_bottom_rl);
        issuesdetail_count_tv = (TextView) findViewById(R.id.issuesdetail_count_tv);
        issuesdetail_input_et = (EditText) findViewById(R.id.issuesdetail_input_et);
    }

    @Override
    protected void initData() {
        /** 初始化ActionBar */
        mTitle.setVisibility(View.GONE);
        mBtnLeft.setVisibility(View.VISIBLE);
        mBtnLeft.setOnClickListener(this);

        mTxtLeftlittle.setVisibility(View.GONE);
        mTxtLeft.setVisibility(View.VISIBLE);

        // Without a bean, the header stays empty, no request is made and no adapter is attached;
        // the theme and reply button below are set up either way.
        if (lastIntent != null && lastIntent.getSerializableExtra("bean") != null) {
            mIssues = (IssuesBean) lastIntent.getSerializableExtra("bean");

            mTxtLeft.setTextSize(16);
            // The title reads as the group name in brackets followed by the group string resource,
            // e.g. "[Math]" plus that text.
            mTxtLeft.setText("[" + mIssues.getKeChengGroupName() + "]" + getResources().getString(R.string.group));
            loadUserImagView(AppContext.SERVER_HOST + "/files/" + mIssues.getPersonImg(), isuess_detail_userImg_iv);
            issuess_detail_userName_tv.setText(mIssues.getPersonName());
            issuess_detail_issuessName_tv.setText(mIssues.getIssuesName());
            issuess_detail_content_tv.setText(mIssues.getIssuesContent());
            issuess_item_time_tv.setText(mIssues.getTime());
            //获取回复明细
            GetCourseDiscussionReplyDetail(REFRESH);
            // The adapter wraps mList itself, so the GETOK case only needs to notify it once the
            // callback has filled the list.
            mIssuesAnswerAdapter = new IssuesAnswerAdapter(mContext, mList);
            mListView.setAdapter(mIssuesAnswerAdapter);
        }
        // The cached college id is looked up in the local colleges table, and its theme picks the
        // background applied to customView.
        String collegeId = SmartMoocCache.getCacheCollegesInfo(KeChengQuanDetailActivity.this);
        CollegesInfo collegesInfo = new CollegesDaoImpl(KeChengQuanDetailActivity.this).findByCondition(new String[]{collegeId}, "college_id");
        String theme = collegesInfo.getTheme();
        SetBackgroundUtil.setBg(KeChengQuanDetailActivity.this, customView, theme);
        //回复按钮
        mTxtRight.setVisibility(View.VISIBLE);
        mTxtRight.setText(getResources().getString(R.string.replay));
        mTxtRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the left back icon and the right title text are handled; any other clicked view
        // falls through the switch.
        switch (v.getId()) {
            case R.id.iv_titlebar_left://返回
                finish();
                break;
            case R.id.tv_titlebar_right://马上回复
                // First tap: show the input panel, toggle the soft keyboard, relabel the button as
                // send, and put the caret at the end of any draft left in the field.
                if (!isReply) {
                    issuesdetail_bottom_rl.setVisibility(View.VISIBLE);
                    InputMethodManager m = (InputMethodManager) KeChengQuanDetailActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    isReply = true;
                    mTxtRight.setText(getResources().getString(R.string.sendReply));
                    CharSequence text = issuesdetail_input_et.getText();
                    // Selection.setSelection needs a Spannable; moving the caret to text.length()
                    // lets a kept draft be continued instead of typed over.
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        Selection.setSelection(spanText, text.length());
                    }
                    // 设置光标
                    issuesdetail_input_et.requestFocus();// 获取焦点
                    issuesdetail_input_et.setCursorVisible(true);// 显示光标
                } else {
                    // Second tap: hide the panel and keyboard and reset the label before reading
                    // the input, so the panel closes even when nothing is sent.
                    issuesdetail_bottom_rl.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(issuesdetail_input_et.getWindowToken(), 0);
                    //发送到服务器
                    isReply = false;
                    mTxtRight.setText(getResources().getString(R.string.replay));
                    // Whitespace-only input trims to "" and sends nothing. The field is not
                    // cleared here; only SENDOK clears it, so a failed send keeps the draft.
                    String content = issuesdetail_input_et.getText().toString().trim();
                    if (content != null && !"".equals(content)) {
                        rePlay(content);
                    }
                }
                break;
        }
    }

    @Override
    protected void loadUserImagView(String userAvatar, final ImageView mView) {
        //设置头像
        imgLoader.displayImage(userAvatar, mView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                if (loadedImage != null) {
                    Bitmap bitmap_Corner = ImageUtils.getRoundedCornerBitmap(loadedImage, 180);
                    mView.setImageBitmap(bitmap_Corner);
                }
                super.onLoadingComplete(imageUri, view, loadedImage);
            }

        });
    }

    @Override
    public void onRefresh() {
        // Without a network the pull indicator is completed at once, so it does not keep spinning,
        // and no request is made; the page is kept for the next load-more.
        if (NetWorkUtil.isNetworkAvailable(mContext)) {
            // Resetting to 1 makes the request ask for page 1, and the GETOK footer check then
            // compares page 1 with totalPageNum.
            pageIndex = 1;
            GetCourseDiscussionReplyDetail(REFRESH);
        } else {
            pblv_course.refreshComplete();
            Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGetMore() {
        // pageIndex is not changed here; it advances only in GETMOREOK, so a failed load-more asks
        // for the same page next time.
        if (NetWorkUtil.isNetworkAvailable(mContext)) {
            GetCourseDiscussionReplyDetail(GETMORE);
        } else {
            pblv_course.loadMoreComplete();
            Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }

    private int totalPageNum = 0;


    /**
     * 问题回复列表
     *
     * @param type 区分刷新和加载更多
     */
    private void GetCourseDiscussionReplyDetail(int type) {
        // The success callback reads actionFlag to choose between replacing and appending, so it
        // must be set before the request goes out. pageIndex is the last page loaded (only onRefresh
        // resets it, only GETMOREOK advances it); load-more asks for the next one.
        actionFlag = type;
        Hashtable<String, Object> mParams = new Hashtable<>();
        // The one-argument URLEncoder.encode uses the platform default charset.
        mParams.put("qid", URLEncoder.encode(mIssues.getIssuesID()));
        // Example: after two pages have loaded, pageIndex is 2 and a load-more asks for page 3,
        // while a refresh sends pageIndex as it stands, which is 1 after onRefresh or SENDOK.
        mParams.put("pageIndex", type == GETMORE ? pageIndex + 1 : pageIndex);
        mParams.put("pageSize", pageSize);
        String API = AppContext.SERVER_HOST + "/api/MStuCircle/GetCourseDiscussionReplyDetail?";

        APIClient.getInstance().get(API, mParams, GetCourseDiscussionReplyDetailCallBack);
    }

    /**
     * 回复列表请求回调
     */
    private RequestCallBack<String> GetCourseDiscussionReplyDetailCallBack = new RequestCallBack<String>() {
        @Override
        public void onFailure(HttpException error, String msg) {
            // The HTTP failure text is stored, but neither GETERROR nor GETMOREERROR shows it;
            // they only stop the pull indicators.
            errorCode = msg;
            mHandler.sendEmptyMessage(actionFlag == GETMORE ? GETMOREERROR : GETERROR);
        }

        @Override
        public void onSuccess(ResponseInfo<String> resultInfo) {
            try {
                JSONObject jsonObject = new JSONObject(resultInfo.result);
                boolean isSuccess = jsonObject.getBoolean("isSuccess");
                if (isSuccess) {
                    JSONObject jsonData = jsonObject.getJSONObject("data");
                    // optInt gives 0 when totalPageNum is missing, and then pageIndex >=
                    // totalPageNum holds, so the footer is disabled.
                    totalPageNum = jsonData.optInt("totalPageNum");
                    JSONArray jsonInkeyArray = jsonData.getJSONArray("inkey");
                    String jsonStr = jsonInkeyArray.toString();
                    Map<String, Object> params = new HashMap<String, Object>();
                    // With no logged-in user the parser is given an empty userId.
                    String uID = "";
                    if (mUserInfo != null) {
                        uID = mUserInfo.getUid();
                    }
                    params.put("userId", uID);
                    List<IssuesAnswer> replyList = GeorgeUtil.paraseGetCourseReplyDetailJson(jsonStr, params);
                    // An empty page sends an error code with the server's msg and leaves mList
                    // untouched; a non-empty page replaces mList on refresh or is appended on
                    // load-more before the success code is posted.
                    if (replyList.size() == 0 && actionFlag == GETMORE) {
                        String moreMsg = jsonData.optString("msg");
                        errorCode = moreMsg;
                        mHandler.sendEmptyMessage(GETMOREERROR);
                    } else if (replyList.size() == 0 && actionFlag == REFRESH) {
                        String moreMsg = jsonData.optString("msg");
                        errorCode = moreMsg;
                        mHandler.sendEmptyMessage(GETERROR);
                    } else if (actionFlag == REFRESH) {
                        mList.clear();
                        mList.addAll(replyList);
                        mHandler.sendEmptyMessage(GETOK);
                    } else if (actionFlag == GETMORE) {
                        mList.addAll(replyList);
                        mHandler.sendEmptyMessage(GETMOREOK);
                    }
                } else {
                    // When isSuccess is false the server's errorMsg is kept in errorCode, and the
                    // message is handled as a failed refresh or a failed load-more.
                    String errorMsg = jsonObject.getString("errorMsg");
                    errorCode = errorMsg;
                    mHandler.sendEmptyMessage(actionFlag == GETMORE ? GETMOREERROR : GETERROR);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(actionFlag == GETMORE ? GETMOREERROR : GETERROR);
            }
        }
    };
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * handleMessage runs there and can touch the views.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case GETOK://刷新成功回调
                    // Example: totalPageNum 3 with pageIndex 1 keeps the footer enabled;
                    // totalPageNum 1 disables it and marks the list as having no more content.
                    if (pageIndex >= totalPageNum) {
                        pblv_course.setHasNoContent(true);
                        pblv_course.setFooterEnable(false, false);
                    } else {
                        pblv_course.setHasNoContent(false);
                        pblv_course.setFooterEnable(true, true);
                    }
                    pblv_course.refreshComplete();
                    mIssuesAnswerAdapter.notifyDataSetChanged();
                    break;
                case SENDOK:
                    // After a successful reply the input is cleared and the list is fetched again
                    // as a refresh from the first page, so mList is replaced with that page.
                    issuesdetail_input_et.setText("");
                    // Resetting before the request makes the refresh ask for page 1 and the later
                    // GETOK compare page 1 with totalPageNum.
                    pageIndex = 1;
                    GetCourseDiscussionReplyDetail(REFRESH);
                    break;
                case GETMOREOK:
                    // pageIndex becomes the page just loaded before the comparison. For example,
                    // with pageIndex 1 and totalPageNum 2 it becomes 2 and the footer is disabled.
                    pageIndex++;
                    if (pageIndex >= totalPageNum) {
                        pblv_course.setHasNoContent(true);
                        pblv_course.setFooterEnable(false, false);
                    } else {
                        pblv_course.setHasNoContent(false);
                        pblv_course.setFooterEnable(true, true);
                    }
                    pblv_course.loadMoreComplete();
                    // The adapter is rebuilt on the same mList and set again. Because setAdapter
                    // resets the scroll, setSelection then jumps to the last row, e.g. row 39
                    // after two pages of 20.
                    mIssuesAnswerAdapter = null;
                    mIssuesAnswerAdapter = new IssuesAnswerAdapter(mContext, mList);
                    mListView.setAdapter(mIssuesAnswerAdapter);
                    mListView.setSelection(mList.size() - 1);
                    break;
                // Also reached when a refresh returns no replies or the server reports failure;
                // the footer is worked out again from the current pageIndex and totalPageNum, and
                // no message is shown.
                case GETERROR://刷新失败回调
                    if (pageIndex >= totalPageNum) {
                        pblv_course.setHasNoContent(true);
                        pblv_course.setFooterEnable(false, false);
                    } else {
                        pblv_course.setHasNoContent(false);
                        pblv_course.setFooterEnable(true, true);
                    }
                    pblv_course.refreshComplete();
                    break;
                case SENDERROR://发送失败回调
                    // Shows the HTTP failure text or the server's errorMsg that sendCallBack
                    // stored in errorCode.
                    Toast.makeText(mContext, errorCode, Toast.LENGTH_SHORT).show();
                    break;
                case GETMOREERROR://加载更多失败回调
                    // pageIndex is left as it was, so the next pull-up asks for the same page
                    // again.
                    pblv_course.loadMoreComplete();
                    break;
            }
        }
    };

    /**
     * Binds reply rows from the list reference it was given; getItemId returns the position,
     * because the rows carry no separate id here.
     */
    class IssuesAnswerAdapter extends BaseAdapter {

        Context context;
        List<IssuesAnswer> list;
        LayoutInflater mInflater;

        public IssuesAnswerAdapter(Context context, List<IssuesAnswer> list) {
            this.context = context;
            this.list = list;
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when there is no view to recycle, and its child views are
            // cached in a ViewHolder kept in the row's tag.
            if (convertView == null) {
                // With a null parent, the row root's layout parameters are not resolved against
                // the list when inflating.
                convertView = mInflater.inflate(R.layout.issuesanswer_item, null);
                holder = new ViewHolder();
                holder.isuessanswer_item_userImg_iv = (ImageView) convertView.findViewById(R.id.isuessanswer_item_userImg_iv);
                holder.issuessanswer_item_userName_tv = (TextView) convertView.findViewById(R.id.issuessanswer_item_userName_tv);
                holder.issuessanswer_item_issuessName_tv = (TextView) convertView.findViewById(R.id.issuessanswer_item_issuessName_tv);
                holder.issuessanswer_item_content_tv = (TextView) convertView.findViewById(R.id.issuessanswer_item_content_tv);
                holder.issuessanswer_item_time_tv = (TextView) convertView.findViewById(R.id.issuessanswer_item_time_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            IssuesAnswer issues = list.get(position);
            // A recycled row starts a new avatar load for its current reply. The question-name
            // view is hidden in each row, because reply rows show no title.
            loadUserImagView(AppContext.SERVER_HOST + "/files/" + issues.getPersonImgUri(), holder.isuessanswer_item_userImg_iv);
            holder.issuessanswer_item_userName_tv.setText(issues.getPersonName());
            holder.issuessanswer_item_issuessName_tv.setVisibility(View.GONE);
            holder.issuessanswer_item_content_tv.setText(issues.getIssuesAnswerContent());
            holder.issuessanswer_item_time_tv.setText(issues.getTime());
            return convertView;
        }

    }

    /**
     * Caches the child views of one reply row, so getView skips findViewById for recycled rows.
     */
    class ViewHolder {
        ImageView isuessanswer_item_userImg_iv;
        TextView issuessanswer_item_userName_tv;
        TextView issuessanswer_item_issuessName_tv;
        TextView issuessanswer_item_content_tv;
        TextView issuessanswer_item_time_tv;
    }

    /**
     * 回复问题
     */
    private void rePlay(String content) {
        Hashtable<String, Object> mParams = new Hashtable<>();
        String uID = "";
        if (mUserInfo != null) {
            uID = mUserInfo.getUid();
        }
        mParams.put("userUid", URLEncoder.encode(uID));
        mParams.put("courseId", URLEncoder.encode(mIssues.getKeChengGroupID()));
        mParams.put("content", URLEncoder.encode(content));
        mParams.put("threadId", URLEncoder.encode(mIssues.getIssuesID()));
        String API = AppContext.SERVER_HOST + "/api/MStudy/ReplyCourseQuestion?";

        // The handle is kept while the request runs; both sendCallBack methods set it back to null
        // first.
        httpHandler = APIClient.getInstance().get(API, mParams, sendCallBack);
    }

    /**
     * Non-null from rePlay until sendCallBack runs.
     */
    private HttpHandler<String> httpHandler = null;

    /**
     * 发送回复请求回调
     */
    private RequestCallBack<String> sendCallBack = new RequestCallBack<String>() {
        @Override
        public void onFailure(HttpException error, String msg) {
            httpHandler = null;
            errorCode = msg;
            mHandler.sendEmptyMessage(SENDERROR);
        }

        @Override
        public void onSuccess(ResponseInfo<String> resultInfo) {
            // On success the server's data.msg goes into errorCode, but SENDOK does not show it;
            // it clears the input and reloads page 1 instead.
            httpHandler = null;
            try {
                JSONObject jsonObject = new JSONObject(resultInfo.result);
                boolean isSuccess = jsonObject.getBoolean("isSuccess");
                if (isSuccess) {
                    JSONObject jsonData = jsonObject.getJSONObject("data");
                    String msg = jsonData.optString("msg");
                    errorCode = msg;
                    mHandler.sendEmptyMessage(SENDOK);
                } else {
                    String errorMsg = jsonObject.getString("errorMsg");
                    errorCode = errorMsg;
                    mHandler.sendEmptyMessage(SENDERROR);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The page name has to match the one passed to onPageEnd in onPause for the analytics pair
        // to line up.
        MobclickAgent.onPageStart(TAG + "-课和圈详情页面"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG + "-课和圈详情页面");
        MobclickAgent.onPause(this);
    }

}
