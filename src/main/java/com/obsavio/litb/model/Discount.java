/*
 * A city's discount: ids, type, name, image, begin and end times as strings, and texts.
 */
package com.obsavio.litb.model;

public class Discount {
	public int id;
	public int city_id;
	public int hot;
	public int type;
	public String name;
	public String backimg;
	public String begin_time;
	public String end_time;
	public String brief;
	public String description;
}
