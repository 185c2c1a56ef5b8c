/*
 * Activity that only shows the activity_otherreport layout and has no handlers or data of its own.
 */
package com.fenvilio.xgm.views.user;

import android.app.Activity;
import android.os.Bundle;

import com.fenvilio.xgm.R;

public class OtherReportActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otherreport);
	}
	
}
