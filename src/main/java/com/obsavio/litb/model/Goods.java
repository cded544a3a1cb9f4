/*
 * A city's product: ids, type, price, tax rate, currency, and name, logo, pictures and brief.
 */
package com.obsavio.litb.model;

public class Goods {
	public int id;
	public int city_id;
	public int hot;
	public int type;
	public double price;
	public double tax_rate;
	public String brief;
	public String currency;
	public String logo;
	public String name;
	public String pics;
}
