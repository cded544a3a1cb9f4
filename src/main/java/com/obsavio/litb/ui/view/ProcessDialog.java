/*
 * A loading dialog with a transparent style, an animated spinner and an optional message line.
 * showMessage calls show first because the message view is found only in onCreate, and show runs
 * onCreate on first use. The spinner's animation is set up and started in onWindowFocusChanged, so
 * it starts only once the window has focus.
 */
package com.obsavio.litb.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavio.litb.R;

public class ProcessDialog extends Dialog {
    private ImageView mLoadingImg;

    private TextView mMesssageTV;

    private View mProgressBg;

    /**
     * -1 means the layout's own background is kept; any other value is applied as a background
     * resource in onCreate.
     */
    private int mBgId = -1;

    public ProcessDialog(Context context) {
        super(context, R.style.transparentDialog);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        mLoadingImg = (ImageView) findViewById(R.id.loading_img);
        mMesssageTV = (TextView) findViewById(R.id.message);
        mProgressBg = findViewById(R.id.progress_bg);
        if (mBgId != -1) {
            mProgressBg.setBackgroundResource(mBgId);
        }
    }

    public void showMessage(String message) {
        show();
        // An empty or null message hides the text line, so only the spinner shows.
        if (!TextUtils.isEmpty(message)) {
            mMesssageTV.setText(message);
            mMesssageTV.setVisibility(View.VISIBLE);
        } else {
            mMesssageTV.setText("");
            mMesssageTV.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs on every focus change, whether gained or lost, so the frame animation is reset
        // and restarted each time. setOneShot(false) makes it loop.
        mLoadingImg.setBackgroundResource(R.anim.progressbar);
        AnimationDrawable animation = (AnimationDrawable) mLoadingImg.getBackground();
        animation.setOneShot(false);
        animation.start();
    }
}
