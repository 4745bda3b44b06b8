/*
 * Sends course id, user id and token. On success it reads the expiry flag, the day count and the
 * batch list from the data.inkey object into a ValidPeriodBean. A failure is returned as
 * BaseRemote gave it.
 */
package com.brinovo.smartmooc.remote;

import android.content.Context;

import com.brinovo.smartmooc.entity.InstalmentsBean;
import com.brinovo.smartmooc.entity.ValidPeriodBean;
import com.brinovo.smartmooc.http.ResultDesc;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks for a course's validity: whether it has expired and the batches a user can join.
 */
public class ValidPeriodRemote extends BaseRemote {

	public ValidPeriodRemote(Context context) {
		super(context);
	}

	/** data: ValidPeriodBean. */
	public ResultDesc getValidPeriod(String courseId, String userUid, String newvToken) {
		ResultDesc result = call("/api/MStudy/GetCourseBatch", "courseId", courseId, "userUid", userUid, "newvToken", newvToken);
		if (result.isSuccess()) {
			JSONObject json = object(result);
			ValidPeriodBean bean = new ValidPeriodBean();
			bean.setHasExpire(json.optBoolean("hasExpire"));
			// optInt gives 0 when the key is missing or not a number.
			bean.setExpireDays(json.optInt("expireDays"));
			JSONArray array = json.optJSONArray("batchList");
			List<InstalmentsBean> batches = new ArrayList<InstalmentsBean>();
			// The null check sits in the loop condition, so a missing batchList still leaves an
			// empty, non-null list on the bean.
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				InstalmentsBean batch = new InstalmentsBean();
				batch.setId(item.optString("id"));
				batch.setTitle(item.optString("title"));
				batch.setValidatePeroid(item.optString("validatePeroid"));
				batches.add(batch);
			}
			bean.setBatchList(batches);
			result.setData(bean);
		}
		return result;
	}
}
