/*
 * A name and background image pair, set together by the constructor.
 */
package com.obsavio.litb.model;

public class Guide {
	public String name;
	public String backimg;

	public Guide(String name, String backimg) {
		this.name = name;
		this.backimg = backimg;
	}
}
