package com.misavan.utils;

/**
 * Receives progress steps together with display text, totals, progress and percent.
 */
public interface WebUtilCallBack {
    void updateStatus(WebStepEnum webStepEnum, String str, String str2, String str3, int i);
}
