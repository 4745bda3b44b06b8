/*
 * Dialog that lists instalment options in a ValidPeriodAdapter and returns the picked option
 * through the ValidText callback. The adapter holds the selection as an index, with -1 meaning
 * none. Tapping a row toggles that index, and confirm reads it back to pick the matching element
 * of the same list the adapter was built from. Touches outside the dialog do not close it.
 */
package com.brinovo.smartmooc.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.adapter.ValidPeriodAdapter;
import com.brinovo.smartmooc.entity.InstalmentsBean;
import com.brinovo.smartmooc.utils.SToast;
import com.brinovo.smartmooc.view.BaseDialog;

import java.util.List;

/**
 * 选择套餐(看课周期)
 */
public class ValidPeriodDialog extends BaseDialog {

	private Activity context;
	
	private ListView listView;
	private TextView btn_cancel;
	private TextView btn_confirm;
	private ValidPeriodAdapter adapter;
	
	private List<InstalmentsBean> data;
	private ValidText validText;
	
	/**
	 * The list is kept by reference and shared with the adapter, so its indices line up with
	 * adapter positions.
	 */
	public ValidPeriodDialog(Activity context, List<InstalmentsBean> data) {
		super(context, R.style.DialogStyle);
		setCanceledOnTouchOutside(false);
		
		this.context = context;
		this.data = data;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_validperiod);
		
		initView();
		initData();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.dialog_listview_valid);
		listView.setOnItemClickListener(itemListener);
		
		btn_cancel = (TextView) findViewById(R.id.dialog_btn_cancel);
		btn_confirm = (TextView) findViewById(R.id.dialog_btn_confirm);
		
		btn_cancel.setOnClickListener(clickListener);
		btn_confirm.setOnClickListener(clickListener);
	}
	
	private void initData() {
		adapter = new ValidPeriodAdapter(context, data);
		listView.setAdapter(adapter);
	}
	
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_btn_cancel:
				dismiss();
				break;
				
			case R.id.dialog_btn_confirm:
				// Confirming with nothing selected keeps the dialog open and shows a toast
				// instead.
				int selIndex = adapter.getIndex();
				if(adapter.getIndex() == -1) {
					SToast.makeText(context, R.string.please_choose_valid, 0).show();
				}else {
					// With no listener or an empty list the dialog just closes and nothing is
					// delivered; otherwise the listener gets data.get(selIndex) before dismiss.
					if (validText != null && data != null && !data.isEmpty()) {
						validText.getValid(data.get(selIndex));
						dismiss();
					}else {
						dismiss();
					}
				}
				break;
			}
		}
	};
	
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			RadioButton item_radio = (RadioButton) view.findViewById(R.id.dialog_item_radio);
			// Reads the row's radio state before changing it: a checked row clears the selection
			// to -1 and any other row becomes the selection, so tapping row 2 twice ends with
			// nothing selected.
			if (item_radio.isChecked()) {
				adapter.setPostion(-1);
			}else {
				adapter.setPostion(position);
			}
		}
	};

	@Override
	public void show() {
		super.show();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	public interface ValidText {
		void getValid(InstalmentsBean validText);
	}

	/**
	 * May be set at any time before confirm is pressed, since the listener is read only at that
	 * point.
	 */
	public void setValidListener(ValidText validText) {
		this.validText = validText;
	}
}
