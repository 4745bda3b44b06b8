/*
 * All four calls follow one pattern: send through BaseRemote.call and, on success, swap the raw
 * data.inkey for what the caller needs. UserBind passes the result on unchanged. The detail call
 * keeps data only when it is a String. The list and category calls build one entity per array
 * element, and a missing or non-array payload gives an empty list.
 */
package com.brinovo.smartmooc.remote;

import android.content.Context;

import com.brinovo.smartmooc.entity.NoticeCategoryBean;
import com.brinovo.smartmooc.entity.NoticeItem;
import com.brinovo.smartmooc.http.ResultDesc;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * College news (categories, lists, detail) and the push-client binding.
 */
public class NoticeRemote extends BaseRemote {

	public NoticeRemote(Context context) {
		super(context);
	}

	/** Binds the push client id to the user. */
	public ResultDesc UserBind(String userUid, String clientId) {
		// Data is left as whatever data.inkey held; only isSuccess and errorMsg are meaningful
		// here.
		return call("/api/MUser/UserBind", "userUid", userUid, "clientId", clientId);
	}

	/** data: the news page as an HTML String. */
	public ResultDesc getNoticeDetail(String noticeId) {
		ResultDesc result = call("/api/MNews/GetNewsDetail", "id", noticeId);
		if (result.isSuccess()) {
			// An object, array or absent payload becomes "", so a successful result always carries
			// a String.
			result.setData(result.getData() instanceof String ? result.getData() : "");
		}
		return result;
	}

	/** data: List&lt;NoticeItem&gt; of one category, each tagged with that category's code. */
	public ResultDesc getNoticeList(String noticeType, int page, int pageCount) {
		// The category is sent under the parameter name "code".
		ResultDesc result = call("/api/MNews/GetNewsList", "code", noticeType, "pageIndex", page, "pageSize", pageCount);
		if (result.isSuccess()) {
			JSONArray array = array(result);
			List<NoticeItem> items = new ArrayList<NoticeItem>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.optJSONObject(i);
				NoticeItem item = new NoticeItem();
				item.setId(json.optString("id"));
				item.setName(json.optString("name"));
				item.setTime(json.optString("time"));
				// The code comes from the request, not from the reply, so every item carries the
				// category it was fetched for.
				item.setCode(noticeType);
				items.add(item);
			}
			result.setData(items);
		}
		return result;
	}

	/** data: List&lt;NoticeCategoryBean&gt; (the news tabs). */
	public ResultDesc getNoticeCategory() {
		ResultDesc result = call("/api/MNews/GetNewsCategory");
		if (result.isSuccess()) {
			JSONArray array = array(result);
			List<NoticeCategoryBean> categories = new ArrayList<NoticeCategoryBean>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.optJSONObject(i);
				NoticeCategoryBean category = new NoticeCategoryBean();
				category.setName(json.optString("name"));
				category.setCode(json.optString("code"));
				categories.add(category);
			}
			result.setData(categories);
		}
		return result;
	}
}
