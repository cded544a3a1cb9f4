package com.obsavio.litb.model;

/**
 * A bound third-party account: bindType 1 WeChat, 2 QQ, 3 Weibo.
 */
public class Bind {
	/**
	 * 0 when the entry has no third_type.
	 */
	public int bindType;
	public String thirdUserId;
}
