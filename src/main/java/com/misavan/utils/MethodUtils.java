/*
 * Small static helpers: toasts through ToastUtils, string resources read from WorkApp's context,
 * and the build's version name.
 */
package com.misavan.utils;

import android.content.Context;

import com.hjq.toast.ToastUtils;
import com.misavan.tools.BuildConfig;
import com.misavan.tools.WorkApp;

public class MethodUtils {

    /**
     * Shows the text through ToastUtils, so the gravity that WorkApp sets holds.
     */
    public static void showToast(Context context, String text) {
        ToastUtils.show(text);
    }

    public static String getString(int resId) {
        return WorkApp.getContext().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        // formatArgs fill the resource's format placeholders, as Context.getString does.
        return WorkApp.getContext().getString(resId, formatArgs);
    }

    public static String getAppVersionName() {
        return BuildConfig.VERSION_NAME;
    }
}
