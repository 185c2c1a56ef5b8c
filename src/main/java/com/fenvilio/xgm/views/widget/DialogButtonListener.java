package com.fenvilio.xgm.views.widget;

import android.app.Dialog;

/**
 * Button callbacks of the dialogs built by ViewerUtil.showDialog. The dialog is already
 * dismissed when either method runs; tag is the value given to showDialog (may be null).
 */
public interface DialogButtonListener {

	void btnOkClicked(Dialog dialog, Integer tag);

	void btnCancelClicked(Dialog dialog, Integer tag);
}
