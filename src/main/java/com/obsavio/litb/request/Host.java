/*
 * Chooses each server base address from HttpManager's test-network flag, which is read on every
 * call, so switching it redirects requests built afterwards. In test mode all four share one base
 * and differ only by path, so both picture hosts are the same.
 */
package com.obsavio.litb.request;

/**
 * Server addresses; in the test network they point at the system property kangaroo.test.host.
 */
public class Host {

	private static final String TEST_HOST_DEFAULT = "http://127.0.0.1:8090";

	private static String testBase() {
		return System.getProperty("kangaroo.test.host", TEST_HOST_DEFAULT);
	}

	private static boolean inTest() {
		return HttpManager.getInstance().isInTestNetwork();
	}

	public static String getKangarooHost() {
		return inTest() ? testBase() + "/api" : "https://api.shop.example/v110";
	}

	public static String getKangarooWebHost() {
		return inTest() ? testBase() + "/web/" : "https://m.shop.example/v110/";
	}

	public static String getKangarooPicHost() {
		return inTest() ? testBase() + "/pics/" : "https://img.shop.example/";
	}

	public static String getKangarooCommentPicHost() {
		return inTest() ? testBase() + "/pics/" : "https://img.shop.example/review/";
	}
}
