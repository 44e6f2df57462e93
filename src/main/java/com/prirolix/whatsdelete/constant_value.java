/*
 * Holds ad unit and placement identifiers for interstitial, banner and native ads as public,
 * mutable static strings.
 */
package com.prirolix.whatsdelete;

public class constant_value {
    public static String int_admob = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    public static String int_fb = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";

    public static String bnr_admob = "YOUR_ADMOB_BANNER_UNIT_ID";
    public static String bnr_fb = "YOUR_FB_BANNER_PLACEMENT_ID";

    public static String native_fb = "YOUR_FB_NATIVE_PLACEMENT_ID";
}
