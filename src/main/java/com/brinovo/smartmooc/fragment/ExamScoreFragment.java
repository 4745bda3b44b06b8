/*
 * Lists the logged-in user's exam grades in a pull-to-refresh, load-more list. onCreateView first
 * fills mList from the local cache for the user's uid, then requests page 1. onRefresh and
 * onGetMore send the same request for pageIndex or pageIndex + 1. The HTTP callback parses the
 * reply, updates mList and the cache, sets errorCode, and posts a result code to mHandler.
 * mHandler sets the footer by comparing pageIndex with totalPageNum and rebuilds the adapter.
 * actionFlag tells the callback which request type it is answering.
 */
package com.brinovo.smartmooc.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.db.impl.ExamScoreDaoImpl;
import com.brinovo.smartmooc.entity.ExamScore;
import com.brinovo.smartmooc.entity.UserInfo;
import com.brinovo.smartmooc.fragment.base.BaseFragment;
import com.brinovo.smartmooc.httptask.APIClient;
import com.brinovo.smartmooc.utils.GeorgeUtil;
import com.brinovo.smartmooc.utils.NetWorkUtil;
import com.brinovo.smartmooc.view.PullBothListView;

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
 * 考试成绩
 *  */
public class ExamScoreFragment extends BaseFragment implements View.OnClickListener,PullBothListView.OnSlideListener {

	private String TAG = "ExamScoreFragment";
	private Context mContext;
	private UserInfo mUserInfo ;
	private ExamScoreDaoImpl dbDao;
	
	/**
	 * The first four codes are mHandler message codes; GETMORE and REFRESH are request types
	 * stored in actionFlag.
	 */
	private final int GETOK = 200;     //刷新OK
	private final int GETERROR= 404;   //刷新失败
	private final int GETMOREOK= 500;  //加载更多OK
	private final int GETMOREERROR = 505; //加载更多失败 
	private final int GETMORE = 10086; //加载更多  定义
	private final int REFRESH = 10010; //刷新  定义

	private PullBothListView pblv_course;
	private ListView mListView;

	private MyAdapter myAdapter;

	/**
	 * The last page loaded successfully, 1-based: reset to 1 by a refresh and raised only in
	 * GETMOREOK.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * Set by each request and read by the callback; a second request sent before the first reply
	 * overwrites it.
	 */
	private int actionFlag;
	/**
	 * Text the error cases show as a toast; an empty string shows nothing.
	 */
	private String errorCode = "";

	/**
	 * The adapter holds this same list, so the callback's changes reach the screen once the
	 * adapter is rebuilt.
	 */
	private List<ExamScore> mList = new ArrayList<ExamScore>();
	/**
	 * Stays 0 until the first successful reply, so an early error gives pageIndex 1 >= 0 and
	 * disables the footer.
	 */
	private int totalPageNum = 0;

	
	/**
	 * 创建ExamScoreFragment对象
	 * 
	 **/

	public static ExamScoreFragment newInstance() {
		ExamScoreFragment f = new ExamScoreFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_examscore, container, false);
		mContext = getActivity().getBaseContext();
		mUserInfo= AppContext.mUserInfo;
		dbDao=new ExamScoreDaoImpl(getActivity());
		pblv_course = (PullBothListView) view
				.findViewById(R.id.pblv_examScore_list);
		pblv_course.setFooterLineShow(false);
		mListView = pblv_course.getListView();
		mListView.setSelector(R.drawable.list_seletor_bg);
		// Cached grades are shown at once, before the network reply; they are skipped when no user
		// is logged in.
		if(mUserInfo!=null){
			List<ExamScore> lt = dbDao.findByCondition(mUserInfo.getUid());
			if(lt!=null&&lt.size()!=0){
				mList.addAll(lt);
			}
		}
		myAdapter = new MyAdapter(mContext,mList);
		mListView.setAdapter(myAdapter);

		pblv_course.setOnPullDownListener(this);
		getExamScore(REFRESH);
		return view;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 刷新 
	 * **/
	@Override
	public void onRefresh() {
		getExamScore(REFRESH);
	}

	/**
	 * 加载更多数据
	 * **/
	@Override
	public void onGetMore() {
		getExamScore(GETMORE);
	}

	/**
	 * 获取考试成绩列表
	 * **/
	private void getExamScore(int type) {
		// Offline: a toast is shown, the spinner for this request type is ended and no request is
		// sent.
		if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
			showToast(getResources().getString(R.string.network_error));
			if (type == GETMORE) {
				pblv_course.loadMoreComplete();
			} else {
				pblv_course.refreshComplete();
			}
		} else {
			if(type==REFRESH){
				pageIndex = 1;
			}
			
			String userUid = "";
			if (mUserInfo != null) {
				userUid = mUserInfo.getUid();
			}
			actionFlag = type;
			Hashtable<String, Object> mParams = new Hashtable<String, Object>();
			mParams.put("userUid", URLEncoder.encode(userUid));
			mParams.put("type", URLEncoder.encode("exam"));
			// Load-more asks for the next page without changing pageIndex, so a failed attempt
			// retries the same page. Example: pageIndex 2 requests page 3.
			mParams.put("pageIndex", type == GETMORE ? pageIndex + 1 : pageIndex);
			mParams.put("pageSize", pageSize);
			String API = AppContext.SERVER_HOST
					+"/api/MStudy/UserExamGrade?";
			APIClient.getInstance().get(API, mParams,
					getExamScoreCallBack);
		}
	}
	private RequestCallBack<String> getExamScoreCallBack = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException error, String msg) {
			
			// The failure message from the HTTP library becomes the toast text.
			errorCode  = msg;
			mHandler.sendEmptyMessage(actionFlag == GETMORE ? GETMOREERROR : GETERROR);
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {

			try {
				JSONObject jsonObject = new JSONObject(response.result);
				boolean isSuccess = jsonObject.getBoolean("isSuccess");
				 
				if (isSuccess) {

					JSONObject jsonData = jsonObject.getJSONObject("data");
					// optInt yields 0 when "totalPageNum" is absent.
					totalPageNum = jsonData.optInt("totalPageNum");
					JSONArray jsonInkeyArray = jsonData.getJSONArray("inkey");
					Map<String, String> params = new HashMap<String, String>();
					String uID = "";
					if(mUserInfo!=null){
						 uID=mUserInfo.getUid();
					}
					// The parser receives the current user's id under "currentUserID".
					params.put("currentUserID", uID);
				
				List<ExamScore> tmpist = GeorgeUtil.paraseExamScore(jsonInkeyArray, params);
						// An empty page ends a load-more with the server's "msg"; an empty refresh
						// keeps the old list and shows that msg.
						if (tmpist.size() == 0 && actionFlag == GETMORE) {
							String moreMsg = jsonData.optString("msg");
							errorCode  = moreMsg;
							mHandler.sendEmptyMessage(GETMOREERROR);
						} else if (tmpist.size() == 0 && actionFlag == REFRESH) {
							String moreMsg = jsonData.optString("msg");
							errorCode  = moreMsg;
							mHandler.sendEmptyMessage(GETERROR);
						} else if (actionFlag == REFRESH) {

							// A refresh replaces the list, then deletes this user's cached rows
							// and inserts the new page, so the cache holds only page 1. With no
							// user, rows are inserted without a delete.
							mList.clear();
							mList.addAll(tmpist);
							mHandler.sendEmptyMessage(GETOK);

							if(mUserInfo!=null){
								dbDao.deleteByCondition(mUserInfo.getUid());
							}
							dbDao.insert(tmpist);
							
						} else if (actionFlag == GETMORE) {

							// Load-more appends the page both to the list and to the cache.
							mList.addAll(tmpist);
							mHandler.sendEmptyMessage(GETMOREOK);
							dbDao.insert(tmpist);
						}

				} else {
					// getString throws when "errorMsg" is missing; the catch then posts the error
					// with the previous errorCode.
					String errorMsg = jsonObject.getString("errorMsg");
					 
					errorCode  = errorMsg;
					mHandler.sendEmptyMessage(actionFlag == GETMORE ? GETMOREERROR : GETERROR);
				}
			} catch (JSONException e) {
				 
				e.printStackTrace();
				// A parse failure leaves errorCode unchanged, so any earlier message is shown
				// again.
				mHandler.sendEmptyMessage(actionFlag == GETMORE ? GETMOREERROR : GETERROR);
			}
		}
	};

	/**
	 * 考试成绩 适配器
	 * **/
	class MyAdapter extends BaseAdapter {
		/**
		 * Reads the shared ExamScore list by reference; the handler builds a new adapter after
		 * each change.
		 */
		private Context context; // 运行上下文
		private List<ExamScore> lt; // 信息集合
		private LayoutInflater mInflater;

		public MyAdapter(Context context, List<ExamScore> lt) {
			this.context = context;
			this.lt = lt;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return lt.size();
		}

		@Override
		public Object getItem(int i) {
			return lt.get(i);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Each row layout is inflated once; its TextViews are kept in the tag and reused when
			// the row is recycled.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_examscore, null);
				holder = new ViewHolder();

				holder.ec_examName_tv = (TextView) convertView.findViewById(R.id.ec_examName_tv);
				holder.ec_cName_tv = (TextView) convertView.findViewById(R.id.ec_cName_tv);
				holder.ec_examTime_tv = (TextView) convertView.findViewById(R.id.ec_examTime_tv);
				holder.ec_examScore_tv = (TextView) convertView.findViewById(R.id.ec_examScore_tv);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ExamScore bean = lt.get(position);

			holder.ec_examName_tv.setText(bean.getExamName());
			holder.ec_cName_tv.setText("来自课程《"+bean.getcName()+"》");
			holder.ec_examTime_tv.setText(bean.getExamTime());
			// The score goes through Double.valueOf so the point_score format receives a Double.
			holder.ec_examScore_tv.setText(getResources().getString(R.string.point_score,Double.valueOf(bean.getScore())));
			
			return convertView;
		}

	}
	
	class ViewHolder {
		TextView ec_examName_tv;
		TextView ec_cName_tv;
		TextView ec_examTime_tv;
		TextView ec_examScore_tv;
	}
	
	/**
	 * Turns each result code into footer state, spinner completion, list rebuild or error toast.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETOK:
				
				// Example: with totalPageNum 3 and pageIndex 1, load-more stays on; with
				// totalPageNum 1, the list is marked as having no more content and the footer is
				// turned off.
				if(pageIndex>=totalPageNum){
					pblv_course.setHasNoContent(true);
					pblv_course.setFooterEnable(false,false);
				}else{
					pblv_course.setHasNoContent(false);
					pblv_course.setFooterEnable(true,true);
				}

				pblv_course.refreshComplete();

				myAdapter = null; 
				myAdapter = new MyAdapter(mContext,mList);
				mListView.setAdapter(myAdapter);
				break;

			case GETERROR:
				// An error sets the footer state the same way as a success, using whatever
				// totalPageNum was last received.
				if(pageIndex>=totalPageNum){
					pblv_course.setHasNoContent(true);
					pblv_course.setFooterEnable(false,false);
				}else{
					pblv_course.setHasNoContent(false);
					pblv_course.setFooterEnable(true,true);
				}
				pblv_course.refreshComplete();
				if(!"".equals(errorCode)){
					 
					Toast.makeText(mContext, errorCode, Toast.LENGTH_SHORT).show();
				} 
				break;
			case GETMOREOK:
				// The page number advances only after a successful load-more, to the page just
				// loaded, before the footer check. Loading page 2 of 3 keeps the footer on.
				pageIndex++;
				if(pageIndex>=totalPageNum){
					pblv_course.setHasNoContent(true);
					pblv_course.setFooterEnable(false,false);
				}else{
					pblv_course.setHasNoContent(false);
					pblv_course.setFooterEnable(true,true);
				}

				pblv_course.loadMoreComplete();
			
				myAdapter = null; 
				myAdapter = new MyAdapter(mContext,mList);
				mListView.setAdapter(myAdapter);

				// Jumps to the last row after the appended page is shown.
				mListView.setSelection(mList.size()-1);
				break;
			case GETMOREERROR:
				// pageIndex is not advanced, so the next load-more asks for the same page again.
				pblv_course.loadMoreComplete();
				if(!"".equals(errorCode)){
					 
					Toast.makeText(mContext, errorCode, Toast.LENGTH_SHORT).show();
				} 
				break;
			default:
				break;

			}
		};
	};


}
