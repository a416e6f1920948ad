/*
 * Shared static values read by StartActivity and ContactAdapter: the font asset name, the store
 * link and the feedback address.
 */
package com.quabelio.smartfullscreencallerid;

import android.graphics.Typeface;

public class AppConstants {
    /**
     * Null until StartActivity.onCreate loads it from fontFileName; bindNativeAd applies it to the
     * call-to-action button.
     */
    public static Typeface appTypeface = null;
    protected static String dialedNumber;
    public static String fontFileName = "FontRobotoRegular.ttf";
    public static String shareMessage = "Hey! Check Out Full Screen Caller ID,Full Screen Caller ID App You can easily select contacts for full screen caller ID mode.!!!";
    public static String storeUrl = "https://play.google.com/store/apps/details?id=com.quabelio.smartfullscreencallerid";
    public static String supportEmail = "feedback@support.example";
}
