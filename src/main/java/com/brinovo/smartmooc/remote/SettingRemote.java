/*
 * One call with no arguments. On success the data.inkey object is copied field by field into a
 * Version, with missing keys giving empty strings. A failure is returned unchanged.
 */
package com.brinovo.smartmooc.remote;

import android.content.Context;

import com.brinovo.smartmooc.entity.Version;
import com.brinovo.smartmooc.http.ResultDesc;

import org.json.JSONObject;

/**
 * Asks the college server for the newest app version.
 */
public class SettingRemote extends BaseRemote {

	public SettingRemote(Context context) {
		super(context);
	}

	/** data: Version. */
	public ResultDesc getUpdateApp() {
		ResultDesc result = call("/api/MUser/GetAppVersion");
		if (result.isSuccess()) {
			JSONObject json = object(result);
			Version version = new Version();
			version.setVersion(json.optString("version"));
			version.setUpdateInfo(json.optString("updateInfo"));
			version.setApkUrl(json.optString("apkUrl"));
			// forceUpdate is kept as the reply's text, not turned into a boolean.
			version.setForceUpdate(json.optString("forceUpdate"));
			result.setData(version);
		}
		return result;
	}
}
