/*
 * Plugs Categroy items into the city grid. backimg is the picture, name serves as both label and
 * event name, and id goes into the link. Taps open pages under the categories path with the event
 * given by getEvent.
 */
package com.obsavio.litb.ui.adpter;

import android.app.Activity;

import com.obsavio.litb.model.Categroy;

import java.util.ArrayList;

/**
 * 城市的热门类别
 */
public class CategoryAdpter extends CityGridAdpter<Categroy> {

	public CategoryAdpter(ArrayList<Categroy> listAll, Activity context, int id) {
		super(listAll, context, id);
	}

	@Override
	protected String getImage(Categroy item) {
		return item.backimg;
	}

	@Override
	protected String getName(Categroy item) {
		return item.name;
	}

	@Override
	protected int getId(Categroy item) {
		return item.id;
	}

	@Override
	protected String getEventName(Categroy item) {
		return item.name;
	}

	@Override
	protected String getPath() {
		return "categories";
	}

	@Override
	protected String getEvent() {
		return "类别访问量";
	}
}
