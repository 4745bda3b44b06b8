/*
 * Shows the signed-in user's unpaid courses as a pull-to-refresh list, lets the user tick items
 * and deletes the ticked ones from the cart on the server. onLoadData fetches the list and mirrors
 * it into the local CourseBean table. For a delete, delSelect must run first to build the id
 * string, then delMessage sends it to handleBackgroundMessage. A successful delete posts
 * RELOAD_DATA, which reloads the list and tells the host activity to switch pages. Selection mode
 * lives in the adapter and is turned off on resume, on cancel and when the fragment's own
 * broadcast action arrives.
 */
package com.brinovo.smartmooc.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.lidroid.xutils.exception.DbException;
import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.base.TitleBarCallBack;
import com.brinovo.smartmooc.adapter.WaitPayListAdater;
import com.brinovo.smartmooc.db.impl.UserDaoImpl;
import com.brinovo.smartmooc.entity.CourseBean;
import com.brinovo.smartmooc.entity.UserInfo;
import com.brinovo.smartmooc.httptask.DeleteCourseShopCartHttpTask;
import com.brinovo.smartmooc.httptask.WaitPayHttpTask;
import com.brinovo.smartmooc.pullrefreshlview.ArrayAdapterCompat;
import com.brinovo.smartmooc.pullrefreshlview.SPullLoadListFragmentCompat;
import com.brinovo.smartmooc.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class WaitPayFragment extends SPullLoadListFragmentCompat<CourseBean> {
	private static final int RELOAD_DATA = 1;
	private static final int RELOAD_DATA2 = 2;
	private static final int RELOAD_DATA_FAILED = 3;
	/**
	 * Message codes: DELETDATA goes through the background handler, and the RELOAD_* codes go
	 * through the UI handler.
	 */
	private static final int DELETDATA = 0;
	private List<CourseBean> mBean = new ArrayList<CourseBean>();
	private UserDaoImpl userDaoImpl;
	private String userId;
	private boolean isEdit = true;
	/**
	 * Comma-joined ids of the ticked courses, written by delSelect and read by delMessage.
	 */
	private String ids = "";
	private String extra_serverurl;
	private String TAG = "WaitPayFragment";
	private TitleBarCallBack mCallback;
	private UserInfo info;
	private MyReceiver mReceiver;
	/**
	 * The two values are stored under the keys "userid" and "serverURL", which onActivityCreated
	 * reads back.
	 */
	public static WaitPayFragment newInstance(String userUid,
			String extra_serverurl) {
		WaitPayFragment waitFragment = new WaitPayFragment();
		Bundle bundle = new Bundle();
		bundle.putString("userid", userUid);
		bundle.putString("serverURL", extra_serverurl);

		waitFragment.setArguments(bundle);
		return waitFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		userDaoImpl = new UserDaoImpl(getActivity());

		userId = getArguments().getString("userid");
		extra_serverurl = getArguments().getString("serverURL");
		// The stored user record supplies the token that the cart delete request needs.
		info = (UserInfo) userDaoImpl.findByCondition(new String[] { userId },
				"user_uid");
		// While registered, the receiver turns off selection mode whenever an intent with this
		// fragment's action string is broadcast.
		mReceiver=new MyReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.brinovo.smartmooc.fragment.WaitPayFragment");
		getActivity().getBaseContext().registerReceiver(mReceiver, filter);
	}

	@Override
	protected List<CourseBean> onLoadData(Context context, Integer actionId)
			throws Exception {
		WaitPayHttpTask task = new WaitPayHttpTask(context);
		// The loader's actionId is passed to the request as a string; reload() passes "1" in the
		// same place.
		WaitPayHttpTask.WaitPayHttpResponse response = task.request(userId,
				extra_serverurl, actionId.toString());
		List<CourseBean> mCourseInfoBeans = null;
		if (response != null && response.isOk()) {
			mCourseInfoBeans = response.getCourseInfoBeans();
			if (mCourseInfoBeans != null) {
				setCourseBean(mCourseInfoBeans);
				// Every CourseBean row is deleted, not just this user's, before the fresh list is
				// saved with each item tagged with userId. If the response is missing or not OK,
				// the cache is left alone and null is returned.
				AppContext.db.deleteAll(CourseBean.class);
				for (int  i = 0; i < mCourseInfoBeans.size(); i++) {
					mCourseInfoBeans.get(i).setUserID(userId);
				}
				AppContext.db.saveAll(mCourseInfoBeans);
			} else {
				mBean.clear();
				AppContext.db.deleteAll(CourseBean.class);
			}
		}

		return mCourseInfoBeans;
	}

	public void setCourseBean(List<CourseBean> bean) {
		mBean = bean;
	}

	public List<CourseBean> getCourseBean() {
		return mBean;
	}

	@Override
	protected int getLoaderId() {

		return 100;
	}

	@Override
	public void onStart() {
		// Loading starts on every start and on every resume, so the list is fetched again each
		// time the page comes back.
		forceLoad();
		super.onStart();

	}

	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// List positions count header views, so the header count is subtracted to get the
			// adapter index; taps on positions past the data are ignored.
			int i = position - getListView().getHeaderViewsCount();
			if (i < getAdapter().getCount()) {
				CourseBean course = getAdapter().getItem(i);
				CheckBox cb = (CheckBox) view.findViewById(R.id.iv_checkbox);
				if(course.isChecked()){
					course.setChecked(false);
					cb.setChecked(false);
				}else{
					course.setChecked(true);
					cb.setChecked(true);
				}
					
			}
		
	}

	@Override
	protected ArrayAdapterCompat<CourseBean> onCreateListAdapter() {
		return new WaitPayListAdater(getActivity());
	}

	/**
	 * Toggles the adapter's selection mode on or off; nothing happens before the adapter exists.
	 */
	public void editPayFragment() {
		if (getAdapter() != null) {
			WaitPayListAdater adapter = (WaitPayListAdater) getAdapter();
			if (adapter.isSelect()) {
				adapter.setSelect(false);
			} else {
				adapter.setSelect(true);
			}

		}
	}

	public void cancelEditPayFragment() {
		if (getAdapter() != null) {
			WaitPayListAdater adapter = (WaitPayListAdater) getAdapter();
			adapter.setSelect(false);

		}
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	public void selectAll() {
		for (int i = 0; i < getAdapter().getCount(); i++) {
			CourseBean allBean = getAdapter().getItem(i);
			allBean.setChecked(true);
		}
		getAdapter().notifyDataSetChanged();

	}

	// Inverts the checked state of every item
	public void deSelectAll() {
		for (int i = 0; i < getAdapter().getCount(); i++) {
			CourseBean allBean = getAdapter().getItem(i);
			if (allBean.isChecked()) {
				allBean.setChecked(false);
			} else {
				allBean.setChecked(true);
			}
		}
		getAdapter().notifyDataSetChanged();

	}

	/**
	 * Returns true when at least one item is ticked. For example, ticked ids 3 and 7 build "3,7,",
	 * and dropping the last character leaves ids as "3,7". With nothing ticked, ids becomes empty.
	 */
	public boolean delSelect() {
		boolean noSelect = false;
		StringBuffer bf = new StringBuffer();
		for (int i = 0; i < getAdapter().getCount(); i++) {
			CourseBean mybean = getAdapter().getItem(i);
			if (mybean.isChecked()) {
				bf.append(mybean.getId() + ",");
			}
		}
		if ((bf.length()) > 0) {
			noSelect = true;
			ids = bf.substring(0, bf.toString().length() - 1).toString();
		} else {
			noSelect = false;
			ids = "";
		}
		return noSelect;
	}

	/**
	 * Sends whatever delSelect last stored in ids, so delSelect has to run first.
	 */
	public void delMessage() {

		Message delet_message = new Message();
		delet_message.what = DELETDATA;
		delet_message.obj = ids;
		sendBackgroundMessage((Message) delet_message);
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		switch (msg.what) {
		case DELETDATA:
			String courseIds = (String) msg.obj;
			DeleteCourseShopCartHttpTask task = new DeleteCourseShopCartHttpTask();
			DeleteCourseShopCartHttpTask.DeleteCourseShopCarHttpResponse response = task.request(userId,
					courseIds, info.getNewvToken(), extra_serverurl);
			if (response != null && response.isOk()) {

				sendEmptyUiMessage(RELOAD_DATA);

			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case RELOAD_DATA:
			// reload() starts its own thread, forceLoad refreshes the list through onLoadData, and
			// the host is then told to change to page 2.
			reload();
			forceLoad();
			mCallback.myCoursePagerChanged(2);
			LogUtil.i(TAG, "handleUiMessage mCallback.myCoursePagerChanged(2);");
			break;
		case RELOAD_DATA_FAILED:
			// Clears both the in-memory list and the local CourseBean table.
			mBean.clear();
			try {
				AppContext.db.deleteAll(CourseBean.class);
			} catch (DbException e) {

				e.printStackTrace();
			}
			break;
		case RELOAD_DATA2:
			Bundle data = msg.getData();
			List<CourseBean> bean = (List<CourseBean>) data
					.getSerializable("bean");

			try {
				if (bean != null) {
					setCourseBean(bean);
					AppContext.db.deleteAll(CourseBean.class);
					AppContext.db.saveAll(bean);
				} else {
					mBean.clear();
					AppContext.db.deleteAll(CourseBean.class);
				}
			} catch (DbException e) {

				e.printStackTrace();
			}
			LogUtil.v(TAG, "mBean.size:" + mBean.size());
			break;
		default:
			break;
		}

	}

	private void reload() {
		new Thread() {
			public void run() {

				WaitPayHttpTask task = new WaitPayHttpTask(getActivity()
						.getBaseContext());
				WaitPayHttpTask.WaitPayHttpResponse response = task.request(userId,
						extra_serverurl, "1");
				// RELOAD_DATA_FAILED is posted only when a response arrives that is not OK but
				// whose isSuccess() is true; a null response posts nothing.
				if (response == null || !response.isOk()) {
					if (response != null && response.isSuccess()) {
						Message msg = new Message();
						msg.what = RELOAD_DATA_FAILED;
						sendUiMessage(msg);
					}
				}

			}
		}.start();

	}
	 @Override
	public void onDestroy(){
		 // The receiver is unregistered from the activity here, although it was registered on the
		 // activity's base context.
		 getActivity().unregisterReceiver(mReceiver);
		 super.onDestroy();
	}
	@Override
	public void onResume() { //刷新数据
		// Reloads the data and leaves selection mode each time the fragment resumes.
		forceLoad();
		if(getAdapter()!=null){
			((WaitPayListAdater) getAdapter()).setSelect(false);
		}
			super.onResume();
		}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
	    try {
			mCallback = (TitleBarCallBack) activity;
		} catch (ClassCastException e) {
			// The host activity has to implement TitleBarCallBack, because RELOAD_DATA handling
			// calls it.
			throw new ClassCastException(activity.toString()
					+ " must implement TitleBarClickable");
		} 
	}
	public class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this fragment's own action string is acted on; when it matches and the adapter
			// exists, selection mode is turned off.
			if(intent!=null&&intent.getAction().equals("com.brinovo.smartmooc.fragment.WaitPayFragment")){
				if(getAdapter() != null){
					 WaitPayListAdater adapter = ((WaitPayListAdater) getAdapter());
					 adapter.setSelect(false);
				}
			}
		}
		
	}
}
