/*
 * Settings screen for the lock. It toggles three boolean preferences (hide path, random keypad,
 * input feedback), opens a reset-password sheet and leads to the security question screen. Each
 * toggle has two clickable views, a row and an id with suffix 2, and onClick handles both the same
 * way: it writes the negated value to Preference and swaps the row's open or closed image.
 * onResume rebuilds all three images from Preference. Changing the question goes through
 * QuestionPresenter first, so any registered answer must be given before SecurityQuestionActivity
 * opens.
 */
package com.norvomex.module.locks.applock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvomex.module.locks.R;
import com.norvomex.module.locks.container.Preference;
import com.norvomex.module.locks.manager.LockWidgetManager;

/* 관련된 설정 페지*/
public class SettingPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Indicator images for the three toggles. They are bound in bindViews and used by
     * refreshToggleImages and onClick, so bindViews in onCreate must run before the first
     * onResume.
     */
    ImageView hidePathImage;
    ImageView randomKeyImage;
    ImageView inputFeedbackImage;

    /**
     * Registers this activity as the click listener for the nine views that onClick dispatches on,
     * and binds the three indicator images.
     */
    private void bindViews(){
        findViewById(R.id.ivy_module_popup_reset_password).setOnClickListener(this);
        findViewById(R.id.ivy_module_popup_hide_path).setOnClickListener(this);
        findViewById(R.id.ivy_module_popup_random_keydom).setOnClickListener(this);
        findViewById(R.id.ivy_module_popup_input_feedback).setOnClickListener(this);


        findViewById(R.id.ivy_module_popup_hide_path2).setOnClickListener(this);
        findViewById(R.id.ivy_module_popup_random_keydom2).setOnClickListener(this);
        findViewById(R.id.ivy_module_popup_input_feedback2).setOnClickListener(this);
        findViewById(R.id.ivy_module_popup_set_question).setOnClickListener(this);

        hidePathImage = (ImageView)findViewById(R.id.ivy_module_popup_hide_path_img);
        randomKeyImage = (ImageView)findViewById(R.id.ivy_module_popup_random_key_img);
        inputFeedbackImage = (ImageView)findViewById(R.id.ivy_module_popup_input_feedback_img);

        findViewById(R.id.ivy_module_popup_back).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivy_module_popup_seting_all);
        bindViews();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, not just at creation, so the images match Preference after
        // returning from the question or setup screens.
        refreshToggleImages();

        super.onResume();
    }

    /**
     * Each preference maps to the open image when true and the closed image when false.
     */
    private void refreshToggleImages(){
        if (Preference.isVbEnabled())
            inputFeedbackImage.setImageResource(R.drawable.ivy_module_popup_new_menu_open);
        else
            inputFeedbackImage.setImageResource(R.drawable.ivy_module_popup_new_menu_close);

        if (Preference.isRandom())
            randomKeyImage.setImageResource(R.drawable.ivy_module_popup_new_menu_open);
        else
            randomKeyImage.setImageResource(R.drawable.ivy_module_popup_new_menu_close);

        if (Preference.isHidePath())
            hidePathImage.setImageResource(R.drawable.ivy_module_popup_new_menu_open);
        else
            hidePathImage.setImageResource(R.drawable.ivy_module_popup_new_menu_close);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id==R.id.ivy_module_popup_reset_password) {
            showResetPasswordDialog(this);
        } else if(id==R.id.ivy_module_popup_hide_path) {
            // Reads the current value and stores its negation, with the image showing the new
            // value; for example, hide path true becomes false with the closed image.
            if (Preference.isHidePath()) {
                hidePathImage.setImageResource(R.drawable.ivy_module_popup_new_menu_close);
                Preference.setHidePath(false);
            } else {
                hidePathImage.setImageResource(R.drawable.ivy_module_popup_new_menu_open);
                Preference.setHidePath(true);
            }
        } else if(id==R.id.ivy_module_popup_random_keydom) {
            if(Preference.isRandom()) {
                Preference.setRandom(false);
                randomKeyImage.setImageResource(R.drawable.ivy_module_popup_new_menu_close);
            } else {
                Preference.setRandom(true);
                randomKeyImage.setImageResource(R.drawable.ivy_module_popup_new_menu_open);
            }
        } else if(id==R.id.ivy_module_popup_input_feedback) {
            if (Preference.isVbEnabled()) {
                inputFeedbackImage.setImageResource(R.drawable.ivy_module_popup_new_menu_close);
                Preference.setVbEnabled(false);
            } else {
                inputFeedbackImage.setImageResource(R.drawable.ivy_module_popup_new_menu_open);
                Preference.setVbEnabled(true);
            }
        } else if(id==R.id.ivy_module_popup_set_question) {
            // The question dialog acts as a gate: a correct answer, or no registered answer, opens
            // the registration screen.
            QuestionPresenter.showSecurityQuestionDialog(this, new QuestionPresenter.SuccessListener() {
                @Override
                public void onSuccess() {
                    final Intent intent = new Intent();
                    intent.setClass(SettingPasswordActivity.this, SecurityQuestionActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SettingPasswordActivity.this.startActivity(intent);
                }

                // Left empty, so closing the prompt leaves the settings screen unchanged.
                @Override
                public void onCancel() {
                }

            });



        } else if(id==R.id.ivy_module_popup_input_feedback2) {
            // Second view for the input feedback toggle; both ids flip the same Preference value,
            // so either one changes the setting.
            if (Preference.isVbEnabled()) {
                inputFeedbackImage.setImageResource(R.drawable.ivy_module_popup_new_menu_close);
                Preference.setVbEnabled(false);
            } else {
                inputFeedbackImage.setImageResource(R.drawable.ivy_module_popup_new_menu_open);
                Preference.setVbEnabled(true);
            }
        } else if(id==R.id.ivy_module_popup_hide_path2) {
            if (Preference.isHidePath()) {
                hidePathImage.setImageResource(R.drawable.ivy_module_popup_new_menu_close);
                Preference.setHidePath(false);
            } else {
                hidePathImage.setImageResource(R.drawable.ivy_module_popup_new_menu_open);
                Preference.setHidePath(true);
            }
        } else if(id==R.id.ivy_module_popup_random_keydom2) {
            if(Preference.isRandom()) {
                Preference.setRandom(false);
                randomKeyImage.setImageResource(R.drawable.ivy_module_popup_new_menu_close);
            } else {
                Preference.setRandom(true);
                randomKeyImage.setImageResource(R.drawable.ivy_module_popup_new_menu_open);
            }
        } else if(id==R.id.ivy_module_popup_back) {
            finish();
        }
    }

    /**
     * Shows a bottom dialog with pattern and keypad choices. Each choice starts the matching setup
     * through LockWidgetManager for the account name "admin" and then cancels the dialog.
     */
    public void showResetPasswordDialog(final Context context) {
        final View menuView = View.inflate(context, R.layout.ivy_module_popup_show_lock_reset_password, null);
        LinearLayout patternLayout = (LinearLayout) menuView.findViewById(R.id.ivy_module_popup_pattern);
        LinearLayout digitalLayout = (LinearLayout) menuView.findViewById(R.id.ivy_module_popup_digital);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // Animation and gravity are set on the window before show, so they apply when the dialog
        // first appears at the bottom of the screen.
        dialog.getWindow().setWindowAnimations(R.style.ivy_module_popup_dialog_animation);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setView(menuView);
        dialog.show();

        patternLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The setup starts before the dialog is cancelled, and it receives the context
                // passed in, which is this activity.
                LockWidgetManager.getInstance().startPatternSetup(context, "admin");
                dialog.cancel();
            }
        });

        digitalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LockWidgetManager.getInstance().startKeypadSetup(context, "admin");
                dialog.cancel();
            }
        });
    }
}
