/*
 * Shows one of two bundled HTML documents in a WebView with a matching title, chosen by the type
 * extra.
 */
package com.misavan.tools;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.misavan.base.SuperActivity;

public class ProtocalActivity extends SuperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocal);
        findViewById(R.id.back).setOnClickListener(v -> {
            finish();
        });


        WebView webView=findViewById(R.id.webView);
        TextView title=findViewById(R.id.title);

        int type=getIntent().getIntExtra("type",0);
        // A missing type extra defaults to 0, the privacy policy; every other value, not just 1,
        // loads the user agreement.
        if (type==0){
            webView.loadUrl("file:///android_asset/PrivacyPolicy.html");
            title.setText("兔司多多隐私政策");
        }else {
            webView.loadUrl("file:///android_asset/UserAgreement.html");
            title.setText("兔司多多用户协议");
        }

    }
}
