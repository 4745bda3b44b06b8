/*
 * Shows a modal dialog whose title, message and up to three buttons come from its arguments
 * Bundle. Builder collects texts, create passes them to newInstance, and createBundle stores them
 * under fixed keys that onCreateView reads back, hiding each part whose text is null or empty. A
 * subclass can return its own view from onCreateCoustomView to replace the message area. The host
 * activity must implement Callback; a click on any shown button is forwarded to it and then the
 * dialog closes.
 */
package com.brinovo.smartmooc.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brinovo.smartmooc.R;

/**
 * 对话框，不用区分主题来制定dialog背景主题（使用{@link SDialogFragment#setStyle(int, int)}实现）。
 * 如果要设置标题背景颜色，需要重写{@link SDialogFragment#onCreateView(LayoutInflater, ViewGroup, Bundle)}。<br>
 * 要设置对话框的自定义布局，重写{@link SDialogFragment#onCreateCoustomView()}。info的创建推荐使用{@link SDialogFragment#createBundle(CharSequence, CharSequence, CharSequence, CharSequence, CharSequence)}，
 * 再通过{@link DialogFragment#setArguments(Bundle)}设置info
 * 
 */
public class SDialogFragment extends DialogFragment implements View.OnClickListener {
	private TextView titleView;
	private TextView messageView;
	private Button positiveButton;
	private Button negativeButton;
	private Button neutralButton;
	/**
	 * The host receives this dialog and the clicked button, whose id tells which of the three was
	 * pressed.
	 */
	public interface Callback {
		void onClickListener(Fragment fragment, View view);
	}

	/**
	 * Setters taking a resource id resolve it at once through the builder's context; a text never
	 * set stays null, so its part is hidden.
	 */
	public static class Builder {
		private Context context;
		CharSequence title;
		CharSequence message;
		CharSequence positiveString;
		CharSequence negativeString;
		CharSequence neutralString;

		public Builder(Context context) {
			super();
			this.context = context;
		}

		public Builder setTitle(int titleId) {
			this.title = context.getString(titleId);
			return this;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int messageId) {
			this.message = context.getString(messageId);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int textId) {
			this.positiveString = context.getString(textId);
			return this;
		}

		public Builder setPositiveButton(CharSequence text) {
			this.positiveString = text;
			return this;
		}

		public Builder setNegativeButton(int textId) {
			this.negativeString = context.getString(textId);
			return this;
		}

		public Builder setNegativeButton(CharSequence text) {
			this.negativeString = text;
			return this;
		}

		public Builder setNeutralButton(int textId) {
			this.neutralString = context.getString(textId);
			return this;
		}

		public Builder setNeutralButton(CharSequence text) {
			this.neutralString = text;
			return this;
		}

		public SDialogFragment create() {
			return newInstance(title, message, positiveString, negativeString,
					neutralString);
		}

		/**
		 * Each show builds a new fragment from the texts set so far.
		 */
		public void show(FragmentManager manager, String tag) {
			create().show(manager, tag);
		}

		public void show(FragmentTransaction transaction, String tag) {
			create().show(transaction, tag);
		}
	}

	public static SDialogFragment newInstance(CharSequence title,
			CharSequence message, CharSequence positiveString,
			CharSequence negativeString, CharSequence neutralString) {
		SDialogFragment f = new SDialogFragment();
		f.setArguments(createBundle(title, message, positiveString,
				negativeString, neutralString));
		return f;
	}

	/**
	 * The keys written here are the ones onCreateView reads; unset texts are stored as null.
	 */
	public static Bundle createBundle(CharSequence title, CharSequence message,
			CharSequence positiveString, CharSequence negativeString,
			CharSequence neutralString) {
		Bundle args = new Bundle();
		args.putCharSequence("title", title);
		args.putCharSequence("message", message);
		args.putCharSequence("positiveString", positiveString);
		args.putCharSequence("negativeString", negativeString);
		args.putCharSequence("neutralString", neutralString);
		return args;
	}

	private Callback callback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// An activity that does not implement Callback makes this cast throw ClassCastException.
		callback = (Callback) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.DialogStyle);
		setShowsDialog(true);
		// Back press and outside touches do not dismiss, so only a button closes the dialog.
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = getArguments();
		
		View v = inflater.inflate(R.layout.dialog_view, container, false);

		titleView = (TextView) v.findViewById(R.id.title);
		CharSequence title = args.getCharSequence("title");
		// TextUtils.isEmpty treats null and "" alike, so a missing title hides the view.
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		} else {// 标题为空就隐藏
			titleView.setVisibility(View.GONE);
		}
		
		// When the hook returns a view, the message text is ignored and the custom view fills the
		// coustom container at full width and wrapped height.
		final View coustomView = onCreateCoustomView();
		if (coustomView == null) {
			messageView = (TextView) v.findViewById(R.id.message);
			final CharSequence message = args.getCharSequence("message");
			if (!TextUtils.isEmpty(message)) {
				messageView.setText(message);
			} else {// message为空就隐藏
				messageView.setVisibility(View.GONE);
			}
		} else {
			final ViewGroup coustomLayout = (ViewGroup) v.findViewById(R.id.coustom);
			// Clears whatever the layout placed in the container before the custom view is added.
			coustomLayout.removeAllViews();
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			coustomLayout.addView(coustomView, lp);
		}

		positiveButton = (Button) v.findViewById(R.id.positive);
		CharSequence positiveString = args.getCharSequence("positiveString");
		if (!TextUtils.isEmpty(positiveString)) {
			positiveButton.setText(positiveString);
		} else {
			positiveButton.setVisibility(View.GONE);
		}

		neutralButton = (Button) v.findViewById(R.id.neutral);
		CharSequence neutralString = args.getCharSequence("neutralString");
		if (!TextUtils.isEmpty(neutralString)) {
			neutralButton.setText(neutralString);
		} else {
			neutralButton.setVisibility(View.GONE);
		}

		negativeButton = (Button) v.findViewById(R.id.negative);
		CharSequence negativeString = args.getCharSequence("negativeString");
		if (!TextUtils.isEmpty(negativeString)) {
			negativeButton.setText(negativeString);
		} else {
			negativeButton.setVisibility(View.GONE);
		}

		// Listeners are set on hidden buttons too; a GONE button cannot be clicked.
		positiveButton.setOnClickListener(this);
		neutralButton.setOnClickListener(this);
		negativeButton.setOnClickListener(this);

		return v;
	}

	/**
	 * Default hook returns null, which keeps the plain message layout.
	 */
	protected View onCreateCoustomView() {
		return null;
	}

	@Override
	public void onActivityCreated(Bundle icicle) {
		super.onActivityCreated(icicle);
	}

	@Override
	public void onClick(View v) {
		callback.onClickListener(this, v);
		// Dismisses after the callback, even if the host's state has already been saved.
		dismissAllowingStateLoss();
	}

}
