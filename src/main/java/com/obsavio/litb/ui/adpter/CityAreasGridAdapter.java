/*
 * Fills a grid with the areas of one city, each cell showing the area name over a background
 * image, and opens the area's web page when a cell is tapped. getView reuses cells through
 * CityMallGridHolder and loads each image from the picture host with a listener that reveals the
 * overlay layers once the image is ready. onItemClick builds the page URL from the web host,
 * cityID, the area id, optional location parameters and the app version. It then records an
 * analytics event through TCAgent and starts LitbWebViewActivity with the URL.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.bitmap.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obsavio.litb.R;
import com.obsavio.litb.model.Areas;
import com.obsavio.litb.request.Host;
import com.obsavio.litb.ui.activity.LitbWebViewActivity;
import com.obsavio.litb.util.AppUtil;
import com.obsavio.litb.util.ImageLoader;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

/**
 * 围绕某个城市的分区列表
 */
public class CityAreasGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	public Context mContext;
	public LayoutInflater mLayoutInflater;
	public ArrayList<Areas> mListAll;
	public ImageLoader mImageLoader;
	/**
	 * City id placed in every area URL; fixed for the life of the adapter.
	 */
	public int cityID;

	public CityAreasGridAdapter(ArrayList<Areas> listAll, Context context,int id) {
		this.mContext = context;
		this.mListAll = listAll;
		mLayoutInflater = LayoutInflater.from(mContext);
		mImageLoader = new ImageLoader(mContext);
		this.cityID=id;
	}
	@Override
	public int getCount() {
		return mListAll.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Areas entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CityMallGridHolder holder;
		if (convertView == null) {
			holder = new CityMallGridHolder();
			convertView = mLayoutInflater.inflate(R.layout.activity_citymallgrid_item, parent,false);
			holder.name = (TextView) convertView
					.findViewById(R.id.citymallgriditem_tv_info);
			holder.image = (ImageView) convertView
					.findViewById(R.id.citymallgriditem_iv_pic);
			holder.masking=(RelativeLayout) convertView.findViewById(R.id.all_viewgroup_masking);
			holder.gradual=(RelativeLayout) convertView.findViewById(R.id.all_viewgroup_gradual);
			convertView.setTag(holder);
		} else {
			holder = (CityMallGridHolder) convertView.getTag();
		}
		// A final alias so the anonymous image listener can reach this cell's overlay layers.
		final CityMallGridHolder holderRef = holder;
		// The image is requested at 296 by 208. The masking and gradient layers start hidden, as in
		// the layout, and turn visible only once the image is ready, so a failed load leaves them
		// hidden.
		holder.masking.setVisibility(View.GONE);
		holder.gradual.setVisibility(View.GONE);
		mImageLoader.loadImage(Host.getKangarooPicHost() + mListAll.get(position).backimg
				+"?w=296&h=208", holder.image, new RequestListener<String>() {
					
					@Override
					public void onException(Exception e, String model, Target target) {
					}
					
					@Override
					public void onImageReady(String model, Target target, boolean isFromMemoryCache, boolean isAnyImageSet) {
						holderRef.masking.setVisibility(View.VISIBLE);
						holderRef.gradual.setVisibility(View.VISIBLE);
					}
				}, mContext.getResources().getDrawable(2131230725), false);
		holder.name.setText(mListAll.get(position).name);
		
		return convertView;
	}

	class CityMallGridHolder {
		TextView name;
		ImageView image;
		RelativeLayout masking;
		RelativeLayout gradual;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		// 页面跳转
		Intent intent=new Intent(mContext,LitbWebViewActivity.class);
		//根据经纬度显示对应的webview页面
		String url;
		// With an empty location string the URL carries only the version. Example: cityID 5, area
		// id 12 gives web host + "areas/5/12/?android=" + version; otherwise the location query
		// from getURlLaLgWithoutAnd is inserted before "&android=".
		if(AppUtil.getURlLaLg().equals("" )){
			url=Host.getKangarooWebHost()+"areas/"+cityID+"/"+mListAll.get(position).id+"/?android="+AppUtil.getAppVersion();
		}else{
			url=Host.getKangarooWebHost()+"areas/"+cityID+"/"+mListAll.get(position).id+"/?"+AppUtil.getURlLaLgWithoutAnd()+"&android="+AppUtil.getAppVersion();
		}
		//传递单个区域名以及id
		TCAgent.onEvent(mContext ,"商圈访问量", mListAll.get(position).name+"_"+mListAll.get(position).id);
		// LitbWebViewActivity is opened with the page address in the "url" extra.
		intent.putExtra("url", url);	
		mContext.startActivity(intent);
	}
}
