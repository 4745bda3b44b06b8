/*
 * Shows a course's lesson list and reports to the server which lesson the user starts, inside a
 * host activity that must implement both Callback and CallBackData. onActivityCreated reads the
 * arguments, builds the views behind a loading pager and posts LOADDATA to the background handler.
 * handleBackgroundMessage runs the blocking lesson request and passes a success or failure message
 * to handleUiMessage. That method fills the list, records the first lesson's start and hands the
 * list and adapter to the activity. On failure the pager's retry click checks connectivity and
 * repeats the load.
 */
package com.brinovo.smartmooc.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.PlayingAcitivity;
import com.brinovo.smartmooc.adapter.CourseLessAdapter;
import com.brinovo.smartmooc.entity.CourseLesson;
import com.brinovo.smartmooc.entity.UserInfo;
import com.brinovo.smartmooc.fragment.base.BaseWorkerFragment;
import com.brinovo.smartmooc.httptask.APIClient;
import com.brinovo.smartmooc.httptask.CourseLessonHttpTask;
import com.brinovo.smartmooc.utils.NetWorkUtil;
import com.brinovo.smartmooc.utils.SToast;
import com.brinovo.smartmooc.view.LoadingPager;

import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CoursePeriodsFragment extends BaseWorkerFragment implements
		AdapterView.OnItemClickListener {
	private String  TAG="CoursePeriodsFragment";
	/**
	 * LOADDATA is handled by handleBackgroundMessage; the other two codes are handled by
	 * handleUiMessage.
	 */
	private static final int LOADDATA = 0;
	private static final int LOAD_DATA_SUCESS = 1;
	private static final int LOAD_DATA_FAILE = 2;

	private TextView tv_total_filelenght;
	private ListView lv_fileinfo_listView;
	private String courseid;
	private String colleageUri;
	private Context mContext;
	private CourseLessAdapter adapter;

	private LoadingPager loadingPager;
	private Callback callback;
	private CallBackData lessListCallback;
	private String batchId = "";
	private View view_line;

	private UserInfo mUserInfo=null;
	/**
	 * Holds the latest start-record request; every call replaces it, and both callback branches
	 * clear it.
	 */
	private HttpHandler<String> httpHandler = null;

	/**
	 * 创建CoursePeriodsFragment对象
	 */
	public static CoursePeriodsFragment newInstance(String courseid,
			String colleageUri, String batchId) {
		CoursePeriodsFragment f = new CoursePeriodsFragment();
		Bundle args = new Bundle();
		// These keys must match the ones setupViews reads; the college URI is stored under
		// "serverURL".
		args.putString("courseid", courseid);
		args.putString("serverURL", colleageUri);
		args.putString("batchId", batchId);
		f.setArguments(args);
		return f;
	}

	/**
	 * Receives the tapped lesson and its row position.
	 */
	public interface Callback {
		public void onItemClick(CourseLesson lesson, int position);
	}
	 /**
	  * Receives the loaded list together with the adapter the ListView shows, so the activity
	  * works on the same rows.
	  */
	 public interface  CallBackData{
		 public void getLessList(List<CourseLesson> list_Lesson,CourseLessAdapter listAdapter);
	 }
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both casts throw ClassCastException unless the host activity implements both interfaces.
		callback = (Callback) activity;
		lessListCallback=(CallBackData) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.courseperiods_fragment,
				container, false);
		mContext = getActivity();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupViews();
		// setupViews must run first: it sets courseid, colleageUri and batchId for the request and
		// creates loadingPager for the result.
		sendEmptyBackgroundMessage(LOADDATA);
	}

	private void setupViews() {
		courseid = getArguments().getString("courseid");
		colleageUri = getArguments().getString("serverURL");
		batchId = getArguments().getString("batchId");
		tv_total_filelenght = (TextView) getView().findViewById(
				R.id.tv_total_filelenght);
		lv_fileinfo_listView = (ListView) getView().findViewById(
				R.id.lv_fileinfo);
		lv_fileinfo_listView.setOnItemClickListener(this);
		view_line = getView().findViewById(R.id.view_line);
		// The divider stays hidden until a load succeeds.
		view_line.setVisibility(View.GONE);

		loadingPager = new LoadingPager(getActivity(), lv_fileinfo_listView);
		loadingPager.setClickListener(clickListener);
		loadingPager.showLoadingLayout();
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		switch (msg.what) {
		case LOADDATA:
			CourseLessonHttpTask task = new CourseLessonHttpTask();
			// An empty uid is sent when no user is logged in.
			String userUid="";
			if (AppContext.mUserInfo!=null) {
				userUid=AppContext.mUserInfo.getUid();
			}
			CourseLessonHttpTask.GetCourseLessonHttpResponse response = task
					.request(courseid, colleageUri,userUid, batchId);
			Message msgLesson = Message.obtain();
			// A null response and a response that is not ok both take the failure path.
			if (response != null && response.isOk()) {
				Hashtable<String, Object> list_Lesson = response
						.getCourseLessonInfo();
				msgLesson.obj = list_Lesson;
				msgLesson.what = LOAD_DATA_SUCESS;
			} else {
				msgLesson.what = LOAD_DATA_FAILE;
			}
			sendUiMessage(msgLesson);
			break;
		default:
			break;
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case LOAD_DATA_SUCESS:
			view_line.setVisibility(View.VISIBLE);
			loadingPager.hideAll();
			// The table from the background step carries the lessons under "list_lesson" and a
			// count under "file_lenght".
			Hashtable<String, Object> table = (Hashtable<String, Object>) msg.obj;
			List<CourseLesson> list_Lesson = (List<CourseLesson>) table
					.get("list_lesson");
			
			// The first lesson's start is recorded as soon as the list arrives.
			SaveLessonStartDynamicFunc(courseid,list_Lesson.get(0).getId());
			
			int file_lenght = (Integer) table.get("file_lenght");
			tv_total_filelenght.setText(getString(R.string.mycourse_count,list_Lesson.size()));
			adapter = new CourseLessAdapter(mContext, list_Lesson);
			lv_fileinfo_listView.setAdapter(adapter);
			// Called after setAdapter, so the adapter the activity receives is already attached.
			lessListCallback.getLessList(list_Lesson,adapter);

			break;
		case LOAD_DATA_FAILE:
			view_line.setVisibility(View.GONE);

			// The offline layout's retry goes through clickListener.
			loadingPager.showInternetOffLayout();
			break;
		}
	}

	/**
	 * Time of the last accepted tap. Because it starts at 0, the first tap always passes the
	 * five-second check.
	 */
	private long clickTime=0;
	@Override
	public void onItemClick(final AdapterView<?> arg0, final View arg1, final int position,
			long arg3) {
		// The host must be PlayingAcitivity; its flag lets taps bypass the throttle.
		boolean isCanClick=((PlayingAcitivity)getActivity()).getCanClick();
		long currentTime = System.currentTimeMillis();
		// 两次点击间隔不足5秒时忽略，除非当前允许点击
		if (currentTime - clickTime >= 5*1000||isCanClick) {
			// Example: a tap at 10000 ms is accepted; one at 13000 ms is dropped unless
			// isCanClick; one at 15000 ms is accepted.
			clickTime = currentTime;
			final Object obj = lv_fileinfo_listView.getItemAtPosition(position); 
			CourseLesson lesson = (CourseLesson) obj;
			SaveLessonStartDynamicFunc(courseid,lesson.getId());
			// Highlights the tapped row before the activity is told.
			adapter.setBg(position);
			callback.onItemClick(lesson, position);
		}
	}
	
	/**
	 * Sends the user, course and lesson ids, each URL-encoded as UTF-8. Any exception, such as
	 * URLEncoder's NullPointerException on a null id, is printed and no request is sent.
	 */
	private void  SaveLessonStartDynamicFunc(String courseid2, String id) {
		mUserInfo=AppContext.mUserInfo;
		Hashtable<String, Object> mParams = new Hashtable<String, Object>();
		String uid="";
		if (mUserInfo!=null) {
			uid=mUserInfo.getUid();
		}
		try {
			mParams.put("userUid", URLEncoder.encode(uid,"UTF-8"));
			mParams.put("courseId", URLEncoder.encode(courseid2,"UTF-8"));
			mParams.put("lessonId", URLEncoder.encode(id,"UTF-8"));
			String API = AppContext.SERVER_HOST
					+ "/api/MStudy/SaveLessonStartDynamic?";
			httpHandler = APIClient.getInstance().get(API, mParams,
					saveDynamicCallBack);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The reply only clears httpHandler and is parsed; nothing is shown to the user.
	 */
	private RequestCallBack<String> saveDynamicCallBack = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException error, String msg) {
			httpHandler = null;
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			httpHandler = null;
			try {
				JSONObject jsonObject = new JSONObject(response.result);
				// getBoolean throws JSONException when "isSuccess" is missing, which the catch
				// below prints.
				boolean isSuccess = jsonObject.getBoolean("isSuccess");
				if (isSuccess) {
				} else {
					String errorMsg = jsonObject.getString("errorMsg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// When offline, only a toast is shown and the offline layout stays.
			if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
				SToast.makeText(getActivity(), R.string.networknotAvailable,Toast.LENGTH_LONG).show();
				
			} else {
				loadingPager.showLoadingLayout();
				sendEmptyBackgroundMessage(LOADDATA);
			}
		}
	};
}
