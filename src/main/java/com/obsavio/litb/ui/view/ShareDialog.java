/*
 * A share dialog whose four views, including cancel, all forward clicks to one caller-supplied
 * listener. onCreate attaches whatever listener is stored at that moment, so setClickListener must
 * be called before the dialog is first shown. The cancel view does not close the dialog by itself;
 * the listener decides.
 */
package com.obsavio.litb.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsavio.litb.R;

public class ShareDialog extends AlertDialog {
    private View.OnClickListener clickListener;

    private LinearLayout shareToTimeLine;

    private LinearLayout shareToFriend;

    private LinearLayout moreShare;

    private TextView cancel;

    /**
     * Calling this after onCreate has no effect on the views, because the listener was attached
     * during creation.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        // Each view receives the stored listener, which may be null if none was set.
        shareToTimeLine = (LinearLayout) findViewById(R.id.pyq);
        shareToTimeLine.setOnClickListener(clickListener);

        shareToFriend = (LinearLayout) findViewById(R.id.weixin);
        shareToFriend.setOnClickListener(clickListener);

        moreShare = (LinearLayout) findViewById(R.id.qqwb);
        moreShare.setOnClickListener(clickListener);

        cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(clickListener);
    }

    public ShareDialog(Context context) {
        super(context);
    }
}
