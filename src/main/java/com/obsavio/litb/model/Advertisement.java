/*
 * Image URL and destination URL of one advertisement, filled by AdvertisementsRequest.
 */
package com.obsavio.litb.model;

public class Advertisement {
	public String imgUrl;
	public String destinationUrl;
}
