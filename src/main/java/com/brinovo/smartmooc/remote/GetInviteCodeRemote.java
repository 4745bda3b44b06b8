/*
 * queryRight copies three flags from the data.inkey object into an InviteRightBean. get turns each
 * element of the data.inkey array into an InviteCodeBean that holds only its code. Both return a
 * failed result exactly as BaseRemote gave it, with its error text and null data.
 */
package com.brinovo.smartmooc.remote;

import android.content.Context;

import com.brinovo.smartmooc.entity.InviteCodeBean;
import com.brinovo.smartmooc.entity.InviteRightBean;
import com.brinovo.smartmooc.http.ResultDesc;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Invite rights of the college and the user's invite codes.
 */
public class GetInviteCodeRemote extends BaseRemote {

	public GetInviteCodeRemote(Context context) {
		super(context);
	}

	/** data: InviteRightBean. */
	public ResultDesc queryRight() {
		// No parameters are passed, so the query carries only the iver value that getRemoteData
		// adds.
		ResultDesc result = call("/api/MUser/GetInviteRight");
		if (result.isSuccess()) {
			JSONObject json = object(result);
			InviteRightBean right = new InviteRightBean();
			// optBoolean gives false for a missing key, so an absent flag reads as not allowed,
			// not required or not visible.
			right.setAllowInvite(json.optBoolean("allowInvite"));
			right.setRequiredCode(json.optBoolean("requiredCode"));
			right.setVisibleCode(json.optBoolean("visibleCode"));
			result.setData(right);
		}
		return result;
	}

	/** data: List&lt;InviteCodeBean&gt; of the user. */
	public ResultDesc get(String userUid) {
		ResultDesc result = call("/api/MUser/GetInviteCode", "userUid", userUid);
		if (result.isSuccess()) {
			JSONArray array = array(result);
			List<InviteCodeBean> codes = new ArrayList<InviteCodeBean>();
			for (int i = 0; i < array.length(); i++) {
				InviteCodeBean code = new InviteCodeBean();
				// Only "code" is read from each element; other fields in the reply are ignored.
				code.setCode(array.optJSONObject(i).optString("code"));
				codes.add(code);
			}
			result.setData(codes);
		}
		return result;
	}
}
