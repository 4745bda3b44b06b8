/*
 * Shows one course's details from a CourseBean passed in the Intent: a header with thumbnail,
 * rating, teacher, learner count and price, a three-page pager (intro, catalog, evaluation), and
 * buttons to study, add to cart and add to favorites. Network work runs on three Thread subclasses
 * that post Messages back through sendUiMessage to handleUiMessage, switched on msg.what. Those
 * threads and the UI share courseBean, userUid, newvToken and validPeriodBean. Study and cart
 * clicks go through network, login and token checks in that order, then fetch the course's valid
 * period if needed, then disptchValid either adds the course directly or opens a batch-choice
 * dialog. A paid course that is added successfully can be saved locally and handed to
 * SquareAccountsActivity for payment.
 */
package com.brinovo.smartmooc.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.base.BaseActivity;
import com.brinovo.smartmooc.adapter.FragmentListPagerAdapter;
import com.brinovo.smartmooc.db.impl.CollegesDaoImpl;
import com.brinovo.smartmooc.db.impl.MenuDaoImpl;
import com.brinovo.smartmooc.db.impl.UserDaoImpl;
import com.brinovo.smartmooc.dialog.ValidPeriodDialog;
import com.brinovo.smartmooc.entity.CollegesInfo;
import com.brinovo.smartmooc.entity.CourseBean;
import com.brinovo.smartmooc.entity.InstalmentsBean;
import com.brinovo.smartmooc.entity.MenuInfo;
import com.brinovo.smartmooc.entity.UserInfo;
import com.brinovo.smartmooc.entity.ValidPeriodBean;
import com.brinovo.smartmooc.fragment.CourseCatalogFragment;
import com.brinovo.smartmooc.fragment.CourseEvaluateFragment;
import com.brinovo.smartmooc.fragment.CourseIntroFragment;
import com.brinovo.smartmooc.fragment.MyCourseFavorFragment;
import com.brinovo.smartmooc.fragment.SDialogFragment;
import com.brinovo.smartmooc.http.ResultDesc;
import com.brinovo.smartmooc.httptask.CourseAdd2FavoriteTask;
import com.brinovo.smartmooc.httptask.CourseAdd2StudyShopTask;
import com.brinovo.smartmooc.remote.ValidPeriodRemote;
import com.brinovo.smartmooc.utils.CommonUtil;
import com.brinovo.smartmooc.utils.ImageLoaderPartner;
import com.brinovo.smartmooc.utils.NetWorkUtil;
import com.brinovo.smartmooc.utils.STextUtils;
import com.brinovo.smartmooc.utils.SToast;
import com.brinovo.smartmooc.utils.SetBackgroundUtil;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.brinovo.smartmooc.view.RateView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程详情
 *
 */
public class CourseDetailActivity extends BaseActivity implements View.OnClickListener,SDialogFragment.Callback{
	
	/**
	 * Prefix of the page name reported to MobclickAgent in onResume and onPause.
	 */
	private String TAG="CourseDetailActivity";
	private TextView tv_title,tv_teacher,tv_learner,tv_intro,tv_catalog,tv_evaluate,tv_study,tv_cart,tv_favorites;
	private TextView tv_price;
	private RateView rv_rate;
	private String collegeId,serverURL,theme,themeRes;
	private CourseBean courseBean;
	private ViewPager pager;
	private int screenW;
	private ImageView iv_subscript;
	/**
	 * Pager indices; they match the order in which initData adds the three fragments and the cases
	 * in onPageSelected.
	 */
	public final static int TAG_INTRO=0,TAG_CATALOG=1,TAG_EVALUATE=2;
	private int currentTag=TAG_INTRO;
	private DisplayImageOptions options;
	/**
	 * The scroll formula treats this as the indicator's X over the middle (catalog) tab: position
	 * 1 with offset 0 gives exactly subscriptX, and the tab clicks place it at subscriptX minus or
	 * plus a third of the screen width.
	 */
	private float subscriptX; //另一个mark——必须在onLayout后才能被测量到
	private boolean hasMesure=false;
	
	public final static int WHAT_MESSAGE=1000,WHAT_ADD2FAVORITE=1001,WHAT_ADD2STUDYSHOP=1002;
	/**
	 * Request codes passed to LoginActivity by checkLogin; onActivityResult uses them to resume
	 * the favorite or study action after login.
	 */
	private final static int CODE_FAVORITES=100,CODE_STUDYSHOP=101;
	/**
	 * Failure outcomes posted by Add2StudyShopTask: the server answered not-ok, or returned no
	 * response at all.
	 */
	private final static int WHAT_ADD2STUDYSHOP_FAILE=3,WHAT_ADD2STUDYSHOP_NOREPONSE=4;
	
	
	/**
	 * VALIDPERIOD_FIRST is the silent prefetch started from initStudyAndFavorites, and its result
	 * is only stored; VALIDPERIOD_TYPE is a fetch started by the user, which hides the progress
	 * dialog and goes on to disptchValid.
	 */
	private static final int VALIDPERIOD_FIRST = 102;
	private static final int VALIDPERIOD_TYPE = 103;
	/**
	 * userUid starts from the login cache in initData; checkToken reloads both values from the
	 * user table whenever either is empty.
	 */
	private String userUid,newvToken;
	private ImageView iv_thumbnail;
	private LinearLayout ll_option_navigation;
	
	private ValidPeriodDialog validPeriodDialog;
	/**
	 * Null until a valid-period fetch succeeds; the study and cart clicks use null to decide
	 * whether to fetch before dispatching.
	 */
	private ValidPeriodBean validPeriodBean;
	private ValidPeriodRemote validPeriodRemote;

	
	@Override
	protected int setLayoutId() {
		return R.layout.activity_course_detail;
	}

	@Override
	protected void initView() {
		iv_thumbnail=(ImageView) findViewById(R.id.iv_detail_thumbnail);
		tv_title=(TextView) findViewById(R.id.tv_course_title);
		rv_rate=(RateView) findViewById(R.id.rv_course_rate);
		tv_teacher=(TextView) findViewById(R.id.tv_teacher);
		tv_learner=(TextView) findViewById(R.id.tv_learner_number2);
		tv_price=(TextView) findViewById(R.id.tv_course_price);
		
		tv_intro=(TextView) findViewById(R.id.tv_course_intro);
		tv_catalog=(TextView) findViewById(R.id.tv_course_catalog);
		tv_evaluate=(TextView) findViewById(R.id.tv_course_evaluate);
		ll_option_navigation=(LinearLayout) findViewById(R.id.ll_option_navigation);
		tv_study=(TextView) findViewById(R.id.tv_study);
		tv_cart=(TextView) findViewById(R.id.tv_cart);
		tv_cart.setClickable(false);
		tv_favorites=(TextView) findViewById(R.id.tv_favorites);
		iv_subscript=(ImageView) findViewById(R.id.iv_subscript);
		pager=(ViewPager) findViewById(R.id.pager);
		
		initActionBar(this);
		// The recommender badge is looked up here, while its field is declared further down the
		// class.
		iv_detail_recommender=(ImageView) findViewById(R.id.iv_detail_recommender);
	}

	@Override
	protected void initEvents() {
		tv_intro.setOnClickListener(this);
		tv_catalog.setOnClickListener(this);
		tv_evaluate.setOnClickListener(this);
		mBtnLeft.setOnClickListener(this);
		tv_study.setOnClickListener(this);
		tv_cart.setOnClickListener(this);
		tv_favorites.setOnClickListener(this);
		// Keeps tab text colors and the sliding indicator in step with swipes.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Each case resets only the neighbouring tabs that the selected page can be
				// reached from, then highlights the selected one.
				switch(position){
				case 0:
					tv_catalog.setTextColor(getResources().getColor(R.color.course_title_font));
					tv_intro.setTextColor(getResources().getColor(R.color.course_title_font_select));
					break;
				case 1:
					tv_intro.setTextColor(getResources().getColor(R.color.course_title_font));
					tv_evaluate.setTextColor(getResources().getColor(R.color.course_title_font));
					tv_catalog.setTextColor(getResources().getColor(R.color.course_title_font_select));
					break;
				case 2:
					tv_catalog.setTextColor(getResources().getColor(R.color.course_title_font));
					tv_evaluate.setTextColor(getResources().getColor(R.color.course_title_font_select));
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The indicator's X is read on the first scroll only, after layout has given it a
				// position, and is reused as the fixed reference from then on.
				if(!hasMesure){
					hasMesure=true;
					subscriptX=iv_subscript.getX();
				}
				// During a scroll, position is the page on the left side of the drag, so
				// currentTag follows that page until the scroll settles.
				currentTag=position;
				
				// Example with screenW 1080 and subscriptX 500: position 0 at offset 0.5 gives 500
				// + (0 + 0.5 - 1) * 360 = 320, halfway between the intro spot (140) and the
				// catalog spot (500).
				iv_subscript.setX(subscriptX+(position+positionOffset-1)*screenW/3);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	
	@Override
	protected void initData() {
		screenW=CommonUtil.getWidth(this);
		courseBean=getIntent().getParcelableExtra("coursedetail");
		tag=getIntent().getStringExtra("tag");
		// Without a course there is nothing to show, so the screen closes and the else branch
		// skips all setup.
		if(null==courseBean)
			finish();
		else{
			serverURL=getIntent().getStringExtra("serverURL");
			options=ImageLoaderPartner.getOptions(R.drawable.tempimg);
			
			userUid=SmartMoocCache.getUserLoginId(this);
			
			collegeId=SmartMoocCache.getCacheCollegesInfo(this);
			CollegesDaoImpl dao=new CollegesDaoImpl(this);
			// The college row for the cached college id supplies theme, which colors the title bar
			// and is passed to the payment screen, and themeRes, which is cut down by getUrlName
			// and passed to LoginActivity.
			CollegesInfo info=dao.findByCondition(new String[]{collegeId},"college_id");
			theme=info.getTheme();
			SetBackgroundUtil.setBg(this,customView, theme);
			themeRes=info.getThemeRes();
			themeRes=STextUtils.getUrlName(themeRes);
			
			
			// Absolute http(s) avatar URLs are used as they are; anything else is treated as
			// relative, e.g. avatar a.png becomes serverURL + /files/a.png.
			if(courseBean.getAvatar().startsWith("http")){
				ImageLoader.getInstance().displayImage(courseBean.getAvatar(), iv_thumbnail,options,null);
			}else{
				ImageLoader.getInstance().displayImage(serverURL+"/files/"+courseBean.getAvatar(), iv_thumbnail,options,null);
			}
			
			mTitle.setVisibility(View.VISIBLE);
			mBtnLeft.setVisibility(View.VISIBLE);
			mTitle.setText(getResources().getString(R.string.course_detail));
			
			tv_title.setText(courseBean.getcName());
			rv_rate.setRate(courseBean.getRate());
			tv_teacher.setText(courseBean.gettName());
			tv_learner.setText(String.valueOf(courseBean.getNum()));
			double price=courseBean.getPrice();
			// A positive price shows the yuan sign, e.g. 9.9 gives ￥9.9; zero or negative shows
			// the free label.
			tv_price.setText((price>0)?("￥"+String.valueOf(price)):(getResources().getString(R.string.course_price_free)));
			if(courseBean.isRecommended()){
				iv_detail_recommender.setVisibility(View.VISIBLE);
			}else{
				iv_detail_recommender.setVisibility(View.GONE);
			}
			
			// The intro page receives the whole bean, while catalog and evaluation receive only
			// the course id and serverURL.
			List<Fragment> fragments=new ArrayList<Fragment>();
			
			CourseIntroFragment intro=new CourseIntroFragment();
			Bundle b_intro=new Bundle();
			b_intro.putParcelable("courseBean", courseBean);
			intro.setArguments(b_intro);
			fragments.add(intro);
			
			CourseCatalogFragment catalog=new CourseCatalogFragment();
			Bundle b_catalog=new Bundle();
			b_catalog.putString("courseId", courseBean.getId());
			b_catalog.putString("serverURL", serverURL);
			catalog.setArguments(b_catalog);
			fragments.add(catalog);
			
			CourseEvaluateFragment evalueate=new CourseEvaluateFragment();
			Bundle b_evaluate=new Bundle();
			b_evaluate.putString("courseId", courseBean.getId());
			b_evaluate.putString("serverURL", serverURL);
			evalueate.setArguments(b_evaluate);
			fragments.add(evalueate);
			
			FragmentListPagerAdapter adapter=new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
			pager.setAdapter(adapter);
			
			// Runs last because it reads courseBean and userUid set above.
			initStudyAndFavorites();
		}
	}
	
	private ImageView iv_detail_recommender;
	private String tag;
	
	private void initStudyAndFavorites(){
		
		// Courses opened from inside a course package hide the whole study/cart/favorite bar.
		String study_type = getIntent().getStringExtra("study_type");
		/*
		 *  课程包内课程不显示“立即学习”，“加入购物车”，“收藏”
		 */
		if("coursePackage".equals(study_type)){
			ll_option_navigation.setVisibility(View.GONE);
		}else{
			ll_option_navigation.setVisibility(View.VISIBLE);
			/*
			 * 如果已经收藏过了，就显示已收藏，disable，再次点击没有效果
			 */
			if("true".equals(courseBean.getHasFav())||(!TextUtils.isEmpty(tag)&&tag.equalsIgnoreCase(MyCourseFavorFragment.TAG))){
				tv_favorites.setEnabled(false);
				tv_favorites.setBackgroundResource(R.drawable.added_favorite);
			}
			// An attended course disables both study and cart; only the string true counts.
			if("true".equals(courseBean.getHasAttended())){
				tv_study.setEnabled(false);
				tv_cart.setEnabled(false);
				tv_study.setBackgroundResource(R.drawable.added_study);
			}else{
				
				// Created here for the prefetch; ValidPeriodTask also creates it if this branch
				// was never reached.
				validPeriodRemote = new ValidPeriodRemote(this);
				
				/*
				 * 提前获取有效期
				 */
				if(!NetWorkUtil.isNetworkAvailable(CourseDetailActivity.this)){
					SToast.makeText(CourseDetailActivity.this, R.string.networknotAvailable, Toast.LENGTH_LONG).show();
				}else{
					if(!TextUtils.isEmpty(userUid)){
						// Prefetch only for logged-in users, for courses whose hasAttended is
						// exactly false and whose validity type is batch; the result arrives as
						// VALIDPERIOD_FIRST.
						if("false".equals(courseBean.getHasAttended()) && "batch".equals(courseBean.getValidateType())){
							new ValidPeriodTask(VALIDPERIOD_FIRST).start();
						}
					}
					
					// A free course of type addition cannot be started from the study button; this
					// check runs only when the network is available.
					if(courseBean.getPrice()<=0.0 && courseBean.getFtype()!=null
							&&"addition".equals(courseBean.getFtype())){
						tv_study.setEnabled(false);
						tv_study.setBackgroundResource(R.drawable.none_add_study);
					}
				}
			}
		}
	}
	

	@Override
	protected void handleUiMessage(Message msg) {
		// Only Add2FavoriteTask fills the Bundle; the other messages carry their payload in
		// msg.obj, so isOK stays false and message stays null for them.
		Bundle b=msg.getData();
		boolean isOK=false;
		String message=null;
		if(null!=b){
			isOK=b.getBoolean("isOK");
			message=b.getString("message");
		}			

		String messages = null;
		switch(msg.what){
		// msg.obj is the server's success text. For a free course it is toasted; for a paid course
		// a dialog offers to pay now, and with empty text only the generic success toast appears,
		// without the dialog.
		case WHAT_ADD2STUDYSHOP:
			messages = (String)msg.obj;
			if(!TextUtils.isEmpty(messages)){
				if(courseBean.getPrice()<=0.0){
					SToast.makeText(mContext, messages, Toast.LENGTH_LONG).show();
				}else{
					Dialog alertDialog = new AlertDialog.Builder(this).
						    setTitle(getString(R.string.tip_title)).
						    setMessage(getString(R.string.no_free_course)).
						    setPositiveButton(getString(R.string.later_on), new DialogInterface.OnClickListener() {
						
						    public void onClick(DialogInterface dialog, int which) {

						    }
						    }).
						setNegativeButton(getString(R.string.caculate_now), new DialogInterface.OnClickListener() {
								// Pay now tags the bean as course, binds it to the user and stores
								// it in the local database, so startPay can find it; a database
								// error toasts failure and stops before payment.
								public void onClick(DialogInterface dialog, int which) {
									try {
										courseBean.setType("course");
										courseBean.setUserID(userUid);
										AppContext.db.saveOrUpdate(courseBean);
									} catch (DbException e) {
										e.printStackTrace();
										SToast.makeText(CourseDetailActivity.this, getResources().getString(R.string.addlearnFailed), Toast.LENGTH_LONG).show();
										return;
									}
									startPay();	
								}
						    })
						    .create();
					   alertDialog.show();
				}
			}else{
				Toast.makeText(mContext, getResources().getString(R.string.addlearnOK), Toast.LENGTH_SHORT).show();
			}
			// Afterwards a free course of type approval keeps study enabled with the adding
			// background; every other case marks the course as added and disables study and cart.
			if(courseBean.getPrice()<=0.0 && courseBean.getFtype()!=null
					&&"approval".equals(courseBean.getFtype())){
			    tv_study.setBackgroundResource(R.drawable.adding_study);
				tv_study.setEnabled(true);
			}else{
			    tv_study.setBackgroundResource(R.drawable.added_study);
				tv_study.setEnabled(false);
				tv_cart.setEnabled(false);
			}
			break;
		case WHAT_ADD2STUDYSHOP_FAILE:
			messages = (String)msg.obj;
			if(!TextUtils.isEmpty(messages)){
				Toast.makeText(mContext, messages, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(mContext, getResources().getString(R.string.addlearnFailed), Toast.LENGTH_SHORT).show();
			}
			break;
		case WHAT_ADD2STUDYSHOP_NOREPONSE:
			Toast.makeText(mContext, getResources().getString(R.string.notReponse), Toast.LENGTH_SHORT).show();
			break;
		case WHAT_ADD2FAVORITE:
			if(isOK){
				tv_favorites.setEnabled(false);
				tv_favorites.setBackgroundResource(R.drawable.added_favorite);
			}else if(!TextUtils.isEmpty(message)){
				SToast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
			break;
			
		// A failed prefetch leaves validPeriodBean null, so a later study or cart click fetches
		// again.
		case VALIDPERIOD_FIRST:
			ResultDesc resultDesc = (ResultDesc)msg.obj;
			if(resultDesc.isSuccess() && resultDesc.getData()!=null){
				validPeriodBean = (ValidPeriodBean) resultDesc.getData();
			}
			break;
		case VALIDPERIOD_TYPE:
			hideProgressDialog();
			resultDesc = (ResultDesc)msg.obj;
			if(resultDesc.isSuccess() && resultDesc.getData()!=null){
				validPeriodBean = (ValidPeriodBean) resultDesc.getData();
				disptchValid();
			}else{
				SToast.makeText(CourseDetailActivity.this, resultDesc.getErrorMsg(), Toast.LENGTH_LONG).show();
			}
			break;
		}
		
	}
	
	/**
	 * Courses with time validity are added at once with an empty batch id. For other types the
	 * fetched period decides: expired or with no batches shows a toast, otherwise the user picks a
	 * batch in the dialog.
	 */
	private void disptchValid() {
		if("time".equals(courseBean.getValidateType())){
			new Add2StudyShopTask("").start();
		}else{
			if(validPeriodBean.isHasExpire()){
				SToast.makeText(CourseDetailActivity.this, R.string.course_is_out_of_date, Toast.LENGTH_LONG).show();
			}else{
				if(validPeriodBean.getBatchList() == null || validPeriodBean.getBatchList().isEmpty()){
					SToast.makeText(CourseDetailActivity.this, R.string.valid_is_empty, Toast.LENGTH_LONG).show();
				}else{
					// The dialog is built once with the first batch list and reused afterwards;
					// the chosen batch reaches Add2StudyShopTask through validTextListener.
					if(validPeriodDialog == null){
						validPeriodDialog = new ValidPeriodDialog(CourseDetailActivity.this, validPeriodBean.getBatchList());
						validPeriodDialog.setValidListener(validTextListener);
						validPeriodDialog.show();
					}else if(validPeriodDialog!=null && !validPeriodDialog.isShowing()){
						validPeriodDialog.show();
					}
				}
			}
		}
	}
	
	/**
	 * Loads every course row stored for this user, including the one just saved, and opens the
	 * payment screen only if at least one exists; database errors are only printed.
	 */
	private void startPay() {
		try {
			
			List<CourseBean> courses = AppContext.db.findAll(Selector.from(CourseBean.class).where("userID", "=", userUid));
			if(courses!=null && courses.size()!=0){
				startActivityCourse(courses);
			}
			
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void startActivityCourse(List<CourseBean> list_course) {
		// Passes the courses, the college theme, serverURL and the app's current user to the
		// payment screen.
		Intent intent_college = new Intent(this, SquareAccountsActivity.class);
		intent_college.putParcelableArrayListExtra("coursebean", (ArrayList<CourseBean>)list_course);
		intent_college.putExtra("collegestheme", theme);
		intent_college.putExtra("serverURL", serverURL);
		intent_college.putExtra("user", (Parcelable) AppContext.mUserInfo);
		startActivity(intent_college);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_titlebar_left:
			finish();
			break;
		case R.id.tv_course_intro:
			// Tab clicks place the indicator at one third of the screen width to the left of, at,
			// or to the right of the catalog reference point, then move the pager.
			setNaviTxtType(tv_intro,subscriptX-screenW/3);
			currentTag=TAG_INTRO;
			pager.setCurrentItem(currentTag);
			break;
		case R.id.tv_course_catalog:
			setNaviTxtType(tv_catalog,subscriptX);
			currentTag=TAG_CATALOG;
			pager.setCurrentItem(currentTag);
			break;
		case R.id.tv_course_evaluate:
			setNaviTxtType(tv_evaluate,subscriptX+screenW/3);
			currentTag=TAG_EVALUATE;
			pager.setCurrentItem(currentTag);
			break;
		case R.id.tv_study:
			if(!NetWorkUtil.isNetworkAvailable(CourseDetailActivity.this)){
				SToast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
			}else{
				if(checkLogin(CODE_STUDYSHOP)){
					if(checkToken()){
						// The study button fetches first only for batch courses with no stored
						// period; otherwise it dispatches with what it has.
						if(validPeriodBean == null && "batch".equals(courseBean.getValidateType())){
							showProgressDialog(R.string.loading_string, true);
							new ValidPeriodTask(VALIDPERIOD_TYPE).start();
						}else{
							disptchValid();
						}
					}
				}
			}
			break;
		case R.id.tv_cart:
			if(!NetWorkUtil.isNetworkAvailable(CourseDetailActivity.this)){
				SToast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
			}else{
				if(checkLogin(CODE_STUDYSHOP)){
					if(checkToken()){
						// Unlike the study button, the cart button fetches whenever no period is
						// stored, whatever the validity type.
						if(validPeriodBean == null){
							showProgressDialog(R.string.loading_string, true);
							new ValidPeriodTask(VALIDPERIOD_TYPE).start();
						}else{
							disptchValid();
						}
					}
				}
			}
			break;
		case R.id.tv_favorites:
			if(!NetWorkUtil.isNetworkAvailable(CourseDetailActivity.this)){
				SToast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
			}else{
				if(checkLogin(CODE_FAVORITES)){
					if(checkToken()){
						new Add2FavoriteTask().start();
					}
				}
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for every returned request whatever the result code, so the course center refresh
		// is notified and the pending action is retried if a token can be found.
		AppContext.notifyRefreshCourseCenter();
		switch(requestCode){
		case CODE_FAVORITES:
			if(checkToken()){
				new Add2FavoriteTask().start();
			}
			break;
		case CODE_STUDYSHOP:
			if(checkToken()){
				showProgressDialog(R.string.loading_string, true);
				// After login the study/cart action always refetches the valid period, because the
				// user and token may have changed.
				new ValidPeriodTask(VALIDPERIOD_TYPE).start();
			}
			break;
		}
	}
	
	private ValidPeriodDialog.ValidText validTextListener = new ValidPeriodDialog.ValidText() {
		
		@Override
		public void getValid(InstalmentsBean bean) {
			// A null batch from the dialog starts nothing.
			if(bean!=null)
				new Add2StudyShopTask(bean.getId()).start();
		}
	};
	
	/**
	 * Resets all three tab colors before highlighting the chosen one, because a click can jump two
	 * tabs at once.
	 */
	private void setNaviTxtType(TextView tv_detail,float x){
		iv_subscript.setX(x);
		tv_intro.setTextColor(getResources().getColor(R.color.course_title_font));
		tv_catalog.setTextColor(getResources().getColor(R.color.course_title_font));
		tv_evaluate.setTextColor(getResources().getColor(R.color.course_title_font));
		tv_detail.setTextColor(getResources().getColor(R.color.course_title_font_select));
	}
	
	/**
	 * Returns false and opens LoginActivity for a result when no login is cached; the caller stops
	 * there and onActivityResult continues the action with the same code.
	 */
	private boolean checkLogin(int code){
		boolean isValid=true;
		if(!SmartMoocCache.isLogin(this)){
			MenuDaoImpl dao=new MenuDaoImpl(this);
			
			final List<MenuInfo> moduleList=dao.findByConditionReconStruct(new String[]{collegeId},"menu_cid");
			
			// Needs at least one menu row for this college, since its first entry supplies the
			// menu code passed to login.
			MenuInfo info=moduleList.get(0);
			String menuCode=info.getMenuCode();
			
			Intent intent = new Intent(this,LoginActivity.class);
			intent.putExtra("collegesthemeres", themeRes);
			intent.putExtra("collegescid", collegeId);
			intent.putExtra("menu_code", menuCode);
			intent.putExtra("swith_position", 0);
			startActivityForResult(intent, code);
			isValid=false;
		}
		return isValid;
	}
	
	
	
	private boolean checkToken(){
		boolean isValid=true;
		// Reads the user table only while the token or uid is missing; once both are set they are
		// reused without another lookup.
		if(TextUtils.isEmpty(newvToken)||TextUtils.isEmpty(userUid)){
			UserDaoImpl dao=new UserDaoImpl(this);
			UserInfo info=dao.findByCondition(new String[]{collegeId},"college_id");
			if(null!=info){
				newvToken=info.getNewvToken();
				userUid=info.getUid();
				// A user row with an empty token or uid still fails the check, as does having no
				// row at all.
				if(TextUtils.isEmpty(newvToken)||TextUtils.isEmpty(userUid)){
					isValid=false;
				}
			}else{
				isValid=false;
			}
		}	
		return isValid;
	}
	public int getCurrentTag() {
		return currentTag;
	}

	public void setCurrentTag(int currentTag) {
		this.currentTag = currentTag;
	}

	
	//获取有效期线程: the result goes to handleUiMessage under the given type
	private class ValidPeriodTask extends Thread{

		private int type;

		public ValidPeriodTask(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			// This runs on the worker thread and can be the first place the remote is created,
			// e.g. for an attended course whose setup skipped it.
			if(validPeriodRemote == null){
				validPeriodRemote = new ValidPeriodRemote(CourseDetailActivity.this);
			}
			Message msg=Message.obtain();
			msg.what=type;
			// The blocking call; handleUiMessage casts the result to ResultDesc.
			msg.obj=validPeriodRemote.getValidPeriod(courseBean.getId(), userUid, newvToken);
			sendUiMessage(msg);
		}
	}

	//添加到学习商城线程
	private class Add2StudyShopTask extends Thread{
		
		/**
		 * Empty for time-validity courses, otherwise the id of the batch chosen in the dialog.
		 */
		private String batchId = "";
		
		
		public Add2StudyShopTask(String batchId) {
			this.batchId = batchId;
		}


		@Override
		public void run() {
			// The flag sent to the server is true when the course is free (price zero or less).
			boolean price;
			if(courseBean.getPrice()<=0.0){
				price = true;
			}else{
				price = false;
			}
			
			CourseAdd2StudyShopTask.CourseAdd2StudyShopResponse response=new CourseAdd2StudyShopTask().request(
					serverURL, userUid,batchId, courseBean.getId(), newvToken,price);
			Message msg=Message.obtain();
			// A null response becomes the no-response code; otherwise ok or not-ok decides the
			// code and whether msg.obj holds the success or the error text.
			if(null!=response){
				if(response.isOk()){
					msg.what=WHAT_ADD2STUDYSHOP;
					msg.obj = response.getMsg();
				}else{
					msg.what = WHAT_ADD2STUDYSHOP_FAILE;
					msg.obj = response.getErrorMsg();
				}
			}else{
				msg.what=WHAT_ADD2STUDYSHOP_NOREPONSE;
			}
			sendUiMessage(msg);
		}
	}

	//添加到收藏线程
	private class Add2FavoriteTask extends Thread{

		@Override
		public void run() {
			// The outcome goes in a Bundle rather than msg.obj, with a default failure text kept
			// when the server gives no response.
			CourseAdd2FavoriteTask.CourseAdd2FavoriteResponse response=new CourseAdd2FavoriteTask().request(serverURL, userUid, courseBean.getId(), newvToken);
			Message msg=Message.obtain();
			msg.what=WHAT_ADD2FAVORITE;
			Bundle b=new Bundle();
			boolean isOK=false;
			String message="收藏失败";
			if(null!=response){
				isOK=response.isOk();
				if(isOK){
					message=response.getMsg();
				}else{
					message=response.getErrorMsg();
				}
			}
			b.putBoolean("isOK", isOK);
			b.putString("message", message);
			msg.setData(b);
			sendUiMessage(msg);
		}
		
	}

	@Override
	public void onClickListener(Fragment fragment, View v) {
		switch(v.getId()){
			
		}
	}
	
	@Override
	protected void onResume() {
		// The page name passed to onPageStart here must match the one passed to onPageEnd in
		// onPause for the page to be counted.
		super.onResume();
		MobclickAgent.onPageStart(TAG+"-课程详情页面"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG+"-课程详情页面");
		MobclickAgent.onPause(this);
	}
}
