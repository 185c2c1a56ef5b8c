package com.fenvilio.xgm.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.views.widget.DialogButtonListener;

/**
 * Progress, tip and confirm dialogs.
 */
public class ViewerUtil {

	/**
	 * A ProgressDialog with the message; the caller shows it.
	 */
	public static ProgressDialog getProgressDialog(Context context, String msg) {
		ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage(msg);
		pd.setCanceledOnTouchOutside(false);
		return pd;
	}

	/**
	 * Shows msg in the tipdialog layout; OK closes it. cancelable says whether back or a touch
	 * outside also closes it.
	 */
	public static void showTipDialog(Context context, String msg, boolean cancelable) {
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.getWindow().setContentView(R.layout.tipdialog);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.show();
		TextView tv_msg = (TextView) dialog.getWindow().findViewById(
				R.id.viewerutildialogshowtipdialog_tv_msg);
		tv_msg.setText(msg);
		Button btnOk = (Button) dialog.getWindow().findViewById(
				R.id.viewerutildialogshowtipdialog_btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Confirm dialog with the buttons "确定" (btnOkClicked) and "取消" (btnCancelClicked).
	 */
	public static void showDialog(Context context, String msg,
			DialogButtonListener listener, Integer tag) {
		showDialog(context, msg, "确定", "取消", listener, tag);
	}

	/**
	 * Confirm dialog: okText calls btnOkClicked, cancelText btnCancelClicked. The dialog is
	 * dismissed before the listener runs; tag is handed back unchanged.
	 */
	public static void showDialog(Context context, String msg, String okText,
			String cancelText, final DialogButtonListener listener, final Integer tag) {
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.getWindow().setContentView(R.layout.viewerutil_confirmdialog);
		dialog.show();
		TextView tv_msg = (TextView) dialog.getWindow().findViewById(
				R.id.viewerutildialogshowdialog_tv_msg);
		tv_msg.setText(msg);
		Button btnOk = (Button) dialog.getWindow().findViewById(
				R.id.viewerutildialogshowdialog_btn_ok);
		Button btnCancel = (Button) dialog.getWindow().findViewById(
				R.id.viewerutildialogshowdialog_btn_cancel);
		btnOk.setText(okText);
		btnCancel.setText(cancelText);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.btnOkClicked(dialog, tag);
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.btnCancelClicked(dialog, tag);
				}
			}
		});
	}
}
