/*
 * Another user's id, name and avatar, plus whether that user is followed.
 */
package com.obsavio.litb.model;

public class OtherUserInfo {
	public String otherId;
	public String otherName;
	public String avatar;
	public boolean isFollowing;
}
