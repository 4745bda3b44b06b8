/*
 * Each method sends one request through BaseRemote.call. On success it replaces the result's data,
 * which is the raw data.inkey, with typed entities. On failure it returns the ResultDesc
 * untouched, with its error text. The list maps each array element field by field, the detail
 * reads a summary and a nested course array, and the order call hands its object to EntityFactory.
 */
package com.brinovo.smartmooc.remote;

import android.content.Context;

import com.brinovo.smartmooc.entity.CoursePackageBean;
import com.brinovo.smartmooc.entity.CoursePackageDetailBean;
import com.brinovo.smartmooc.entity.EntityFactory;
import com.brinovo.smartmooc.http.ResultDesc;
import com.brinovo.smartmooc.utils.SmartMoocCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Course packages: list, detail with its courses, and ordering a package.
 */
public class CoursePackageRemote extends BaseRemote {

	public CoursePackageRemote(Context context) {
		super(context);
	}

	/** data: List&lt;CoursePackageBean&gt;; totalPageNum set. */
	public ResultDesc getCoursePackageList(int pageIndex, int pageSize) {
		// The int arguments go out as their decimal text, URL-encoded by call like every other
		// value.
		ResultDesc result = call("/api/MStudy/GetCoursePackages", "pageIndex", pageIndex, "pageSize", pageSize);
		if (result.isSuccess()) {
			JSONArray array = array(result);
			List<CoursePackageBean> packages = new ArrayList<CoursePackageBean>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.optJSONObject(i);
				CoursePackageBean bean = new CoursePackageBean();
				// optString gives "" for a missing key, so absent fields become empty strings
				// rather than null.
				bean.setId(json.optString("id"));
				bean.setTitle(json.optString("title"));
				bean.setAvatar(json.optString("avatar"));
				bean.setCourseNum(json.optString("courseNum"));
				bean.setPrice(json.optString("price"));
				bean.setDiscountPrice(json.optString("discountPrice"));
				bean.setCourseIds(json.optString("courseIds"));
				packages.add(bean);
			}
			result.setData(packages);
		}
		return result;
	}

	/** data: CoursePackageDetailBean (summary, total pages, courses of the page). */
	public ResultDesc getCoursePackageInfo(String packageId, int pageIndex, int pageSize) {
		// The user id is read from SmartMoocCache at call time instead of being passed in, unlike
		// the order call below.
		ResultDesc result = call("/api/MStudy/GetCoursePackageInfo", "packageId", packageId,
				"userUid", SmartMoocCache.getUserLoginId(context), "pageIndex", pageIndex, "pageSize", pageSize);
		if (result.isSuccess()) {
			JSONObject json = object(result);
			CoursePackageDetailBean bean = new CoursePackageDetailBean();
			bean.setPackageSummary(json.optString("packageSummary"));
			// A totalPageNum inside the inkey object wins. Without it, the data.totalPageNum that
			// getRemoteData already stored is used: an inkey with no such key and
			// data.totalPageNum 3 gives 3.
			bean.setTotalPageNum(json.optInt("totalPageNum", result.getTotalPageNum()));
			JSONArray courses = json.optJSONArray("inkey");
			// A missing or non-array course list becomes an empty array, so the parser always
			// receives an array.
			bean.setInkey(EntityFactory.parseToCourseInfoBeans(context, courses == null ? new JSONArray() : courses, null));
			result.setData(bean);
		}
		return result;
	}

	/** data: MyOrderInfo of the new order. */
	public ResultDesc CreateMobileCoursePackageOrder(String packageId, String userUid, String newvToken) {
		ResultDesc result = call("/api/MOrder/CreateMobileCoursePackageOrder", "packageId", packageId, "userUid", userUid, "newvToken", newvToken);
		if (result.isSuccess()) {
			try {
				// If getCreateOrderInfo throws JSONException, the success is undone: isSuccess
				// becomes false, data is cleared, and ExceptionCode supplies its parse-failure
				// text, since JSONException is neither AppException nor IOException.
				result.setData(EntityFactory.getCreateOrderInfo(object(result)));
			} catch (JSONException e) {
				result.setSuccess(false);
				result.setData(null);
				result.setErrorMsg(ExceptionCode(e));
			}
		}
		return result;
	}
}
