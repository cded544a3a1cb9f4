/*
 * A review: star rating, text, reviewed object, reviewer, image list and per-option stars.
 */
package com.obsavio.litb.model;

import java.util.ArrayList;
import java.util.HashMap;

public class Comment {
	public int star;
	public String comment;
	public String object_id;
	public String object_type_id;
	public String reviewer_id;
	public ArrayList<String> img;
	/** option id -> star */
	public HashMap<String, Integer> sub_star;
}
