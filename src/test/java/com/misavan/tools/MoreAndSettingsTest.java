/*
 * Checks MoreActivity's grid, SettingActivity's versions, switches and rows, and setting a project
 * as the main page. Choosing the turntable cell writes WorkApp's current project fields and
 * broadcasts com.misavan.tomain. Confirming SetAppDialog stores the project, which the test checks
 * after a restart by loading it in MainActivity. settings builds SettingActivity from the three
 * extras the bridge sends.
 */
package com.misavan.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.utils.WebUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The more-apps grid, settings, and set as main. */
@RunWith(RobolectricTestRunner.class)
public class MoreAndSettingsTest {

    @Before
    public void setUp() throws Exception {
        Support.restart();
    }

    private static void clickCell(GridView grid, int position) {
        // Builds the cell view from the adapter and clicks it, passing the position as the row id
        // too, as a tap on that cell would.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void moreToastsAndTheTurntableBecomesTheCurrentProjectAndIsBroadcast() {
        MoreActivity activity = Robolectric.setupActivity(MoreActivity.class);
        GridView grid = activity.findViewById(R.id.grid_layout);
        // The grid holds two cells: the turntable first, then a placeholder that only toasts.
        assertEquals(2, grid.getAdapter().getCount());
        TextView title = grid.getAdapter().getView(0, null, grid).findViewById(R.id.text);
        assertEquals("幸运转盘", title.getText().toString());

        clickCell(grid, 1);
        assertEquals("更多应用，敬请期待", ShadowToast.getTextOfLatestToast());
        // The toast's gravity is TOP, from the ToastUtils setup.
        assertEquals(Gravity.TOP, ShadowToast.getLatestToast().getGravity());
        // The placeholder leaves the current project empty, as the restart left it.
        assertEquals("", WorkApp.currentProject);

        clickCell(grid, 0);
        assertEquals("/more/turntable-index.html", WorkApp.currentProject);
        assertEquals("幸运转盘", WorkApp.currenetProjectName);
        assertEquals(R.mipmap.home_03 + "," + R.mipmap.home_02, WorkApp.currentBottomIcon);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast is checked, since earlier steps may have sent others.
        assertEquals("com.misavan.tomain", sent.get(sent.size() - 1).getAction());

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    private static SettingActivity settings(String url, String name, String icon) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
                .putExtra("currentUrl", url).putExtra("currentName", name).putExtra("currentIcon", icon);
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    @Test
    public void settingsShowTheVersionsAndStoreTheSwitches() {
        // A cached source version of 1.0.3 shows in the resource row, while the app version row
        // shows 1.0.0 from the build.
        WorkApp.setCacheSourceVersion("1.0.3");
        SettingActivity activity = settings(null, null, null);
        assertEquals("1.0.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        assertEquals("1.0.3", ((TextView) activity.findViewById(R.id.resversion)).getText().toString());

        ImageView sound = activity.findViewById(R.id.icon_sound);
        ImageView vibrate = activity.findViewById(R.id.icon_vibrate);
        // The switch state is kept in the view's tag, "1" for on and "0" for off, alongside its
        // slide_open or slide_close image.
        assertEquals("1", sound.getTag());
        assertEquals(R.mipmap.slide_open, shadowOf(sound.getBackground()).getCreatedFromResId());
        sound.performClick();
        vibrate.performClick();
        assertEquals("0", sound.getTag());
        assertEquals(R.mipmap.slide_close, shadowOf(sound.getBackground()).getCreatedFromResId());
        // Off is stored as an empty string under cacheSound and cacheVirate.
        assertEquals("", WorkApp.getShare().getDao("cacheSound", String.class));
        assertEquals("", WorkApp.getShare().getDao("cacheVirate", String.class));

        // Off is kept when the screen opens again.
        SettingActivity again = settings(null, null, null);
        assertEquals("0", again.findViewById(R.id.icon_sound).getTag());
        again.findViewById(R.id.icon_sound).performClick();
        // Turning sound back on stores "1".
        assertEquals("1", WorkApp.getCacheSound());
    }

    @Test
    public void theAgreementRowOpensTheUserAgreementAndBackCloses() {
        SettingActivity activity = settings(null, null, null);
        activity.findViewById(R.id.layout_agreement).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProtocalActivity.class.getName(), intent.getComponent().getClassName());
        // Type 1 is the extra this row sends for the user agreement.
        assertEquals(1, intent.getIntExtra("type", 0));

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void setAsMainStoresTheProjectForTheNextStartAndCancelStoresNothing() throws Exception {
        // The extras name a project other than the default, so the stored values can be told apart
        // from the turntable's.
        SettingActivity activity = settings("/other/index.html", "其他", "1,2");
        activity.findViewById(R.id.layout_tomain).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SetAppDialog);
        // The confirm text quotes the project name from the currentName extra.
        assertEquals("确定将“其他”设为主页吗？",
                ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel dismisses the dialog and stores nothing, so the key stays null.
        assertNull(WorkApp.getShare().getDao("cacheProject", String.class));

        activity.findViewById(R.id.layout_tomain).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_done).performClick();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

        // Reading the values after a restart shows they were stored for the next start.
        Support.restart();
        assertEquals("/other/index.html", WorkApp.getCacheProject());
        assertEquals("其他", WorkApp.getCacheProjectName());
        assertEquals("1,2", WorkApp.getCacheProjectIcon());
        // The source version is set again after the restart, as HomePageTest's setUp does before
        // opening MainActivity.
        WorkApp.setCacheSourceVersion(WebUtil.defaultVersionCode);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // MainActivity now opens the stored project, followed by the language query.
        assertTrue(shadowOf(Support.webView(main)).getLastLoadedUrl().contains("/other/index.html?language="));
    }
}
