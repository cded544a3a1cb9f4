package com.obsavio.litb.model;

/**
 * A row of the Weibo friend list; type 0 is the divider row, 1 a friend.
 */
public class WeiboFriend {
	public int type;
	public String user_id;
	/**
	 * Starts as "0", not null, when never set.
	 */
	public String other_id = "0";
	public String third_id;
	public String following;
	public String avatar_large;
	public String name;
}
