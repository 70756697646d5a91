/*
 * Turns broadcasts into BatteryService calls, each gated by Preference.isBatteryEnabled. Screen
 * on, screen off and user present close the overlay, action_shuaxin reports the screen as on, and
 * every other action is treated as a charging change.
 */
package com.norvomex.module.locks.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvomex.module.locks.container.Preference;

public class BatteryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("haha", "receive " + intent);
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) ||
                Intent.ACTION_USER_PRESENT.equals(intent.getAction()) ||
                Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            Log.d("haha", "now here1");
            try {
                if (Preference.isBatteryEnabled()) {
                    BatteryService.dismiss();
                }
            } catch (Exception e) {
                // Exceptions from the preference or service calls are caught and dropped, so the
                // broadcast still completes.
                e.toString();
            }
        } else if ("action_shuaxin".equals(intent.getAction())) {
            try {
                if (Preference.isBatteryEnabled()) {
                    BatteryService.sendScreenState(context, true);
                }
            } catch (Exception e) {
                e.toString();
            }
        } else {
            try {
                if (Preference.isBatteryEnabled() && !Preference.isBatteryFlag()) {
                    // Reports true only for ACTION_POWER_CONNECTED, so any other action, such as a
                    // disconnect, reports not charging. The report is skipped while isBatteryFlag
                    // is set.
                    BatteryService.sendChargingState(context, Intent.ACTION_POWER_CONNECTED.equals(intent.getAction()));
                }
            } catch (Exception e) {
                e.toString();
            }

        }
    }
}
