/*
 * Receives each unpack or verification step with its progress text and percentage.
 */
package com.misavan.utils;

public interface WebUtilCallBack {
    void updateStatus(WebStepEnum webStepEnum, String text, String maxTotal, String progress, int percent);
}
