/*
 * Start screen that lists cities and shows a guide entrance header and an advertisement footer. It
 * first fills the list from the local CityDao, sorted by hotness, then asks the server through
 * CityListRequest. A successful request yields the Guide for the header and rereads the database
 * to refresh the list. A separate AdvertisementsRequest fills the footer banner.
 * mIsDatabasehasData, set while reading the database, decides whether a failed city request swaps
 * the list for the network-error view or leaves the cached cities shown. The retry button sends
 * the city request again.
 */
package com.obsavio.litb.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavio.litb.R;
import com.obsavio.litb.application.BoxApplication;
import com.obsavio.litb.base.BaseActivity;
import com.obsavio.litb.database.CityDao;
import com.obsavio.litb.log.ILogger;
import com.obsavio.litb.log.LoggerFactory;
import com.obsavio.litb.model.Advertisement;
import com.obsavio.litb.model.City;
import com.obsavio.litb.model.Guide;
import com.obsavio.litb.request.AdvertisementsRequest;
import com.obsavio.litb.request.Host;
import com.obsavio.litb.request.RequestType;
import com.obsavio.litb.request.user.CityListRequest;
import com.obsavio.litb.ui.adpter.CityListAdpter;
import com.obsavio.litb.util.ImageLoader;

import java.util.ArrayList;

/**
 * 城市列表
 */
public class CityListActivity extends BaseActivity {
    /**
	 * logger
	 */
    private static final ILogger log = LoggerFactory.getLogger(CityListActivity.class.getSimpleName());

    /** 城市列表ListView */
    public ListView mCityListView;
    /** 城市列表Adapter */
    public CityListAdpter mAdpter;
    /** 城市列表 */
    public ArrayList<City> mList = new ArrayList<City>();

    /** 导游入口 */
    public RelativeLayout mGuideEntrance;
    /** 导游背景 */
    public ImageView mGuideBackground;
    /** 导游姓名 */
    public TextView  mGuideName;
    /** 头部 */
    public RelativeLayout mHeader;
    /** 广告 */
    public ImageView mBanner;
    /** 广告关闭按钮 */
    public ImageView mCloseBanner;
    /** 广告布局 */
    public RelativeLayout mBannerLayout;
    /** 脚 */
    public LinearLayout mFooter;
    /** 无网络的布局 */
    public View mErrorView;

    /** 是否数据庫中有数据 */
    public boolean mIsDatabasehasData = true;
    /** 图片加载类 */
    public ImageLoader mImageLoader;
    /**
     * Header and footer are inflated hidden and only shown once the database yields cities. They
     * are added before setAdapter, which older ListView versions require. The progress dialog is
     * shown before the database read because a non-empty cache hides it straight away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_list_layout);
        mCityListView = (ListView) findViewById(R.id.city_list);
        ImageView titleLeft = (ImageView) findViewById(R.id.title_left);
        titleLeft.setVisibility(View.GONE);
        ImageView titleRight = (ImageView) findViewById(R.id.title_right);
        titleRight.setImageResource(R.drawable.use_center_icon);
        titleRight.setOnClickListener(this);
        ImageView titleCenter = (ImageView) findViewById(R.id.title_icon);
        titleCenter.setVisibility(View.GONE);
        mFooter = (LinearLayout) mInflater.inflate(R.layout.city_list_footer,null);
        mFooter.setVisibility(View.GONE);
        mHeader = (RelativeLayout) mInflater.inflate(R.layout.city_list_header,null);
        mHeader.setVisibility(View.GONE);
        TextView centerText = (TextView) findViewById(R.id.center_title);
        centerText.setVisibility(View.GONE);
        ImageView centerLogo = (ImageView) findViewById(R.id.title_center_logo);
        centerLogo.setVisibility(View.VISIBLE);
        mAdpter = new CityListAdpter(mList,this);
        // Passing false makes the header and footer unselectable. ListView still counts the header
        // in item positions, so the adapter's onItemClick receives the first city as position 1.
        mCityListView.addHeaderView(mHeader, null, false);
        mCityListView.addFooterView(mFooter, null, false);
        mCityListView.setAdapter(mAdpter);
        mCityListView.setOnItemClickListener(mAdpter);
        //导游入口
        mGuideEntrance = (RelativeLayout) mHeader.findViewById(R.id.guide_entrance);
        mGuideEntrance.setOnClickListener(this);
        mGuideBackground = (ImageView) mHeader.findViewById(R.id.guide_entrance_background);
        mGuideName = (TextView) mHeader.findViewById(R.id.guide_name);
        //广告
        mBannerLayout = (RelativeLayout) mFooter.findViewById(R.id.banner_layout);
        mBanner = (ImageView) mFooter.findViewById(R.id.banner);
        // The banner stays unclickable until initBanner stores the Advertisement tag that onClick
        // reads.
        mBanner.setClickable(false);
        mCloseBanner = (ImageView) mFooter.findViewById(R.id.close_banner);
        mCloseBanner.setOnClickListener(this);
        mErrorView = findViewById(R.id.network_error);
        findViewById(R.id.button).setOnClickListener(this);
        // 初始化通用类
        mImageLoader = new ImageLoader(this);
        // 进度条
        showProgressDiolog();
        // 初始化数据
        getCityListFromDatabase();
        // 请求数据
        request();
        // 获取广告
        getAdvertisement();
    }

    /**
     * 获取广告
     */
    public void getAdvertisement(){
        // The result arrives in onSuccess or onFailure as TYPE_ADVERTISEMENTS_GET.
        AdvertisementsRequest adRequest = new AdvertisementsRequest(this);
        adRequest.get();
    }
    /**
     * 从数据库中获取列表数据
     */
    public void getCityListFromDatabase(){
        // Every cached city name is put into the application's mCityTimeMap with 0L, replacing any
        // earlier value for that name. An empty table only clears mIsDatabasehasData, so the list
        // and the progress dialog stay as they were.
        CityDao cityDao = new CityDao(this);
        ArrayList<City> list = cityDao.listALLCityOrderByHot();
        for(int i=0;i<list.size();i++){
            BoxApplication.getInstance().mCityTimeMap.put(list.get(i).name,0l);
        }

        if(!list.isEmpty()){
            // Emptying and refilling mList, instead of assigning a new list, keeps the same
            // ArrayList the adapter was built with, so notifyDataSetChanged sees the new rows.
            mList.removeAll(mList);
            mList.addAll(list);
            mAdpter.notifyDataSetChanged();
            mFooter.setVisibility(View.VISIBLE);
            mHeader.setVisibility(View.VISIBLE);
            hideProgresDialog();
        }else {
            mIsDatabasehasData = false;
        }
    }
    /**
     * 请求数据
     */
	public void request(){
        // The answer comes back as TYPE_CITY_LIST_GET.
        CityListRequest request = new CityListRequest(this);
        request.get();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.guide_entrance:
                // 去web页面
                String url = Host.getKangarooWebHost()+"guides/";
                Intent intent1 = new Intent(CityListActivity.this,LitbWebViewActivity.class);
                intent1.putExtra("url",url);
                startActivity(intent1);
                break;
            case R.id.title_right:
                Intent intent = new Intent(this,MyKangarooActivity.class);
                // Marks where the opened screen came from with fromtype=fromcitylist.
                intent.putExtra("fromtype","fromcitylist");
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.close_banner:
                // Hides the whole banner layout only until this activity is recreated; nothing is
                // stored.
                mBannerLayout.setVisibility(View.GONE);
                break;
            case R.id.banner:
                Advertisement advertisement = (Advertisement) v.getTag();
                String url1 = advertisement.destinationUrl;
                Intent intent2 = new Intent(CityListActivity.this,LitbWebViewActivity.class);
                intent2.putExtra("url",url1);
                startActivity(intent2);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.button:
                // Retry sends the request first and then shows the dialog that the request's
                // callbacks hide.
                request();
                showProgressDiolog();
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onSuccess(RequestType requestType, Object result) {
        switch (requestType){
            case TYPE_CITY_LIST_GET:
                hideProgresDialog();
                // The result is the guide entrance; the cities are reread from the database, where
                // the request stored them.
                Guide guide = (Guide) result;
                mGuideName.setText(guide.name);
                // The background image path is appended to the picture host.
                mImageLoader.loadImage(Host.getKangarooPicHost() + guide.backimg, mGuideBackground, null);
                getCityListFromDatabase();
                // 显示列表
                mCityListView.setVisibility(View.VISIBLE);
                mErrorView.setVisibility(View.GONE);
                break;
            case TYPE_ADVERTISEMENTS_GET:
                Advertisement advertisement;
                // A null advertisement result leaves the banner untouched.
                if(result != null){
                    advertisement = (Advertisement)result;
                    initBanner(advertisement);
                }
                break;
        }
    }

    /**
     * The image URL is the picture host, then imgUrl, then a size query. For imgUrl "a.jpg" this
     * gives host + "a.jpg?w=982&h=300", with default_comment as the placeholder. The click
     * listener is set here along with the tag.
     */
    private void initBanner(Advertisement advertisement){
        // 显示广告
        mBannerLayout.setVisibility(View.VISIBLE);
        // 加载广告图片
        mImageLoader.loadImage(Host.getKangarooPicHost()+advertisement.imgUrl+"?w=982&h=300",mBanner,null,getResources().getDrawable(R.drawable.default_comment),false);
        mBanner.setClickable(true);
        mBanner.setTag(advertisement);
        mBanner.setOnClickListener(this);
    }
    @Override
    public void onFailure(RequestType requestType, Object result) {
        switch (requestType){
            case TYPE_CITY_LIST_GET:
                Toast.makeText(this,"网络异常",Toast.LENGTH_LONG).show();
                // 去除进度条
                hideProgresDialog();
                // 当数据库中没有数据
                if(!mIsDatabasehasData){
                    mCityListView.setVisibility(View.GONE);
                    mErrorView.setVisibility(View.VISIBLE);
                }
                break;
            case TYPE_ADVERTISEMENTS_GET:
                mBanner.setVisibility(View.GONE);
                break;
        }
    }
}
