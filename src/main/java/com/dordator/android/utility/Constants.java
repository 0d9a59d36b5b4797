package com.dordator.android.utility;

/**
 * The app's constants: everything in BaseConstants plus the company this build is made for.
 * COMPANY picks the server host and policy page in BaseGlobalPamas; "1" is this build.
 */
public class Constants extends BaseConstants {

    /**
     * Company of this build: "1" (this build), "2", "3", "4" (partner) or "5".
     */
    public static final String COMPANY = "1";
}
