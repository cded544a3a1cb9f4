/*
 * A serializable shopping-center record of a city. Besides its own ids, counts, rating,
 * coordinates and text fields, it inherits the double distance of ParentModel. City keeps a list
 * of these.
 */
package com.obsavio.litb.model;

import java.io.Serializable;

public class ShoppingCenter extends ParentModel implements Serializable {
	public int id;
	public int hot;
	public int pid;
	public int city_id;
	public int discount_count;
	public int status;
	public double longitude;
	public double latitude;
	public double rating;
	public String alias;
	public String area_name;
	public String backimg;
	public String display_name;
	public String feature;
	public String name;
	public String name_sort;
	public String ptype;
	public String t;
	public String tips;
	public String target_users;
	public String feature_tags;
}
