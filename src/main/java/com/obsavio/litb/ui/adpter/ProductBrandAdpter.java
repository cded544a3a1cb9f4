package com.obsavio.litb.ui.adpter;

import android.app.Activity;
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
import com.obsavio.litb.model.ProductBrand;
import com.obsavio.litb.request.Host;
import com.obsavio.litb.ui.activity.LitbWebViewActivity;
import com.obsavio.litb.util.AppUtil;
import com.obsavio.litb.util.ImageLoader;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

/**
 * 城市的热门品牌
 */
public class ProductBrandAdpter extends BaseAdapter implements AdapterView.OnItemClickListener {
	public Activity mContext;
	public LayoutInflater mLayoutInflater;
	public ArrayList<ProductBrand> mListAll;
	public ImageLoader mImageLoader;
	public int cityID;

	public ProductBrandAdpter(ArrayList<ProductBrand> listAll, Activity context, int id) {
		this.mContext = context;
		this.mListAll = listAll;
		mLayoutInflater = LayoutInflater.from(mContext);
		mImageLoader = new ImageLoader(mContext);
		this.cityID = id;
	}

	@Override
	public int getCount() {
		return mListAll.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolder holder;
		if (convertView == null) {
			holder = new GridHolder();
			convertView = mLayoutInflater.inflate(R.layout.activity_citymallgrid_item, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.citymallgriditem_tv_info);
			holder.image = (ImageView) convertView.findViewById(R.id.citymallgriditem_iv_pic);
			holder.masking = (RelativeLayout) convertView.findViewById(R.id.all_viewgroup_masking);
			holder.gradual = (RelativeLayout) convertView.findViewById(R.id.all_viewgroup_gradual);
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		final GridHolder holderRef = holder;
		// 图片加载完成后才显示遮罩和渐变层
		mImageLoader.loadImage(Host.getKangarooPicHost() + mListAll.get(position).logo
				+ "?w=296&h=208", holder.image, new RequestListener<String>() {

					@Override
					public void onException(Exception e, String model, Target target) {
					}

					@Override
					public void onImageReady(String model, Target target, boolean isFromMemoryCache, boolean isAnyImageSet) {
						holderRef.masking.setVisibility(View.VISIBLE);
						holderRef.gradual.setVisibility(View.VISIBLE);
					}
				}, mContext.getResources().getDrawable(2131230725), false);
		holder.name.setText(mListAll.get(position).display_name);
		return convertView;
	}

	class GridHolder {
		TextView name;
		ImageView image;
		RelativeLayout masking;
		RelativeLayout gradual;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(mContext, LitbWebViewActivity.class);
		String url;
		// 例: 城市5, 品牌12 -> host + "brands/5/12/?android=" + 版本
		if (AppUtil.getURlLaLg().equals("")) {
			url = Host.getKangarooWebHost() + "brands/" + cityID + "/" + mListAll.get(position).id + "/?android=" + AppUtil.getAppVersion();
		} else {
			url = Host.getKangarooWebHost() + "brands/" + cityID + "/" + mListAll.get(position).id + "/?" + AppUtil.getURlLaLgWithoutAnd() + "&android=" + AppUtil.getAppVersion();
		}
		TCAgent.onEvent(mContext, "品牌访问量", mListAll.get(position).name + "_" + mListAll.get(position).id);
		intent.putExtra("url", url);
		mContext.startActivity(intent);
	}
}
