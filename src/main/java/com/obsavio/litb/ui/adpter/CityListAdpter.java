/*
 * Lists cities, each with a wide background image and its Chinese and English names, and opens
 * CityActivity for a tapped city. getView reuses rows through CityHolder, sets both names, hides
 * the masking and gradient layers, and loads the image with a listener that shows those layers
 * once the image is ready. onItemClick shifts the tapped position back by one before reading
 * mCityList, passes the whole City in the intent and plays a slide transition.
 */
package com.obsavio.litb.ui.adpter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.bitmap.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obsavio.litb.R;
import com.obsavio.litb.log.ILogger;
import com.obsavio.litb.log.LoggerFactory;
import com.obsavio.litb.model.City;
import com.obsavio.litb.request.Host;
import com.obsavio.litb.ui.activity.CityActivity;
import com.obsavio.litb.util.ImageLoader;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

/**
 * 海淘城市列表的adapter
 *
 */
public class CityListAdpter extends BaseAdapter implements AdapterView.OnItemClickListener {
	
	private static final ILogger log = LoggerFactory
			.getLogger("CityListAdpter");
	
	
	/**
	 * Unlike getItemId, getItem returns the City object, and getView reads the names through it.
	 */
	public ArrayList<City> mCityList;
	public Activity mContext;
	public LayoutInflater mLayoutInflater;
	public ImageLoader mImageLoader;
	
	public CityListAdpter(ArrayList<City> listAll, Activity context) {
		this.mCityList = listAll;
		this.mContext = context;
		this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImageLoader=new ImageLoader(context);
	}
	
	@Override
	public int getCount() {
		return mCityList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mCityList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CityHolder holder;
		if (convertView == null) {
			holder = new CityHolder();
			// Inflated with a null parent, so the inflater does not apply the root's XML layout
			// attributes against a parent.
			convertView = mLayoutInflater.inflate(R.layout.activity_citylist_item, null);
			holder.cityImage = (ImageView) convertView.findViewById(R.id.citylistitem_iv_cityimg);
			holder.cityName = (TextView) convertView.findViewById(R.id.citylistitem_tv_cityname);
			holder.cityNameEN = (TextView) convertView.findViewById(R.id.citylistitem_tv_cityname_en);
			holder.masking=(RelativeLayout) convertView.findViewById(R.id.all_viewgroup_masking);
			holder.gradual=(RelativeLayout) convertView.findViewById(R.id.all_viewgroup_gradual);
			
			convertView.setTag(holder);
		} else {
			holder = (CityHolder) convertView.getTag();
		}
		holder.cityName.setText(((City) getItem(position)).name);
		holder.cityNameEN.setText(((City) getItem(position)).en_name);
		// Both overlays start hidden on every bind, including recycled rows, and are shown only
		// after a successful image load.
		holder.masking.setVisibility(View.GONE);
		holder.gradual.setVisibility(View.GONE);
		// The image is requested at 982 by 300 through the query string; a failed load leaves the
		// overlays hidden.
		mImageLoader.loadImage(Host.getKangarooPicHost() +mCityList.get(position).backimg+"?w=982&h=300", holder.cityImage, new RequestListener<String>() {
			
			@Override
			public void onException(Exception e, String model, Target target) {
			}
			
			@Override
			public void onImageReady(String model, Target target, boolean isFromMemoryCache, boolean isAnyImageSet) {
				// findViewById with a view's own id returns that view, so these lines just make
				// the two overlay layers visible.
				holder.masking.findViewById(R.id.all_viewgroup_masking).setVisibility(View.VISIBLE);
				holder.gradual.findViewById(R.id.all_viewgroup_gradual).setVisibility(View.VISIBLE);
			}
		}, mContext.getResources().getDrawable(2131230725), false);
		return convertView;
	}
	
	class CityHolder {
		ImageView cityImage;
		TextView cityName;
		TextView cityNameEN;
		RelativeLayout masking;
		RelativeLayout gradual;
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		//页面跳转,跳转海淘页面
		Intent intent=new Intent(mContext,CityActivity.class);					
		// Position p maps to mCityList.get(p - 1), so the listener expects one entry ahead of the
		// cities; a tap at position 3 opens the third city. The whole City is passed as the value
		// under key "cityID", not a numeric id.
		intent.putExtra("cityID", mCityList.get(position-1));//把城市整体信息传递
		TCAgent.onEvent(mContext,"城市访问量",mCityList.get(position-1).name);			
		mContext.startActivity(intent);
		// The new screen slides in from the right while this one slides out to the left.
		mContext.overridePendingTransition(R.anim.in_right, R.anim.out_left);
	}
}
