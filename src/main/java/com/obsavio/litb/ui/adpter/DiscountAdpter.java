/*
 * Shows a city's discounts as picture cards, with any entry of type 2 drawn as a single read-more
 * row, and opens the matching web page on tap. getItemViewType splits rows into those two kinds,
 * so the list offers only a recycled row of the same kind. getView still checks the tag's holder
 * class before reusing a row. getTime turns the server's second-based timestamps into short dates
 * for each card's validity range. onItemClick sends a read-more tap to the city's discount list
 * and a card tap to that discount's detail page.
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
import android.widget.TextView;

import com.obsavio.litb.R;
import com.obsavio.litb.model.Discount;
import com.obsavio.litb.request.Host;
import com.obsavio.litb.ui.activity.LitbWebViewActivity;
import com.obsavio.litb.util.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DiscountAdpter extends BaseAdapter implements AdapterView.OnItemClickListener {

	/**
	 * The empty list is replaced by the constructor's argument, which is kept by reference.
	 */
	ArrayList<Discount> discountArrayList = new ArrayList<Discount>();
	Activity context;
	ImageLoader imageLoader;
	LayoutInflater layoutInflater;
	/**
	 * City id, used only in the URL of the list page.
	 */
	int mCityID;
	public DiscountAdpter(Activity context,
			ArrayList<Discount> discountArrayList,int mCityID) {
		this.discountArrayList = discountArrayList;
		this.context = context;
		this.imageLoader = new ImageLoader(this.context);
		layoutInflater = LayoutInflater.from(this.context);
		this.mCityID = mCityID;
	}
	
	@Override
	public int getItemViewType(int position) {  
		// Any type other than 2, including 0, is drawn as a discount card.
		return discountArrayList.get(position).type == 2 ? 2 : 1;
	}  
	
	@Override
	public int getViewTypeCount()  
	{  
	   // Types 1 and 2 are used, so the count must reach past 2.
	   return 3;  
	}  

	@Override
	public int getCount() {
		return discountArrayList.size();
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
		int type = getItemViewType(position);  
		// Built for every row from the picture host, the item's backimg path and fixed size
		// parameters; only card rows load it.
		String imageURL = Host.getKangarooPicHost() + discountArrayList.get(position).backimg + "?w=882&h=396";
		if (convertView == null) {
			switch (type) {  
			case 1:  
					Holder holder = new Holder();
					convertView = layoutInflater.inflate(R.layout.item_discount, parent, false);
					holder.name = (TextView) convertView.findViewById(R.id.cope_name);
					holder.desc = (TextView) convertView.findViewById(R.id.cope_desc);
					holder.time = (TextView) convertView.findViewById(R.id.cope_time);
					holder.imageView = (ImageView) convertView.findViewById(R.id.item_shop_image_discount);
					holder.name.setText(discountArrayList.get(position).name);
					holder.desc.setText(discountArrayList.get(position).brief);
					// This raw value is replaced two lines below by the formatted begin~end range.
					holder.time.setText(discountArrayList.get(position).begin_time);
					imageLoader.loadImage(imageURL, holder.imageView, null);
					holder.time
							.setText(getTime(discountArrayList.get(position).begin_time)
									+ "~"
									+ getTime(discountArrayList.get(position).end_time));
					convertView.setTag(holder);
				break;  
			case 2:	
				HolderTale holderTale = new HolderTale();
				convertView = layoutInflater.inflate(R.layout.information_list_item_read_more, parent,false);
				holderTale.textView = (TextView)convertView.findViewById(R.id.cope_name);
				convertView.setTag(holderTale);
			break;
			}
		} else {
			switch (type) {  
			case 1:	
					Holder holder;
					// The tag is checked with instanceof, and a fresh card is inflated when the
					// recycled view holds a HolderTale, so the cast cannot fail here.
					if (convertView.getTag() instanceof Holder) {
						holder = (Holder) convertView.getTag();
					} else {
						convertView = layoutInflater.inflate(R.layout.item_discount, parent, false);
						holder = new Holder();
						holder.name = (TextView) convertView.findViewById(R.id.cope_name);
						holder.desc = (TextView) convertView.findViewById(R.id.cope_desc);
						holder.time = (TextView) convertView.findViewById(R.id.cope_time);
						holder.imageView = (ImageView) convertView.findViewById(R.id.item_shop_image_discount);
						convertView.setTag(holder);
					}
					holder.name.setText(discountArrayList.get(position).name);
					holder.desc.setText(discountArrayList.get(position).brief);
					holder.time
							.setText(getTime(discountArrayList.get(position).begin_time)
									+ "~"
									+ getTime(discountArrayList.get(position).end_time));
					imageLoader.loadImage(imageURL, holder.imageView, null);
			break;  
			case 2:
					HolderTale holderTale;
					if (convertView.getTag() instanceof HolderTale) {
						holderTale = (HolderTale) convertView.getTag();
					} else {
						holderTale = new HolderTale();
						convertView = layoutInflater.inflate(R.layout.information_list_item_read_more, parent,false);
						holderTale.textView = (TextView)convertView.findViewById(R.id.cope_name);
						convertView.setTag(holderTale);
					}
					// A reused read-more row gets its fixed label here.
					holderTale.textView.setText("查看所有折扣");
			break;
			}
		}
		if (position == discountArrayList.size()){
		}
		return convertView;
	}
	
	/**
	 * Parses start as whole seconds, so non-numeric text throws NumberFormatException. For
	 * example, 86400 becomes 86400000 ms minus 28800000, which in a UTC+8 default zone is midnight
	 * on the second day, formatted as 70-01-02.
	 */
	public String getTime(String start) {
		// A new formatter is made on each call; it prints a two-digit year in the device's default
		// time zone.
		SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd");
		// seconds to milliseconds, shifted back by 8 hours
		Long time = new Long(start) * 1000 - 8 * 60 * 60 * 1000;
		Date date = new Date(time);
		return format.format(date);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Nothing happens for a null or empty list.
		if (discountArrayList == null || discountArrayList.size() == 0)
			return;
		Intent intent = new Intent(this.context, LitbWebViewActivity.class);
		String url;
		String type = "discount";
		// position indexes the list directly. A type 2 row opens discount/cityId/list/, so city 5
		// gives the web host + discount/5/list/; any other row opens discount/id/detail/.
		if (discountArrayList.get(position).type == 2) {
			url = Host.getKangarooWebHost() + type + "/" + mCityID+"/"+"list/";
		} else {
			url = Host.getKangarooWebHost() + type + "/" + discountArrayList.get(position).id+"/"+"detail/";
		}
		intent.putExtra("url", url);
		this.context.startActivity(intent);
	}

	/**
	 * Views of a discount card; HolderTale below holds the read-more row's single label.
	 */
	class Holder {
		TextView name;
		TextView desc;
		TextView time;
		ImageView imageView;
	}

	class HolderTale {
		TextView textView;
	}
}
