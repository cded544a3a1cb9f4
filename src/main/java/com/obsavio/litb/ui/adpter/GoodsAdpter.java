/*
 * Shows a list of Goods entries in two layouts and opens a web page when a row is tapped. An entry
 * whose type is 2 gets the plain item_for_goods layout; any other entry gets an image-and-name row
 * whose picture Glide fetches from the picture host at 390 by 492. getView reuses a recycled view
 * only when its tag holds the matching holder class, and otherwise inflates a new one. onItemClick
 * builds a URL from the web host and starts LitbWebViewActivity with it. For a type 2 row the URL
 * is the list page of the city id given to the constructor; for any other row it is the detail
 * page of that entry's id.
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

import com.bumptech.glide.Glide;
import com.obsavio.litb.R;
import com.obsavio.litb.model.Goods;
import com.obsavio.litb.request.Host;
import com.obsavio.litb.ui.activity.LitbWebViewActivity;
import com.obsavio.litb.util.ImageLoader;

import java.util.ArrayList;

public class GoodsAdpter extends BaseAdapter implements AdapterView.OnItemClickListener {

    Activity context;
    /**
     * City id fixed at construction; tapping any type 2 row opens the list page for this city,
     * whatever that row's own id is.
     */
    int mCityID;
    ArrayList<Goods> goodsArrayList = new ArrayList<Goods>();
    LayoutInflater layoutInflater;
    ImageLoader mImageLoader;

    public GoodsAdpter(Activity context, ArrayList<Goods> goodsArrayList,int cityID) {
        this.context = context;
        layoutInflater = LayoutInflater.from(this.context);
        mImageLoader = new ImageLoader(this.context);
        this.goodsArrayList = goodsArrayList;
        mCityID = cityID;
    }


    @Override
    public int getItemViewType(int position) {
        // Only an entry whose type is exactly 2 gets view type 2; every other value, such as 0 or
        // 3, maps to 1, the image row.
        return goodsArrayList.get(position).type == 2 ? 2 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed every value getItemViewType returns (1 and 2; 0 is unused), or the list's
        // recycler indexes out of bounds.
        return 3;
    }

    @Override
    public int getCount() {
        return goodsArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as a boxed Integer, not the Goods entry; getItemId below
        // likewise returns the position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // The picture URL is built for every row, type 2 included, although only type 1 rows load
        // it; for pics "a.jpg" it is the picture host followed by "a.jpg?w=390&h=492".
        String imgURL = Host.getKangarooPicHost() + goodsArrayList.get(position).pics + "?w=390&h=492";
        if (convertView == null) {
            switch (type) {
                case 1:
                    Holder holder = new Holder();
                    convertView = layoutInflater.inflate(R.layout.router_group_item, parent, false);
                    holder.name = (TextView) convertView.findViewById(R.id.textView1);
                    holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                    holder.name.setText(goodsArrayList.get(position).name);
                    // Glide is bound to the activity, so the load follows its lifecycle;
                    // skipDiskCache(true) keeps the fetched image off the disk cache, and into()
                    // replaces any earlier request on the same ImageView.
                    Glide.with(context).load(imgURL).asBitmap().skipDiskCache(true).into(holder.imageView);
                    convertView.setTag(holder);
                    break;
                case 2:
                    HolderTale holderTale = new HolderTale();
                    convertView = layoutInflater.inflate(R.layout.item_for_goods, parent, false);
                    holderTale.textView = (TextView) convertView.findViewById(R.id.textView1);
                    convertView.setTag(holderTale);
                    break;
            }
        } else {
            switch (type) {
                case 1:
                    // The recycled view is reused only if its tag is a Holder; otherwise execution
                    // leaves the if and a fresh image row is inflated below.
                    if (convertView.getTag() instanceof Holder) {
                        Holder holder = (Holder) convertView.getTag();
                        holder.name.setText(goodsArrayList.get(position).name);
                        Glide.with(context).load(imgURL).asBitmap().skipDiskCache(true).into(holder.imageView);
                        break;
                    }
                    convertView = layoutInflater.inflate(R.layout.router_group_item, parent, false);
                    Holder holder = new Holder();
                    holder.name = (TextView) convertView.findViewById(R.id.textView1);
                    holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                    holder.name .setText(goodsArrayList.get(position).name);
                    Glide.with(context).load(imgURL).asBitmap().skipDiskCache(true).into(holder.imageView);
                    convertView.setTag(holder);
                    break;
                case 2:
                    // A recycled view already tagged HolderTale is returned unchanged; type 2 rows
                    // bind nothing from the Goods entry, so there is nothing to refresh.
                    if (convertView.getTag() instanceof HolderTale) {
                        break;
                    }
                    HolderTale holderTale = new HolderTale();
                    convertView = layoutInflater.inflate(R.layout.item_for_goods, parent, false);
                    holderTale.textView = (TextView) convertView.findViewById(R.id.textView1);
                    convertView.setTag(holderTale);
                    break;
            }
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The check covers only a null or empty list; position must still be a valid index into
        // it.
        if (goodsArrayList != null && goodsArrayList.size() != 0) {

            Intent intent = new Intent(context, LitbWebViewActivity.class);

            String url;
            String TypePlace = "goods";
            // For example, with city id 5 a type 2 row opens the web host plus "goods/5/list/",
            // and any other row with id 42 opens the web host plus "goods/42/detail/".
            if (goodsArrayList.get(position).type == 2){
                url = Host.getKangarooWebHost() + TypePlace + "/" + mCityID + "/list/";
            }else {
                url = Host.getKangarooWebHost() + TypePlace + "/" + goodsArrayList.get(position).id + "/detail/";
            }
            // The page address is passed under the extra key "url".
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }

    /**
     * Caches the image and name views of a router_group_item row, so a recycled row is rebound
     * without findViewById.
     */
    class Holder {
        ImageView imageView;
        TextView name;
    }
    /**
     * Marks an item_for_goods row; getView only looks up textView and never writes text into it.
     */
    class HolderTale {
        TextView textView;

    }
}
