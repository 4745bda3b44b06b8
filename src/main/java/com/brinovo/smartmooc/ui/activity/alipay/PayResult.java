package com.brinovo.smartmooc.ui.activity.alipay;

/**
 * The Alipay result string "resultStatus={..};memo={..};result={..}" split into its parts.
 */
public class PayResult {
	private String resultStatus = "";
	private String result = "";

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = value(rawResult, "resultStatus");
		result = value(rawResult, "result");
	}

	/** The text between "key={" and the "}" that ends the part ("};" or the last "}"). */
	private static String value(String raw, String key) {
		int start = (";" + raw).indexOf(";" + key + "={");
		if (start < 0) {
			return "";
		}
		start += key.length() + 2;
		int end = raw.indexOf("};", start);
		if (end < 0) {
			end = raw.lastIndexOf('}');
		}
		return end < start ? "" : raw.substring(start, end);
	}

	/** "9000" paid, "8000" waiting for confirmation, anything else failed. */
	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
