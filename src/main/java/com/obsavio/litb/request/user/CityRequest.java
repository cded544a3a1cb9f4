/*
 * Loads one city's details and copies them into the local database. parseRequestResult reads the
 * "d" object and saves the guide count and have_more flags on the city row. It then passes six
 * arrays in a fixed order to the opt methods for goods, discounts, areas, categories, brands and
 * shopping centers. Each opt method inserts or updates the entries in the reply, then deletes the
 * city's stored rows that the reply no longer lists. The base parse result is returned whether the
 * sync finished or not.
 */
package com.obsavio.litb.request.user;

import android.content.Context;

import com.obsavio.litb.database.AreaDao;
import com.obsavio.litb.database.CategoryDao;
import com.obsavio.litb.database.CityDao;
import com.obsavio.litb.database.DiscountDao;
import com.obsavio.litb.database.GoodsDao;
import com.obsavio.litb.database.ProductBrandDao;
import com.obsavio.litb.database.ShoppingCenterDao;
import com.obsavio.litb.log.ILogger;
import com.obsavio.litb.log.LoggerFactory;
import com.obsavio.litb.model.Areas;
import com.obsavio.litb.model.Categroy;
import com.obsavio.litb.model.Discount;
import com.obsavio.litb.model.Goods;
import com.obsavio.litb.model.ProductBrand;
import com.obsavio.litb.model.ShoppingCenter;
import com.obsavio.litb.request.HttpManager;
import com.obsavio.litb.request.KangarooJsonObjectRequest;
import com.obsavio.litb.request.RequestResult;
import com.obsavio.litb.request.RequestResultListener;
import com.obsavio.litb.request.RequestType;
import com.obsavio.litb.util.AppUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityRequest extends KangarooJsonObjectRequest {

    private  static  final ILogger log=LoggerFactory.getLogger(CityRequest.class.getSimpleName());
    /**
     * Forms the request path and is written as city_id on every goods, discount, area, category,
     * brand and shopping center row stored here.
     */
    private  int cityID;
    /**
     * Used by the city, area, category, brand and shopping center DAOs; the goods and discount
     * DAOs use the application context from AppUtil instead.
     */
    private Context mContext;



    public  CityRequest(RequestResultListener listener,int id,Context context){
        super(RequestType.TYPE_CITY_GET,listener);
        cityID=id;
        mContext=context;
    }

    @Override
    public String getUrl() {
        return super.getUrl();
    }

    @Override
    protected void addDefaultParams() {
        super.addDefaultParams();
    }

    @Override
    protected String getRequestMethod() {
        // For cityID 12 the path is "/cities/12/".
        return "/cities/"+cityID+"/";
    }

    @Override
    protected RequestResult parseRequestResult(JSONObject jsonObject) {
        try {
            // Logs the current time, formatted as "yyyy-MM-dd HH:mm:ss" and tagged "Date1", when
            // parsing starts.
            SimpleDateFormat sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            log.d("Date1"+sDateFormat.format(new Date()));

            JSONObject d=jsonObject.optJSONObject("d");
            // optInt gives 0 when guide_count is missing; the have_more values are read with
            // optString, so a boolean true is stored as "true" and a missing key as an empty
            // string.
            int guideCount=d.optInt("guide_count");

            String have_more_areas= d.optString("have_more_areas");
            String have_more_categories= d.optString("have_more_categories");
            String have_more_discounts= d.optString("have_more_discounts");
            String have_more_gbrands=d.optString("have_more_gbrands");
            String have_more_items=d.optString("have_more_items");
            String have_more_specialties=d.optString("have_more_specialties");





            CityDao cityDaoDb= new CityDao(mContext);
            // The counts and flags are saved before any list is synced, so they stay written even
            // if a later step throws.
            cityDaoDb.updateCityGuideCount(cityID,guideCount,have_more_areas,have_more_categories,have_more_discounts,have_more_gbrands,have_more_items,have_more_specialties);


            //解析 goods
            JSONArray specialtiesJson=d.optJSONArray("specialties");
            // All six steps share one try block, so an exception in any of them skips the
            // remaining steps without a trace. For example, a missing array key yields null and
            // makes that step's loop throw.
            optGoods(specialtiesJson);

            //解析discount
            JSONArray discountsJsonArry=d.optJSONArray("discounts");
            optDiscount(discountsJsonArry);
            //解析下 Area
            JSONArray jsonAreaList=d.optJSONArray("areas");
            optArea(jsonAreaList);

            //解析Category 品类
            JSONArray categoryJsonArrylist=d.optJSONArray("categories");
            optCategroy(categoryJsonArrylist);

            //解析ProductBrand
            JSONArray productBrandJsonArrylist=d.optJSONArray("gbrands");
            optProductBrand(productBrandJsonArrylist);

            //解析shoppingCeneter
            JSONArray shoppingJsonArray=d.optJSONArray("items");

            optShoppingCeneter(shoppingJsonArray);



           } catch (Exception e) {
        }
        // Reached both after a full sync and after an exception, because the catch block above is
        // empty.
        return  super.parseRequestResult (jsonObject);
    }

    public void get(){

        // Sent as a GET through the shared HttpManager; the sync above happens when the reply is
        // parsed.
        HttpManager.getInstance().get(this);
    }

    /**
     * Inserts or updates each goods entry by id, then deletes the city's stored goods whose id is
     * missing from the reply. Example: stored ids 1, 2 and 3 with reply ids 1 and 3 updates 1 and
     * 3 and deletes 2. An empty reply array deletes every stored goods of the city.
     */
    public  void optGoods( JSONArray jsonArrayList){
        ArrayList<Goods>  goodsArrayList=new ArrayList<Goods>();
        Goods goods=null;
        GoodsDao goodsDao=new GoodsDao(AppUtil.getAppContext());
        for(int j=0;j<jsonArrayList.length();j++) {

            JSONObject job = jsonArrayList.optJSONObject(j);
            goods = new Goods();
            goods.city_id = cityID;
            goods.price = job.optDouble("price");
            goods.hot = job.optInt("hot");
            // A zero or missing hot value is replaced with Integer.MAX_VALUE - 1, the same
            // substitution used for discounts and areas.
            if (goods.hot == 0) {
                goods.hot = Integer.MAX_VALUE - 1;
            }
            goods.currency = job.optString("currency");
            JSONArray piscArray = job.optJSONArray("pics");
            // A missing or empty "pics" array leaves pics unset, and only the first picture is
            // kept.
            if(piscArray!=null && piscArray.length()!=0) {
                goods.pics =piscArray.optString (0);
            }
            goods.brief = job.optString("brief");
            goods.id = job.optInt("id");
            goods.logo = job.optString("logo");
            goods.name = job.optString("name");

            goods.tax_rate=job.optDouble("tax_rate");
            // findByID decides between update and insert; either way the entry is added to the
            // list, so the deletion pass below keeps it.
            if(goodsDao.findByID(goods))
            {

                goodsDao.upDateGoods(goods);
            }
            else
            {
                goodsDao.insert(goods);

            }
            goodsArrayList.add(goods);
        }
        ArrayList<Goods> goodsListDb=null;
        try {
            // An exception in the deletion pass is printed and swallowed, and the rows written in
            // the loop above stay written.
            goodsListDb = goodsDao.listAllByCityID(cityID);
            //处理删除的Goods
            for(int i=0;i<goodsListDb.size();i++)
            {
                Goods goodsDB=goodsListDb.get(i);
                boolean isDelect=true;
                // Goods are matched by id only, and the inner loop runs to the end even after a
                // match, so the cost is stored count times reply count.
                for(int k=0;k<goodsArrayList.size();k++)
                {
                    Goods goodsNet=goodsArrayList.get(k);
                    if(goodsDB.id==goodsNet.id)
                    {
                        isDelect=false;
                    }

                }
                if(isDelect)
                {

                    goodsDao.deleteGoods(goodsDB);
                }
            }
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }
         }

     /**
      * Syncs discounts with the same pattern as optGoods: it inserts or updates each entry by id,
      * then deletes the city's stored discounts whose id is not in the reply.
      */
     public  void optDiscount(JSONArray jsonArrayList){
         ArrayList<Discount> discountArrayList=new ArrayList<Discount>();
        Discount discount=null;
        DiscountDao discountDao=new DiscountDao(AppUtil.getAppContext());
        for(int j=0;j<jsonArrayList.length();j++){


            JSONObject job= jsonArrayList.optJSONObject(j);
            discount=new Discount();
            discount.city_id=cityID;
            discount.name=job.optString("name");
            discount.id=job.optInt("id");
            // The begin and end times are stored as the decimal text of the long value, so a
            // missing field becomes "0".
            discount.end_time=""+job.optLong("end_time");
            discount.description=job.optString("description");
            discount.backimg=job.optString("backimg");
            discount.brief=job.optString("brief");
            discount.begin_time=""+job.optLong("begin_time");
            discount.hot=job.optInt("hot");
            // A discount without "hot" sorts last.
            if(discount.hot==0)
            {
                discount.hot=Integer.MAX_VALUE-1;
            }
            if(discountDao.findByID(discount))
            {
                discountDao.updateDiscount(discount);
            }
            else{
                discountDao.insert(discount);
            }
            discountArrayList.add(discount);
        }

        ArrayList<Discount> discountListDb=null;
        try {
            // This pass removes stored discounts of cityID that the reply no longer lists; an
            // empty reply array removes all of them.
            discountListDb = discountDao.listAllByCityID(cityID);
            //处理删除的Discount
            for(int i=0;i<discountListDb.size();i++)
            {
                Discount discountDB=discountListDb.get(i);
                boolean isDelect=true;
                for(int k=0;k<discountArrayList.size();k++)
                {
                    Discount discountNet=discountArrayList.get(k);
                    if(discountDB.id==discountNet.id)
                    {
                        isDelect=false;
                    }

                }
                if(isDelect)
                {
                    discountDao.deleteDiscount(discountDB);
                }
            }
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }

    }

    /**
     * Areas carry a status. In the loop, an existing area with status 0 is deleted and any other
     * status updates it, while a new area is inserted only with status 1. The deletion pass then
     * removes any stored area whose reply entry is missing or does not have status 1. Example:
     * stored 1, 2, 3 with reply 1 (status 1), 2 (status 0), 4 (status 1) updates 1, deletes 2 in
     * the loop, inserts 4 and deletes 3 in the pass.
     */
    public void optArea(JSONArray jsonAreaList){
        Areas areas=null;
         ArrayList<Areas> areasArrayList=new ArrayList<Areas>();
        AreaDao areaDao=new AreaDao(mContext);
        for(int j=0;j<jsonAreaList.length();j++){
            JSONObject job= jsonAreaList.optJSONObject(j);
            areas=new Areas();
            areas.backimg=job.optString("backimg");
            areas.hot=job.optInt("hot");
            if(areas.hot==0)
            {
                areas.hot=Integer.MAX_VALUE-1;
            }
            areas.status=job.optInt("status");
            areas.id=job.optInt("id");
            areas.name=job.optString ("name");
            areas.city_id=cityID;

            if(areaDao.findByID(areas)){

                if(areas.status==0)
                {

                   areaDao.deleteArea(areas);
                }
                else{
                   areaDao.upDateArea(areas);
                }
            }
            else {
                if(areas.status==1) {
                    areaDao.insert(areas);
                }
            }
            // Every area is added to the list whatever its status, so the deletion pass can check
            // each entry's status.
            areasArrayList.add(areas);
        }
       ArrayList<Areas> areaslistDb=null;
        try {
            areaslistDb = areaDao.listAllByCityID(cityID);
            //处理删除的area
            for(int i=0;i<areaslistDb.size();i++)
            {
               Areas areasDB=areaslistDb.get(i);
                boolean isDelect=true;
                for(int k=0;k<areasArrayList.size();k++)
                {
                    Areas areasNet=areasArrayList.get(k);
                    if(areasDB.id==areasNet.id)
                    {
                        // Only status 1 keeps a row, so an existing area with some other nonzero
                        // status is updated above and then deleted here.
                        if(areasNet.status==1) {
                            isDelect = false;
                        }
                    }

                }
                if(isDelect)
                {
                    areaDao.deleteArea(areasDB);
                }
            }
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }



    }

    /**
     * Categories have no status. Lookup and update pass cityID along with the category, and the
     * deletion pass reads the city's stored rows through findByCityID.
     */
    public void optCategroy(JSONArray categoryJsonArrylist){
        Categroy categroy=null;
        CategoryDao categoryDao=new CategoryDao(mContext);
       ArrayList<Categroy> categroyArrayList=new ArrayList<Categroy>();
        for(int j=0;j<categoryJsonArrylist.length();j++){

            JSONObject job=categoryJsonArrylist.optJSONObject(j);
            categroy=new Categroy();
            categroy.backimg=job.optString("backimg");
            categroy.total=job.optInt("total");
            categroy.id=job.optInt("id");
            categroy.name=job.optString("name");

            categroy.city_id=cityID;
                       if(categoryDao.findByIDS(categroy,cityID))
            {
                categoryDao.upDateCategory(categroy,cityID);
            }
            else {
                categoryDao.insert(categroy);
            }

            categroyArrayList.add(categroy);

        }

        ArrayList<Categroy>  categroyListDb=null;
        try {
           // Deletes the city's stored categories whose id is not among the reply's; an empty
           // reply array deletes all of them.
           categroyListDb= categoryDao.findByCityID(cityID);
            for(int i=0;i<categroyListDb.size();i++)
            {
                Categroy categroyDB=categroyListDb.get(i);
                boolean isDelect=true;
                for(int k=0;k<categroyArrayList.size();k++)
                {
                    Categroy categroyNet=categroyArrayList.get(k);
                    if(categroyNet.id==categroyDB.id)
                    {
                        isDelect=false;
                    }

                }
                if(isDelect)
                {
                    categoryDao.deleteCategory(categroyDB);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Brands are looked up and updated by both their id and cityID, then stored brands of the city
     * that the reply no longer lists are deleted. is_distinctive is kept as a string.
     */
    public void optProductBrand(JSONArray productBrandJsonArrylist){

        ProductBrandDao productBrandDao=new ProductBrandDao(mContext);
        ArrayList<ProductBrand> productBrandListNet=new ArrayList<ProductBrand>();
        for(int j=0;j<productBrandJsonArrylist.length();j++){

            ProductBrand productBrand=null;
            JSONObject job=productBrandJsonArrylist.optJSONObject(j);
            productBrand=new ProductBrand();
            productBrand.logo=job.optString("logo");
            productBrand.display_name=job.optString("display_name");
            productBrand.total=job.optInt("total");
            productBrand.id=job.optInt("id");
            productBrand.name=job.optString("name");
            productBrand.is_distinctive=job.optString("is_distinctive");
            productBrand.city_id=cityID;
            if(productBrandDao.findByIDAndCityID(productBrand,cityID))
            {
                productBrandDao.upDate(productBrand,cityID);
            }
            else {
                productBrandDao.insert(productBrand);
            }
            productBrandListNet.add(productBrand);
        }

        ArrayList<ProductBrand> productBrandListDb=null;
        try {
           productBrandListDb= productBrandDao.listAllByCityID(cityID);
            // This pass compares ids only, so the brand's city is not checked again here.
            for(int i=0;i<productBrandListDb.size();i++)
            {
                ProductBrand productBrandDB=productBrandListDb.get(i);
                boolean isDelect=true;
                for(int k=0;k<productBrandListNet.size();k++)
                {
                    ProductBrand productBrandNet=productBrandListNet.get(k);
                    if(productBrandNet.id==productBrandDB.id)
                    {
                        isDelect=false;
                    }

                }
                if(isDelect)
                {
                    productBrandDao.deleteProductBrand(productBrandDB);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Shopping centers follow the status rule of optArea. In the loop, an existing center with
     * status 0 is deleted and any other status updates it, while a new center is inserted only
     * with status 1. The deletion pass then removes stored centers whose reply entry is missing or
     * does not have status 1.
     */
    public void optShoppingCeneter(JSONArray shoppingJsonArray){
        ShoppingCenterDao shoppingCenterDao=new ShoppingCenterDao(mContext);
        ArrayList<ShoppingCenter> listNet=new ArrayList<ShoppingCenter>();

        for(int j=0;j<shoppingJsonArray.length();j++){
            ShoppingCenter shoppingCenter=null;
            JSONObject job=shoppingJsonArray.optJSONObject(j);
            shoppingCenter=new ShoppingCenter();
            shoppingCenter.alias=job.optString("alias");
            shoppingCenter.area_name=job.optString("area_name");
            shoppingCenter.backimg=job.optString("backimg");
            shoppingCenter.display_name=job.optString("display_name");
            // A missing distance, coordinate or rating becomes NaN from optDouble.
            shoppingCenter.distance=job.optDouble("distance");
            shoppingCenter.feature=job.optString("feature");
            shoppingCenter.hot=job.optInt("hot");
            shoppingCenter.id=job.optInt("id");
            shoppingCenter.longitude=job.optDouble("longitude");
            shoppingCenter.latitude= job.optDouble("latitude");
            shoppingCenter.name=job.optString("name");

            shoppingCenter.name_sort=job.optString("name_sort");
            shoppingCenter.pid=job.optInt("pid");
            shoppingCenter.ptype=job.optString("ptype");
            shoppingCenter.t=job.optString("t");
            shoppingCenter.tips=job.optString("tips");
            shoppingCenter.target_users=job.optString("target_users");
            shoppingCenter.feature_tags=job.optString("feature_tags");
            shoppingCenter.discount_count=job.optInt("discount_count");
            shoppingCenter.rating=job.optDouble("rating");
            shoppingCenter.status=job.optInt("status");
            shoppingCenter.city_id=cityID;
            if(shoppingCenterDao.findByID(shoppingCenter))
            {

                if(shoppingCenter.status==0)
                {
                    shoppingCenterDao.delete(shoppingCenter);
                }
                else  {
                    shoppingCenterDao.update(shoppingCenter);
                }
            }
            else {
                if(shoppingCenter.status==1) {
                    shoppingCenterDao.insert(shoppingCenter);
                }
            }

            listNet.add(shoppingCenter);
        }

        ArrayList<ShoppingCenter> listDB=null;
        try {
            // The rating order of this list plays no part here; the list is only scanned for ids.
            listDB= shoppingCenterDao.findByCityIDOrderedByRating(cityID);
            for(int i=0;i<listDB.size();i++)
            {
               ShoppingCenter shoppingCenterDB=listDB.get(i);
                boolean isDelect=true;
                for(int k=0;k<listNet.size();k++)
                {
                   ShoppingCenter shoppingCenterNet=listNet.get(k);
                    if(shoppingCenterDB.id==shoppingCenterNet.id)
                    {
                        // An existing center whose status is neither 0 nor 1 is updated in the
                        // loop and then deleted here.
                        if(shoppingCenterNet.status==1) {
                            isDelect = false;
                        }
                    }

                }
                if(isDelect)
                {
                    shoppingCenterDao.delete(shoppingCenterDB);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }






    }
}
