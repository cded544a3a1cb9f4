/*
 * Serializable base that gives subclasses such as ShoppingCenter a double distance field.
 */
package com.obsavio.litb.model;

import java.io.Serializable;

public class ParentModel implements Serializable {
	public double distance;
}
