/*
 * Settings screen with a back button, feedback by email, an about page and sign-out. The sign-out
 * button is made visible only in onCreate and onResume, and only when Login.isLogin() is true;
 * nothing here hides it again. Signing out removes the stored account values and closes the screen
 * without sending any request.
 */
package com.obsavio.litb.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavio.litb.LoginUtil.Login;
import com.obsavio.litb.R;
import com.obsavio.litb.base.BaseActivity;
import com.obsavio.litb.log.ILogger;
import com.obsavio.litb.log.LoggerFactory;
import com.obsavio.litb.request.RequestType;
import com.obsavio.litb.util.FileUtil;
import com.obsavio.litb.wxapi.WXEntryActivity;

public class SettingsActivity extends BaseActivity {
	private static final ILogger log = LoggerFactory.getLogger("SettingsActivity");

    private ImageView mBack;
    private RelativeLayout mFeedbackLayout, mAboutLayout;
    /**
     * Not read by any method in this class.
     */
    private String testUrl = "http://192.168.160.235:8090/v110/malls/41/";
    private Button mLogOut;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setImageResource(R.drawable.selector_left);
        mBack.setOnClickListener(this);
        TextView tv = (TextView) findViewById(R.id.header_title);
        tv.setText(R.string.settings);

        mFeedbackLayout = (RelativeLayout) findViewById(R.id.feedback_layout);
        mFeedbackLayout.setOnClickListener(this);
        mAboutLayout = (RelativeLayout) findViewById(R.id.about_layout);
        mAboutLayout.setOnClickListener(this);
        mLogOut = (Button) findViewById(R.id.log_out_btn);
        mLogOut.setOnClickListener(this);
        if (Login.isLogin()) {
            mLogOut.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.feedback_layout:
                sendMailByIntent();
                break;
            case R.id.about_layout:
                Intent intent = new Intent(SettingsActivity.this, AboutActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.log_out_btn:
                doLogOut();
                break;
        }
    }

    private void doLogOut(){
        // 注销账号
        FileUtil.clearValue(this, "UserName");
        FileUtil.clearValue(this, "wxOpenId");
        FileUtil.clearValue(this, "wxHeadImgUrl");
        FileUtil.clearValue(this, "userid");
        FileUtil.clearValue(this, "weibo_token");
        FileUtil.clearValue(this, "wbUid");
        // The static sign-in response is cleared as well, so it does not outlive the cleared keys.
        WXEntryActivity.kangarooResp = null;
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the button after the user returns from signing in on another screen.
        if(Login.isLogin()){
            mLogOut.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ACTION_SENDTO with a mailto URI reaches only apps that handle mail. Returns 1 when an app
     * was started. If startActivity throws, for example when no app handles the intent, a toast is
     * shown and 0 is returned.
     */
    public int sendMailByIntent() {
        try {
            final Intent intent = new Intent(Intent.ACTION_SENDTO);
            // Subject and body are filled in ahead of time, and the user can edit them in the mail
            // app.
            intent.setData(Uri.parse("mailto:support@mail.example"));
            intent.putExtra(Intent.EXTRA_SUBJECT, "这是标题");
            intent.putExtra(Intent.EXTRA_TEXT, "这是内容");
            startActivity(intent);
            return 1;
        } catch (Exception e) {
            Toast.makeText(SettingsActivity.this, "请安装邮件客户端程序", Toast.LENGTH_LONG).show();
        }
        return 0;
    }

    @Override
    public void onSuccess (RequestType requestType, Object result) {
        // None of this screen's methods send a request, so this only logs and hides any progress
        // dialog.
        log.d("onSuccess");
        hideProgresDialog();
    }

    @Override
    public void onFailure(RequestType requestType, Object result){
        // Failures are only logged.
        log.d("onFailure");
    }
}
