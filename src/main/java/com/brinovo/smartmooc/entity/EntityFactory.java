/*
 * Turns server responses into the app's bean objects: colleges with their menus, course lists,
 * category trees, evaluations, catalogs, "my courses", the logged-in user, lesson lists with a
 * total size, exam papers and results, orders, and courseware read from XML or JSON. Each method
 * parses one payload on its own, and most use the org.json opt getters, so missing keys become
 * empty strings, 0, false or NaN instead of errors. Several parsers tag every bean with the
 * college id cached in SmartMoocCache and with a user id, so that cache and login state should be
 * filled before parsing. Only createColleges needs an instance, for its Context, and it,
 * courseLessonList and getMyOrderInfoList return null for an empty array where the other list
 * parsers return an empty list.
 */
package com.brinovo.smartmooc.entity;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.utils.SmartMoocCache;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析服务器返回的Json数据,生成对应的Bean对象
 */
public class EntityFactory {
	private static final String TAG = EntityFactory.class.getSimpleName();
	/**
	 * Context used only by createColleges, to look up the cached server domain that prefixes the
	 * logo and theme resource paths.
	 */
	private Context mContext;
	private static CoursewareBean coursewareBeans = null;

	public EntityFactory(Context context) {
		mContext = context;
	}

	/**
	 * 生成大学列表
	 */
	public List<CollegesInfo> createColleges(JSONArray messageArray)
			throws Exception {
		// An empty array gives null rather than an empty list, so callers must check for null.
		if (messageArray.length() > 0) {
			List<CollegesInfo> collegesArray = new ArrayList<CollegesInfo>();
			for (int i = 0; i < messageArray.length(); i++) {
				CollegesInfo colleges = new CollegesInfo();
				JSONObject jsonObj = messageArray.getJSONObject(i);
				colleges.setUri(jsonObj.optString("uri"));
				// Kept in a local so each menu entry below can be tagged with the id of the
				// college it belongs to.
				String colleagesId = jsonObj.optString("cId");
				colleges.setCollegesId(colleagesId);
				String logoPic = jsonObj.optString("logo");
				// The logo path is joined under the server domain's Upload folder; with domain D
				// and logo a.png the result is D/Upload/a.png, since File.separator is "/" on
				// Android.
				colleges.setLogo(SmartMoocCache.getServerDomain(mContext)
						+ File.separator + "Upload" + File.separator + logoPic);
				colleges.setName(jsonObj.optString("name"));
				colleges.setNum(jsonObj.optString("num"));
				String theme = jsonObj.optString("theme");
				colleges.setTheme(theme);
				// themeRes gets the same Upload prefix, while theme is stored exactly as received.
				String themeRes = jsonObj.optString("themeRes");
				colleges.setThemeRes(SmartMoocCache.getServerDomain(mContext)
						+ File.separator + "Upload" + File.separator
						+ themeRes);
				colleges.setPreName(jsonObj.optString("preName"));
				String menuKey = "menu";
				// isNull is true both for a missing key and for a JSON null, so such colleges keep
				// no menu list; a present but empty array also leaves it unset, and a non-array
				// value makes getJSONArray throw JSONException out of this method.
				if (!jsonObj.isNull(menuKey)) {
					JSONArray menuArr = jsonObj.getJSONArray(menuKey);
					if (menuArr.length() > 0) {
						List<MenuInfo> menuList = new ArrayList<MenuInfo>();
						for (int k = 0; k < menuArr.length(); k++) {
							JSONObject menuJsonObj = menuArr.getJSONObject(k);
							MenuInfo menu = new MenuInfo();
							String menuName = menuJsonObj.optString("name");
							String menuCode = menuJsonObj.optString("code");
							menu.setcId(colleagesId);
							menu.setMenuName(menuName);
							menu.setMenuCode(menuCode);
							menuList.add(menu);
						}
						colleges.setMenuList(menuList);
					}
				}
				collegesArray.add(colleges);
			}
			return collegesArray;
		}
		return null;
	}

	/**
	 * 解析到课程列表
	 * 
	 * @param jsonArray
	 * @return 课程列表
	 */
	public static List<CourseBean> parseToCourseInfoBeans(Context context,
			JSONArray jsonArray, String domain) {
		// Stays empty when no user is logged in, so beans parsed before login carry an empty user
		// id.
		String userID = "";
		if (AppContext.mUserInfo != null) {
			userID = AppContext.mUserInfo.getUid();
		}
		List<CourseBean> courseInfoBeans = new ArrayList<CourseBean>();
		// Read once per call and stamped on every bean, so all courses in one response share the
		// currently cached college.
		String collegesId = SmartMoocCache.getCacheCollegesInfo(context);
		for (int i = 0, length = jsonArray.length(); i < length; i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			CourseBean bean = new CourseBean();
			bean.setId(jsonObject.optString("id"));
			bean.setcName(jsonObject.optString("cName"));
			// With a domain, the avatar becomes domain/files/avatar; with a null or empty domain
			// the server value is kept unchanged.
			if (!TextUtils.isEmpty(domain)) {
				bean.setAvatar(domain + File.separator + "files"
						+ File.separator + jsonObject.optString("avatar"));
			} else {
				bean.setAvatar(jsonObject.optString("avatar"));
			}
			bean.settName(jsonObject.optString("tName"));
			// optInt yields 0 for a missing number, while optDouble on the next line yields NaN
			// for a missing price.
			bean.setNum(jsonObject.optInt("num"));
			bean.setPrice(jsonObject.optDouble("price"));
			bean.setIntro(jsonObject.optString("intro"));
			bean.setIsFree(jsonObject.optString("isFree"));
			bean.setGoal(jsonObject.optString("goal"));
			bean.setAudiences(jsonObject.optString("audiences"));
			bean.setAbout(jsonObject.optString("about"));
			bean.setCreateTime(jsonObject.optString("createTime"));
			bean.setRate(jsonObject.optInt("rate"));
			bean.setRateNum(jsonObject.optInt("rateNum"));
			bean.setRecommended(jsonObject.optBoolean("recommended"));
			bean.setHasAttended(jsonObject.optString("hasAttended", ""));
			bean.setHasFav(jsonObject.optString("hasFav", ""));

			bean.setBatchId(jsonObject.optString("batchId", ""));
			bean.setValidateType(jsonObject.optString("validateType", ""));
			// The JSON "status" field is stored as the validity status, not as the bean's general
			// status.
			bean.setValidStatus(jsonObject.optString("status", ""));
			bean.setValidatePeroid(jsonObject.optString("validatePeroid", ""));
			bean.setHasExpired(jsonObject.optBoolean("hasExpired", false));
			bean.setType(jsonObject.optString("type", ""));
			bean.setFtype(jsonObject.optString("ftype", ""));
			JSONArray teacherIntroArray = jsonObject
					.optJSONArray("teacherIntro");
			// The teacher list is always created, so every bean gets a non-null list, empty when
			// "teacherIntro" is missing or is not an array.
			List<TeacherIntro> teacherIntros = new ArrayList<TeacherIntro>();
			if (teacherIntroArray != null
					&& !"".equals(teacherIntroArray)) {
				for (int j = 0, teacherLength = teacherIntroArray.length(); j < teacherLength; j++) {
					JSONObject jsonSubObject = teacherIntroArray
							.optJSONObject(j);
					TeacherIntro teacherIntro = new TeacherIntro();
					teacherIntro.settName(jsonSubObject.optString("tName"));
					teacherIntro.settAbout(jsonSubObject.optString("tAbout"));
					teacherIntros.add(teacherIntro);
				}
			}
			bean.setTeacherIntros(teacherIntros);
			bean.setCollegeId(collegesId);
			bean.setUserID(userID);
			courseInfoBeans.add(bean);
		}
		return courseInfoBeans;
	}
	
	/**
	 * JSONArray转化为课程分类列表
	 * @param context
	 * @param jsonArray
	 * @return
	 */
	public static List<CourseCategoryBean> parseToCourseCategoryBeans(Context context,
			JSONArray jsonArray) {
		// Categories are flattened into one list: each top-level entry is followed by its
		// children; e.g. parent 3 with children 7 and 8 gives [3 with pid null, 7 with pid 3, 8
		// with pid 3].
		List<CourseCategoryBean> categoryBeans = new ArrayList<CourseCategoryBean>();
		String collegesId = SmartMoocCache.getCacheCollegesInfo(context);
		for (int i = 0, length = jsonArray.length(); i < length; i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			CourseCategoryBean bean = new CourseCategoryBean();
			String pid = jsonObject.optString("id");
			bean.setId(pid);
			bean.setName(jsonObject.optString("name"));
			bean.setCode(jsonObject.optString("code"));
			// A null pid marks a top-level category; children below get their parent's id here.
			bean.setPid(null);
			bean.setCollegeId(collegesId);
			categoryBeans.add(bean);
			JSONArray childJSON = jsonObject
					.optJSONArray("child");
			for (int j = 0, childLength = childJSON.length(); j < childLength; j++) {
				CourseCategoryBean childBean = new CourseCategoryBean();
				JSONObject jsonObj = childJSON
						.optJSONObject(j);
				childBean.setId(jsonObj.optString("id"));
				childBean.setName(jsonObj.optString("name"));
				childBean.setCode(jsonObj.optString("code"));
				childBean.setPid(pid);
				childBean.setCollegeId(collegesId);
				categoryBeans.add(childBean);
			}
		}
		return categoryBeans;
	}
	
	
	
	
	/**
	 * JSONArray解析为课程评论列表
	 */
	public static List<CourseEvaluateBean> parseToCourseEvaluateBeans(JSONArray evaluateArray) {
		// One evaluation per array element, in server order; missing text fields become empty
		// strings and a missing rating becomes 0.
		List<CourseEvaluateBean> evaluateBeans = new ArrayList<CourseEvaluateBean>();
		for (int i = 0, length = evaluateArray.length(); i < length; i++) {
			JSONObject jsonObject = evaluateArray.optJSONObject(i);
			CourseEvaluateBean bean = new CourseEvaluateBean();
			bean.setId(jsonObject.optString("id"));
			bean.setTitle(jsonObject.optString("title"));
			bean.setCon(jsonObject.optString("con"));
			bean.setRating(jsonObject.optInt("rating"));
			bean.setCreateTime(jsonObject.optString("createTime"));
			bean.setuName(jsonObject.optString("uName"));
			evaluateBeans.add(bean);
		}
		return evaluateBeans;
	}
	/**
	 * jsonArray,解析为课程目录
	 * @param jsonArray
	 * @return 课程目录
	 */
	public static List<CourseCatalogBean> parseToCourseCatalogBeans(JSONArray jsonArray){
		// Catalog entries keep the server order; size is read as a long and percent as an int,
		// each 0 when absent.
		List<CourseCatalogBean> courseCatalogBeans = new ArrayList<CourseCatalogBean>();
		for (int i = 0, length = jsonArray.length(); i < length; i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			CourseCatalogBean bean = new CourseCatalogBean();
			bean.setId(jsonObject.optString("id"));
			bean.setcId(jsonObject.optString("cId"));
			bean.setTitle(jsonObject.optString("title"));
			bean.setType(jsonObject.optString("type"));
			bean.setLen(jsonObject.optString("len"));
			bean.setUri(jsonObject.optString("uri"));
			bean.setcNo(jsonObject.optInt("cNo"));
			bean.setFree(jsonObject.optBoolean("free"));
			bean.setPercent(jsonObject.optInt("percent"));
			bean.setSize(jsonObject.optLong("size"));
			courseCatalogBeans.add(bean);
		}
		return courseCatalogBeans;
		
	}
	
	/**
	 * JSONArray解析为"我的课程"数据
	 * @param context
	 * @return
	 */
	public static List<MyCourseBean> parseToMyCourseBeans(Context context,
			String status,
			String domain, JSONArray jsonArray) {
		List<MyCourseBean> myCourseBeans = new ArrayList<MyCourseBean>();
		// Unlike parseToCourseInfoBeans, the user id comes from the cached login id rather than
		// from AppContext.mUserInfo.
		String collegesId = SmartMoocCache.getCacheCollegesInfo(context);
		String userUid = SmartMoocCache.getUserLoginId(context);
		for (int i = 0, length = jsonArray.length(); i < length; i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			MyCourseBean bean = new MyCourseBean();
			bean.setId(jsonObject.optString("id"));
			bean.setcName(jsonObject.optString("cName"));
			if (!TextUtils.isEmpty(domain)) {
				bean.setAvatar(domain + File.separator + "files"
						+ File.separator + jsonObject.optString("avatar"));
			} else {
				bean.setAvatar(jsonObject.optString("avatar"));
			}
			bean.settName(jsonObject.optString("tName"));
			bean.setNum(jsonObject.optInt("num"));
			bean.setPrice(jsonObject.optDouble("price"));
			bean.setIntro(jsonObject.optString("intro"));
			bean.setGoal(jsonObject.optString("goal"));
			bean.setAudiences(jsonObject.optString("audiences"));
			bean.setAbout(jsonObject.optString("about"));
			bean.setCreateTime(jsonObject.optString("createTime"));
			// The caller's status argument applies to every bean in the list; the JSON "status"
			// field goes to validStatus below.
			bean.setStatus(status);
			bean.setRate(jsonObject.optInt("rate"));
			bean.setRateNum(jsonObject.optInt("rateNum"));
			bean.setHasAttended(jsonObject.optString("hasAttended", ""));
			bean.setHasFav(jsonObject.optString("hasFav", ""));
			
			bean.setValidatePeroid(jsonObject.optString("validatePeroid", ""));
			bean.setValidateType(jsonObject.optString("validateType", ""));
			bean.setValidStatus(jsonObject.optString("status", ""));
			bean.setBatchId(jsonObject.optString("batchId", ""));
			bean.setHasExpired(jsonObject.optBoolean("hasExpired", false));

			JSONArray teacherIntroArray = jsonObject
					.optJSONArray("teacherIntro");
			List<TeacherIntro> teacherIntros = new ArrayList<TeacherIntro>();
			// Missing teacher data leaves an empty list on the bean, as in parseToCourseInfoBeans.
			if (teacherIntroArray != null) {
				for (int j = 0, teacherLength = teacherIntroArray.length(); j < teacherLength; j++) {
					JSONObject jsonSubObject = teacherIntroArray
							.optJSONObject(j);
					TeacherIntro teacherIntro = new TeacherIntro();
					teacherIntro.settName(jsonSubObject.optString("tName"));
					teacherIntro.settAbout(jsonSubObject.optString("tAbout"));
					teacherIntros.add(teacherIntro);
				}
			}
			bean.setTeacherIntros(teacherIntros);
			bean.setCollegeId(collegesId);
			bean.setUserID(userUid);
			myCourseBeans.add(bean);
		}
		return myCourseBeans;
	}

	/**
	 * 生成登录用户信息
	 * 
	 * @param jsonObj
	 * @return 用户信息
	 */
	public static UserInfo createUser(JSONObject jsonObj) {
		UserInfo user = new UserInfo();
		// The JSON "id" becomes the uid, and "gender" below becomes the sex field.
		user.setUid(jsonObj.optString("id"));
		user.setLoginName(jsonObj.optString("loginName"));
		user.setuName(jsonObj.optString("uName"));
		String avatar = jsonObj.optString("avatar");
		// The avatar is always prefixed with SERVER_HOST/files/, even when the JSON has no avatar,
		// unlike the course parsers that skip the prefix without a domain.
		user.setAvatar(AppContext.SERVER_HOST + File.separator + "files"
				+ File.separator + avatar);
		user.setEmail(jsonObj.optString("email"));
		user.setNewvToken(jsonObj.optString("newvToken"));
		user.setSex(jsonObj.optString("gender"));
		return user;
	}

	/**
	 * 生成课程列表
	 * @param jsonArray
	 * @param colleageUri
	 * @param batchId
	 * @return 课程列表
	 * @throws Exception
	 */
	public static Hashtable<String, Object> courseLessonList(JSONArray jsonArray,String colleageUri,String batchId) throws Exception{
		// Returns null for an empty array; otherwise a table holding the lesson list under
		// "list_lesson" and the summed size under "file_lenght", keys callers must spell exactly
		// this way.
		if(jsonArray.length()>0){
			Hashtable<String, Object>hashtable = new Hashtable<String, Object>();
			List<CourseLesson> LessonList = new ArrayList<CourseLesson>();
			// Running total of all lesson sizes; lessons of 100 and 250 give 350, and a missing
			// size adds 0.
			int fileLenght =0;
			for (int i = 0; i < jsonArray.length(); i++) {
				CourseLesson cl = new CourseLesson();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				cl.setId(jsonObject.optString("id"));
				cl.setcId(jsonObject.optString("cId"));
				cl.setTitle(jsonObject.optString("title"));
				cl.setType(jsonObject.optString("type"));
				cl.setLen(jsonObject.optString("len"));
				cl.setUri(jsonObject.optString("uri"));
				cl.setcNo(jsonObject.optInt("cNo"));
				String con = jsonObject.optString("con");
				cl.setCon(con);
				cl.setFree(jsonObject.optBoolean("free"));
				cl.setPercent(jsonObject.optInt("percent"));
				fileLenght += jsonObject.optInt("size");
				cl.setSize(jsonObject.optInt("size"));
				// Every lesson is tagged with the caller's batch id, not one from the JSON.
				cl.setBatchId(batchId);
				LessonList.add(cl);
			}
			hashtable.put("list_lesson", LessonList);
			hashtable.put("file_lenght", fileLenght);
			return hashtable;  
		}
		return null;
	}
	
	/**
	 * 生成考试页面的试卷问题列表
	 * @param messageArray
	 * @return 考试页面信息
	 */
	public static  ExamPageInfo createOnlineExam(JSONArray messageArray)throws JSONException{
		// Question numbering runs across all paper nodes starting at 1; a node with 2 questions
		// followed by one with 3 numbers the second node's questions 3, 4 and 5.
		int position = 0;
		List<CommonInfo> list = new ArrayList<CommonInfo>();
		// Only the first element is read; an empty array makes getJSONObject throw JSONException.
		JSONObject returnExamInfo = messageArray.getJSONObject(0);
		ExamPageInfo online_exam = new ExamPageInfo();
		online_exam.setPaperUid(returnExamInfo.optString("pId"));
		online_exam.setExamUid(returnExamInfo.optString("examUid"));
		online_exam.setPaper_name(returnExamInfo.optString("pName"));
		online_exam.setQuestion_num(returnExamInfo.optInt("qNum"));
		online_exam.setArrangeUid(returnExamInfo.optString("arrangeUid"));
		online_exam.setpTypeCode(returnExamInfo.optString("pTypeCode"));
		online_exam.setTotal_score(returnExamInfo.optString("totalScore"));
		online_exam.setBegin_time(returnExamInfo.optString("sTime"));
		online_exam.setAllow_exam_time(returnExamInfo.optInt("allowExamTime"));
		online_exam.setExam_grade_uid(returnExamInfo.optString("gradeUid"));
		online_exam.setWait_time(returnExamInfo.optInt("waitTime"));
		online_exam.setAllow_showAnswer(returnExamInfo.optString("showAnswer"));
		online_exam.setShow_preQuestion(returnExamInfo.optString("showPreQuestion"));
		online_exam.setExam_do_mode_code(returnExamInfo.optString("mode"));
		// Unlike the opt getters, this throws JSONException when the paper has no
		// "paperNodeQuestion" array.
		JSONArray paperNodeQuestion = returnExamInfo.getJSONArray("paperNodeQuestion");
		for (int i = 0; i < paperNodeQuestion.length(); i++) {
			JSONObject obj = paperNodeQuestion.getJSONObject(i);
			List<CommonQandAInfo> listcommonQandAInfo = new ArrayList<CommonQandAInfo>();
			// A node whose "question" is missing or null still appears in the list, with an empty
			// question list.
			if(!obj.isNull("question")){
				JSONArray question = obj.getJSONArray("question");
				for (int k = 0; k < question.length(); k++) {
					position++;
					JSONObject jsonCommon = question.getJSONObject(k);
					CommonQandAInfo commonQandAInfo = new CommonQandAInfo();
					commonQandAInfo.setCurrentPosition(position);
					commonQandAInfo.setQuestion_uid(jsonCommon.optString("qId"));
					commonQandAInfo.setQuestion_base_typec_code(jsonCommon.optString("qTypeCode"));
					commonQandAInfo.setPaper_question_score(jsonCommon.optString("paperQScore",""));
					commonQandAInfo.setQuestion_text(jsonCommon.optString("qTxt"));
					commonQandAInfo.setStandard_answer(jsonCommon.optString("qStandardAnswer"));
					commonQandAInfo.setQuestion_exam_time(jsonCommon.optInt("qExamTime"));
					// Each question must carry a "choiceOptions" array, or JSONException aborts
					// the whole exam parse.
					JSONArray jsonArray = jsonCommon.getJSONArray("choiceOptions");
					List<QuestionText> questionTextList = new ArrayList<QuestionText>();
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject jsonObj = jsonArray.getJSONObject(j);
						QuestionText questionText = new QuestionText();
						questionText.setSelect_answer_value(jsonObj.optString("selectVal"));
						questionText.setSelect_answer_text(jsonObj.optString("selectTxt"));
						questionTextList.add(questionText);
					}
					commonQandAInfo.setQuestionText(questionTextList);
					listcommonQandAInfo.add(commonQandAInfo);
				}
			}
			CommonInfo commonInfo = new CommonInfo();
			commonInfo.setPaper_node_name(obj.optString("pNodeName"));
			commonInfo.setQuestion_num(obj.optString("qNum"));
			commonInfo.setQuestion_score(obj.optString("qScore"));
			commonInfo.setTotal_score(obj.optString("totalScore"));
			commonInfo.setCommonQandAInfoList(listcommonQandAInfo);
			list.add(commonInfo);
			// The same list is set again on each pass, so with no paper nodes the exam's list is
			// never set.
			online_exam.setList(list);
		}
		return online_exam;
	}
	
	/**
	 * 提交考试后,返回考试结果,生成实体类
	 * @param jsonObj
	 * @return
	 */
	public static ExamResultBean getExamResult(JSONObject jsonObj){
		ExamResultBean bean = new ExamResultBean();
		// Each result field falls back to an empty string when the server omits it.
		bean.setGradeScore(jsonObj.optString("gradeScore",""));
		bean.setGradeRate(jsonObj.optString("gradeRate",""));
		bean.setIsPass(jsonObj.optString("isPass",""));
		return bean;
	}
	
	/**
	 * 我的订单信息列表
	 */
	public static List<MyOrderInfo> getMyOrderInfoList(JSONArray jsonArray)throws JSONException{
		if(jsonArray.length()>0){
			List<MyOrderInfo> list = new ArrayList<MyOrderInfo>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				MyOrderInfo info = new MyOrderInfo();
				info.setId(obj.optString("id"));
				// Order lists send the order number as "sn", while the order-creation response
				// uses "orderNo".
				info.setOrderNo(obj.optString("sn"));
				info.setTargetId(obj.optString("targetId"));
				info.setTitle(obj.optString("title"));
				info.setCreatedTime(obj.optString("createdTime"));
				info.setAmount(obj.optString("amount"));
				list.add(info);
			}
			return list;
		}
		return null;
	}
	/**
	 * 下单成功后返回的信息
	 */
	public static MyOrderInfo  getCreateOrderInfo(JSONObject obj)throws JSONException{
		// Only the fields of the creation response are filled; id, targetId and createdTime stay
		// unset.
		MyOrderInfo info = new MyOrderInfo();
		info.setOrderNo(obj.optString("orderNo"));
		info.setTitle(obj.optString("title"));
		info.setAmount(obj.optString("amount"));
		info.setCallbackUrl(obj.optString("callbackUrl"));
		info.setDesc(obj.optString("desc"));
		return info;
	}
	
	/**
	 * 解析课件xml,生成课件信息
	 */
	public static CoursewareBean createCoursewareBeans(String xmlStr)
			throws XmlPullParserException, IOException {
		// 创建xml解析器
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xmlStr));

		CoursewareBean coursewareBean = null;
		List<CoursewareFile> coursewareFiles= null;
		CoursewareFile coursewareFile = null;
		// Pull parsing: the loop handles one event at a time and advances with parser.next() at
		// its end until END_DOCUMENT.
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {

			String temp = null;

			switch (eventType) {
			// 判断当前事件是否为文档开始事件
			case XmlPullParser.START_DOCUMENT:
				break;
			// 判断当前事件是否为标签元素开始事件
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("Retn")) {
					temp = parser.getText();
					if (temp != null)
						Integer.parseInt(temp);
				} else if (parser.getName().equals("Desc")) {
					// Value tags are read by stepping one event forward onto their text and taking
					// getText; the loop's own next() then moves past it.
					parser.next();
					temp = parser.getText();
				} else if (parser.getName().equals("LessonUid")) {
					parser.next();
					temp = parser.getText();
				} else if (parser.getName().equals("CourseHash")) {
					// Each CourseHash starts a new bean, so the bean only exists after this tag
					// and the course fields, the file list and the return value all depend on
					// CourseHash coming first; with several courses only the last is kept.
					coursewareBean = new CoursewareBean();
					parser.next();
					coursewareBean.setCoursewareHash(parser.getText());
				} else if (parser.getName().equals("CourseName")) {
					parser.next();
					coursewareBean.setCoursewareName(parser.getText());
				} else if (parser.getName().equals("CourseType")) {
					parser.next();
					coursewareBean.setCoursewareType(parser.getText());
				} else if (parser.getName().equals("CourseLength")) {
					parser.next();
					coursewareBean.setCoursewareLength(parser.getText());
				} else if (parser.getName().equals("EntranceUrlList")) {
					parser.next();
					// A fresh list per EntranceUrlList; files are added to it when each
					// EntranceUrl closes.
					coursewareFiles = new ArrayList<CoursewareFile>();
				} else if (parser.getName().equals("EntranceUrl")) {
					parser.next();
					// Each EntranceUrl starts a new file, which EntranceName, FileName, FileLength
					// and Url then fill, so those tags must sit inside an EntranceUrl.
					coursewareFile = new CoursewareFile();
				} else if (parser.getName().equals("EntranceName")) {
					parser.next();
					coursewareFile.setEntranceName(parser.getText());
				} else if (parser.getName().equals("FileName")) {
					parser.next();
					coursewareFile.setFileName(parser.getText());
				} else if (parser.getName().equals("FileLength")) {
					parser.next();
					temp = parser.getText();
					// An absent text value is skipped; a non-numeric length throws
					// NumberFormatException out of the method.
					if (temp != null) {
						coursewareFile.setFileLength(Long.parseLong(temp));
					}
				} else if (parser.getName().equals("Url")) {
					parser.next();
					coursewareFile.setUrl(parser.getText());
				}

				break;
			// 判断当前事件是否为标签元素结束事件
			case XmlPullParser.END_TAG:
				// The finished file is appended and the reference cleared, so the next EntranceUrl
				// builds a separate object.
				if (parser.getName().equals("EntranceUrl")) {
					coursewareFiles.add(coursewareFile);
					coursewareFile = null;
				} else if (parser.getName().equals("EntranceUrlList")) {
					// The collected files are attached to the current bean when their list closes.
					coursewareBean.setCoursewareFiles(coursewareFiles);
					coursewareFiles = null;
				}else if(parser.getName().equals("Course")){
					// Closing a Course element keeps the bean; the method returns whatever bean
					// is current when the document ends, or null.
				}
				
				break;

			}
			// 进入下一个元素并触发相应事件
			eventType = parser.next();
		}
		return coursewareBean;
	}

	public static CoursewareBean getLocalServiceData(JSONObject json){
		CoursewareBean bean = null;
		try {
			// optInt gives 0 when "ret" is missing, so such a response is handled as success.
			int ret = json.optInt("ret");
			bean = new CoursewareBean();
			// On success the hash, description and url are filled; on any other code only the
			// description is kept, so callers can tell the cases apart by the url.
			if(ret ==0){
				bean.setCourseHash(json.optString("courseHash"));
				bean.setDesc(json.optString("desc"));
				bean.setUrl(json.optString("url"));
			}else{
				bean.setDesc(json.optString("desc"));
			}
		} catch (Exception e) {
			return null;
		}
		return bean;
	}
}
