/*
 * Generic adapter and click handler for a city's picture grid: getView fills a recycled cell with
 * the item's picture and name, and onItemClick logs a TCAgent event and opens the item's page in
 * LitbWebViewActivity. Subclasses only map an item to its image path, name, id and event name, and
 * give the grid's web path and event. The city id from the constructor is shared by every cell.
 */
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
import com.obsavio.litb.request.Host;
import com.obsavio.litb.ui.activity.LitbWebViewActivity;
import com.obsavio.litb.util.AppUtil;
import com.obsavio.litb.util.ImageLoader;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

/**
 * 城市的图片网格 (类别、品牌): 图片和名称; 点击打开其web页面
 */
public abstract class CityGridAdpter<T> extends BaseAdapter implements AdapterView.OnItemClickListener {
	public Activity mContext;
	public LayoutInflater mLayoutInflater;
	/**
	 * Used as given, not copied; after changing it, call notifyDataSetChanged to redraw.
	 */
	public ArrayList<T> mListAll;
	public ImageLoader mImageLoader;
	public int cityID;

	public CityGridAdpter(ArrayList<T> listAll, Activity context, int id) {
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
		// Returns the position itself, not the item; onItemClick reads mListAll directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolder holder;
		// New cells are inflated and their views found once; recycled cells reuse the holder kept
		// in the tag.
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
		// Final copy for the listener. The picture URL is the picture host plus the image path
		// plus ?w=296&h=208; for example, path a.jpg gives host + a.jpg?w=296&h=208.
		final GridHolder holderRef = holder;
		// 图片加载完成后才显示遮罩和渐变层
		mImageLoader.loadImage(Host.getKangarooPicHost() + getImage(mListAll.get(position))
				+ "?w=296&h=208", holder.image, new RequestListener<String>() {

					// On a load error nothing changes, so the overlays keep their current
					// visibility.
					@Override
					public void onException(Exception e, String model, Target target) {
					}

					@Override
					public void onImageReady(String model, Target target, boolean isFromMemoryCache, boolean isAnyImageSet) {
						holderRef.masking.setVisibility(View.VISIBLE);
						holderRef.gradual.setVisibility(View.VISIBLE);
					}
				}, mContext.getResources().getDrawable(2131230725), false);
		holder.name.setText(getName(mListAll.get(position)));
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
		T item = mListAll.get(position);
		// 例: 城市5, 类别12 -> host + "categories/5/12/?android=" + 版本
		if (AppUtil.getURlLaLg().equals("")) {
			url = Host.getKangarooWebHost() + getPath() + "/" + cityID + "/" + getId(item) + "/?android=" + AppUtil.getAppVersion();
		} else {
			// When getURlLaLg() is not empty, getURlLaLgWithoutAnd() starts the query, and
			// android= with the version follows after &.
			url = Host.getKangarooWebHost() + getPath() + "/" + cityID + "/" + getId(item) + "/?" + AppUtil.getURlLaLgWithoutAnd() + "&android=" + AppUtil.getAppVersion();
		}
		// The label joins the event name and the id with an underscore; for example, name Shoes
		// and id 12 give Shoes_12.
		TCAgent.onEvent(mContext, getEvent(), getEventName(item) + "_" + getId(item));
		intent.putExtra("url", url);
		mContext.startActivity(intent);
	}

	/**
	 * Image path appended to the picture host.
	 */
	protected abstract String getImage(T item);

	protected abstract String getName(T item);

	/**
	 * Id placed after the city id in the page URL and after the underscore in the event label.
	 */
	protected abstract int getId(T item);

	protected abstract String getEventName(T item);

	/** The web path of the items, e.g. "categories". */
	protected abstract String getPath();

	/** The statistics event of a tap. */
	protected abstract String getEvent();
}
