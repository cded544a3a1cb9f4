/*
 * Common base for the app's screens: onCreate prepares the inflater, resources and a progress
 * dialog, and helpers show and hide that dialog and one common two-button dialog. As the default
 * click and request listener, it hides the progress dialog on either request outcome. Subclasses
 * that override onSuccess or onFailure should call super to keep that behaviour.
 */
package com.obsavio.litb.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obsavio.litb.R;
import com.obsavio.litb.request.RequestResultListener;
import com.obsavio.litb.request.RequestType;
import com.obsavio.litb.ui.view.ProcessDialog;

/**
 * Base of the app's screens: inflater, resources, the progress dialog and a two-button dialog.
 */
public class BaseActivity extends Activity implements View.OnClickListener, RequestResultListener {
	protected LayoutInflater mInflater;
	protected Resources mResources;
	public ProcessDialog mProgress;
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		mResources = getResources();
		mProgress = new ProcessDialog(this) {
			@Override
			public void showMessage(final String message) {
				// Share handlers call this from worker threads.
				if (Looper.myLooper() != Looper.getMainLooper()) {
					// Off the main thread, the call is reposted to the UI thread and runs again
					// there, where the looper check passes.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showMessage(message);
						}
					});
					return;
				}
				if (!isFinishing()) {
					super.showMessage(message);
				}
			}
		};
	}

	public void showProgressDiolog() {
		// Skips a finishing screen or an already showing dialog, so repeated calls do not stack.
		if (!isFinishing() && !mProgress.isShowing()) {
			mProgress.show();
		}
	}

	/**
	 * Safe from any thread.
	 */
	public void hideProgresDialog() {
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
	}

	/**
	 * Shows a dialog whose ok (dialog_ok) and cancel (dialog_cancel) buttons report to listener.
	 */
	public void showDialog(String title, String message, String okText, View.OnClickListener listener) {
		// Closing the previous dialog first keeps at most one on screen, since mDialog can hold
		// only one.
		hideDialog();
		mDialog = new Dialog(this, R.style.transparentDialog);
		mDialog.setContentView(R.layout.dialog_common);
		// Not cancelable: back and outside taps do nothing, so the listener must close it, for
		// example by calling hideDialog.
		mDialog.setCancelable(false);
		((TextView) mDialog.findViewById(R.id.dialog_title)).setText(title);
		((TextView) mDialog.findViewById(R.id.dialog_message)).setText(message);
		TextView ok = (TextView) mDialog.findViewById(R.id.dialog_ok);
		ok.setText(okText);
		ok.setOnClickListener(listener);
		// Both buttons share one listener, which tells them apart by view id.
		mDialog.findViewById(R.id.dialog_cancel).setOnClickListener(listener);
		mDialog.show();
	}

	public void hideDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// Each screen handles its own views.
	}

	@Override
	public void onSuccess(RequestType requestType, Object result) {
		hideProgresDialog();
	}

	@Override
	public void onFailure(RequestType requestType, Object result) {
		hideProgresDialog();
	}
}
