/*
 * Shows the signed-in user's course grades as a pull-to-refresh list whose rows expand into score
 * tables. onCreateView first fills mList from the local database, matching course rows by user and
 * score rows by user and course name. It then binds MyAdapter and asks the server for page 1.
 * getCourseScore sends a paged GET request, and the shared callback parses the JSON, replaces or
 * appends to mList, rewrites the cache and posts a message code to mHandler. mHandler ends the
 * pull animation, sets the footer, rebinds the adapter and toasts errors. Tapping a row toggles
 * its table and records the course in expandedList so getView can restore the state.
 */
package com.brinovo.smartmooc.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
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
import com.brinovo.smartmooc.entity.CourseScore;
import com.brinovo.smartmooc.entity.Score;
import com.brinovo.smartmooc.entity.UserInfo;
import com.brinovo.smartmooc.fragment.base.BaseFragment;
import com.brinovo.smartmooc.httptask.APIClient;
import com.brinovo.smartmooc.utils.GeorgeUtil;
import com.brinovo.smartmooc.utils.LogUtil;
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
 * The fragment is its own pull listener: onRefresh and onGetMore both go through getCourseScore,
 * with REFRESH or GETMORE.
 */
public class KechengScoreFragment extends BaseFragment implements View.OnClickListener, PullBothListView.OnSlideListener{
	
	private String TAG = "KechengScoreFragment";
	
	private Context mContext;
	private PullBothListView pblv_course;
	
	private ListView mListView;
	private MyAdapter myAdapter;
	/**
	 * Holds REFRESH or GETMORE for the response being handled; the shared callback reads it to
	 * choose between replacing and appending, and which message code to post.
	 */
	private int actionFlag;
	private UserInfo mUserInfo;
	/**
	 * 获取成功
	 */
	private final int GETOK = 200;
	/**
	 * 获取失败
	 */
	private final int GETERROR = 404;
	
	/**
	 * Like GETOK and GETERROR, these are only used as Handler msg.what values.
	 */
	private final int GETMOREOK  = 500;
	private final int GETMOREERROR = 505;
	
	/**
	 * Request types passed to getCourseScore and stored in actionFlag.
	 */
	private final int GETMORE = 10086;
	private final int REFRESH = 10010;
	
	/**当前页签*/
	private int pageIndex = 1;
	
	/***一个页签下的条目*/
	private int pageSize = 10;
	//faild showtoast 
	private String errorCode = "";
	/**
	 * Backing list handed to every MyAdapter instance. It is filled from the cache at startup,
	 * cleared and refilled on refresh, and appended to on load-more.
	 */
	private List<CourseScore> mList = new ArrayList<CourseScore>();
	
	//holders
	private List<ViewHolder> vList = new ArrayList<ViewHolder>();
	
	/**
	 * Courses whose score table is open. getView checks membership with contains, so matching goes
	 * through CourseScore.equals.
	 */
	private List<CourseScore> expandedList = new ArrayList<CourseScore>();
	
	/**
	 * Page count from the last parsed response; optInt makes it 0 when the field is absent.
	 * Example: with 3 pages, pageIndex 1 after a refresh keeps the footer on, and after two
	 * load-mores pageIndex 3 turns it off.
	 */
	private int totalPageNum = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View  view = inflater.inflate(R.layout.fragment_kechengscore, container, false);
		mContext = getActivity().getBaseContext();
		mUserInfo = AppContext.mUserInfo;
		
		pblv_course = (PullBothListView) view.findViewById(R.id.pblv_kechengScore_list);
		pblv_course.setFooterLineShow(false);
		mListView = pblv_course.getListView();
		mListView.setSelector(R.drawable.list_seletor_bg);
		
		/**
		 * 从数据库中获取 更新到list中 在使用适配器
		 */
		
		try {
			// With no signed-in user the cache is skipped and the list starts empty.
			if(mUserInfo != null){
				List<CourseScore> tmpCS =  AppContext.db.findAll(Selector.from(CourseScore.class).where("userID", "=", mUserInfo.getUid()));
				if(tmpCS != null && tmpCS.size() != 0){
					for (int i = 0; i < tmpCS.size(); i++) {
						CourseScore cs = tmpCS.get(i);
						String cName = cs.getcName();
						String userID = cs.getUserID();
						// Each cached course gets its score rows attached before it is added, so
						// expanded tables work offline.
						List<Score> tmpS = AppContext.db.findAll(Selector.from(Score.class).where("userID", "=", userID).and("cName", "=", cName));
						if(tmpS != null && tmpS.size() != 0){
							cs.setScoreList(tmpS);
						}
						mList.add(cs);
					}
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		myAdapter = new MyAdapter(mContext, mList);

		mListView.setAdapter(myAdapter);

		pblv_course.setOnPullDownListener(this);

		mListView.setOnItemClickListener(new MyItemClick());

		// Page 1 is requested at once, so server data replaces the cached rows when it arrives.
		getCourseScore(REFRESH);
		return view;
	}
	
	
	public static KechengScoreFragment newInstance() {
		KechengScoreFragment f = new KechengScoreFragment();
		return f;
	}

	@Override
	public void onClick(View arg0) {
	}

	@Override
	public void onRefresh() {
		getCourseScore(REFRESH);
	}

	@Override
	public void onGetMore() {
		getCourseScore(GETMORE);
	}
	
	/**
	 * Without a network it only toasts and ends the matching pull animation, so the list does not
	 * stay in its loading state. Example: with pageIndex 2, a GETMORE request asks for page 3.
	 */
	private void getCourseScore(int type){
		if(!NetWorkUtil.isNetworkAvailable(getActivity())){
			showToast(getResources().getString(R.string.network_error));
			if (type == GETMORE) {
				pblv_course.loadMoreComplete();
			} else {
				pblv_course.refreshComplete();
			}
		}else{
			if(type == REFRESH){
				// Only a refresh resets the page; a load-more request asks for pageIndex + 1, and
				// pageIndex advances to it only in the GETMOREOK branch of the handler.
				pageIndex = 1;
			}
			String userUid = "";
			if(mUserInfo != null){
				userUid = mUserInfo.getUid();
			}
			// The single shared callback reads actionFlag to tell refresh from load-more; each
			// request sets it back to its own type before its response is handled.
			actionFlag = type;
			final int requestType = type;
			Hashtable<String, Object> mParams = new Hashtable<String, Object>();
			// The one-argument URLEncoder.encode uses the platform default charset; an absent user
			// sends an empty userUid.
			mParams.put("userUid", URLEncoder.encode(userUid));
			mParams.put("type", URLEncoder.encode("course"));
			mParams.put("pageIndex", type == GETMORE ? pageIndex + 1 : pageIndex);
			mParams.put("pageSize", pageSize);
			String API = AppContext.SERVER_HOST + "/api/MStudy/UserExamGrade?";
			
			// Each request gets its own wrapper that captures requestType and forwards to the
			// shared callback.
			APIClient.getInstance().get(API, mParams, new RequestCallBack<String>(){
				@Override
				public void onFailure(HttpException httpexception, String error) {
					actionFlag = requestType;
					getCoreScoreCallBack.onFailure(httpexception, error);
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					actionFlag = requestType;
					getCoreScoreCallBack.onSuccess(response);
				}
			});
		}
	}
	
	/**
	 * Does the parsing and cache writes; all widget changes are posted to mHandler as message
	 * codes.
	 */
	private RequestCallBack<String> getCoreScoreCallBack = new RequestCallBack<String>(){

		@Override
		public void onFailure(HttpException httpexception, String error) {
			// mHandler toasts errorCode; an empty string suppresses the toast.
			errorCode = error;
			mHandler.sendEmptyMessage(actionFlag == GETMORE ? GETMOREERROR : GETERROR);
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			try {
				JSONObject jsonObject = new JSONObject(response.result);
				boolean isSuccess = jsonObject.getBoolean("isSuccess");
				if(isSuccess){
					JSONObject jsonData = jsonObject.getJSONObject("data");
					totalPageNum = jsonData.optInt("totalPageNum");
					JSONArray jsonInkeyArray = jsonData.getJSONArray("inkey");
					Map<String, String>  params = new HashMap<String, String>();
					String uID = "";
					if(mUserInfo != null){
						uID  = mUserInfo.getUid();
					}
					params.put("currentUserID", uID);
					// The current user ID is handed to the parser in a map under currentUserID.
					List<CourseScore> tmpist = GeorgeUtil.paraseCourseScore(jsonInkeyArray, params);
					
					// An empty page counts as an error with the server's msg. On load-more
					// pageIndex is not advanced, so the next pull asks for the same page again. On
					// refresh mList keeps its old contents.
					if(tmpist.size() == 0 && actionFlag == GETMORE){
						String moreMsg = jsonData.optString("msg");
						errorCode = moreMsg;
						mHandler.sendEmptyMessage(GETMOREERROR);
					}else if(tmpist.size() == 0 && actionFlag == REFRESH){
						String moreMsg = jsonData.optString("msg");
						errorCode = moreMsg;
						mHandler.sendEmptyMessage(GETERROR);
					}else if(actionFlag == REFRESH){	
						// The list is refilled in place, so the adapter holding this same list
						// object sees the new rows.
						mList.clear();
						mList.addAll(tmpist);
						// The message is posted before the cache is rewritten.
						mHandler.sendEmptyMessage(GETOK);
						/**
						 * 存表
						 */
						if(mUserInfo != null){
							// The user's cache is replaced: old course rows are deleted and the
							// new ones saved, then old score rows are deleted and each course's
							// score list is saved.
							AppContext.db.delete(CourseScore.class, WhereBuilder.b("userID", "=", mUserInfo.getUid()));
							AppContext.db.saveAll(tmpist);
							AppContext.db.delete(Score.class, WhereBuilder.b("userID", "=", mUserInfo.getUid()));
							for (int i = 0; i < tmpist.size(); i++) {
								CourseScore cs = tmpist.get(i);
								List<Score> lt = cs.getScoreList();
								AppContext.db.saveAll(lt);
							}
						}
					}else if(actionFlag == GETMORE){	
						
						// Load-more appends and saves without deleting, so the cache grows by each
						// loaded page.
						mList.addAll(tmpist);
						mHandler.sendEmptyMessage(GETMOREOK);
						/**
						 * 存表
						 */
						AppContext.db.saveAll(tmpist);
						for (int i = 0; i < tmpist.size(); i++) {
							CourseScore cs = tmpist.get(i);
							List<Score> lt = cs.getScoreList();
							AppContext.db.saveAll(lt);
						}
					}
						
				}else{
					// A missing errorMsg field throws JSONException and falls to the catch below.
					String errorMsg = jsonObject.getString("errorMsg");
					errorCode = errorMsg;
					mHandler.sendEmptyMessage(actionFlag == GETMORE ? GETMOREERROR : GETERROR);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Malformed JSON clears errorCode, so the handler ends the animation without a
				// toast.
				errorCode = "";
				mHandler.sendEmptyMessage(actionFlag == GETMORE ? GETMOREERROR : GETERROR);
			} catch (DbException e) {
				e.printStackTrace();
			}
			
		}
		
	};
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETOK:
				// After a refresh pageIndex is 1, so a reported count of 1 or 0 pages disables the
				// footer and shows the no-content state.
				if(pageIndex >= totalPageNum){
					pblv_course.setHasNoContent(true);
					pblv_course.setFooterEnable(false, false);
				}else{
					pblv_course.setHasNoContent(false);
					pblv_course.setFooterEnable(true, true);
				}
				
				pblv_course.refreshComplete();
				
				myAdapter = null;
				myAdapter = new MyAdapter(mContext, mList);
				mListView.setAdapter(myAdapter);
				break;
			case GETERROR:
				// This uses the totalPageNum from the last parsed response, since a failed request
				// does not change it.
				if(pageIndex >= totalPageNum){
					pblv_course.setHasNoContent(true);
					pblv_course.setFooterEnable(false, false);
				}else{
					pblv_course.setHasNoContent(false);
					pblv_course.setFooterEnable(true, true);
				}
				pblv_course.refreshComplete();
				if(!"".equals(errorCode)){
					Toast.makeText(mContext, errorCode, Toast.LENGTH_SHORT).show();
				}
				break;
			case GETMOREOK:
				// The increment comes before the footer check, so that check uses the page just
				// loaded.
				pageIndex++;
				if(pageIndex >= totalPageNum){
					pblv_course.setHasNoContent(true);
					pblv_course.setFooterEnable(false, false);
				}else{
					pblv_course.setHasNoContent(false);
					pblv_course.setFooterEnable(true, true);
				}
				pblv_course.loadMoreComplete();
				myAdapter = null;
				myAdapter = new MyAdapter(mContext, mList);
				mListView.setAdapter(myAdapter);
				// Scrolls to the last row so the user lands at the end of the appended page.
				mListView.setSelection(mList.size()-1);
				break;
			case GETMOREERROR:
				pblv_course.loadMoreComplete();
				if(!"".equals(errorCode)){
					Toast.makeText(mContext, errorCode, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * visiableFlag mirrors the View visibility constants; 8 is View.GONE, so a new holder starts
	 * collapsed.
	 */
	class ViewHolder{		
		int visiableFlag = 8;
		TextView cs_name_tv;
		TextView cs_score_tv;
		
		TableLayout cs_tableview;
		
		public int getVisiableFlag() {
			return visiableFlag;
		}

		public void setVisiableFlag(int visiableFlag) {
			LogUtil.i(TAG, "setVisiableFlag");
			this.visiableFlag = visiableFlag;
		}
		
		/**
		 * Shows or hides the score table under the course name.
		 */
		public void setTableVisiable(int flag) {
			LogUtil.i(TAG, "setTableVisiable");
			cs_tableview.setVisibility(flag);
		}
		
	}
	
	/**
	 * The adapter keeps a reference to the list it is given, so changes to mList show up on the
	 * next rebind.
	 */
	class MyAdapter extends BaseAdapter{
		
		private LayoutInflater mInflater;
		private List<CourseScore> lt;
		private Context	context;

		public MyAdapter(Context context, List<CourseScore> lt) {
			this.context = context;
			this.lt = lt;
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			// The row position doubles as the item id.
			return id;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				// When no view is recycled, a row is inflated and its three views are cached in a
				// holder kept in the tag.
				convertView = mInflater.inflate(R.layout.item_coursescore, null);
				holder = new ViewHolder();
				holder.cs_name_tv = (TextView) convertView.findViewById(R.id.cs_name_tv);
				holder.cs_score_tv = (TextView) convertView.findViewById(R.id.cs_score_tv);
				holder.cs_tableview = (TableLayout) convertView.findViewById(R.id.cs_tableview);
				convertView.setTag(holder);
				vList.add(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
				holder.getVisiableFlag();
			}
			
			final CourseScore bean = lt.get(position);
			holder.cs_name_tv.setText(bean.getcName());
			// Expansion is read from expandedList rather than the recycled holder, so a reused
			// view never shows another course's table as open.
			int vis = expandedList.contains(bean) ? View.VISIBLE : View.GONE;
			holder.setVisiableFlag(vis);
			holder.setTableVisiable(vis);

			// Recycled views still hold the previous course's rows, so the table is cleared and
			// rebuilt on every bind.
			holder.cs_tableview.removeAllViews();
			setTableRow(bean, holder.cs_tableview);
		
			return convertView;
		}
	}
	
	class MyItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			// The expanded state is toggled in the holder of the row view and recorded per
			// course, so getView restores it when the view is recycled.
			ViewHolder holder = (ViewHolder) arg1.getTag();  
			
			// GONE becomes VISIBLE and VISIBLE becomes GONE; any other value collapses the row.
			int flag =0;
			flag = holder.getVisiableFlag();
			if (flag == View.GONE) {
				holder.setVisiableFlag(View.VISIBLE);
				holder.setTableVisiable(View.VISIBLE);
			} else if (flag == View.VISIBLE) {
				holder.setVisiableFlag(View.GONE);
				holder.setTableVisiable(View.GONE);
			}else{
				holder.setVisiableFlag(View.GONE);
				holder.setTableVisiable(View.GONE);
			}
			Object item = arg0.getItemAtPosition(arg2);
			// Removing first and re-adding only when now open keeps this path from adding
			// duplicates.
			expandedList.remove(item);
			if (holder.getVisiableFlag() == View.VISIBLE && item instanceof CourseScore) {
				expandedList.add((CourseScore) item);
			}
				
			// The rebind reapplies visibility from expandedList, which now agrees with what was
			// just set on the holder.
			if(myAdapter != null){
				myAdapter.notifyDataSetChanged();
			}
		}

	}
	
	/**
	 * Builds one two-column TableRow per Score, with the grade type left in column 0 and the score
	 * right in column 1. A null or empty score list adds nothing and leaves the background
	 * unchanged.
	 */
	public void setTableRow(CourseScore bean, TableLayout tableview) {
		// 一个Score对应一个TableRow
		List<Score> mlt = bean.getScoreList();
		if(mlt == null || mlt.size()==0){
			return;
		}
		for (int i = 0; i < mlt.size(); i++) {
			Score model = mlt.get(i);
			TableRow tableRow = new TableRow(mContext);

			// 成绩类型
			{
				TextView textGradeType = new TextView(mContext);
				TableRow.LayoutParams gradeParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
				// Margins are raw pixel values, not dp.
				gradeParams.setMargins(20, 10, 0, 0);  // (左,顶，右，底)
																		// (像素)
				gradeParams.column = 0;
				gradeParams.gravity = Gravity.LEFT;
				textGradeType.setLayoutParams(gradeParams);
				textGradeType.setText(model.getGradeType());
				textGradeType.setTextColor(getResources().getColor(R.color.Black));
				textGradeType.setTextSize(13.5f);
				textGradeType.setSingleLine(true);
				tableRow.addView(textGradeType);				//添加到TableRow
				
			}

			// 成绩分数
			{
				TextView textScore = new TextView(mContext);
				TableRow.LayoutParams scoreParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.WRAP_CONTENT);
				scoreParams.topMargin = 10;
				scoreParams.rightMargin = 5;
				scoreParams.bottomMargin = 0;
				scoreParams.column = 1;
				scoreParams.gravity = Gravity.RIGHT;
				textScore.setLayoutParams(scoreParams);
				// The score is followed by 分 and trailing spaces that pad the right column.
				textScore.setText(model.getScore() + "分            ");
				textScore.setTextColor(getResources().getColor(R.color.Red));
				textScore.setTextSize(13.5f);
				textScore.setSingleLine(true);
				tableRow.addView(textScore);
			}

			tableview.addView(tableRow);
			// The gray background is set inside the loop, so it is applied only when at least one
			// score exists.
			tableview.setBackgroundColor(getResources().getColor(R.color.table_gray));

		}
		
		
	}
}
