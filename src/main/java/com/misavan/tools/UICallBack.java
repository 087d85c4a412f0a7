/*
 * Receives a dialog's button choice; the dialogs dismiss themselves before calling either method.
 */
package com.misavan.tools;

public interface UICallBack {
    void cancel();
    void done();
}
