/*
 * One favorite: object id and type, owner user id, coordinates and display fields.
 */
package com.obsavio.litb.model;

public class FavoriteItem {
	public int object_id;
	public int hot;
	public double latitude;
	public double longitude;
	public String type;
	public String user_id;
	public String alias;
	public String backimg;
	public String feature;
	public String name;
}
