/*
 * Toggles a text view between a capped, end-ellipsized line count and unlimited lines on each
 * click.
 */
package com.obsavio.litb.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.obsavio.litb.ui.activity.CityActivity;

/**
 * 折叠为 CityActivity.MAX_LINE 行, 点击展开或收起
 */
public class ExpandableTextView extends TextView implements View.OnClickListener {
	/** 全文 */
	public String text;
	private boolean mExpanded = false;

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMaxLines(CityActivity.MAX_LINE);
		setEllipsize(TextUtils.TruncateAt.END);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		mExpanded = !mExpanded;
		setMaxLines(mExpanded ? Integer.MAX_VALUE : CityActivity.MAX_LINE);
		// Setting the full text again makes the view lay out under the new line limit; when text
		// is null, the text already shown stays.
		if (text != null) {
			setText(text);
		}
	}
}
