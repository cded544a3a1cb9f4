/*
 * A directory path with its last-modified time as a long.
 */
package com.obsavio.litb.model;

public class ImageFloder {
	public String dir;
	public long dateModified;
}
