/*
 * A city category; CategoryAdpter shows its backimg and name and links to it by its id.
 */
package com.obsavio.litb.model;

public class Categroy {
	public int id;
	public int city_id;
	public int total;
	public String name;
	public String backimg;
}
