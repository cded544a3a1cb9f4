/*
 * Shows whether the current user has a Weibo binding and leads on to a list of Weibo friends. On
 * create and on every restart it sends a band-list request for the id stored under "userid".
 * onSuccess stores the returned Bind list, and setmList redraws the Weibo row from it. Tapping the
 * unbound row starts a Weibo login. Tapping the bound row opens WeiboFriendsActivity at once when
 * friends are already stored locally, or else after WeiboLoadFriends reports back on mHandler.
 * onActivityResult passes SSO results to whichever login or loader object the last click created,
 * so those fields must stay set until the result returns.
 */
package com.obsavio.litb.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavio.litb.R;
import com.obsavio.litb.LoginUtil.Factory;
import com.obsavio.litb.LoginUtil.IFactory;
import com.obsavio.litb.LoginUtil.Login;
import com.obsavio.litb.LoginUtil.QQLogin;
import com.obsavio.litb.LoginUtil.WeiboUtil.WeiboLoadFriends;
import com.obsavio.litb.LoginUtil.WeiboUtil.WeiboLogin;
import com.obsavio.litb.base.BaseActivity;
import com.obsavio.litb.database.WeiboFriendsDao;
import com.obsavio.litb.log.ILogger;
import com.obsavio.litb.log.LoggerFactory;
import com.obsavio.litb.model.Bind;
import com.obsavio.litb.request.RequestType;
import com.obsavio.litb.request.user.BandListRequest;
import com.obsavio.litb.util.FileUtil;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class FindFriendsActivity extends BaseActivity {
    private static final ILogger log = LoggerFactory
            .getLogger("FindFriendsActivity");

    /**
     * Created only by a tap on the bound row when no friends are stored locally, and kept so
     * onActivityResult can reach its SSO handler.
     */
    WeiboLoadFriends mLoadFriends;

    ArrayList<Bind> mBindList;
    private LinearLayout mList;

    private String mUserId;

    private ImageView wbImg;
    private TextView wbStatus;
    private RelativeLayout statusLayout;

    private ImageView mBack;
    /**
     * Set by a tap on the unbound row; onActivityResult casts it to QQLogin or WeiboLogin,
     * depending on the request code.
     */
    Login mLogin;

    IFactory iFactory = new Factory();

    /**
     * Both the Weibo login and WeiboLoadFriends are given this handler. Message 108 closes the
     * progress dialog and opens the friends list, and every other what value is ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 108:
            // 刷新好友列表
                hideProgresDialog();
                Intent intent = new Intent(FindFriendsActivity.this,WeiboFriendsActivity.class);
                startActivity(intent);
                break;
            }
        };
    };

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_find_friends);
        mList = (LinearLayout) findViewById(R.id.find_friends_layout);
        mUserId = FileUtil.loadString("userid");

        wbImg = (ImageView) findViewById(R.id.wbImg);
        wbStatus = (TextView) findViewById(R.id.wbStatus);
        statusLayout = (RelativeLayout) findViewById(R.id.statusLayout);

        mBack = (ImageView) findViewById(R.id.backImage);
        mBack.setOnClickListener(this);

        // The request is sent before the dialog is shown. onSuccess and onFailure both hide the
        // dialog, whatever the request type.
        getBandList(mUserId);
        showProgressDiolog();
    }

    public void getBandList(String user_id) {
        BandListRequest request = new BandListRequest(this, user_id);
        request.send();
    }

    /**
     * Resets the row to the unbound look first, so a binding that is missing from the latest list
     * no longer shows. Each Bind may then switch the row to bound; a null or empty list leaves the
     * unbound look.
     */
    public void setmList() {
        wbImg.setImageResource(R.drawable.weibo_default);
        wbStatus.setVisibility(View.VISIBLE);
        statusLayout.setVisibility(View.GONE);
        wbStatus.setOnClickListener(this);
        if (mBindList != null && mBindList.size() > 0) {
            for (int i = 0; i < mBindList.size(); i++) {
                setStatus(mBindList.get(i));
            }
        }
    }

    public void setStatus(Bind bind) {
        if (bind != null) {
            // Only bindType 3 changes the row: it swaps the plain status text for the status
            // layout and moves the click target there. Other types are ignored.
            switch (bind.bindType) {
            case 3:
                wbImg.setImageResource(R.drawable.weibo);
                wbStatus.setVisibility(View.GONE);
                statusLayout.setVisibility(View.VISIBLE);
                statusLayout.setOnClickListener(this);
                break;

            default:
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.backImage:
            finish();
            FindFriendsActivity.this.overridePendingTransition(R.anim.tran3, R.anim.tran4);
            break;
        case R.id.wbStatus:
            // 登录并获取好友
            mLogin = iFactory.CreateWeiboLogin(FindFriendsActivity.this, mHandler, true);
            mLogin.Login();
            break;
        case R.id.statusLayout:
            // 点击绑定则跳到friends列表

            WeiboFriendsDao weiboFriendsDao = new WeiboFriendsDao(FindFriendsActivity.this);
            // With friends already in the local database the list opens directly; otherwise the
            // loader fetches them and the handler's message 108 opens the list later.
            if (weiboFriendsDao.havefriends()) {
                Intent intent = new Intent(FindFriendsActivity.this,WeiboFriendsActivity.class);
                startActivity(intent);
            } else {
                mLoadFriends = new WeiboLoadFriends(FindFriendsActivity.this, mHandler);
                mLoadFriends.loading();
            }
            break;

        default:
            break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the bindings each time the user comes back, for example after a login done in
        // another activity, but shows no progress dialog here.
        getBandList(mUserId);
    }

    @Override
    public void onSuccess(RequestType requestType, Object result) {
        hideProgresDialog();
        switch (requestType) {
        case TYPE_BANDLIST_GET:
            mBindList = (ArrayList<Bind>) result;
            setmList();
            break;
        // A successful bind also leads straight to the friends list.
        case TYPE_BIND_ADD: {
            Intent intent = new Intent(FindFriendsActivity.this,WeiboFriendsActivity.class);
            startActivity(intent);
        }
            break;
        default:
            break;
        }
    }

    @Override
    public void onFailure(RequestType requestType, Object result) {
        hideProgresDialog();
        // Every failed request, including the band-list load, shows the same bind-failure toast.
        Toast.makeText(this, "绑定失败", Toast.LENGTH_LONG).show();
    }

    /**
     * 在调用SDK的Activity或Fragment中覆写onActivityResult方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // The QQ login request code goes to the Tencent SDK, which needs mLogin to be a QQLogin at that
        // point or the cast throws.
        if (requestCode == Constants.REQUEST_LOGIN) {
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    ((QQLogin)mLogin).loginListener);
        }
        else {
            // The friends loader is checked before the login, so when both exist the loader's SSO
            // handler gets the result.
            if (mLoadFriends != null && mLoadFriends.mSsoHandler != null) {
                mLoadFriends.mSsoHandler.authorizeCallBack(requestCode,
                        resultCode, data);
            } else if (mLogin != null && ((WeiboLogin) mLogin).mSsoHandler != null) {
                ((WeiboLogin) mLogin).mSsoHandler.authorizeCallBack(requestCode, resultCode,
                        data);
            }
        }
        // Runs for every request code, after the SDK or the SSO handler has seen the result.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
