/*
 * Shows an About screen with a title, the app version from AppUtil, and a back control. The back
 * control closes the screen with a slide transition.
 */
package com.obsavio.litb.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obsavio.litb.base.BaseActivity;
import com.obsavio.litb.util.AppUtil;

public class AboutActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(2130903040);

		TextView centerText = (TextView) findViewById(2131427347);
		centerText.setText(2131034115);

		findViewById(2131427354).setOnClickListener(this);

		TextView version = (TextView) findViewById(2131427335);
		// For example, if getAppVersion returns "2.1", the label reads "Version 2.1".
		version.setText("Version " + AppUtil.getAppVersion());

	}

	@Override
	public void onClick(View v) {
		// Calls the BaseActivity handler first, then handles this screen's back control.
		super.onClick(v);

		switch (v.getId()) {
		case 2131427354:
			AboutActivity.this.finish();
			overridePendingTransition(2130968593, 2130968594);
			break;

		default:
			break;
		}

	}

}
