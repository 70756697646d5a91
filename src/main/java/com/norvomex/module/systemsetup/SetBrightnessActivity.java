/*
 * Shows a slider for screen brightness. It reads the system SCREEN_BRIGHTNESS value (0..255),
 * scales it to 0..100 for the slider, and writes each slider change back scaled to 0..255. The
 * write-settings permission is checked before every write.
 */
package com.norvomex.module.systemsetup;

import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.SeekBar;

public class SetBrightnessActivity extends AppCompatActivity {
    private SeekBar seekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_set_brightness);

        if (!Permission.hasPermission(this)) {
            // Writing system settings below needs this permission; the slider is still built if it
            // is refused, and then writes nothing.
            Permission.requestPermission(this);
        }

        seekBar = (SeekBar) findViewById(R.id.brightness_seek_bar);

        // If the setting is missing, the slider keeps its layout default, because setProgress is
        // skipped along with the read.
        int brightness = 0;
        try {
            brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            // Divides by 2.55 to go from 0..255 to 0..100. For example, 128 / 2.55 = 50.2, which
            // is cast to 50.
            seekBar.setProgress((int) (brightness / 2.55));
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // The listener is attached after the initial setProgress, so loading the current value
        // does not write it straight back. Every later change is written, whether or not fromUser
        // is set.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps 0..100 back to 0..255, e.g. 50 * 255 / 100 = 127; the round trip can lose one
                // step.
                if (Permission.hasPermission(SetBrightnessActivity.this)) {
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progress * 255 / 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }
}
