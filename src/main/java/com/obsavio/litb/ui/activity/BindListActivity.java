/*
 * Shows whether the logged-in user's account is bound to each of three login providers (the
 * Weixin, QQ and Weibo rows) and lets the user bind or unbind each one. onCreate reads the user id
 * and sends a BandListRequest; when it succeeds, setmList resets every row to unbound and then
 * setStatus marks each returned Bind and records it in mBindMap. A click on a row reads mBindMap
 * to choose between a RemoveBindRequest and a new provider login. A successful add or remove
 * fetches the list again, so the rows and the map follow the server. The login kept in mLogin is
 * the one that onRestart and onActivityResult hand results to.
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

import com.obsavio.litb.LoginUtil.Factory;
import com.obsavio.litb.LoginUtil.IFactory;
import com.obsavio.litb.LoginUtil.Login;
import com.obsavio.litb.LoginUtil.QQLogin;
import com.obsavio.litb.LoginUtil.WeixinLogin;
import com.obsavio.litb.LoginUtil.WeiboUtil.WeiboLogin;
import com.obsavio.litb.R;
import com.obsavio.litb.base.BaseActivity;
import com.obsavio.litb.log.ILogger;
import com.obsavio.litb.log.LoggerFactory;
import com.obsavio.litb.model.Bind;
import com.obsavio.litb.request.RequestType;
import com.obsavio.litb.request.user.BandListRequest;
import com.obsavio.litb.request.user.RemoveBindRequest;
import com.obsavio.litb.util.FileUtil;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BindListActivity extends BaseActivity {
    /**
     * logger
     */
    private static final ILogger log = LoggerFactory.getLogger(BindListActivity.class.getSimpleName());
    private LinearLayout mList;
    private ImageView wxImg;
    private TextView wxStatus;
    private RelativeLayout wxBindLayout;
    private ImageView qqImg;
    private TextView qqStatus;
    private RelativeLayout qqBindLayout;
    private ImageView wbImg;
    private TextView wbStatus;
    private RelativeLayout wbBindLayout;
    private ImageView mBack;
    /**
     * User id read from FileUtil under "userid" and sent with every bind-list request.
     */
    private String mUserId;
    /**
     * Last list returned by the server; it is null until the first TYPE_BANDLIST_GET success.
     */
    ArrayList<Bind> mBindList ;
    /**
     * Maps the bind type, as a string, to the third-party user id, for example "2" for bindType 2.
     * It uses string keys because setStatus builds them with bindType+"" and onClick looks up the
     * literals "1", "2" and "3".
     */
    private Map mBindMap = new HashMap();

    /**
     * Login started by the most recent click on an unbound row; a new click replaces it. It is
     * kept so that lifecycle callbacks can route provider results to the right object.
     */
    Login mLogin;

    @Override
    public void onCreate(Bundle saveInstanceState){
        super.onCreate(saveInstanceState);
        setContentView(R.layout.bindlistlayout);
        mList = (LinearLayout)findViewById(R.id.mlist);
        mUserId = FileUtil.loadString("userid");
        wxImg = (ImageView)findViewById(R.id.wxpic);
        wxStatus = (TextView)findViewById(R.id.wxstatus);
        qqImg = (ImageView)findViewById(R.id.qqpic);
        qqStatus = (TextView)findViewById(R.id.qqstatus);
        wbImg = (ImageView)findViewById(R.id.wbpic);
        wbStatus = (TextView)findViewById(R.id.wbstatus);
        mBack = (ImageView)findViewById(R.id.title_left);
        mBack.setOnClickListener(this);
        wxBindLayout = (RelativeLayout)findViewById(R.id.wxlayout);
        qqBindLayout = (RelativeLayout)findViewById(R.id.qqlayout);
        wbBindLayout = (RelativeLayout)findViewById(R.id.wblayout);
        wxBindLayout.setOnClickListener(this);
        qqBindLayout.setOnClickListener(this);
        wbBindLayout.setOnClickListener(this);
        // The request is sent first and the dialog shown after; onSuccess and onFailure both hide
        // it.
        getBandList(mUserId);
        showProgressDiolog();
    }

    /*
    *设置list全部状态为未绑定
     */
    public void setmList(){
        wxImg.setImageResource(R.drawable.nowx);
        wxStatus.setText(R.string.notbind);
        wxStatus.setTextColor(getResources().getColor(R.color.black));
        qqImg.setImageResource(R.drawable.qq);
        qqStatus.setText(R.string.notbind);
        qqStatus.setTextColor(getResources().getColor(R.color.black));
        wbImg.setImageResource(R.drawable.nowb);
        wbStatus.setText(R.string.notbind);
        wbStatus.setTextColor(getResources().getColor(R.color.black));
        wxStatus.setBackground(getResources().getDrawable(R.drawable.bindbtn));
        qqStatus.setBackground(getResources().getDrawable(R.drawable.bindbtn));
        wbStatus.setBackground(getResources().getDrawable(R.drawable.bindbtn));
        mBindMap.clear();
        // A null list (no fetch yet) or an empty one leaves all three rows unbound.
        if(null!=mBindList&&mBindList.size()>0) {
            for(int i=0;i<mBindList.size();i++){
                setStatus(mBindList.get(i));
            }
        }
    }
    /**
     * The map entry is stored before the switch, so a bindType other than 1, 2 or 3 is still
     * recorded even though no row changes. Type 1 drives the Weixin row, 2 the QQ row and 3 the
     * Weibo row.
     */
    public void setStatus(Bind bind){
        if(null!=bind) {
            mBindMap.put(bind.bindType+"",bind.thirdUserId);
            switch (bind.bindType) {
                case 1:
                    wxImg.setImageResource(R.drawable.wx);
                    wxStatus.setText(R.string.onbind);
                    wxStatus.setTextColor(getResources().getColor(R.color.purpur));
                    wxStatus.setBackground(getResources().getDrawable(R.drawable.unbindbtn));
                    break;
                case 2:
                    qqImg.setImageResource(R.drawable.qq1);
                    qqStatus.setText(R.string.onbind);
                    qqStatus.setTextColor(getResources().getColor(R.color.purpur));
                    qqStatus.setBackground(getResources().getDrawable(R.drawable.unbindbtn));
                    break;
                case 3:
                    wbImg.setImageResource(R.drawable.wb);
                    wbStatus.setText(R.string.onbind);
                    wbStatus.setTextColor(getResources().getColor(R.color.purpur));
                    wbStatus.setBackground(getResources().getDrawable(R.drawable.unbindbtn));
                    break;
            }
        }
    }
    /**
     * The answer comes back through onSuccess as TYPE_BANDLIST_GET, or through onFailure.
     */
    public void getBandList(String userId){
        BandListRequest request = new BandListRequest(this, userId);
        request.send();
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left:
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.wxlayout:
                if(mBindMap.containsKey("1")){
                    RemoveBindRequest request = new RemoveBindRequest(this);
                    request.post(1,(String)mBindMap.get("1"));
                }else{
                    mLogin = iFactory.CreateWeixinLogin(this,mHandler,true);
                    mLogin.Login();
                }
                break;
            case R.id.qqlayout:
                if(mBindMap.containsKey("2")){
                    RemoveBindRequest request = new RemoveBindRequest(this);
                    request.post(2,(String)mBindMap.get("2"));
                }else{
                    mLogin = iFactory.CreateQQLogin(this,mHandler,true);
                    mLogin.Login();
                }
                break;
            case R.id.wblayout:
                if(mBindMap.containsKey("3")){
                    RemoveBindRequest request = new RemoveBindRequest(this);
                    request.post(3,(String)mBindMap.get("3"));
                }else{
                    mLogin = iFactory.CreateWeiboLogin(this,mHandler,true);
                    mLogin.Login();
                }
                break;
        }

    }
    /**
     * Builds the provider login objects used in onClick.
     */
    IFactory iFactory = new Factory();
    /**
     * Handed to every login created in onClick; handleMessage returns for every value of what.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                default:
                    return;
            }
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
        // WeChat answered to WXEntryActivity while this screen was away; WeixinLogin reads it now.
        if (mLogin instanceof WeixinLogin) {
            ((WeixinLogin) mLogin).onRestart();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result reaches the QQ or Weibo login only when mLogin is that login; any other result
        // (no login started, or a WeChat one) is left alone.
        if (requestCode == Constants.REQUEST_LOGIN && mLogin instanceof QQLogin) { //QQ登录
            // Passes the QQ result to the listener held by the current QQLogin.
            Tencent.onActivityResultData(requestCode, resultCode, data, ((QQLogin) mLogin).loginListener);
        } else {
            //新浪微博登录处理
            if (mLogin instanceof WeiboLogin && ((WeiboLogin) mLogin).mSsoHandler != null) {
                ((WeiboLogin) mLogin).mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
        // The superclass still sees every result, routed or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(RequestType requestType, Object result) {
        hideProgresDialog();
        switch (requestType) {
            case TYPE_BANDLIST_GET:
                mBindList = (ArrayList<Bind>)result;
                setmList();
                break;
            case TYPE_BIND_ADD:
                Toast.makeText(this,"绑定成功",Toast.LENGTH_LONG).show();
                getBandList(mUserId);
                break;
            case TYPE_BIND_REMOVE:
                Toast.makeText(this,"解绑成功",Toast.LENGTH_LONG).show();
                getBandList(mUserId);
                break;
        }
    }

    @Override
    public void onFailure(RequestType requestType, Object result) {
        hideProgresDialog();
        Toast.makeText(this,"绑定失败",Toast.LENGTH_LONG).show();
    }
}
