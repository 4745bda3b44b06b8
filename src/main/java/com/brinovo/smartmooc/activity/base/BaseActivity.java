/*
 * Abstract base for screens: onCreate sets the layout returned by setLayoutId, then calls
 * initView, initEvents and initData in that order, so subclasses can rely on views existing before
 * events are wired and data is loaded. Subclasses may call initActionBar or initSearchBar to
 * replace the action bar with an inflated title or search layout, which fills the matching
 * protected view fields; the fields of the other layout stay null. One ProgressDialog is created
 * lazily, reused by each showProgressDialog call, and calls the overridable cancelTask hook when
 * the user cancels it.
 */
package com.brinovo.smartmooc.activity.base;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.view.MerryGoRoundView;

public abstract class BaseActivity extends BaseWorkerFragmentActivity {
    protected Activity mActivity = null;
    protected Context mContext = null;

    /**
     * 自定义actionbar control
     */
    protected ViewGroup customView;

    /**
     * 左部按钮
     */
    protected ImageView mBtnLeft;

    /**
     * 右部按钮
     */
    protected ImageView mBtnRight;

    /**
     * 搜索取消
     */
    protected ImageView mbtnCancel;
    /***
     * 返回键左边的文字
     */
    protected TextView mTxtLeft;

    /**
     * 返回键右边的文字
     */
    protected TextView mTxtLeftlittle;

    /**
     * 右部按钮旁文字
     */
    protected TextView mTxtRight;


    /**
     * 标题文字
     */
    protected MerryGoRoundView mTitle;


    protected TextView mTxtCancel;//搜索取消

    /**
     * 输入框，搜索栏
     */
    protected EditText mEtContent;

    protected ImageView iv_exam_answerlist;

    protected TextView title_search_ico_tv;

    protected abstract void initData();

    protected abstract void initView();

    protected abstract int setLayoutId();

    /**
     * 进度对话框
     */
    protected ProgressDialog mProgressDialog = null;

    protected ActionBar actionBar;

    private Toast toast = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setLayoutId());
        // mContext holds the base context rather than the activity; code that needs an activity
        // context, such as the progress dialog, uses this instead.
        mContext = getBaseContext();

        initView();
        initEvents();
        initData();

    }

    // 初始化事件
    protected void initEvents() {
    }

    /**
     * Hides the title, home and up controls and shows only the custom view; the action bar comes
     * from the activity argument while inflation uses this activity. Only the title-bar fields are
     * filled here; the search fields stay unset unless initSearchBar is called.
     */
    public void initActionBar(BaseActivity activity) {
        actionBar = activity.getActionBar();

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        // Inflating against a throwaway LinearLayout with attachToRoot false resolves the root's
        // layout params without adding it to any parent.
        customView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.common_title_bar, new LinearLayout(this), false);

        mBtnLeft = (ImageView) customView.findViewById(R.id.iv_titlebar_left);

        mTxtLeft = (TextView) customView.findViewById(R.id.tv_titlebar_left);
        mTxtLeftlittle = (TextView) customView.findViewById(R.id.tv_titlebar_left_little);
        mBtnRight = (ImageView) customView.findViewById(R.id.iv_titlebar_right);

        iv_exam_answerlist = (ImageView) customView.findViewById(R.id.iv_exam_answerlist);
        mTxtRight = (TextView) customView.findViewById(R.id.tv_titlebar_right);
        mTitle = (MerryGoRoundView) customView.findViewById(R.id.mgrv_titlebar_title);
        actionBar.setCustomView(customView);
    }

    /**
     * Same action bar setup as initActionBar but installs the search layout; the action bar is
     * kept in a local variable, so the actionBar field is not updated here.
     */
    public void initSearchBar(BaseActivity activity) {
        ActionBar actionBar = activity.getActionBar();

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        customView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.common_search_bar, null);

        mEtContent = (EditText) customView.findViewById(R.id.et_titlebar_search);
        mTxtCancel = (TextView) customView.findViewById(R.id.tv_titlebar_cancel);
        mbtnCancel = (ImageView) customView.findViewById(R.id.iv_title_cancel);
        title_search_ico_tv = (TextView) customView.findViewById(R.id.title_search_ico_tv);
        // The cancel image clears the query; that text change also runs the watcher below, which
        // shows the search icon again.
        mbtnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mEtContent.setText("");

            }
        });
        mEtContent.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // onTextChanged always runs before afterTextChanged for the same edit, so temp is
                // set by the time it is read below.
                temp = s;

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The search icon is hidden while the field has text and shown when it is empty,
                // e.g. typing one character hides it and clearing the field shows it.
                if (temp.length() > 0) {
                    title_search_ico_tv.setVisibility(View.GONE);
                } else {
                    title_search_ico_tv.setVisibility(View.VISIBLE);
                }

            }
        });
        actionBar.setCustomView(customView);
    }


    /**
     * 显示进度对话框
     *
     * @param resId    String资源id
     * @param isCancel 是否可以关闭
     */
    public void showProgressDialog(int resId, boolean isCancel) {
        showProgressDialog(getString(resId), isCancel);
    }

    /**
     * 显示进度对话框
     *
     * @param strMsg   内容
     * @param isCancel 是否可以关闭
     */
    public void showProgressDialog(String strMsg, boolean isCancel) {
        // The dialog is created once and reused; later calls only update its message,
        // cancelability and cancel listener.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        // A null message is shown as an empty string.
        mProgressDialog.setMessage(strMsg == null ? "" : strMsg);
        mProgressDialog.setCancelable(isCancel);
        // Touches outside never dismiss it, even when isCancel is true; in that case only the back
        // key cancels it.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Only a user cancel reaches cancelTask, an empty hook subclasses override to stop
                // their work; dismissing through hideProgressDialog does not call it.
                cancelTask();
            }
        });
        mProgressDialog.show();
    }

    protected void cancelTask() {
    }

    /**
     * 隐藏进度对话框
     */
    public void hideProgressDialog() {
        // Any exception from the dismiss is printed and swallowed, so callers need no guard of
        // their own.
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

}
