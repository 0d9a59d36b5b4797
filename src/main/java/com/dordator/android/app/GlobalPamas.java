/*
 * Adds download and company-specific settings to BaseGlobalPamas; its hw_appId hides the base
 * field, so each class name reads its own value.
 */
package com.dordator.android.app;

public class GlobalPamas extends BaseGlobalPamas {
	public static String DOWNLOAD_PAGE_URL = System.getProperty("oa.download.url", "https://a.corp.example");
	public static String MANUAL_CHECKVERSION_URL = DOWNLOAD_PAGE_URL + "/checkversion.json";

	public static String COMPANY = "1";
	public static boolean ZX_LCCB = false;
	public static String hw_appId = "YOUR_HW_APP_ID";

	public static boolean isRequestDeskTop = true;
}
