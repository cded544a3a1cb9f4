/*
 * A serializable city record: ids, coordinates, names, image, brief, have_more_* flags kept as
 * strings, and lists of its areas and shopping centers, whose element types are also Serializable.
 */
package com.obsavio.litb.model;

import java.io.Serializable;
import java.util.ArrayList;

public class City implements Serializable {
	public int id;
	public int hot;
	public int guide_count;
	public double latitude;
	public double longitude;
	public String name;
	public String en_name;
	public String backimg;
	public String brief;
	public String have_more_areas;
	public String have_more_categories;
	public String have_more_discounts;
	public String have_more_gbrands;
	public String have_more_items;
	public String have_more_specialties;
	public ArrayList<Areas> areasArrayList;
	public ArrayList<ShoppingCenter> shoppingCenterArrayList;
}
