/*
 * Shows a course package's title, prices and course list, and lets the user buy the package. The
 * package arrives as the Parcelable "packagedetail" extra. myThread runs on a worker thread and
 * either fetches a page of courses (types 0 and 1, using pageIndex and pageSize) or creates an
 * order (type 2). It posts the ResultDesc to handleUiMessage with the type as msg.what. Buying
 * needs a login and a token: checkLogin opens LoginActivity for a result when the user is not
 * logged in, and onActivityResult retries the order under the same request code. A created order
 * goes to CoursePayActivity together with a single CourseBean built from the package.
 */
package com.brinovo.smartmooc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.base.BaseActivity;
import com.brinovo.smartmooc.adapter.CouesePackageDetailAdapter;
import com.brinovo.smartmooc.db.impl.CollegesDaoImpl;
import com.brinovo.smartmooc.db.impl.MenuDaoImpl;
import com.brinovo.smartmooc.db.impl.UserDaoImpl;
import com.brinovo.smartmooc.entity.CollegesInfo;
import com.brinovo.smartmooc.entity.CourseBean;
import com.brinovo.smartmooc.entity.CoursePackageBean;
import com.brinovo.smartmooc.entity.CoursePackageDetailBean;
import com.brinovo.smartmooc.entity.MenuInfo;
import com.brinovo.smartmooc.entity.MyOrderInfo;
import com.brinovo.smartmooc.entity.UserInfo;
import com.brinovo.smartmooc.http.ResultDesc;
import com.brinovo.smartmooc.remote.CoursePackageRemote;
import com.brinovo.smartmooc.utils.NetWorkUtil;
import com.brinovo.smartmooc.utils.STextUtils;
import com.brinovo.smartmooc.utils.SToast;
import com.brinovo.smartmooc.utils.SetBackgroundUtil;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.brinovo.smartmooc.view.LoadingPager;
import com.brinovo.smartmooc.view.PullBothListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程包详情/购买界面
 *
 */
public class CoursePackageDetailActivity extends BaseActivity {
	private final static int DATA_REFRESH = 0;
	private final static int DATA_MORE = 1;
	/**
	 * Also serves as the request code for LoginActivity, so onActivityResult knows to resume the
	 * purchase.
	 */
	private final static int DATA_BUY = 2;
	private TextView course_package_name;
	private TextView course_package_content;
	private TextView tv_discount_price;
	private TextView tv_course_price;
	private TextView coursepackage_detail_buy;
	private PullBothListView pblv_course;
	private CoursePackageBean bean;
	private ListView mListView;
	private int pageSize = 10;
	/**
	 * Sent to the server with each list request; onGetMore raises it before the request and a
	 * failed load-more lowers it again.
	 */
	private int pageIndex = 1;
	private Context context;
	private LoadingPager loadingPager;
	private CoursePackageRemote coursePackageRemote;
	private CouesePackageDetailAdapter adapter;
	private String userUid;
	/**
	 * Filled lazily by checkToken from the stored user of this college and sent along with userUid
	 * when creating the order.
	 */
	private String newvToken;
	private String collegeId;
	private String theme;
	private String themeRes;

	@Override
	protected int setLayoutId() {
		return R.layout.activity_course_package_detail;
	}

	@Override
	protected void initView() {
		upActionBar();
		course_package_name = (TextView) findViewById(R.id.course_package_name);
		course_package_content = (TextView) findViewById(R.id.course_package_content);
		tv_discount_price = (TextView) findViewById(R.id.tv_discount_price);
		tv_course_price = (TextView) findViewById(R.id.tv_course_price);
		coursepackage_detail_buy = (TextView) findViewById(R.id.coursepackage_detail_buy);
		coursepackage_detail_buy.setOnClickListener(clickListener);
		pblv_course = (PullBothListView) findViewById(R.id.pblv_course_package_detail);
		pblv_course.setOnPullDownListener(sListener);
		mListView = pblv_course.getListView();
		mListView.setSelector(R.drawable.list_seletor_bg);
		mListView.setOnItemClickListener(itemListener);
		adapter = new CouesePackageDetailAdapter(this, new ArrayList<CourseBean>());
		mListView.setAdapter(adapter);
	}

	private void upActionBar() {
		// Assigned only here; initData, the listeners and handleUiMessage all use context.
		context = this;
		initActionBar(this);
		mTitle.setVisibility(View.VISIBLE);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(clickListener);
		mTitle.setText(getResources().getString(
				R.string.course_package_detail_name));
		collegeId = SmartMoocCache
				.getCacheCollegesInfo(CoursePackageDetailActivity.this);
		CollegesDaoImpl collegesDaoImpl = new CollegesDaoImpl(
				CoursePackageDetailActivity.this);
		CollegesInfo collegesInfo = collegesDaoImpl.findByCondition(
				new String[] { collegeId }, "college_id");
		theme = collegesInfo.getTheme();
		SetBackgroundUtil.setBg(CoursePackageDetailActivity.this, customView,
				theme);
		// Reduced by STextUtils.getUrlName and passed to LoginActivity as "collegesthemeres".
		themeRes = collegesInfo.getThemeRes();
		themeRes = STextUtils.getUrlName(themeRes);
	}

	@Override
	protected void initData() {
		bean = (CoursePackageBean) getIntent().getParcelableExtra("packagedetail");
		// Without a package the screen closes, and the return keeps the code below from using a
		// null bean.
		if (bean == null) {
			onBackPressed();
			return;
		}
		// May be empty here; checkToken refills it from the database before an order is made.
		userUid = SmartMoocCache.getUserLoginId(CoursePackageDetailActivity.this);
		course_package_name.setText(bean.getTitle());
		tv_discount_price.setText(getString(R.string.price,
				bean.getDiscountPrice()));
		tv_course_price.setText(getString(R.string.price, bean.getPrice()));
		// OR-ing in the strike-through flag keeps the paint's other flags, so the full price shows
		// crossed out next to the discount price.
		tv_course_price.getPaint().setFlags(tv_course_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		coursePackageRemote = new CoursePackageRemote(context);
		loadingPager = new LoadingPager(context, pblv_course);
		loadingPager.setClickListener(clickListener);
		// With no network only a toast appears, and the list stays empty until a reload tap or a
		// pull.
		if (!NetWorkUtil.isNetworkAvailable(context)) {
			SToast.makeText(context,
					getResources().getString(R.string.networknotAvailable), Toast.LENGTH_LONG)
					.show();
		} else {
			loadingPager.showLoadingLayout();
			new myThread(0).start();
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case DATA_REFRESH:
			pblv_course.refreshComplete();
			ResultDesc resultDesc = (ResultDesc) msg.obj;
			if (resultDesc.isSuccess() && resultDesc.getData() != null) {
				CoursePackageDetailBean data = (CoursePackageDetailBean) resultDesc
						.getData();
				course_package_content.setText(data.getPackageSummary());
				List<CourseBean> list = data.getInkey();
				// An empty list shows the exception layout, but the adapter is still updated so
				// earlier rows are cleared.
				if (list.isEmpty()) {
					loadingPager.showExceptionLayout();
				} else {
					loadingPager.hideAll();
				}
				adapter.upData(list);
				// Each response carries its own page total, so paging is recomputed every time.
				determinePaging(data.getTotalPageNum());
			} else {
				loadingPager.showInternetOffLayout();
			}
			break;
		case DATA_MORE:
			pblv_course.loadMoreComplete();
			loadingPager.hideAll();
			ResultDesc result = (ResultDesc) msg.obj;
			if (result.isSuccess()&&result.getData()!=null) {
				CoursePackageDetailBean data = (CoursePackageDetailBean) result
						.getData();
				List<CourseBean> list = data.getInkey();
				adapter.addData(list);
				determinePaging(data.getTotalPageNum());
			} else {
				// Undoes the increment made in onGetMore, so the next attempt asks for the same
				// page again.
				pageIndex--;
				SToast.makeText(context, result.getErrorMsg(),Toast.LENGTH_LONG).show();
			}
			break;
		case DATA_BUY:
			hideProgressDialog();
			ResultDesc desc = (ResultDesc) msg.obj;
			if (desc.isSuccess()&&desc.getData()!=null) {
				MyOrderInfo data = (MyOrderInfo) desc.getData();
				toPay(data);
			} else {
				SToast.makeText(context, desc.getErrorMsg(),Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Example: pageIndex 1 with totalPageNum 3 enables the load-more footer; once pageIndex
	 * reaches 3 it is disabled.
	 */
	private void determinePaging(int totalPageNum) {
		if (pageIndex >= totalPageNum) {
			pblv_course.setHasNoContent(true);
			pblv_course.setFooterEnable(false, false);
		} else {
			pblv_course.setHasNoContent(false);
			pblv_course.setFooterEnable(true, true);
		}
	}

	private void toPay(MyOrderInfo mInfo) {
		List<CourseBean> list = new ArrayList<>();
		// Wraps the package as one payable CourseBean tagged "coursePackage" and priced at the
		// discount price. getDiscountPrice must hold a numeric string, or parseDouble throws
		// NumberFormatException.
		CourseBean courseBean = new CourseBean(bean.getId(), bean.getTitle(), bean.getAvatar(), bean.getCourseNum(), Double.parseDouble(bean.getDiscountPrice()), false, false, "coursePackage");
		list.add(courseBean);
		Intent intent = new Intent(this, CoursePayActivity.class);
		intent.putParcelableArrayListExtra("coursebean", (ArrayList<? extends Parcelable>) list);
		intent.putExtra("paymoney", Double.parseDouble(bean.getDiscountPrice()));
		intent.putExtra("orderinfo", (Parcelable) mInfo);
		startActivity(intent);
	}

	/** 左上角按钮 */
	@Override
	public void onBackPressed() {
		finish();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_titlebar_left:
				onBackPressed();
				break;
			case R.id.coursepackage_detail_buy:// 购买课程
				if (!NetWorkUtil.isNetworkAvailable(context)) {
					SToast.makeText(context, R.string.networknotAvailable,Toast.LENGTH_LONG)
							.show();
					break;
				}
				// Short-circuit: when login is missing, LoginActivity opens and checkToken is
				// skipped. If the user is logged in but no token is found, no order is started.
				if (checkLogin(DATA_BUY) && checkToken()) {
					showProgressDialog(R.string.loading_string, true);
					new myThread(DATA_BUY).start();
				}
				break;
			// Both the offline and the failure layouts retry with a type 0 request, whose response
			// replaces the list.
			case R.id.reloading_layout:
			case R.id.failure_layout:
				if (!NetWorkUtil.isNetworkAvailable(context)) {
					SToast.makeText(context, R.string.networknotAvailable,Toast.LENGTH_LONG).show();
					break;
				}
				loadingPager.showLoadingLayout();
				new myThread(0).start();
				break;
			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			CourseBean courseBean = (CourseBean) parent
					.getItemAtPosition(position);
			Intent detailIntent = new Intent(context,
					CourseDetailActivity.class);
			detailIntent.putExtra("coursedetail", (Parcelable) courseBean);
			// The detail screen gets the app-wide host and study_type "coursePackage", unlike the
			// search screen, which forwards its own serverURL.
			detailIntent.putExtra("serverURL", AppContext.SERVER_HOST);
			detailIntent.putExtra("study_type", "coursePackage");
			startActivity(detailIntent);
		}
	};

	private PullBothListView.OnSlideListener sListener = new PullBothListView.OnSlideListener() {

		@Override
		public void onRefresh() {
			// A pull-down always goes back to the first page before requesting.
			pageIndex=1;
			if (NetWorkUtil.isNetworkAvailable(context)) {
				new myThread(0).start();
			} else {
				pblv_course.refreshComplete();
				SToast.makeText(context,getResources().getString(R.string.networknotAvailable),Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetMore() {
			if (NetWorkUtil.isNetworkAvailable(context)) {
				// Raised before the thread starts because myThread reads pageIndex when it runs.
				pageIndex++;
				new myThread(1).start();
			} else {
				pblv_course.loadMoreComplete();
				SToast.makeText(context,getResources().getString(R.string.networknotAvailable),Toast.LENGTH_LONG).show();
			}
		}
	};

	private class myThread extends Thread {
		int type = 0;

		public myThread(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			// Stays null for any type other than the three handled below.
			ResultDesc result = null;
			switch (type) {
			case DATA_REFRESH:
			case DATA_MORE:
				// Refresh and load-more use the same call; they differ only in the pageIndex value
				// read at this moment.
				result = coursePackageRemote.getCoursePackageInfo(bean.getId(),
						pageIndex, pageSize);
				break;
			case DATA_BUY:
				result = coursePackageRemote.CreateMobileCoursePackageOrder(bean.getId(), userUid, newvToken);
				break;
			}
			Message msg = Message.obtain();
			msg.obj = result;
			msg.what = type;
			sendUiMessage(msg);
		}
	}

	/** 登陆验证 */
	protected boolean checkLogin(int code) {
		boolean result = true;
		if (!SmartMoocCache.isLogin(CoursePackageDetailActivity.this)) {
			MenuDaoImpl menuDaoImpl = new MenuDaoImpl(CoursePackageDetailActivity.this);
			List<MenuInfo> modules = menuDaoImpl.findByConditionReconStruct(
					new String[] { collegeId }, "menu_cid");
			// Takes the college's first menu module, so at least one menu row must exist; its code
			// is passed to LoginActivity as menu_code.
			MenuInfo menuInfo = modules.get(0);
			String menuCode = menuInfo.getMenuCode();
			Intent intent = new Intent(CoursePackageDetailActivity.this,LoginActivity.class);
			intent.putExtra("collegesthemeres", themeRes);
			intent.putExtra("collegescid", collegeId);
			intent.putExtra("menu_code", menuCode);
			intent.putExtra("swith_position", 0);
			startActivityForResult(intent, code);
			// False tells the caller to wait; onActivityResult resumes the purchase with the same
			// request code.
			result = false;
		}
		return result;
	}

	/**
	 * Returns true at once when both token and uid are already set. Otherwise it reads the user
	 * stored for this college and returns true only if that row supplies both non-empty values.
	 * The fields are overwritten even when the result is false.
	 */
	protected boolean checkToken() {
		boolean result = true;
		if (TextUtils.isEmpty(newvToken) || TextUtils.isEmpty(userUid)) {
			UserDaoImpl dao = new UserDaoImpl(CoursePackageDetailActivity.this);
			UserInfo userInfo = dao.findByCondition(
					new String[] { collegeId }, "college_id");
			if (userInfo != null) {
				newvToken = userInfo.getNewvToken();
				userUid = userInfo.getUid();
				if (!TextUtils.isEmpty(newvToken) && !TextUtils.isEmpty(userUid)) {
					return result;
				}
			}
			result = false;
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for every returned result, including a cancelled login.
		AppContext.notifyRefreshCourseCenter();
		switch (requestCode) {
		case DATA_BUY:
			// The purchase resumes whatever resultCode the login returned; checkToken alone
			// decides whether an order is created.
			if (checkToken()) {
				showProgressDialog(R.string.loading_string, true);
				new myThread(DATA_BUY).start();
			}
			break;
		default:
			break;
		}
	}

}
