/*
 * Holds the fields of a battery-changed intent and estimates how many seconds remain until full or
 * empty. Per-point rates start from the power profile capacity and plug type for charging, and
 * from a fixed 900 for discharging. Each calibrate call then averages in the time that two
 * LevelStep trackers measured for the last one-point change. Callers pass new intents to update
 * and then call calibrate.
 */
package com.norvomex.module.locks.battery;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.android.internal.os.PowerProfile;

public class BatteryEntry {
    public int status;
    public int scale;
    public int level;
    LevelStep chargeStep;
    LevelStep dischargeStep;
    private boolean charging;
    public int plugged;
    public int voltage;
    public int health;
    public int temperature;
    public String technology;
    Context context;

    private int batteryCapacity;
    private int chargeRate;
    private int dischargeRate;


    public BatteryEntry(Context context, Intent battery) {
        this.context = context;
        // update runs first because init reads plugged for the plug rate and seeds both trackers
        // with the current level.
        update(battery);
        init(context);
        calibrate();
    }

    private void init(Context context) {
        this.context = context;
        PowerProfile profile = new PowerProfile(context);
        batteryCapacity = (int) profile.getBatteryCapacity();
        int speed = getPlugRate();
        // Integer arithmetic: capacity is multiplied before dividing by the plug rate, so a 3000
        // capacity at 1000 gives 10800000 / 1000 = 10800, then 108 after the divide by 100.
        int chargeRate = batteryCapacity * 3600 / speed;
        this.chargeRate = chargeRate / 100;
        chargeStep = new LevelStep();
        dischargeStep = new LevelStep();
        dischargeStep.setLevel(level);
        chargeStep.setLevel(level);
        dischargeRate = 15 * 60;
    }

    public int getPercent() {
        // Uses float division, so level 45 on scale 100 gives 45. A scale of zero or below,
        // including the -1 for a missing extra, is treated as 100.
        return (int) (level / (scale <= 0 ? 100.0f : scale) * 100);
    }

    public int getTimeLeft() {
        // Result is in seconds. Charging at level 40, scale 100 and rate 108 gives 60 * 108 =
        // 6480; discharging at 40 with the starting 900 gives 36000.
        return charging ? (scale - level) * chargeRate : level * dischargeRate;
    }

    public void update(Intent battery) {
        // Any missing int extra reads as -1, and a missing technology as null.
        status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        voltage = battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
        health = battery.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
        temperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
        technology = battery.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
    }

    public void calibrate() {
        if (plugged == 0) {
            charging = false;
            int timeElapsed = dischargeStep.updateLevel(level);
            // Only one-point changes measured at 1–9999 seconds count. Zero means the tracker saw
            // no such change.
            if (timeElapsed > 0 && timeElapsed < 10000) {
                dischargeRate = (timeElapsed + dischargeRate) / 2;
            }
        } else {
            charging = true;
            int timeElapsed = chargeStep.updateLevel(level);
            if (timeElapsed > 0 && timeElapsed < 10000) {
                // Charging samples must also fall within half to twice the current rate. At 108
                // only 55–215 pass, and a sample of 120 moves the rate to (120 + 108) / 2 = 114.
                if (timeElapsed > chargeRate >> 1 && timeElapsed < chargeRate << 1) {
                    chargeRate = (timeElapsed + chargeRate) / 2;
                }
            }
        }
    }

    public boolean isCharging() {
        return charging;
    }

    public int getPlugRate() {
        switch (plugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                return 1000;
            case BatteryManager.BATTERY_PLUGGED_USB:
                return 600;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                return 800;
            default:
                // The default covers unplugged (0) and the -1 for a missing extra, and every case
                // is positive, so init never divides by zero.
                return 500;
        }
    }
}
