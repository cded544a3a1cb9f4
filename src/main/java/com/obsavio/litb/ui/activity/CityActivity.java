/*
 * Shows one city's page: a list of shopping malls under a header with the city image, brief, hot
 * goods, discounts, areas, brands and categories. onCreate reads the City object from the intent,
 * and initView builds the header and binds each adapter to a list field shared with the activity.
 * initView then starts a read of the local database and a CityRequest. The database read runs on a
 * worker thread and posts each result to myHandler as a numbered message, where the lists are
 * refilled and adapters notified on the main thread. A successful CityRequest reruns that read,
 * scrolling fades the title bar in, and onLoadMore fetches further mall pages.
 */
package com.obsavio.litb.ui.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.bitmap.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obsavio.litb.R;
import com.obsavio.litb.application.BoxApplication;
import com.obsavio.litb.base.BaseActivity;
import com.obsavio.litb.database.AreaDao;
import com.obsavio.litb.database.CategoryDao;
import com.obsavio.litb.database.CityDao;
import com.obsavio.litb.database.DiscountDao;
import com.obsavio.litb.database.GoodsDao;
import com.obsavio.litb.database.ProductBrandDao;
import com.obsavio.litb.database.ShoppingCenterDao;
import com.obsavio.litb.database.SqliteHelper;
import com.obsavio.litb.log.ILogger;
import com.obsavio.litb.log.LoggerFactory;
import com.obsavio.litb.model.Areas;
import com.obsavio.litb.model.Categroy;
import com.obsavio.litb.model.City;
import com.obsavio.litb.model.Discount;
import com.obsavio.litb.model.Goods;
import com.obsavio.litb.model.ParentModel;
import com.obsavio.litb.model.ProductBrand;
import com.obsavio.litb.model.ShoppingCenter;
import com.obsavio.litb.request.Host;
import com.obsavio.litb.request.RequestType;
import com.obsavio.litb.request.user.CityRequest;
import com.obsavio.litb.request.user.ShoppingCenterPageRequest;
import com.obsavio.litb.ui.adpter.CategoryAdpter;
import com.obsavio.litb.ui.adpter.CityAreasGridAdapter;
import com.obsavio.litb.ui.adpter.CityMallListAdpter;
import com.obsavio.litb.ui.adpter.DiscountAdpter;
import com.obsavio.litb.ui.adpter.GoodsAdpter;
import com.obsavio.litb.ui.adpter.ProductBrandAdpter;
import com.obsavio.litb.ui.widget.ExpandableTextView;
import com.obsavio.litb.ui.widget.HorizontalListView;
import com.obsavio.litb.ui.widget.LoadMoreListView;
import com.obsavio.litb.ui.widget.NoScrollGridView;
import com.obsavio.litb.util.AppUtil;
import com.obsavio.litb.util.ImageLoader;
import com.obsavio.litb.util.LocationUtil;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Serves as the click listener for the title buttons and header links, as the callback of its own
 * city and page requests, and as the load-more listener of the mall list.
 */
public class CityActivity extends BaseActivity implements LoadMoreListView.OnLoadMoreListener {

    private static final ILogger log = LoggerFactory.getLogger("CityActivity");
    public CityMallListAdpter mListAdpter;
    /**
     * Same instance as mCity.shoppingCenterArrayList and the list inside mListAdpter; message 115
     * clears and refills it and page results append to it, so it must be changed in place and
     * never reassigned, or the adapter would keep showing the old list.
     */
    public ArrayList<ShoppingCenter> mMallArrayList = new ArrayList<>();
    /**
     * Shared with the City object and mGridAdpter in the same way; message 113 refills it in
     * place.
     */
    public ArrayList<Areas> mAreasArrayList = new ArrayList<>();

    public LoadMoreListView mListView;

    /**
     * Taken once from the intent's City and used for every database lookup, page request and most
     * web URLs, even after mCity is replaced.
     */
    public int mCityID;

    /**
     * Starts as the object passed in the intent and is replaced by the database copy when message
     * 122 arrives.
     */
    public City mCity;

    public SqliteHelper mSqliteHelper;

    public View mErrorView;

    public ImageLoader mImageLoader;

    public CityAreasGridAdapter mGridAdpter;

    public RelativeLayout mHeaderBG;

    public View mHeader;

    public NoScrollGridView mGridView;

    public ImageView mHeaderBackground;

    public ArrayList<Categroy> mCategoryList = new ArrayList<>();

    public ArrayList<ProductBrand> mProductBrandsList = new ArrayList<>();

    public NoScrollGridView mProductBrandGridView;

    public ProductBrandAdpter mProductBrandAdpter;

    public CategoryAdpter mCategoryAdpter;

    public NoScrollGridView mCategoryGridView;

    /**
     * Read from the intent city only; zero hides the guide entry when the header is built, and
     * message 122 later sets it from the database copy.
     */
    public int mGuideCount;

    public TextView mSearchText;

    public ImageView mSearchImage;
    public ArrayList<Goods> mGoodsList = new ArrayList<>();
    public ArrayList<Discount> mDiscountList = new ArrayList<>();

    public GoodsAdpter mGoodsAdpter;
    public DiscountAdpter mDiscountAdpter;
    public HorizontalListView mGoodsListview;
    public HorizontalListView mDiscountListview;

    public RelativeLayout mHeadBody;

    /**
     * Written by the worker thread: goods, discounts or malls found set it, and an empty area list
     * clears it. The last write wins, so with goods found but no areas it ends false. onFailure
     * reads it to choose between keeping the list and showing the network error view.
     */
    public boolean mIsDatabasehasData = false;

    /** True while the city request runs; only then does an empty cache show the progress dialog. */
    public boolean mIsRequesting = false;


    public static int MAX_LINE = 3;

    public ExpandableTextView mCityBrief;

    public TextView mCityName;
    public TextView mCityNameEN;

    public RelativeLayout searchLayout;
    public LinearLayout mGoodsLayout;
    public LinearLayout mDiscountLayout;

    public LocationUtil mLocationUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra named "cityID" holds a whole serialized City, not an id; without it
        // getSerializableExtra returns null and the next line throws.
        mCity = (City) getIntent().getSerializableExtra("cityID");
        mCityID = mCity.id;
        mGuideCount = mCity.guide_count;
        // Location updates started here are removed in onDestroy.
        mLocationUtil=new LocationUtil(this, null);
        mLocationUtil.openGPS(true);
        // Hands the activity's own list instances to the city, so both see every later refill.
        mCity.areasArrayList = mAreasArrayList;
        mCity.shoppingCenterArrayList = mMallArrayList;
        mImageLoader = new ImageLoader(this);
        initView();
    }


    /**
     * Order matters: the header is fully built and added with addHeaderView before setAdapter,
     * which older ListView versions require. The database read and the network request start only
     * after every adapter exists, because their results go straight into those adapters.
     */
    private void initView() {
        setContentView(R.layout.activity_citys);
        mSearchImage= (ImageView) findViewById(R.id.searchIV);
        mErrorView = findViewById(R.id.network_tip);
        mSearchText= (TextView) findViewById(R.id.ci_search);
        findViewById(R.id.network_tip_tv).setOnClickListener(this);
        mListView = (LoadMoreListView) findViewById(R.id.malls);
        mListView.setOnLoadMoreListener(this);
        // Inflated without a parent; it is attached to the window only through addHeaderView
        // below.
        mHeader = mInflater.inflate(R.layout.activity_citys_header, null);
        mHeadBody= (RelativeLayout) mHeader.findViewById(R.id.header);
        // The header body stays hidden until a message carrying areas or malls, or a city with
        // guides, makes it visible.
        mHeadBody.setVisibility(View.GONE);
        // 搜索
        searchLayout= (RelativeLayout) findViewById(R.id.searchLayout);
        searchLayout.setOnClickListener(this);
        mGoodsLayout= (LinearLayout) mHeader.findViewById(R.id.goods);
        //优惠商品
        mGoodsListview= (HorizontalListView) mHeader.findViewById(R.id.goods_listview);
        mGoodsListview.setNestedpParent((ViewGroup) mGoodsListview.getParent());
        // Each header adapter gets a list field and the city id and also handles item clicks for
        // its own view.
        mGoodsAdpter = new GoodsAdpter(this, mGoodsList, mCityID);
        mGoodsListview.setAdapter(mGoodsAdpter);
        mGoodsAdpter.notifyDataSetChanged();
        mGoodsListview.setOnItemClickListener(mGoodsAdpter);
        //优惠活动
        mDiscountLayout= (LinearLayout) mHeader.findViewById(R.id.discount);
        mDiscountListview = (HorizontalListView) mHeader.findViewById(R.id.discount_listview);
        mDiscountListview.setNestedpParent((ViewGroup) mDiscountListview.getParent());
        mDiscountAdpter = new DiscountAdpter(this, mDiscountList, mCityID);
        mDiscountListview.setAdapter(mDiscountAdpter);
        mDiscountListview.setOnItemClickListener(mDiscountAdpter);

        mHeaderBG = (RelativeLayout) findViewById(R.id.headerBG);
        mHeaderBackground = (ImageView) mHeader.findViewById(R.id.background);
        // The left and right header buttons appear only once the image is ready; onException is
        // empty, so a failed load leaves them hidden.
        mImageLoader.loadImage(Host.getKangarooPicHost() + mCity.backimg, mHeaderBackground, new RequestListener<String>() {
            @Override
            public void onException(Exception e, String model, Target target) {

            }

            @Override
            public void onImageReady(String model, Target target, boolean isFromMemoryCache, boolean isAnyImageSet) {
                mHeader.findViewById(R.id.btn_left).setVisibility(View.VISIBLE);
                mHeader.findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
            }

        });
        mCityBrief= (ExpandableTextView) mHeader.findViewById(R.id.citybrief);
        mCityName= (TextView) mHeader.findViewById(R.id.tv_citymallname);
        mCityName.setText(mCity.name);
        mCityNameEN= (TextView) mHeader.findViewById(R.id.tv_citybrandname);
        mCityNameEN.setText(mCity.en_name);

        mHeader.findViewById(R.id.tv_citymall).setOnClickListener(this);
        mHeader.findViewById(R.id.tv_citybrand).setOnClickListener(this);
        mHeader.findViewById(R.id.tv_areas).setOnClickListener(this);
        // The click listener is still set below, so the guide entry works again once message 122
        // shows it.
        if (mGuideCount == 0) {
            mHeader.findViewById(R.id.guide).setVisibility(View.GONE);
        }

        mHeader.findViewById(R.id.guide).setOnClickListener(this);
        mHeader.findViewById(R.id.tv_kindoffood).setOnClickListener(this);
        mHeader.findViewById(R.id.tv_categroy).setOnClickListener(this);
        mHeader.findViewById(R.id.tv_brand).setOnClickListener(this);
        mHeader.findViewById(R.id.tv_malls).setOnClickListener(this);
        mHeader.findViewById(2131427398).setOnClickListener(this);

        mGridView = (NoScrollGridView) mHeader.findViewById(R.id.areas);
        mGridAdpter = new CityAreasGridAdapter(mAreasArrayList, this, mCityID);
        mGridView.setAdapter(mGridAdpter);
        mGridView.setOnItemClickListener(mGridAdpter);

        mHeader.findViewById(R.id.tv_productbrand).setOnClickListener(this);

        mProductBrandGridView = (NoScrollGridView) mHeader.findViewById(R.id.brands);
        mProductBrandAdpter = new ProductBrandAdpter(mProductBrandsList, this, mCityID);
        mProductBrandGridView.setAdapter(mProductBrandAdpter);
        mProductBrandGridView.setOnItemClickListener(mProductBrandAdpter);

        mHeader.findViewById(2131427393).setOnClickListener(this);

        mCategoryGridView = (NoScrollGridView) mHeader.findViewById(R.id.categorys);
        mCategoryAdpter = new CategoryAdpter(mCategoryList, this, mCityID);
        mCategoryGridView.setAdapter(mCategoryAdpter);
        mCategoryGridView.setOnItemClickListener(mCategoryAdpter);

        // The header becomes item 0 of mListView, which getScrollY relies on to measure how far it
        // has scrolled.
        mListView.addHeaderView(mHeader);
        mListAdpter = new CityMallListAdpter(mMallArrayList, this);
        mListView.setAdapter(mListAdpter);
        mListView.setOnItemClickListener(mListAdpter);
        mListView.setOnScrollListener(mScrollListener);

        titleLeft = (ImageView) findViewById(R.id.back);
        titleLeft.setImageResource(R.drawable.titlefont_back_white);

        titleRight = (ImageView) findViewById(R.id.tom);
        titleRight.setImageResource(R.drawable.titlefont_ditu_white);
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);

        // The database read shows stored data at once while the request runs; both run at the same
        // time and either may finish first.
        getDataFromDatabase();
        request();

    }

    @Override
    public void onClick(View v) {
        // Each link joins the web host, a path with the city id and sometimes query flags, and
        // opens it through startWebActivity; most also record a TCAgent event with a Chinese label
        // and the page name.
        int id = v.getId();
        switch (id) {
            case R.id.back:
                finish();
                overridePendingTransition(2130968593, 2130968594);
                break;
            // Retry from the network error view: resends the city request and shows the progress
            // dialog until onSuccess or onFailure hides it.
            case R.id.network_tip_tv:
                request();
                showProgressDiolog();
                break;
            case R.id.tom://地图模式
                // Map mode needs at least one mall loaded; until then the tap does nothing.
                if (mMallArrayList == null || mMallArrayList.isEmpty()) {
                    return;
                }

                // For city 5 this gives the host plus "cities/5/map/?n=10&to=1", then the location
                // part from AppUtil.getURlLaLg, then "&android=" and the app version.
                String url = Host.getKangarooWebHost() + "cities/" + mCityID + "/map/?n=10&to=1" + AppUtil.getURlLaLg() + "&android=" + AppUtil.getAppVersion();
                startWebActivity(url);
                TCAgent.onEvent(this, "地图模式点击量", "城市界面");
                break;
            case R.id.searchLayout://搜索入口访问量
                // The query string is "?q" followed directly by the location part, with "&back=1"
                // at the end.
                String searchUrl= Host.getKangarooWebHost()+"cities/"+mCityID+"/malls-brands/?q"+AppUtil.getURlLaLg()+"&android="+ AppUtil.getAppVersion()+"&back=1";
                TCAgent.onEvent(this, "搜索入口访问量", "城市界面");
                startWebActivity(searchUrl);
                break;
            case R.id.gobuy://购物
                // Uses mCity.id, which after message 122 comes from the database copy, while the
                // goods and discount links below use mCityID.
                String gobuy=Host.getKangarooWebHost()+"cities/"+mCity.id+"/malls/";
                startWebActivity(gobuy);
                break;

            case R.id.tv_citymall:
                String citymall=Host.getKangarooWebHost()+"cities/"+mCity.id+"/malls/?back=1";
                startWebActivity(citymall);
                TCAgent.onEvent(this, "购物中心", "城市界面");
                break;

            case R.id.tv_citybrand:
                String citybrand=Host.getKangarooWebHost()+"cities/"+mCity.id+"/brands/";
                startWebActivity(citybrand);
                TCAgent.onEvent(this, "品牌", "城市界面");
                break;
            case R.id.tv_kindoffood:
                String kindoffood=Host.getKangarooWebHost()+"cities/"+mCity.id+"/categories/?back=1";
                startWebActivity(kindoffood);
                TCAgent.onEvent(this, "分类", "城市界面");
                break;
            case R.id.guide:
                String guide=Host.getKangarooWebHost()+"cities/"+mCity.id+"/guides/";
                startWebActivity(guide);
                TCAgent.onEvent(this, "攻略", "城市界面");
                break;
            case R.id.tv_categroy:
               String tvcategroy= Host.getKangarooWebHost()+"cities/"+mCity.id+"/categories/";
                startWebActivity(tvcategroy);
                TCAgent.onEvent(this, "热门类别", "城市界面");
                break;
            case R.id.tv_areas:
               String tvareas= Host.getKangarooWebHost()+"cities/"+mCity.id+"/areas/";
                startWebActivity(tvareas);
                TCAgent.onEvent(this, "热门商圈", "城市界面");
                break;
            case R.id.tv_brand:
               String tvbrand= Host.getKangarooWebHost()+"cities/"+mCity.id+"/brands/";
                startWebActivity(tvbrand);
                TCAgent.onEvent(this, "热门品牌", "城市界面");
                break;
            case R.id.tv_productbrand:
               String tvproductbrand= Host.getKangarooWebHost()+"cities/"+mCity.id+"/brands/";
                startWebActivity(tvproductbrand);
                TCAgent.onEvent(this, "热门品牌", "城市界面");
                break;
            case R.id.tv_malls:
                String tvmalls=Host.getKangarooWebHost()+"cities/"+mCity.id+"/malls/";
                startWebActivity(tvmalls);
                break;
            // tv_goods and btn_goods open the same list page; they only get this listener when the
            // city's have_more_specialties is "true" (messages 114 and 122).
            case R.id.tv_goods:
               String tvgoods= Host.getKangarooWebHost()+"goods/"+mCityID+"/list/";
                startWebActivity(tvgoods);
                break;
            case R.id.btn_goods:
               String goods= Host.getKangarooWebHost()+"goods/"+mCityID+"/list/";
                startWebActivity(goods);
                break;
            // btn_discount and tv_discount open the same page; their listeners depend on
            // have_more_discounts in messages 116 and 122.
            case R.id.btn_discount:
                String discount= Host.getKangarooWebHost()+"discount/"+mCityID+"/list/";
                startWebActivity(discount);
                break;
            case R.id.tv_discount:
               String tvdiscount=Host.getKangarooWebHost()+"discount/"+mCityID+"/list/" ;
                startWebActivity(tvdiscount);
                break;

        }

    }

    /**
     * Passes the address under the extra "url" and slides the new screen in while this one holds.
     */
    public void startWebActivity(String url) {
        Intent intent = new Intent(this, LitbWebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in, R.anim.hold);
    }


    /**
     * The flag is set before sending, so an empty-cache message 112 that arrives while the request
     * runs shows the progress dialog. The result comes back in onSuccess or onFailure as
     * TYPE_CITY_GET.
     */
    public void request() {
        mIsRequesting = true;
        CityRequest cityRequest = new CityRequest(this, mCityID, this);
        cityRequest.get();
    }

    /**
     * Reloads the header image with a w=982&h=300 query and a placeholder drawable, sets the brief
     * and name on the main thread, then reads the tables on a worker thread. The order is city
     * (122), goods (114 or 130), discounts (116 or 131) and areas (113 or 112). Brands (119),
     * categories (118) and malls (115) follow only when areas exist. Called from initView and
     * again after each successful city request.
     */
    public void getDataFromDatabase() {
        mImageLoader.loadImage(Host.getKangarooPicHost() + mCity.backimg + "?w=982&h=300", mHeaderBackground, new RequestListener<String>() {
            @Override
            public void onException(Exception e, String model, Target target) {

            }

            @Override
            public void onImageReady(String model, Target target, boolean isFromMemoryCache, boolean isAnyImageSet) {
                mHeader.findViewById(R.id.btn_left).setVisibility(View.VISIBLE);
                mHeader.findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
            }

        }, getResources().getDrawable(2131230725), false);
        mCityBrief.setText(mCity.brief);
        // The brief is also stored in the widget's own text field as well as set through setText.
        mCityBrief.text=mCity.brief;
        mCityName.setText(mCity.name);
        // Created on the first call only; later calls reuse it.
        if (mSqliteHelper == null) {
            mSqliteHelper = new SqliteHelper(this);
        }

        // Views may only be changed on the main thread, so each result travels through myHandler.
        // Every call starts a new thread, so two reads can overlap; each refill clears the list
        // first, which leaves the later message's data on screen.
        new Thread() {
            @Override
            public void run() {
                CityDao cityDao = new CityDao(CityActivity.this);
                // Posted first, as code 122, so the more-links and guide entry are set from the
                // stored city before the lists arrive.
                City city = cityDao.findByID(mCityID);

                Message m = new Message();
                m.what = 122;
                m.obj = city;
                myHandler.sendMessage(m);

                //评论优惠商品
                GoodsDao goodsDao = new GoodsDao(CityActivity.this);
                // A non-empty list goes out as 114 and marks cached data; an empty or null one
                // sends 130, which hides the goods block.
                final ArrayList<Goods> goodsArrayList = goodsDao.listAllByCityIDOrderedByHot(mCityID);
                if (myHandler != null) {
                    if (goodsArrayList != null && !goodsArrayList.isEmpty()) {
                        mIsDatabasehasData = true;
                        Message m1 = new Message();
                        m1.what = 114;
                        m1.obj = goodsArrayList;
                        myHandler.sendMessage(m1);
                    } else {
                        Message m3 = new Message();
                        m3.what = 130;
                        myHandler.sendMessage(m3);
                    }


                    //优惠活动优惠
                    DiscountDao discountDao = new DiscountDao(CityActivity.this);
                    // Same pattern for discounts: 116 with the list, or 131 to hide the block.
                    final ArrayList<Discount> discountArrayList = discountDao.listAllByCityIDOrderedByHot(mCityID);
                    if (myHandler != null) {
                        if (discountArrayList != null && !discountArrayList.isEmpty()) {
                            mIsDatabasehasData = true;
                            Message m2 = new Message();
                            m2.what = 116;
                            m2.obj = discountArrayList;
                            myHandler.sendMessage(m2);
                        } else {
                            Message m4 = new Message();
                            m4.what = 131;
                            myHandler.sendMessage(m4);
                        }
                        AreaDao areaDao = new AreaDao(CityActivity.this);
                        final ArrayList<Areas> areasList = areaDao.listAllByCityIDOrderedByHot(mCityID);
                        if (myHandler != null) {
                            // The area list acts as the gate for the rest. Brands, categories and
                            // malls are only read when at least one area exists. Otherwise the
                            // else branch marks the cache as empty and, while the city request
                            // runs, shows the progress dialog.
                            if (areasList != null && !areasList.isEmpty()) {
                                Message m5 = new Message();
                                m5.what = 113;
                                m5.obj = areasList;
                                myHandler.sendMessage(m5);

                                final ProductBrandDao productBrandDao = new ProductBrandDao(CityActivity.this);
                                // Posted without an emptiness check, so an empty result clears the
                                // brand grid.
                                ArrayList<ProductBrand> productBrandArrayList = productBrandDao.findByCityID(mCityID);
                                Message m6 = new Message();
                                m6.what = 119;
                                m6.obj = productBrandArrayList;
                                myHandler.sendMessage(m6);

                                CategoryDao categoryDao = new CategoryDao(CityActivity.this);
                                ArrayList<Categroy> categroyArrayList = categoryDao.findByCityID(mCityID);
                                Message m7 = new Message();
                                m7.what = 118;
                                m7.obj = categroyArrayList;
                                myHandler.sendMessage(m7);

                                ShoppingCenterDao shoppingCenterDao = new ShoppingCenterDao(CityActivity.this);
                                // Comes back in rating order; that order is kept unless the
                                // distance sort below applies.
                                final ArrayList<ShoppingCenter> shoppingCenterArrayList = shoppingCenterDao.findByCityIDOrderedByRating(mCityID);

                                // A latitude or longitude of exactly zero is taken as no location
                                // fix, which skips both the range test and the distance sort.
                                boolean isInRange = false;
                                //判断用户地理位置是否在当前城市的20公里之内
                                if (BoxApplication.getInstance().latitude != 0
                                        && BoxApplication.getInstance().longitude != 0
                                        && AppUtil.getDistance(mCity.latitude, mCity.longitude,
                                        BoxApplication.getInstance().latitude, BoxApplication.getInstance().longitude) <= 20) {
                                    isInRange = true;
                                }

                                if (myHandler != null) {
                                    //计算商场距离用户的距离
                                    if (BoxApplication.getInstance().latitude != 0
                                            && BoxApplication.getInstance().longitude != 0
                                            && isInRange) {
                                        // Each mall's distance is measured from the user's
                                        // position and stored on the mall, which the comparator
                                        // then sorts on.
                                        for (int i = 0; i < shoppingCenterArrayList.size(); i++) {
                                            ShoppingCenter tempModel = shoppingCenterArrayList.get(i);
                                            tempModel.distance = AppUtil.getDistance(
                                                    BoxApplication.getInstance().latitude,
                                                    BoxApplication.getInstance().longitude,
                                                    tempModel.latitude, tempModel.longitude);
                                        }
                                        // Sorts by distance ascending: malls at 3.2 and 1.5
                                        // compare as 1, so the 1.5 mall comes first.
                                        Comparator<ParentModel> comp = new Comparator<ParentModel>() {
                                            @Override
                                            public int compare(ParentModel lhs, ParentModel rhs) {
                                                return (lhs.distance > rhs.distance ? 1 : (lhs.distance == rhs.distance ? 0 : -1));
                                            }
                                        };
                                        Collections.sort(shoppingCenterArrayList, comp);
                                    }

                                    // An empty mall list posts nothing, so the list keeps its
                                    // previous contents and this step does not set the data flag.
                                    if (!shoppingCenterArrayList.isEmpty()) {
                                        mIsDatabasehasData = true;
                                        Message msg = new Message();
                                        msg.what = 115;
                                        msg.obj = shoppingCenterArrayList;
                                        myHandler.sendMessage(msg);
                                    }
                                }
                            } else {
                                // Lets the next network failure show the error view; 112 shows the
                                // dialog only while a request runs.
                                mIsDatabasehasData = false;
                                Message m8 = new Message();
                                m8.what = 112;
                                myHandler.sendMessage(m8);
                            }
                        }

                    }
                }
            }
        }.start();
    }

    @Override
    public void onSuccess(RequestType type, Object object) {
        switch (type) {
            case TYPE_CITY_GET:
                mIsRequesting = false;
                if (mListView != null && mErrorView != null) {
                    getDataFromDatabase();
                    mListView.setVisibility(View.VISIBLE);
                    mErrorView.setVisibility(View.GONE);
                    hideProgresDialog();
                }
                break;
            case TYPE_CITY_PAGE_GET:
                // Each page result is appended to the shared list, so earlier pages stay above it.
                ArrayList<ShoppingCenter> arrayList = (ArrayList<ShoppingCenter>) object;
                mMallArrayList.addAll(arrayList);
                mListAdpter.notifyDataSetChanged();
                mListView.onLoadMoreComplete();
                // Advanced only after a successful page, so a failed page is asked for again on
                // the next load-more.
                pageNO++;
                break;
        }
    }

    @Override
    public void onFailure(RequestType type, Object object) {
        switch (type) {
            case TYPE_CITY_GET:
                mIsRequesting = false;
                if (mListView != null && mErrorView != null) {
                    Toast.makeText(this, "网络异常", Toast.LENGTH_LONG).show();
                    hideProgresDialog();
                    // With stored data on screen the list stays; only an empty cache switches to
                    // the error view.
                    if (!mIsDatabasehasData) {
                        mListView.setVisibility(View.GONE);
                        mErrorView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case TYPE_CITY_PAGE_GET:
                mListView.onLoadMoreComplete();
                break;
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread creating the activity, the main
     * thread, so every case below may change views. Each case handles one code posted by
     * getDataFromDatabase.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 115:
                    mHeadBody.setVisibility(View.VISIBLE);
                    // Stored malls can arrive after a failed request has shown the error view.
                    mListView.setVisibility(View.VISIBLE);
                    mErrorView.setVisibility(View.GONE);
                    ArrayList<ShoppingCenter> shoppingCenterArrayList = (ArrayList<ShoppingCenter>) msg.obj;
                    // Clearing and refilling keeps the instance shared with the adapter and mCity,
                    // which reassigning would break.
                    mMallArrayList.clear();
                    mMallArrayList.addAll(shoppingCenterArrayList);
                    mListAdpter.notifyDataSetChanged();
                    hideProgresDialog();
                    break;
                // Areas make the header body visible; without this or 115 or a guide count the
                // header body stays hidden.
                case 113:
                    mHeadBody.setVisibility(View.VISIBLE);
                    ArrayList<Areas> areasList = (ArrayList<Areas>) msg.obj;
                    mAreasArrayList.clear();
                    mAreasArrayList.addAll(areasList);
                    mGridAdpter.notifyDataSetChanged();
                    hideProgresDialog();
                    break;
                case 118:
                    ArrayList<Categroy> categroyArrayList = (ArrayList<Categroy>) msg.obj;
                    mCategoryList.clear();
                    mCategoryList.addAll(categroyArrayList);
                    mCategoryAdpter.notifyDataSetChanged();
                    break;
                // The goods block is shown again here, because an earlier 130 may have hidden it.
                case 114:
                    mGoodsLayout.setVisibility(View.VISIBLE);
                    ArrayList<Goods> goodsArrayList = (ArrayList<Goods>) msg.obj;
                    mGoodsList.clear();
                    mGoodsList.addAll(goodsArrayList);
                    // The flag is a string: only the exact text "true" enables the links and the
                    // closing entry; null or any other value disables them.
                    if ("true".equals(mCity.have_more_specialties)) {
                        mHeadBody.findViewById(R.id.btn_goods).setOnClickListener(CityActivity.this);
                        mHeadBody.findViewById(R.id.tv_goods).setOnClickListener(CityActivity.this);
                        // 列表末尾的"更多"项
                        Goods temp = new Goods();
                        temp.type = 2;
                        mGoodsList.add(temp);
                    } else {
                        mHeadBody.findViewById(R.id.btn_goods).setOnClickListener(null);
                        mHeadBody.findViewById(R.id.tv_goods).setOnClickListener(null);
                    }
                    mGoodsAdpter.notifyDataSetChanged();
                    hideProgresDialog();
                    break;
                case 116:
                    mDiscountLayout.setVisibility(View.VISIBLE);
                    ArrayList<Discount> discountArrayList = (ArrayList<Discount>) msg.obj;
                    mDiscountList.clear();
                    mDiscountList.addAll(discountArrayList);
                    // Mirrors the goods case for discounts, including the closing type 2 entry
                    // when more discounts exist.
                    if ("true".equals(mCity.have_more_discounts)) {
                        mHeadBody.findViewById(R.id.btn_discount).setOnClickListener(CityActivity.this);
                        mHeadBody.findViewById(R.id.tv_discount).setOnClickListener(CityActivity.this);
                        // 列表末尾的"更多"项
                        Discount temp = new Discount();
                        temp.type = 2;
                        mDiscountList.add(temp);
                    } else {
                        mHeadBody.findViewById(R.id.btn_discount).setOnClickListener(null);
                        mHeadBody.findViewById(R.id.tv_discount).setOnClickListener(null);
                    }
                    mDiscountAdpter.notifyDataSetChanged();
                    hideProgresDialog();
                    break;
                case 119:
                    // Brands and categories (118) do not show the header body themselves; they
                    // rely on the areas message sent just before them.
                    ArrayList<ProductBrand> productBrandArrayList = (ArrayList<ProductBrand>) msg.obj;
                    mProductBrandsList.clear();
                    mProductBrandsList.addAll(productBrandArrayList);
                    mProductBrandAdpter.notifyDataSetChanged();
                    break;

                case 111:
                    hideProgresDialog();
                    break;

                // Without a running request an empty cache shows nothing here; the request's own
                // callbacks decide what follows.
                case 112:
                    if (mIsRequesting) {
                        showProgressDiolog();
                    }
                    break;

                case 120:
                    mHeader.findViewById(R.id.guide).setVisibility(View.VISIBLE);
                    mHeadBody.setVisibility(View.VISIBLE);
                    break;
                case 121:
                    mHeader.findViewById(R.id.guide).setVisibility(View.GONE);
                    break;

                // Replaces mCity with the stored copy and, for each have_more flag equal to
                // "true", shows the section's "more" label and binds its click; otherwise it hides
                // the label and removes the click.
                case 122:
                    mCity = (City) msg.obj;
                    // A stored city with guides also makes the header body visible, even before
                    // any list arrives.
                    if (mCity.guide_count == 0) {
                        mHeader.findViewById(R.id.guide).setVisibility(View.GONE);
                    } else {
                        mHeader.findViewById(R.id.guide).setVisibility(View.VISIBLE);
                        mHeadBody.setVisibility(View.VISIBLE);
                    }
                    //评论优惠商品
                    if ("true".equals(mCity.have_more_specialties)) {
                        mHeadBody.findViewById(R.id.tv_goods).setOnClickListener(CityActivity.this);
                        mHeadBody.findViewById(R.id.btn_goods).setOnClickListener(CityActivity.this);
                        mHeadBody.findViewById(R.id.tv_goods).setVisibility(View.VISIBLE);
                    } else {
                        mHeadBody.findViewById(R.id.tv_goods).setOnClickListener(null);
                        mHeadBody.findViewById(R.id.btn_goods).setOnClickListener(null);
                        mHeadBody.findViewById(R.id.tv_goods).setVisibility(View.GONE);
                    }
                    //优惠活动优惠
                    if ("true".equals(mCity.have_more_discounts)) {
                        mHeadBody.findViewById(R.id.btn_discount).setOnClickListener(CityActivity.this);
                        mHeadBody.findViewById(R.id.tv_discount).setVisibility(View.VISIBLE);
                    } else {
                        mHeadBody.findViewById(R.id.tv_discount).setVisibility(View.GONE);
                        mHeadBody.findViewById(R.id.btn_discount).setOnClickListener(null);
                        mHeadBody.findViewById(R.id.tv_discount).setOnClickListener(null);
                    }

                    //areas
                    if ("true".equals(mCity.have_more_areas)) {
                        mHeadBody.findViewById(R.id.tv_areas).setOnClickListener(CityActivity.this);
                        mHeadBody.findViewById(R.id.tv_areas_g).setVisibility(View.VISIBLE);
                    } else {
                        mHeadBody.findViewById(R.id.tv_areas_g).setVisibility(View.GONE);
                        mHeadBody.findViewById(R.id.tv_areas).setOnClickListener(null);
                    }

                    //categories
                    if ("true".equals(mCity.have_more_categories)) {
                        mHeadBody.findViewById(R.id.tv_categroy).setOnClickListener(CityActivity.this);
                        mHeadBody.findViewById(2131427394).setVisibility(View.VISIBLE);
                    } else {
                        mHeadBody.findViewById(2131427394).setVisibility(View.GONE);
                        mHeadBody.findViewById(R.id.tv_categroy).setOnClickListener(null);
                    }

                    //热门品牌
                    if ("true".equals(mCity.have_more_gbrands)) {
                        mHeadBody.findViewById(R.id.tv_brand).setOnClickListener(CityActivity.this);
                        mHeadBody.findViewById(2131427404).setVisibility(View.VISIBLE);
                    } else {
                        mHeadBody.findViewById(2131427404).setVisibility(View.GONE);
                        mHeadBody.findViewById(R.id.tv_brand).setOnClickListener(null);
                    }

                    //有些产品

                    if ("true".equals(mCity.have_more_items)) {
                        mHeadBody.findViewById(R.id.tv_malls).setOnClickListener(CityActivity.this);
                        mHeadBody.findViewById(2131427421).setVisibility(View.VISIBLE);

                    } else {
                        mHeadBody.findViewById(2131427421).setVisibility(View.GONE);
                        mHeadBody.findViewById(R.id.tv_malls).setOnClickListener(null);
                    }


                    break;

                // 131 and 130 arrive when the stored discounts or goods are empty and hide their
                // whole block.
                case 131:
                    findViewById(R.id.discount).setVisibility(View.GONE);
                    break;
                case 130:
                    findViewById(R.id.goods).setVisibility(View.GONE);
                    break;
            }
        }
    };

    public ImageView titleLeft;

    /**
     * Gives how far the header has scrolled out of view. While the header is the first visible
     * item this is minus its top, so a top of -150 gives 150. With no children it is 0.
     */
    public int getScrollY() {
        int deltY;
        View firstVisibleItemView = mListView.getChildAt(0);
        if (firstVisibleItemView != null) {
            int pos = mListView.getFirstVisiblePosition();
            if (pos == 0) {
                deltY = -firstVisibleItemView.getTop();
            } else {
                // Once the header has scrolled past, a fixed 1000 is returned, above the 500
                // cutoff in onScroll, so the title bar becomes fully opaque.
                deltY = 1000;
            }
        } else {
            deltY = 0;
        }

        return deltY;
    }

    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Up to 500 the alpha follows the scroll through animationAlph; beyond it the
            // background is set fully opaque directly.
            float deltY = getScrollY();
            if (deltY > 500) {
                mHeaderBG.setAlpha(1f);
            } else {
                animationAlph(deltY);
                 searchLayout.setAlpha(1f);
            }

        }
    };


    public ImageView titleRight;

    /**
     * Maps scroll distance to title-bar opacity and switches between light and dark title icons.
     */
    public void animationAlph(float deltY) {
        // 100 gives 0.5 and 150 gives 0.75. Values between 200 and 500 give an alpha above 1.
        float alpha = deltY / 200;
        // Start and end values are equal, so the animator simply sets the alpha once rather than
        // fading.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mHeaderBG, "alpha", alpha, alpha);
        animator.start();
        searchLayout.setAlpha(1f);
        if (titleLeft != null && titleRight != null) {
            // The dark icons and search style apply above 0.7, which is a scroll of more than 140.
            if (alpha > 0.7) {
                titleLeft.setImageResource(R.drawable.titlefont_back_dark);
                titleRight.setImageResource(R.drawable.titlefont_ditu_dark);
                searchLayout.setBackgroundResource(R.drawable.search_city_detail_drak);
                mSearchImage.setImageResource(R.drawable.search_icon);
                mSearchText.setTextColor(getResources().getColor(R.color.boutique_intro_color));
            } else {
                titleLeft.setImageResource(R.drawable.titlefont_back_white);
                titleRight.setImageResource(R.drawable.titlefont_ditu_white);
                searchLayout.setBackgroundResource(R.drawable.search_city_detail);
                mSearchImage.setImageResource(R.drawable.search__relativelayout__under_icon);
                mSearchText.setTextColor(getResources().getColor(R.color.shelf_color));

            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops messages still queued from the database thread, so they are not applied to a
        // destroyed activity. The thread itself is not stopped. The location listener is removed
        // so it no longer holds the activity.
        myHandler.removeCallbacksAndMessages(null);
        mLocationUtil.removeUpdates();
    }

    /**
     * The first load-more asks for page 2, and the number moves on only after a page succeeds.
     */
    private int pageNO = 2;

    @Override
    public void onLoadMore() {
        ShoppingCenterPageRequest request = new ShoppingCenterPageRequest(this, this, mCityID, pageNO);
        request.send();

    }


}
