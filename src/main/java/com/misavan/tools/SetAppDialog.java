/*
 * Asks the user to confirm making the given project the main one. Confirming stores its name, URL
 * and icon through the WorkApp cache setters and shows a toast, while cancel just closes without
 * storing anything.
 */
package com.misavan.tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.misavan.utils.MethodUtils;

public class SetAppDialog extends Dialog {

    String currentName,currentUrl,currentIcon;

    public SetAppDialog(@NonNull Context context,String currentName,String currentUrl,String currentIcon) {
        super(context, R.style.showDialogStyle);
        this.currentName=currentName;
        this.currentUrl=currentUrl;
        this.currentIcon=currentIcon;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_setting);
        ((TextView)findViewById(R.id.text)).setText(MethodUtils.getString(R.string.set_main,currentName));
        findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());

        findViewById(R.id.btn_done).setOnClickListener(v -> {
            // All three values are stored together so the cached name, URL and icon describe the
            // same project.
            WorkApp.setCacheProject(currentUrl);
            WorkApp.setCacheProjectName(currentName);
            WorkApp.setCacheProjectIcon(currentIcon);
            MethodUtils.showToast(WorkApp.getContext(),"设置成功");
            dismiss();
        });
    }
}
