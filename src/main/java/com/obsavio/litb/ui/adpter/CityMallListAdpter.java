/*
 * Binds a list of shopping centers to list rows and opens a web page for the tapped one. getView
 * reuses rows through a MallHolder kept in the row's tag. It resets every optional badge and
 * overlay before filling the row from the item, then loads the background picture asynchronously.
 * The distance label depends on the location stored in the shared BoxApplication instance.
 * onItemClick builds a web URL from the item's kind and id, records an analytics event, and starts
 * LitbWebViewActivity with that URL.
 */
package com.obsavio.litb.ui.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.bitmap.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obsavio.litb.R;
import com.obsavio.litb.application.BoxApplication;
import com.obsavio.litb.model.ShoppingCenter;
import com.obsavio.litb.request.Host;
import com.obsavio.litb.ui.activity.LitbWebViewActivity;
import com.obsavio.litb.util.AppUtil;
import com.obsavio.litb.util.ImageLoader;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

/**
 * Acts both as the list's adapter and as its item click listener. The constructor keeps the
 * caller's list by reference, so the caller's later changes show after notifyDataSetChanged.
 */
public class CityMallListAdpter extends BaseAdapter implements AdapterView.OnItemClickListener { 

	Context mContext;
	ArrayList<ShoppingCenter> mList;
	LayoutInflater mLayoutInflater;
	ImageLoader mImageLoader;
	/**
	 * Shared application object whose latitude and longitude fields are read on every getView
	 * call, so each distance reflects the location at bind time.
	 */
	BoxApplication mBoxApplication;
	public CityMallListAdpter(ArrayList<ShoppingCenter> mList,Context mContext) {
		this.mContext = mContext;
		this.mList = mList;
		mLayoutInflater = LayoutInflater.from(this.mContext);
		mImageLoader = new ImageLoader(mContext);
		mBoxApplication = BoxApplication.getInstance();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an id follows the position rather than the
		// shopping center when the list changes.
		return position;
	}

	@Override
	public View getView(int positon, View convertView, ViewGroup parent) {
		MallHolder mallHolder;
		// A new row is inflated and its views are looked up once; later calls reuse the holder
		// stored in the tag.
		if (convertView == null) {
			mallHolder = new MallHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_shop, parent,
					false);
			mallHolder.tips = (TextView) convertView
					.findViewById(R.id.item_shop_tips);
			mallHolder.mallDESC = (TextView) convertView
					.findViewById(R.id.item_shop_desc);
			mallHolder.mallName = (TextView) convertView
					.findViewById(R.id.item_shop_name);
			mallHolder.mallDistance = (TextView) convertView
					.findViewById(R.id.item_shop_distance);
			mallHolder.background = (ImageView) convertView
					.findViewById(R.id.item_shop_image);
			mallHolder.dicount = (ImageView) convertView
					.findViewById(R.id.item_shop_icon_discount);
			mallHolder.chinese = (TextView) convertView
					.findViewById(R.id.item_shop_icon_chinese);
			mallHolder.visa = (TextView) convertView
					.findViewById(R.id.item_shop_icon_visa);
			mallHolder.tax_free = (TextView) convertView
					.findViewById(R.id.item_shop_icon_tax_free);
			mallHolder.masking = (RelativeLayout)convertView.findViewById(R.id.item_shop_masking);
			mallHolder.gradual = (RelativeLayout)convertView.findViewById(R.id.item_shop_gradual);
			mallHolder.tipsLayout = (LinearLayout)convertView.findViewById(R.id.item_shop_tips_layout);       
			mallHolder.ratingBar = (RatingBar)convertView.findViewById(R.id.item_list_rb_level);
			convertView.setTag(mallHolder);
		} else {
			mallHolder = (MallHolder) convertView.getTag();
		}
		// Recycled rows keep the previous item's state, so all three tag labels are hidden first
		// and only the tags present on this item are turned back on.
		mallHolder.chinese.setVisibility(View.GONE);
		mallHolder.visa.setVisibility(View.GONE);
		mallHolder.tax_free.setVisibility(View.GONE);
		
		if(mList.get(positon).feature_tags!=null&&!mList.get(positon).feature_tags.equals(""))
		{
			// Tags are split on single spaces and matched exactly against the three case strings;
			// unknown tokens, including the empty ones produced by doubled spaces, fall to default
			// and are ignored.
			String  [] feature_tag = mList.get(positon).feature_tags.split(" ");
			for (int i = 0; i < feature_tag.length; i++) {
				String temp = feature_tag[i];
				switch (temp) {
				case "中文":	
					mallHolder.chinese.setVisibility(View.VISIBLE);
					break;
				case "银联":
					mallHolder.visa.setVisibility(View.VISIBLE);
					break;
					
				case "免税":
					mallHolder.tax_free.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}	
		}
	}
		
		// An empty tips string hides the whole tips layout instead of showing an empty text.
		if(mList.get(positon).tips.isEmpty())
		{
			mallHolder.tipsLayout.setVisibility(View.GONE);
		}
		else
		{
			mallHolder.tipsLayout.setVisibility(View.VISIBLE);
			mallHolder.tips.setText(mList.get(positon).tips);
		}
		
		// The discount icon shows for any nonzero discount_count.
		if(mList.get(positon).discount_count==0)
		{
			mallHolder.dicount.setVisibility(View.GONE);
		}
		else
		{
			mallHolder.dicount.setVisibility(View.VISIBLE);
		}
		String name;
		// With an alias the name reads as display_name ( alias ); for example, display_name
		// Central and alias Plaza give Central ( Plaza ).
		if(!mList.get(positon).alias.isEmpty())
		{
			name = mList.get(positon).display_name + " ( " + mList.get(positon).alias + " )";
		}
		else
		{
			name = mList.get(positon).display_name;
		}
		mallHolder.mallName.setText(name);
		mallHolder.mallDESC.setText(mList.get(positon).feature);
		
		// A stored coordinate of exactly 0.0 on either axis skips the distance. The label is made
		// INVISIBLE rather than GONE, so the row layout keeps its space.
		if(mBoxApplication.longitude!=0.0d&&mBoxApplication.latitude!=0.0d)
		{
			double distance = AppUtil.getDistance(mBoxApplication.latitude,mBoxApplication.longitude,mList.get(positon).latitude,mList.get(positon).longitude);
			// A computed distance of exactly 0 is hidden the same way; otherwise the raw double is
			// shown with a km suffix, without rounding here.
			if (distance==0) {
				mallHolder.mallDistance.setVisibility(View.INVISIBLE);
			}
			else
			{
				mallHolder.mallDistance.setVisibility(View.VISIBLE);	
				mallHolder.mallDistance.setText(distance+"km");
			}
		}
		else
		{
			mallHolder.mallDistance.setVisibility(View.INVISIBLE);		
		}		
		
		mallHolder.ratingBar.setRating((float)mList.get(positon).rating);
		// Both overlays are hidden before loading and shown only from onImageReady, so a recycled
		// row shows no overlay over an image that has not arrived yet.
		mallHolder.masking.setVisibility(View.GONE);
		mallHolder.gradual.setVisibility(View.GONE);
		// The picture URL joins the picture host, the item's backimg path and fixed width and
		// height query parameters.
		mImageLoader.loadImage(Host.getKangarooPicHost()+ mList.get(positon).backimg + "?w=986&h=376", mallHolder.background, 
        		new RequestListener<String>() {
					@Override
					public void onException(Exception e, String model,
							Target target) {
					}
					@Override
					public void onImageReady(String model,
							Target target, boolean isFromMemoryCache,
							boolean isAnyImageSet) {					
						mallHolder.masking.setVisibility(View.VISIBLE);
						mallHolder.gradual.setVisibility(View.VISIBLE);						
					}
			     },mContext.getResources().getDrawable(R.mipmap.cuttingline_main),false);	
		return convertView;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Nothing happens for a null or empty list.
		if (mList == null || mList.size() == 0)
			return;
		Intent intent = new Intent(mContext, LitbWebViewActivity.class);
		String type = "";
		// Every lookup uses position-1, so list position 1 reads mList element 0. Any t containing
		// mall gives the malls path segment; anything else gives brands.
		if(mList.get(position-1).t.contains("mall"))
		{
			type="malls";
		}
		else
		{
			type = "brands";
		}
		String url = "";
		// When getURlLaLg returns an empty string, the URL carries only the android version.
		// Otherwise the query from getURlLaLgWithoutAnd comes first and the version follows an
		// ampersand. For example, type malls and id 12 give the web host + malls/12/?android= plus
		// the version.
		if(AppUtil.getURlLaLg().equals(""))
		{
			url = Host.getKangarooWebHost()+ type + "/"+ mList.get(position-1).id + "/?android="+AppUtil.getAppVersion();
		}
		else
		{
			url = Host.getKangarooWebHost()+ type + "/"+ mList.get(position-1).id + "/?"+AppUtil.getURlLaLgWithoutAnd()+"&android="+AppUtil.getAppVersion();
		}
		// This check looks for malls and brands in t, so a t containing only mall still opens the
		// malls page but records no event.
		if(mList.get(position-1).t.contains("malls"))
		{
			TCAgent.onEvent(mContext,"购物中心访问量", mList.get(position-1).name+"_"+mList.get(position-1).id );
		}
		else if (mList.get(position-1).t.contains("brands")) {
			TCAgent.onEvent(mContext,"品牌门店访问量", mList.get(position-1).name+"_"+mList.get(position-1).id );
		}
		// The target activity reads the page address from the url extra.
		intent.putExtra("url", url);
		this.mContext.startActivity(intent);
	
	}
	
	class MallHolder {
		TextView mallName;
		TextView mallDistance;
		TextView mallDESC;
		ImageView background;
		ImageView dicount;
		TextView visa;
		TextView tax_free;
		TextView chinese;
		TextView tips;
		RatingBar ratingBar;
		LinearLayout tipsLayout;
		RelativeLayout masking;
		RelativeLayout gradual;
	}
}
