/*
 * Downloads the city list, writes every city to the local database and returns the guide banner
 * from the same reply. parseSuccessResult reads "d.cities" into City objects and inserts or
 * updates each one by id through CityDao. It then builds a Guide from the name and backimg of
 * "d.guide", and that Guide is the request's result. get sends the call as a GET through
 * HttpManager.
 */
package com.obsavio.litb.request.user;

import com.obsavio.litb.database.CityDao;
import com.obsavio.litb.model.City;
import com.obsavio.litb.model.Guide;
import com.obsavio.litb.request.HttpManager;
import com.obsavio.litb.request.KangarooJsonObjectRequest;
import com.obsavio.litb.request.RequestResultListener;
import com.obsavio.litb.request.RequestType;
import com.obsavio.litb.util.AppUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityListRequest extends KangarooJsonObjectRequest {

    @Override
    public String getUrl() {
        return super.getUrl();
    }

    public  CityListRequest(RequestResultListener listener){
        super(RequestType.TYPE_CITY_LIST_GET,listener);
    }

    @Override
    protected String getRequestMethod() {
        return "/cities/";
    }

    @Override
    protected void addDefaultParams() {
        super.addDefaultParams();
    }

    @Override
    protected Object parseSuccessResult(Object response) {

        JSONObject reply=(JSONObject)response;





        // A missing "d" or "cities" makes the lines below throw a NullPointerException.

        JSONObject d=reply.optJSONObject("d");
        JSONArray citiesJson=d.optJSONArray("cities");
        ArrayList<City> citiesList=new ArrayList<City>();

        for(int i=0;i<citiesJson.length();i++){

            City cityTemp=new City();

            JSONObject job=citiesJson.optJSONObject(i);

            // A missing numeric field becomes 0 from optInt or NaN from optDouble, and a missing
            // string becomes an empty string, so a sparse entry is still stored.
            cityTemp.id=job.optInt("id");
            cityTemp.name=job.optString("name") ;
            cityTemp.backimg=job.optString("backimg");
            cityTemp.brief=job.optString("brief");
            cityTemp.hot=job.optInt("hot");
            cityTemp.en_name=job.optString("en_name");
            cityTemp.latitude=job.optDouble("latitude");
            cityTemp.longitude=job.optDouble("longitude");
            citiesList.add(cityTemp);

            CityDao cityDaoDB=new CityDao(AppUtil.getAppContext());
            // An existing id is overwritten in place and a new one is inserted, so repeated loads
            // do not duplicate rows; cities missing from the reply are left in the database.
            if( cityDaoDB.ifExist(cityTemp.id)){
                cityDaoDB.updateCity(cityTemp);
            }
            else {
                cityDaoDB.insertCity(cityTemp);
            }
        }
        //输出顺便解析guide的url
        JSONObject guideobj=d.optJSONObject("guide");
        // The Guide is built only after every city has been written, so the cities are already in
        // the database by the time the guide is read.
        String backimg=guideobj.optString("backimg");
        String name=guideobj.optString("name");
        Guide guide=new Guide(name,backimg);
        return guide;
    }

    public void get() {
        HttpManager.getInstance().get(this);
    }




}
