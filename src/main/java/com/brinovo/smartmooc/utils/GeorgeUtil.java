/*
 * Turns server JSON into lists of app entity objects, formats byte counts as text for display,
 * hashes strings with MD5 and asks a background service to record learning time. Each list parser
 * follows the same path: it parses the text as a JSON array, builds one entity per element from
 * optString/optInt lookups, copies ids passed in the args map onto each entity, and returns the
 * list. No state is shared between calls, and every member is static. A JSONException is printed
 * and swallowed, so callers get whatever was built before the failure (an empty list, or null from
 * paraseDStatusModel) instead of an exception.
 */
package com.brinovo.smartmooc.utils;

import android.content.Context;
import android.content.Intent;

import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.entity.Answer;
import com.brinovo.smartmooc.entity.Ask;
import com.brinovo.smartmooc.entity.ChatMsg;
import com.brinovo.smartmooc.entity.Comment;
import com.brinovo.smartmooc.entity.CourseScore;
import com.brinovo.smartmooc.entity.DStatus;
import com.brinovo.smartmooc.entity.ExamScore;
import com.brinovo.smartmooc.entity.IssuesAnswer;
import com.brinovo.smartmooc.entity.IssuesBean;
import com.brinovo.smartmooc.entity.KeChengGroup;
import com.brinovo.smartmooc.entity.Note;
import com.brinovo.smartmooc.entity.PrivateMsg;
import com.brinovo.smartmooc.entity.Score;
import com.brinovo.smartmooc.entity.Student;
import com.brinovo.smartmooc.entity.ZoneBean;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类为一些重复且有用的代码抽象而成的共工具
 */
public class GeorgeUtil {

    private static final String UTF8 = "utf-8";

    /**
     * 将字节数（速度）转换成文字提示
     * 
     * @return
     */
    public static String SpeedToolInt(int speed) {
        // Integer division truncates instead of rounding: 1536 gives 1536/1024 = 1, shown as
        // "1KB". Negative input falls into the first branch and prints as bytes.
        String str = "";
        if (speed < 1024) {
            str = speed + "B";
        } else if (speed < 1024 * 1024) {
            str = speed / (1024) + "KB";
        } else if (speed < 1024 * 1024 * 1024) {
            str = speed / (1024 * 1024) + "MB";
        } else {
            // An int tops out just under 2^31, so this branch can only ever print "1GB".
            str = speed / (1024 * 1024 * 1024) + "GB";
        }
        return str;
    }

    /**
     * 将文件大小转化成字符
     * 
     * @param size
     * @return
     */
    public static String SizeToolLong(long size) {
        // Uses the same thresholds as SpeedToolInt, but keeps two decimals instead of truncating
        // to whole units.
        String str = "";
        if (size < 1024) {
            str = size + "B";
        } else if (size < 1024 * 1024) {
            double pre = (size * 1.0) / (1024) * 1.0;
            // Subtracting 0.005 before %.2f makes the result lean down instead of rounding half
            // up. For example, 2047 bytes is 1.99902 KB; minus 0.005 that is 1.99402, printed
            // "1.99KB" where plain rounding would give "2.00KB". String.format follows the default
            // locale, so some locales print a comma as the separator.
            String s = String.format("%.2f", pre - 0.005);
            str = s + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            double pre = (size * 1.0) / (1024 * 1024) * 1.0;
            String s = String.format("%.2f", pre - 0.005);
            str = s + "MB";
        } else {
            double pre = (size * 1.0) / (1024 * 1024 * 1024) * 1.0;
            String s = String.format("%.2f", pre - 0.005);
            str = s + "GB";
        }
        return str;
    }

    /**
     * 解析笔记json
     * 
     * @return
     */
    public static List<Note> paraseNotesJson(String json, Map args) {
        LogUtil.v("paraseNotesJson", "json:" + json);
        // args must map "userId", "lessonId" and "courseId" to String values. A non-String value
        // throws ClassCastException, a null map throws NullPointerException, and a missing key
        // just leaves that id null.
        String userId = (String) args.get("userId");
        String lessonId = (String) args.get("lessonId");
        String courseId = (String) args.get("courseId");
        List<Note> lt = new ArrayList<Note>();
        try {
            // Text that is not a JSON array is caught below and yields an empty list. An element
            // that is not an object stops the loop and returns the notes built so far.
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                Note note = new Note();
                JSONObject cJson = jsonArray.getJSONObject(i);
                // optString returns an empty string rather than null for a missing key, so absent
                // fields become "".
                note.setNoteId(cJson.optString("id"));
                note.setUserId(userId);
                note.setCourseId(courseId);
                note.setLessonId(lessonId);
                note.setContent(cJson.optString("con"));
                note.setCreateTime(cJson.optString("cTime"));
                note.setLessonName(cJson.optString("lessonName"));
                lt.add(note);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lt;
    }

    /**
     * 解析点评json
     * 
     * @param json
     * @param args
     * @return
     */
    public static List<Comment> paraseCommentJson(String json, Map args) {
        // Only the course id comes from args; every other field is read from the element itself.
        String courseId = (String) args.get("courseId");
        List<Comment> lt = new ArrayList<Comment>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                Comment comment = new Comment();
                JSONObject cJson = jsonArray.getJSONObject(i);
                comment.setCommentID(cJson.optString("id"));
                comment.setTitle(cJson.optString("title"));
                comment.setCommentContent(cJson.optString("con"));
                // A missing or non-numeric rating becomes 0 stars through optInt.
                comment.setStarNum(cJson.optInt("rating"));
                comment.setTime(cJson.optString("createTime"));
                comment.setPersonName(cJson.optString("uName"));
                comment.setCourseID(courseId);
                lt.add(comment);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lt;
    }

    /**
     * 解析问答json
     * 
     * @param json
     * @param args
     * @return
     */
    public static List<Ask> paraseAskAndQuesJson(String json, Map args) {
        String courseId = (String) args.get("courseId");
        List<Ask> lt = new ArrayList<Ask>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                Ask ask = new Ask();
                JSONObject cJson = jsonArray.getJSONObject(i);
                ask.setAskID(cJson.optString("id"));
                ask.setTitle(cJson.optString("title"));
                ask.setQuestion(cJson.optString("con"));
                ask.setTime(cJson.optString("cTime"));
                ask.setLessonName(cJson.optString("lessonName"));
                // The lesson id is read per element, while the course id is the same args value
                // for every ask.
                ask.setLessonID(cJson.optString("lessonId"));
                ask.setCourseID(courseId);
                // The count defaults to 0 when the key is absent.
                ask.setCount(cJson.optInt("count"));
                lt.add(ask);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lt;
    }

    /**
     * 解析回答json
     * 
     * @param json
     * @param args
     * @return
     */
    public static List<Answer> paraseAnswerJson(String json, Map args) {
        // Answers carry no id of their own; only the course id from args ties them back to a
        // course.
        String courseId = (String) args.get("courseId");
        List<Answer> ansList = new ArrayList<Answer>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                Answer ans = new Answer();
                JSONObject cJson = jsonArray.getJSONObject(i);
                ans.setPersonName(cJson.optString("uName"));
                ans.setAnsContent(cJson.optString("con"));
                ans.setTime(cJson.optString("cTime"));
                ans.setCourseID(courseId);
                ansList.add(ans);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ansList;
    }    

    /**
     * 处理课程圈信息json
     * 
     * @param json
     * @return
     */
    public static List<KeChengGroup> paraseCourseCircleJson(String json, Map args) {
        String courseId = (String) args.get("courseId");
        String userId = (String) args.get("userId");
        List<KeChengGroup> lt = new ArrayList<KeChengGroup>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                KeChengGroup kg = new KeChengGroup();
                JSONObject cJson = jsonArray.getJSONObject(i);
                // The group id and name come from "id" and "name", while "title" fills the content
                // field.
                kg.setGroupID(cJson.optString("id"));
                kg.setGroupName(cJson.optString("name"));
                kg.setImgUri(cJson.optString("avatar"));
                kg.setContent(cJson.optString("title"));
                // The caller's userId from args is stamped on every group.
                kg.setUserId(userId);
                kg.setuName(cJson.optString("uName"));
                lt.add(kg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lt;
    }   

    /**
     * 解析课程讨论json
     * 
     * @param json
     * @return
     */
    public static List<IssuesBean> paraseGetCourseDiscussionJson(String json, Map args) {
        // The args key is lowercase "groupname". Both it and the courseId are copied onto every
        // issue, with the courseId stored as the group id.
        String title = (String) args.get("groupname");
        String courseId = (String) args.get("courseId");
        List<IssuesBean> lt = new ArrayList<IssuesBean>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                IssuesBean is = new IssuesBean();
                JSONObject cJson = jsonArray.getJSONObject(i);
                is.setIssuesID(cJson.optString("id"));
                is.setPersonName(cJson.optString("uName"));
                is.setPersonImg(cJson.optString("avatar"));
                is.setIssuesName(cJson.optString("title"));
                is.setIssuesContent(cJson.optString("con"));
                is.setTime(cJson.optString("cTime"));
                // The reply count defaults to 0 when "count" is absent.
                is.setCommentNum(cJson.optInt("count"));
                is.setKeChengGroupName(title);
                is.setKeChengGroupID(courseId);
                lt.add(is);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lt;
    }    

    /**
     * 获取回复详情
     * 
     * @param json
     * @return
     */
    public static List<IssuesAnswer> paraseGetCourseReplyDetailJson(String json, Map args) {
        String groupName = (String) args.get("groupname");
        List<IssuesAnswer> lt = new ArrayList<IssuesAnswer>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                IssuesAnswer ia = new IssuesAnswer();
                JSONObject cJson = jsonArray.getJSONObject(i);
                // Each reply is built only from its own element's fields.
                ia.setPersonName(cJson.optString("uName"));
                ia.setPersonImgUri(cJson.optString("avatar"));
                ia.setIssuesAnswerContent(cJson.optString("con"));
                ia.setTime(cJson.optString("cTime"));
                lt.add(ia);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lt;
    }   

    /**
     * 处理用户课程圈
     * 
     * @param json
     * @return
     */
    public static List<Student> paraseGetStuList(String json, Map args) {
        String groupName = (String) args.get("groupname");
        List<Student> lt = new ArrayList<Student>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                Student stu = new Student();
                JSONObject cJson = jsonArray.getJSONObject(i);

                // The follow flag is read per student from "hasFollowed" and is false when
                // missing. paraseAttentionStuList instead applies one flag from args to everyone.
                stu.setHasFollowed(cJson.optBoolean("hasFollowed"));
                stu.setStudentID(cJson.optString("id"));
                stu.setLoginName(cJson.optString("loginName"));
                stu.setuName(cJson.optString("uName"));
                stu.setAvatar(cJson.optString("avatar"));
                stu.setFaculty(cJson.optString("faculty"));
                stu.setSpecialty(cJson.optString("specialty"));
                // The JSON key "grade" fills the nianji field.
                stu.setNianji(cJson.optString("grade"));

                lt.add(stu);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lt;
    }   

    /**
     * 处理用户关系圈
     * 
     * @param json
     * @return
     */
    public static List<Student> paraseAttentionStuList(String json, Map args) {
        // Unboxing requires args to hold a Boolean under "hasFollowed". A missing entry throws
        // NullPointerException before any parsing starts.
        boolean hasFollowed = (Boolean) args.get("hasFollowed");
        String userId = (String)args.get("userId");
        List<Student> lt = new ArrayList<Student>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                Student stu = new Student();
                JSONObject cJson = jsonArray.getJSONObject(i);

                stu.setHasFollowed(hasFollowed);
                stu.setStudentID(cJson.optString("id"));
                stu.setLoginName(cJson.optString("loginName"));
                stu.setuName(cJson.optString("uName"));
                stu.setAvatar(cJson.optString("avatar"));
                stu.setFaculty(cJson.optString("faculty"));
                stu.setSpecialty(cJson.optString("specialty"));
                // Unlike paraseGetStuList, this also stores "cTime" and the caller's userId on
                // each student.
                stu.setTime(cJson.optString("cTime"));
                stu.setUserId(userId);
                stu.setNianji(cJson.optString("grade"));

                lt.add(stu);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lt;
    }   
    
    /**
     * 处理动态json
     * @param json
     * @return
     */
    public static List<ZoneBean> paraseDynamicList(String json,Map args) {
    	List<ZoneBean> lt=new ArrayList<ZoneBean>();
    	// currentUserID from args is stamped on every item, alongside the author's own userId read
    	// from the JSON.
    	String currentUserID=(String) args.get("currentUserID");
        try {
            JSONArray jsonArray = new JSONArray(json);
            for(int i=0;i<jsonArray.length();i++){
            	ZoneBean bean=new ZoneBean();
            	JSONObject cJson=jsonArray.getJSONObject(i);
            	bean.setUserId(cJson.optString("userId"));
            	bean.setUserName(cJson.optString("userName"));
            	bean.setSmallAvatar(cJson.optString("smallAvatar"));
            	bean.setRelativeTime(cJson.optString("relativeTime"));
            	bean.setType(cJson.optString("type"));
            	
            	bean.setCourseId(cJson.optString("courseId"));
            	bean.setCourseName(cJson.optString("courseName"));
            	bean.setLessonName(cJson.optString("lessonName"));
            	bean.setCreateTime(cJson.optString("createTime"));
            	bean.setTypeName(cJson.optString("typeName"));
            	bean.setCurrentUserID(currentUserID);
            	lt.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lt;
    }
    
    /**
     * 处理私信json
     * @param json
     * @return
     */
    public static List<PrivateMsg> parasePrivateMsgList(String json,Map args) {
    	String currentUserID=(String) args.get("currentUserID");
    	List<PrivateMsg> lt=new ArrayList<PrivateMsg>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for(int i=0;i<jsonArray.length();i++){
            	PrivateMsg bean=new PrivateMsg();
            	JSONObject cJson=jsonArray.getJSONObject(i);
            	bean.setPrivateMsgID(cJson.optString("id"));
            	bean.setToId(cJson.optString("toId"));
            	// The keys "Content" and "Picture" start with a capital letter, and lookups are
            	// case-sensitive, so a lowercase key in the response leaves these fields as "".
            	bean.setContent(cJson.optString("Content"));
            	bean.setLateuserId(cJson.optString("lateuserId"));
            	bean.setCreatTime(cJson.optString("createTime"));
            	// Both counts default to 0 when absent.
            	bean.setMessageNum(cJson.optInt("messageNum"));
            	bean.setUnReadNum(cJson.optInt("unreadNum"));
            	bean.setFromId(cJson.optString("fromId"));
            	bean.setUserName(cJson.optString("userName"));
            	bean.setPicture(cJson.optString("Picture"));
            	bean.setCurrentUserID(currentUserID);
            	lt.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lt;
    }  
    
    
    /**
     * 处理聊天信息json
     * @param json
     * @return
     */
    public static List<ChatMsg> paraseChatMsgList(String json,Map args) {
    	List<ChatMsg> lt=new ArrayList<ChatMsg>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for(int i=0;i<jsonArray.length();i++){
            	ChatMsg bean=new ChatMsg();
            	JSONObject cJson=jsonArray.getJSONObject(i);
            	
            	bean.setChagMsgID(cJson.optString("id"));
            	bean.setFromId(cJson.optString("fromId"));
            	bean.setFromuserName(cJson.optString("fromuserName"));
            	bean.setFromPicture(cJson.optString("fromPicture"));
            	// userPos is kept as the string the server sent, without any conversion.
            	bean.setUserPos(cJson.optString("userPos"));
            	bean.setContent(cJson.optString("content"));
            	bean.setCreateTime(cJson.optString("createTime"));
            	
            	lt.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lt;
    }
    
    /**
     * 解析图片json
     * 
     * @return
     */
    public static List<String> paraseImagesJson(String json) {
        List<String> imgs = new ArrayList<String>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is treated as a relative file name. "a.png" becomes SERVER_HOST +
                // "/files/a.png". This parser takes no args map.
                String uri = jsonArray.getString(i);
                uri = AppContext.SERVER_HOST + "/files/" + uri;
                imgs.add(uri);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imgs;
    }

    /**
     * 解析成DStatus实体类
     * 
     * @param jsonStr
     * @return
     */
    public static DStatus paraseDStatusModel(String jsonStr) {
        JSONObject result;
        DStatus status = null;
        try {
            result = new JSONObject(jsonStr);
            // Expects an object holding a nested "result" object. getJSONObject throws when that
            // key is absent or not an object, so the method returns null in that case, just as it
            // does for text that is not JSON. Callers must check for null.
            JSONObject result1 = result.getJSONObject("result");
            if (result1 != null) {
                status = new DStatus();
                // optInt gives 0 for missing numbers, and optString gives "" for a missing status.
                status.setdPercent(result1.optInt("dPercent"));
                status.setdSize(result1.optInt("dSize"));
                status.setdStatus(result1.optString("dStatus"));
                status.setFileSize(result1.optInt("fileSize"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }   
    

    /**
     * 更新学时
     * 
     * @param courseid
     * @param lessonid
     * @param learnTime
     * @param formateDT
     * @param uid
     * @param colleageUri
     * @param isStop
     */
    public static void updateLeaning(Context c, String courseid, String lessonid, String uid, int learnTime, String formateDT, String colleageUri, String batchId,
            boolean isStop) {
        // The service is named only by an action string. setPackage limits delivery to this app,
        // which Android requires for startService with an action-only intent from API 21 on.
        Intent updteProCt = new Intent("UpdateLearningProgressService");
        updteProCt.setPackage(c.getPackageName());
        // The receiving service must read these same keys. Three come from IntentPartner and the
        // rest are literals here, so a rename must be made on both sides. Note that formateDT
        // travels under "startTime".
        updteProCt.putExtra(IntentPartner.EXTRA_COURSEID, courseid);
        updteProCt.putExtra(IntentPartner.EXTRA_LESSONID, lessonid);
        updteProCt.putExtra("Uid", uid);
        updteProCt.putExtra("learnTime", learnTime);
        updteProCt.putExtra("startTime", formateDT);
        updteProCt.putExtra("colleageUri", colleageUri);
        updteProCt.putExtra(IntentPartner.EXTRA_BATCHID, batchId);
        updteProCt.putExtra("isStop", isStop);
        // Returns at once; the service does its work on its own, and no result comes back to the
        // caller.
        c.startService(updteProCt);
    }
    
    /**
     * 解析课程成绩
     * @param jsonInkeyArray
     * @param args
     * @return
     */
    public static List<CourseScore> paraseCourseScore(JSONArray jsonInkeyArray,Map args){
    	// Takes an already parsed array, so a null array throws a NullPointerException that is not
    	// caught. args must hold a String under "currentUserID".
    	String mUserID=(String) args.get("currentUserID");
    	List<CourseScore> mLt = new ArrayList<CourseScore>();
    	try {
			for (int i = 0; i < jsonInkeyArray.length(); i++) {
				JSONObject courseScoreObject = jsonInkeyArray.getJSONObject(i);
				CourseScore scBean = new CourseScore();	
				String cName = courseScoreObject.optString("cName");
				scBean.setcName(cName);
				scBean.setUserID(mUserID);
				List<Score> scoreLt = new ArrayList<Score>();
				// optJSONArray returns null when "score" is missing or not an array. The loop
				// condition checks for that, so such a course gets an empty score list.
				JSONArray scoreArray = courseScoreObject.optJSONArray("score");
				// 课程可能没有成绩数组
				for (int j = 0; scoreArray != null && j < scoreArray.length(); j++) {
					JSONObject scoreObj = scoreArray.getJSONObject(j);
					String gradeType = scoreObj.optString("gradeType");
					// A missing score shows as "--", and a numeric score is turned into its string
					// form.
					String fen = scoreObj.optString("score", "--");
					Score scoreBean = new Score();
					scoreBean.setGradeType(gradeType);
					scoreBean.setScore(fen);
					scoreBean.setUserID(mUserID);
					// Each Score repeats the course name and user id so it stands on its own
					// outside its CourseScore.
					scoreBean.setcName(cName);
					scoreLt.add(scoreBean);
				}
				scBean.setScoreList(scoreLt);
				mLt.add(scBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mLt;
	
    }
    
    /**
     * 解析成绩
     * @param jsonInkeyArray
     * @param args
     * @return
     */
    public static List<ExamScore> paraseExamScore(JSONArray jsonInkeyArray,Map args){
    	String mUserID=(String) args.get("currentUserID");
    	List<ExamScore> mLt = new ArrayList<ExamScore>();
    	try {
			// Each element is one exam; unlike paraseCourseScore, there is no nested array to
			// walk.
			for (int i = 0; i < jsonInkeyArray.length(); i++) {
				JSONObject courseScoreObject = jsonInkeyArray.getJSONObject(i);
				ExamScore bean=new ExamScore();
				String examName=courseScoreObject.optString("examName");
				String examTime=courseScoreObject.optString("examTime");
				String cName=courseScoreObject.optString("cName");
				// optDouble returns NaN when "score" is missing or not a number, so code that
				// shows the value must handle NaN.
				double score=courseScoreObject.optDouble("score");
				
				bean.setcName(cName);
				bean.setExamName(examName);
				bean.setExamTime(examTime);
				bean.setScore(score);
				bean.setUserID(mUserID);
				
				mLt.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mLt;
    	
    }
    
    
    /**
     * 
     * @param sSecret
     *            要加密的字符串
     * @return 32位十六进制MD5值，失败时返回空串
     */
    public static String getMd5Value(String sSecret) {
        try {
            MessageDigest bmd5 = MessageDigest.getInstance("MD5");
            // getBytes() encodes with the platform default charset, so non-ASCII input is hashed
            // as that charset's bytes. A null input throws NullPointerException.
            bmd5.update(sSecret.getBytes());
            int i;
            StringBuffer buf = new StringBuffer();
            byte[] b = bmd5.digest();// 加密
            for (int offset = 0; offset < b.length; offset++) {
                // Java bytes are signed; adding 256 maps -1 to 255, so it prints "ff" rather than
                // a negative value's hex.
                i = b[offset];
                if (i < 0)
                    i += 256;
                // Values below 16 get a leading zero (10 prints "0a", not "a"), which keeps each
                // byte at two characters and the 16-byte digest at 32.
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            return buf.toString();// 32位的加密
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Reached only if the runtime has no MD5 provider.
            return "";
        }
    }
}
