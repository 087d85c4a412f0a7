/*
 * Settings screen that receives the current project's name, URL and icon as extras and offers to
 * make it the main project through SetAppDialog. It also shows the app and resource versions,
 * starts a Bugly upgrade check, opens the user agreement, and drives the sound and vibrate
 * switches. Each switch keeps its state in the view tag, "1" for on and "0" for off, mirrored into
 * the WorkApp cache as "1" or an empty string.
 */
package com.misavan.tools;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.base.SuperActivity;
import com.misavan.utils.MethodUtils;
import com.misavan.utils.StringUtils;
import com.tencent.bugly.beta.Beta;

public class SettingActivity extends SuperActivity {

    private String currentName,currentUrl,currentIcon;

    private ImageView icon_sound,icon_vibrate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // These extras may be absent, in which case null is passed on to SetAppDialog.
        currentName=getIntent().getStringExtra("currentName");
        currentUrl=getIntent().getStringExtra("currentUrl");
        currentIcon=getIntent().getStringExtra("currentIcon");
        findViewById(R.id.back).setOnClickListener(v -> {
            finish();
        });

        ((TextView)findViewById(R.id.version)).setText(MethodUtils.getAppVersionName());

        //检查升级
        findViewById(R.id.layout_update).setOnClickListener(v -> {
            Beta.checkUpgrade();
        });

        findViewById(R.id.layout_tomain).setOnClickListener(v -> {
            SetAppDialog setAppDialog=new SetAppDialog(SettingActivity.this,currentName,currentUrl,currentIcon);
            setAppDialog.show();
        });

        //用户协议
        findViewById(R.id.layout_agreement).setOnClickListener(v -> {
            Intent intent=new Intent(SettingActivity.this,ProtocalActivity.class);
            // Type 1 makes ProtocalActivity load the user agreement rather than the privacy
            // policy.
            intent.putExtra("type",1);
            startActivity(intent);
        });
        //关于我们
        findViewById(R.id.layout_about).setOnClickListener(v -> {
        });

        icon_sound=findViewById(R.id.icon_sound);
        icon_vibrate=findViewById(R.id.icon_vibrate);

        // Any non-empty cached value counts as on. When the value is empty, the icon keeps the
        // background and tag from the layout, and the click handlers need that tag to be non-null.
        if (!StringUtils.isEmptyOrNull(WorkApp.getCacheSound())){
            icon_sound.setBackgroundResource(R.mipmap.slide_open);
            icon_sound.setTag("1");
        }
        if (!StringUtils.isEmptyOrNull(WorkApp.getCacheVibrate())){
            icon_vibrate.setBackgroundResource(R.mipmap.slide_open);
            icon_vibrate.setTag("1");
        }

        icon_sound.setOnClickListener(v -> {
            // Tapping flips the tag, picture and cache together: tag "0" becomes "1", with
            // slide_open and cache "1". Turning off writes an empty string, which the check above
            // reads as off.
            if(icon_sound.getTag().toString().equals("0")){
                icon_sound.setBackgroundResource(R.mipmap.slide_open);
                icon_sound.setTag("1");
                WorkApp.setCacheSound("1");
            }else {
                icon_sound.setBackgroundResource(R.mipmap.slide_close);
                icon_sound.setTag("0");
                WorkApp.setCacheSound("");
            }
        });

        icon_vibrate.setOnClickListener(v -> {
            if(icon_vibrate.getTag().toString().equals("0")){
                icon_vibrate.setBackgroundResource(R.mipmap.slide_open);
                icon_vibrate.setTag("1");
                WorkApp.setCacheVibrate("1");
            }else {
                icon_vibrate.setBackgroundResource(R.mipmap.slide_close);
                icon_vibrate.setTag("0");
                WorkApp.setCacheVibrate("");
            }
        });
        ((TextView)findViewById(R.id.resversion)).setText(WorkApp.getCacheSourceVersion());
    }
}
