package com.brinovo.smartmooc.wxapi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * One-button alert used by the pay screens; the listener decides what the button does.
 */
public class HelperDialog {

	public static AlertDialog show(Context context, int iconRes, int titleRes, String message,
			DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(context).setIcon(iconRes).setTitle(titleRes)
				.setMessage(message).setPositiveButton("确定", listener).show();
	}
}
