/*
 * Feeds a ViewPager the three guide images as full-screen center-cropped ImageViews, and only the
 * last page is clickable, leading to CityListActivity. Each page's view is also its key object,
 * which is why isViewFromObject compares identity and destroyItem removes the object it is handed.
 */
package com.obsavio.litb.ui.adpter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obsavio.litb.R;
import com.obsavio.litb.ui.activity.CityListActivity;
import com.obsavio.litb.ui.activity.GuidingActivity;

/**
 * 引导页; 点击最后一页进入城市列表
 */
public class ViewPageAdpter extends PagerAdapter {
	public GuidingActivity mActivity;
	public int[] mPages = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };

	public ViewPageAdpter(GuidingActivity activity) {
		this.mActivity = activity;
	}

	@Override
	public int getCount() {
		return mPages.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView page = new ImageView(mActivity);
		page.setScaleType(ImageView.ScaleType.CENTER_CROP);
		page.setImageResource(mPages[position]);
		if (position == mPages.length - 1) {
			page.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.startActivity(new Intent(mActivity, CityListActivity.class));
					// Finishing the guide keeps it off the back stack, so Back from the city list
					// does not return here.
					mActivity.finish();
				}
			});
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
