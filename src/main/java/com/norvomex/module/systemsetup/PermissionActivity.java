/*
 * Shows a title-less activity whose only job is to ask for the camera permission and, if it is
 * granted, toggle the flashlight. When the toggle leaves the light on, it sends a FLASHLIGHT_ON
 * broadcast carrying that state, and then the activity closes itself.
 */
package com.norvomex.module.systemsetup;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

public class PermissionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Request code 0 ties this request to the check in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {
            // An interrupted request delivers empty results, which is treated like a refusal:
            // nothing is toggled.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                boolean isOpen = SwitchControl.toggleFlashlight();
                ComponentName cn = new ComponentName(this, SystemSetupWidget.class);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
                // The broadcast goes out only when the light ends up on; turning it off sends
                // nothing.
                if (isOpen) {
                    Intent it = new Intent("com.norvomex.module.systemsetup.FLASHLIGHT_ON");
                    it.putExtra("flashLightState", isOpen);
                    sendBroadcast(it);
                }
            }
            // The activity finishes on both grant and refusal, so it never stays on screen after
            // the dialog.
            finish();
        }
    }
}
