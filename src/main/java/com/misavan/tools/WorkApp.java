/*
 * Application class that keeps a static instance, sets up toasts, and holds settings cached in
 * static fields and persisted through CMPersistentUtils. Each getter reads its field, reloads from
 * storage when the field is null or empty, and falls back to a fixed default when storage has
 * nothing; each setter writes storage and then the field. Lifecycle callbacks count started
 * activities, and when the count falls to zero a "com.misavan.closevoice" broadcast is sent, which
 * WebActivity uses to stop page sound.
 */
package com.misavan.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import com.hjq.toast.ToastUtils;
import com.misavan.utils.CMPersistentUtils;
import com.misavan.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class WorkApp extends Application {

    public static WorkApp workApp;
    public static final String DIR_NAME_SHOW = "tools";

    public static String currenetProjectName = ""; //当前宣传栏名
    public static String currentProject = ""; //当前宣传栏
    public static String protocal = ""; //协议
    public static String currentBottomIcon = ""; //底部小图标
    public static List<String> transferLog = new ArrayList<>();

    /**
     * Returns null until onCreate assigns workApp, so getShare and every settings accessor need
     * onCreate to have run.
     */
    public static WorkApp getContext() {
        return workApp;
    }

    public static CMPersistentUtils getShare() {
        return CMPersistentUtils.getInstance(workApp);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ToastUtils.init(this);
        ToastUtils.setGravity(Gravity.TOP, 0, 20);
        initBackgroundCallBack();
        workApp = this;
    }

    public static void setCacheSourceVersion(String cacheSourceVersion) {
        getShare().saveDao("cacheSourceVersion", cacheSourceVersion);
        WorkApp.cacheSourceVersion = cacheSourceVersion;
    }

    /**
     * An empty value counts as not cached, so while the stored value is empty storage is read on
     * every call; the default here is "".
     */
    public static String getCacheSourceVersion() {
        if (StringUtils.isEmptyOrNull(cacheSourceVersion)) {
            cacheSourceVersion = getShare().getDao("cacheSourceVersion", String.class);
        }
        if (cacheSourceVersion == null) {
            cacheSourceVersion = "";
        }
        return cacheSourceVersion;
    }

    public static String getProtocal() {
        if (StringUtils.isEmptyOrNull(protocal)) {
            protocal = getShare().getDao("protocal", String.class);
        }
        if (protocal == null) {
            protocal = "";
        }
        return protocal;
    }

    public static void setProtocal(String protocal) {
        getShare().saveDao("protocal", protocal);
        WorkApp.protocal = protocal;
    }

    public static void setCacheSound(String cacheSound) {
        getShare().saveDao("cacheSound", cacheSound);
        WorkApp.cacheSound = cacheSound;
    }

    /**
     * Default "1" means sound on when nothing is saved; saving "" keeps it "" after reloading,
     * which WebActivity treats as muted.
     */
    public static String getCacheSound() {
        if (StringUtils.isEmptyOrNull(cacheSound)) {
            cacheSound = getShare().getDao("cacheSound", String.class);
        }
        if (cacheSound == null) {
            cacheSound = "1";
        }
        return cacheSound;
    }

    public static void setCacheVibrate(String cacheVibrate) {
        // The storage key is spelled "cacheVirate" in both setter and getter, and the two must
        // keep matching for saved values to be found.
        getShare().saveDao("cacheVirate", cacheVibrate);
        WorkApp.cacheVibrate = cacheVibrate;
    }

    public static String getCacheVibrate() {
        if (StringUtils.isEmptyOrNull(cacheVibrate)) {
            cacheVibrate = getShare().getDao("cacheVirate", String.class);
        }
        if (cacheVibrate == null) {
            cacheVibrate = "1";
        }
        return cacheVibrate;
    }

    public static void setCacheProject(String cacheProject) {
        getShare().saveDao("cacheProject", cacheProject);
        WorkApp.cacheProject = cacheProject;
    }

    /**
     * Falls back to a fixed page path when nothing is stored.
     */
    public static String getCacheProject() {
        if (StringUtils.isEmptyOrNull(cacheProject)) {
            cacheProject = getShare().getDao("cacheProject", String.class);
        }
        if (cacheProject == null) {
            cacheProject = "/more/turntable-index.html";
        }
        return cacheProject;
    }

    public static void setCacheProjectName(String cacheProjectName) {
        getShare().saveDao("cacheProjectName", cacheProjectName);
        WorkApp.cacheProjectName = cacheProjectName;
    }

    /**
     * Falls back to a fixed display name when nothing is stored.
     */
    public static String getCacheProjectName() {
        if (StringUtils.isEmptyOrNull(cacheProjectName)) {
            cacheProjectName = getShare().getDao("cacheProjectName", String.class);
        }
        if (cacheProjectName == null) {
            cacheProjectName = "幸运转盘";
        }
        return cacheProjectName;
    }

    public static void setCacheProjectIcon(String cacheProjectIcon) {
        getShare().saveDao("cacheProjectIcon", cacheProjectIcon);
        WorkApp.cacheProjectIcon = cacheProjectIcon;
    }

    public static String getCacheProjectIcon() {
        if (StringUtils.isEmptyOrNull(cacheProjectIcon)) {
            cacheProjectIcon = getShare().getDao("cacheProjectIcon", String.class);
        }
        if (cacheProjectIcon == null) {
            // Default is two icon resource ids joined by a comma, as "<id>,<id>".
            cacheProjectIcon = R.mipmap.home_03 + "," + R.mipmap.home_02;
        }
        return cacheProjectIcon;
    }

    public static String cacheProject; //宣传栏
    public static String cacheProjectName; //宣传栏
    public static String cacheProjectIcon; //宣传栏 收起 与打开状态的图标
    public static String cacheSound; //声音
    public static String cacheVibrate; //震动
    public static String cacheSourceVersion; //资源

    /**
     * Number of activities started and not yet stopped. Example: A starts (1), B starts (2), A
     * stops (1), B stops (0), which calls leaveApp.
     */
    int appCount = 0;
    Boolean isRunInBackground = true;

    private void initBackgroundCallBack() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                appCount++;
                // isRunInBackground starts true, so the first start and each start after leaveApp
                // call back2App, which clears the flag.
                if (isRunInBackground) {
                    back2App(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                appCount--;
                if (appCount == 0) {
                    leaveApp(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Marks the app as in the background and sends the broadcast that WebActivity's receiver
     * answers by stopping page sound.
     */
    private void leaveApp(Activity activity) {
        isRunInBackground = true;
        // 如果应用退到后台，通知 JS
        sendBroadcast(new Intent("com.misavan.closevoice"));
    }

    private void back2App(Activity activity) {
        isRunInBackground = false;
    }
}
