/*
 * Shows a loading screen, then sends the user to the main tab screen, first requiring acceptance
 * of the protocol dialog if WorkApp holds no stored acceptance. Accepting stores "1" and
 * continues; cancelling closes this screen.
 */
package com.misavan.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LoadingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        // Show the protocol dialog until the user has accepted it once
        String status = WorkApp.getProtocal();
        if (status == null || status.length() == 0) {
            new ProtocalDialog(
                            this,
                            "",
                            true,
                            new UICallBack() {
                                @Override
                                public void done() {
                                    // Stores acceptance before leaving so later launches skip the
                                    // dialog.
                                    WorkApp.setProtocal("1");
                                    toMain();
                                }

                                @Override
                                public void cancel() {
                                    finish();
                                }
                            })
                    .show();
        } else {
            toMain();
        }
    }

    private void toMain() {
        Intent intent = new Intent(this, MainTabActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so pressing Back on the main screen
        // does not return here.
        finish();
    }
}
