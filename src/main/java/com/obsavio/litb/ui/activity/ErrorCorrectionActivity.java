/*
 * Shows the correction types fetched from the server, lets the user pick one and posts it against
 * the object from the intent. Each row's tag is its index: the same number is its child index in
 * mErrorList and its index in mErrorTypeList, and the current pick is kept in the static
 * sTargetError. Type id 3 is free text: picking it shows the text box, and submitting it requires
 * and sends the typed text. A failed list fetch closes the screen; a failed submit leaves it open.
 */
package com.obsavio.litb.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavio.litb.R;
import com.obsavio.litb.base.BaseActivity;
import com.obsavio.litb.log.ILogger;
import com.obsavio.litb.log.LoggerFactory;
import com.obsavio.litb.model.CorrectionType;
import com.obsavio.litb.request.RequestType;
import com.obsavio.litb.request.user.CorrectionSubmitRequest;
import com.obsavio.litb.request.user.CorrectionTypeRequest;

import java.util.ArrayList;

public class ErrorCorrectionActivity extends BaseActivity {
	private static final ILogger logger = LoggerFactory.getLogger(ErrorCorrectionActivity.class.getSimpleName());
	
	private ArrayList<CorrectionType> mErrorTypeList;
	private RelativeLayout mConfirm;
	private RelativeLayout mCancel;
	private LinearLayout mErrorList;
	private EditText mEditError;
	private int objectId;
	private String objectType;
	/**
	 * Index of the picked row, -1 for none; static, so it outlives each activity instance.
	 */
	private static int sTargetError = -1;
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_error_correction);
		// the selection is static, so a new screen starts with none selected
		sTargetError = -1;
		mConfirm = (RelativeLayout) findViewById(R.id.correction_confirm);
		mConfirm.setOnClickListener(this);
		mCancel = (RelativeLayout) findViewById(R.id.correction_cancel);
		mCancel.setOnClickListener(this);
		mErrorList = (LinearLayout) findViewById(R.id.correction_list);
		mEditError = (EditText) findViewById(R.id.correction_edit);

		objectId = getIntent().getIntExtra("objectId", 0);
		objectType = getIntent().getStringExtra("objectType");

		request();
	}

	public void request() {
		showProgressDiolog();
		CorrectionTypeRequest request = new CorrectionTypeRequest(this);
		request.get();
	}

	@Override
	public void onSuccess(RequestType requestType, Object result) {
		// The dialog is hidden for every result type before branching.
		hideProgresDialog();
		switch (requestType) {
		case TYPE_CORRECTION_LIST_GET:
			mErrorTypeList = (ArrayList<CorrectionType>) result;
			createCorrectionList(mErrorTypeList);
			break;
		case TYPE_CORRECTION_SUBMIT_POST:
			Toast.makeText(ErrorCorrectionActivity.this,
					mResources.getString(R.string.error_correction_submit_succeess),
					Toast.LENGTH_LONG).show();
			finish();
			this.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			break;
		}
	}

	@Override
	public void onFailure(RequestType requestType, Object response) {
		hideProgresDialog();

		switch (requestType) {
		case TYPE_CORRECTION_LIST_GET:
			// Without the type list nothing can be picked, so the screen closes.
			Toast.makeText(ErrorCorrectionActivity.this,
					mResources.getString(R.string.error_correction_failure),
					Toast.LENGTH_LONG).show();;
			finish();
			this.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			break;
		case TYPE_CORRECTION_SUBMIT_POST:
			Toast.makeText(ErrorCorrectionActivity.this,
					mResources.getString(R.string.error_correction_submit_failure),
					Toast.LENGTH_LONG).show();
			break;
		}
	}

	private void createCorrectionList(ArrayList<CorrectionType> mErrorTypeList) {
		if (mErrorTypeList != null) {
			// Old rows are removed first so that child positions keep matching list indexes.
			mErrorList.removeAllViews();
			for (int i = 0; i < mErrorTypeList.size(); i++) {
				ErrorItemHolder holder = new ErrorItemHolder();
				View view = mInflater.inflate(R.layout.error_correction_content, null);
				holder.mTextView = (TextView) view.findViewById(R.id.correction_text);
				holder.mTextView.setText(mErrorTypeList.get(i).typeName);
				holder.mImage = (ImageView) view.findViewById(R.id.correction_image);
				holder.mItemLayout = (RelativeLayout) view.findViewById(R.id.correction_item_layout);
				holder.mItemLayout.setTag(i);
				holder.mItemLayout.setOnClickListener(this);
				mErrorList.addView(view);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.correction_cancel:
			finish();
			this.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			break;
		case R.id.correction_confirm:
			submitCorrection();
			break;
		case R.id.correction_item_layout:
			int targetCorrection =(Integer) v.getTag();
			updateCorrectionList(targetCorrection);
			// The free-text type (id 3) shows the text box, as submitCorrection requires text for it.
			if (mErrorTypeList.get(targetCorrection).id == 3) {
				mEditError.setVisibility(View.VISIBLE);
				mEditError.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// toggleSoftInput opens the keyboard when it is hidden, but hides it if it is
				// already shown.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}else {
				mEditError.setVisibility(View.GONE);
			}
			break;
		}
	}
	/**
	 * Checks run in order: a pick is required, then text for id 3; only after both pass is the
	 * request built and the dialog shown.
	 */
	private void submitCorrection(){
		String content = mEditError.getText().toString();
		if (sTargetError == -1) {
			Toast.makeText(ErrorCorrectionActivity.this,
					mResources.getString(R.string.error_correction_content_error_select),
					Toast.LENGTH_LONG).show();
		}else if (mErrorTypeList.get(sTargetError).id == 3&&TextUtils.isEmpty(content)) {
			Toast.makeText(ErrorCorrectionActivity.this,
					mResources.getString(R.string.error_correction_content_error_edit),
					Toast.LENGTH_LONG).show();
		}else {
			CorrectionSubmitRequest request = new CorrectionSubmitRequest(this);
			// The plural types are rewritten to singular and other values pass through unchanged;
			// the field itself changes, so a later submit sees the singular form.
			if (objectType.equals("malls")) {
				objectType = "mall";
			}else if (objectType.equals("brands")) {
				objectType = "brand";
			}
			if (mErrorTypeList.get(sTargetError).id != 3) {
				request.post(mErrorTypeList.get(sTargetError).id, mErrorTypeList.get(sTargetError).typeName,objectId,objectType);
				showProgressDiolog();
			}else {
				// For the free-text type, the typed content is posted in place of the type name.
				request.post(mErrorTypeList.get(sTargetError).id, content,objectId,objectType);
				showProgressDiolog();
			}
		}
	}
	/**
	 * Picking the row that is already picked does nothing, so a pick can be moved but never
	 * cleared; only the old and new rows' check images change.
	 */
	private void updateCorrectionList(int targetCorrection){
		if (sTargetError == -1) {
			sTargetError = targetCorrection;
			mErrorList.getChildAt(targetCorrection).findViewById(R.id.correction_image).setVisibility(View.VISIBLE);
		}else if (sTargetError != targetCorrection) {
			mErrorList.getChildAt(sTargetError).findViewById(R.id.correction_image).setVisibility(View.GONE);
			mErrorList.getChildAt(targetCorrection).findViewById(R.id.correction_image).setVisibility(View.VISIBLE);
			sTargetError = targetCorrection;
		}
	}

	/**
	 * Holds one row's views while that row is filled in createCorrectionList.
	 */
	public final class ErrorItemHolder {
		public RelativeLayout mItemLayout;
		public TextView mTextView;
		public ImageView mImage;
	}
}
