/*
 * An id paired with the display name of one correction type.
 */
package com.obsavio.litb.model;

public class CorrectionType {
	public int id;
	public String typeName;
}
