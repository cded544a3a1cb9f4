/*
 * Plugs ProductBrand into CityGridAdpter: each item hook returns one field of the item (logo,
 * display_name, id, name), and the two item-free hooks return the fixed path "brands" and a fixed
 * event label.
 */
package com.obsavio.litb.ui.adpter;

import android.app.Activity;

import com.obsavio.litb.model.ProductBrand;

import java.util.ArrayList;

/**
 * 城市的热门品牌
 */
public class ProductBrandAdpter extends CityGridAdpter<ProductBrand> {

	public ProductBrandAdpter(ArrayList<ProductBrand> listAll, Activity context, int id) {
		super(listAll, context, id);
	}

	@Override
	protected String getImage(ProductBrand item) {
		return item.logo;
	}

	@Override
	protected String getName(ProductBrand item) {
		return item.display_name;
	}

	@Override
	protected int getId(ProductBrand item) {
		return item.id;
	}

	@Override
	protected String getEventName(ProductBrand item) {
		return item.name;
	}

	@Override
	protected String getPath() {
		return "brands";
	}

	@Override
	protected String getEvent() {
		return "品牌访问量";
	}
}
