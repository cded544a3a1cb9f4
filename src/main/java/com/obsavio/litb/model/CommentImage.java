package com.obsavio.litb.model;

/**
 * A picture row of the review screen; type is "net", "local" or "add".
 */
public class CommentImage {
	public String type;
	public String url;
	public String path;
	/**
	 * Boxed, so it is null until set, and unboxing it then throws.
	 */
	public Boolean isCanclable;
}
