/*
 * A serializable area record of a city, with ids, status and other numbers, a distance and
 * descriptive text fields; City keeps a list of these.
 */
package com.obsavio.litb.model;

import java.io.Serializable;

public class Areas implements Serializable {
	public int id;
	public int city_id;
	public int hot;
	public int status;
	public float distance;
	public String name;
	public String backimg;
	public String brief;
	public String created;
	public String modified;
	public String tel;
	public String local_name;
	public String alias;
	public String business_hours;
	public String address;
	public String local_address;
	public String feature;
	public String ref;
}
