/*
 * A city's brand: ids, item total, names, logo and an is_distinctive flag kept as a string.
 */
package com.obsavio.litb.model;

public class ProductBrand {
	public int id;
	public int city_id;
	public int total;
	public String name;
	public String display_name;
	public String logo;
	public String is_distinctive;
}
