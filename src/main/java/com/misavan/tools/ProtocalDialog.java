/*
 * Shows the view_protocal layout with a confirm button and an optional cancel button that report
 * through UICallBack. Two links open ProtocalActivity on the privacy policy (type 0) or the user
 * agreement (type 1). The dialog cannot be dismissed by the back key or an outside touch.
 */
package com.misavan.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

public class ProtocalDialog extends Dialog {

    private String textStr;

    private UICallBack callBack;

    private boolean showCancel;
    /**
     * Kept because the link handlers start activities from it after construction.
     */
    private Context context;
    public ProtocalDialog(@NonNull Context context, String textStr, boolean showCancel, UICallBack callBack) {
        super(context, R.style.showDialogStyle);
        this.textStr=textStr;
        this.callBack=callBack;
        this.showCancel=showCancel;
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_protocal);

        if (!showCancel){
            findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        }

        // The links leave the dialog showing; only the two buttons dismiss it.
        findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            dismiss();
            callBack.cancel();
        });

        findViewById(R.id.btn_done).setOnClickListener(v -> {
            dismiss();
            callBack.done();
        });

        findViewById(R.id.protocal1).setOnClickListener(v -> {
            //隐私政策
            Intent intent=new Intent(context,ProtocalActivity.class);
            intent.putExtra("type",0);
            context.startActivity(intent);
        });

        findViewById(R.id.protocal2).setOnClickListener(v -> {
            //用户协议
            Intent intent=new Intent(context,ProtocalActivity.class);
            intent.putExtra("type",1);
            context.startActivity(intent);
        });

        // Disables back-key and outside-touch dismissal, leaving the buttons as the way out.
        setCancelable(false);
    }
}
