package com.misavan.utils;

import java.util.Locale;

/**
 * The device's language, as the web pages take it: "?language=zh" or "&language=zh".
 */
public class LocalDataProvider {

    private static final LocalDataProvider instance = new LocalDataProvider();

    public static LocalDataProvider getInstance() {
        return instance;
    }

    public String getLanguageCode() {
        // This is the language only, without the region: "zh" for zh_CN.
        return Locale.getDefault().getLanguage();
    }

    public String getWebSuffix() {
        // This is for urls with no query yet. A url that already has one takes
        // getWebSuffixWithAnd.
        return "?language=" + getLanguageCode();
    }

    public String getWebSuffixWithAnd() {
        return "&language=" + getLanguageCode();
    }
}
