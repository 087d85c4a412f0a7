/*
 * Shows a message with a confirm button and an optional cancel button in the showDialogStyle
 * theme, and reports the choice through UICallBack.
 */
package com.misavan.tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class MyDialog extends Dialog {

    private String textStr;

    private UICallBack callBack;

    private boolean showCancel;
    public MyDialog(@NonNull Context context,String textStr,boolean showCancel,UICallBack callBack) {
        super(context, R.style.showDialogStyle);
        this.textStr=textStr;
        this.callBack=callBack;
        this.showCancel=showCancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_setting);
        ((TextView)findViewById(R.id.text)).setText(textStr);

        // With showCancel false the cancel button is only hidden; its listener below is still set.
        if (!showCancel){
            findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        }

        findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            // Each button dismisses first and then calls the callback, which must not be null or
            // the click throws.
            dismiss();
            callBack.cancel();
        });

        findViewById(R.id.btn_done).setOnClickListener(v -> {
            dismiss();
            callBack.done();
        });
    }
}
