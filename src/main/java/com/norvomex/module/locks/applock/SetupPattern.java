/*
 * Activity that records a new lock secret. The "set" byte extra chooses the flow, 0 for a keypad
 * code and 1 for a drawn pattern, and the secret is stored under the "accountName" extra. Both
 * flows ask twice. The pattern flow keeps the first drawing in savedPattern and compares the
 * second with it. The keypad flow hands entry and comparison to PasswdDot and switches its
 * recording mode between steps. On a match, the password mode and secret are written through
 * LockWidgetManager, a registered SET_LOCK_SUCCESS event is notified and the result is set to 1.
 * The firstStep, passwdStep and confirming fields carry the current step between the click
 * handlers.
 */
package com.norvomex.module.locks.applock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvomex.module.locks.R;
import com.norvomex.module.locks.manager.IWidgetEvent;
import com.norvomex.module.locks.manager.LockWidgetManager;
import com.norvomex.module.locks.view.LockPatternUtils;
import com.norvomex.module.locks.view.LockPatternView;

import java.util.ArrayList;
import java.util.List;

public class SetupPattern extends AppCompatActivity implements View.OnClickListener{
    /**
     * Static, so it keeps the account name from the most recent intent across instances; if the
     * extra is missing it becomes null. Both success paths read it.
     */
    private static String accountName = "";

    /**
     * Self-reference assigned first in onCreate and used as the toast context inside handlers.
     */
    public SetupPattern activity;

    public LockPatternView patternView;
    /**
     * True while the pattern flow waits for the second drawing; showConfirmStep sets it and
     * showDrawPatternPrompt clears it.
     */
    public boolean confirming = false;
    /**
     * First accepted drawing. The list is created on first use and refilled in place afterwards.
     */
    public List<LockPatternView.Cell> savedPattern;
    /**
     * When true, either layout hides its back view; it starts false.
     */
    public boolean hideBack = false;

    Button cancelButton;
    TextView tipText;
    PasswdDot passwdDot;
    /**
     * True until a digit has been entered in the current keypad step; the ok button acts only when
     * this is false.
     */
    public boolean firstStep = true;
    /**
     * Keypad step: 0 while entering the code, 1 while confirming it.
     */
    public byte passwdStep = 0;
    String appLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.activity = this;
        super.onCreate(savedInstanceState);
        this.readIntentAndInit();
    }

    /**
     * Called after super.onCreate because each branch calls setContentView and binds its views.
     */
    public void readIntentAndInit() {
        Intent intent = this.getIntent();
        // A missing extra gives 0, so the keypad flow is the default; a value other than 0 or 1
        // sets no content view.
        byte set = intent.getByteExtra("set", (byte)0);
        accountName = intent.getStringExtra("accountName");

        try {
            // The title shows the application label, and any exception while loading it leaves the
            // title empty.
            this.appLabel = (String) LockWidgetManager.getInstance().getAppContext().getApplicationInfo().loadLabel(this.getPackageManager());
        } catch(Exception e) {
            this.appLabel = "";
        }


        switch (set) {
            case 0:
                this.setupPasswdView();
                break;
            case 1:
                this.setupPatternView();


        }
    }

    @Override
    public void onClick(View view) {
        Button btn = (Button)view;
        this.passwdDot.setNumber(btn.getText().charAt(0));
        // On the first digit of a step, the ok button changes from the switch-to-graphic label to
        // "next"; deleting back to empty restores the old label.
        if(this.firstStep) {
            this.firstStep = false;
            Button ok_btn = (Button)this.findViewById(R.id.ivy_module_popup_ok);
            ok_btn.setText(R.string.ivy_module_popup_next);
            ok_btn.setTextColor(this.getResources().getColor(R.color.ivy_module_popup_body_text_1_inverse));
        }
    }

    public void showEmptyPasswordToast() {
        Toast msg = Toast.makeText(this.activity, R.string.ivy_module_popup_passwd_empty, Toast.LENGTH_SHORT);
        msg.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        msg.show();
    }

    public void showDrawPatternPrompt() {
        // Resets the pattern flow to its first step. The cancel button is hidden and given a
        // listener that does nothing, so it has no action in this step.
        this.confirming = false;
        this.tipText.setTextColor(this.getResources().getColor(R.color.ivy_module_popup_body_text_1_inverse));
        this.tipText.setText(R.string.ivy_module_popup_draw_graphical_passwd);
        this.tipText.setVisibility(View.VISIBLE);
        this.cancelButton.setVisibility(View.INVISIBLE);
        this.cancelButton.setText(R.string.ivy_module_popup_use_normal);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    public void showConfirmStep() {
        // Enters the confirm step. The now-visible cancel button returns to the first step, where
        // the next accepted drawing replaces savedPattern.
        this.confirming = true;
        this.tipText.setText(R.string.ivy_module_popup_draw_graphical_passwd_again);
        this.cancelButton.setVisibility(View.VISIBLE);
        this.cancelButton.setText(R.string.ivy_module_popup_reset_passwd_2_btn);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetupPattern.this.showDrawPatternPrompt();
            }
        });
    }
/*패턴은.. 이렇게 보여주는겻이다 .......*/
    void setupPatternView() {
        // Builds the pattern layout and wires the detection listener, then starts at the draw
        // prompt. The prompt comes last because it needs tipText and cancelButton bound.
        this.setContentView(R.layout.ivy_module_popup_graph_view_settle);
        this.cancelButton = (Button)this.findViewById(R.id.ivy_module_popup_passwd_cancel);
        TextView title_tv = (TextView)this.findViewById(R.id.ivy_module_popup_title_name);
        title_tv.setText(appLabel);
        this.tipText = (TextView)this.findViewById(R.id.ivy_module_popup_tip);
        View backView = this.findViewById(R.id.ivy_module_popup_back);
        if(this.hideBack) {
            backView.setVisibility(View.GONE);
        }

        this.patternView = (LockPatternView)this.findViewById(R.id.ivy_module_popup_lpv_lock);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetupPattern.this.onBackPressed();
            }
        });
        this.patternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> list) {
            }

            @Override
            public void onPatternDetected(final List<LockPatternView.Cell> pattern) {
                // Confirm step: the new drawing is checked against savedPattern. A first drawing
                // goes through the length check below instead.
                if(SetupPattern.this.confirming) {
                    if(!LockPatternUtils.patternsMatch(pattern, SetupPattern.this.savedPattern)) {
                        // A mismatch shows the wrong state and a message. After 700 ms it clears
                        // the drawing and restores the prompt, staying in the confirm step so
                        // savedPattern is kept.
                        SetupPattern.this.patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        SetupPattern.this.tipText.setTextColor(-3407872);
                        SetupPattern.this.tipText.setText(R.string.ivy_module_popup_passwd_not_match);
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SetupPattern.this.patternView.clearPattern();
                                SetupPattern.this.tipText.setTextColor(SetupPattern.this.getResources().getColor(R.color.ivy_module_popup_body_text_1_inverse));
                                SetupPattern.this.tipText.setText(R.string.ivy_module_popup_draw_graphical_passwd_again);
                            }
                        },700);
                    } else {
                        try {
                            // The mode is set before the password. Any exception while storing or
                            // notifying is caught and shown as a toast, and in that case no result
                            // is set.
                            LockWidgetManager.getInstance().setPasswordMode(LockWidgetManager.PasswordMode.PATTERN);
                            // savedPattern is stored rather than the confirming drawing, since the
                            // two match at this point.
                            LockWidgetManager.getInstance().setAccountPassword(accountName,LockPatternUtils.patternToString(SetupPattern.this.savedPattern));
                            IWidgetEvent.SetLockSuccessEvent evt = (IWidgetEvent.SetLockSuccessEvent) LockWidgetManager.getInstance().getEvent(IWidgetEvent.EventType.SET_LOCK_SUCCESS);
                            if(evt!=null) {
                                evt.onSetLockComplete(SetupPattern.this);
                            }
                            SetupPattern.this.setResult(1);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(activity, R.string.ivy_module_popup_passwd_is_set_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if(pattern.size() < 3) {
                    // A first drawing of fewer than 3 cells, for example 2, is refused with the
                    // too-small message and cleared after 700 ms; confirming stays false.
                    SetupPattern.this.patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    SetupPattern.this.tipText.setTextColor(-3407872);
                    SetupPattern.this.tipText.setText(R.string.ivy_module_popup_pattern_too_small);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SetupPattern.this.patternView.clearPattern();
                            SetupPattern.this.tipText.setTextColor(SetupPattern.this.getResources().getColor(R.color.ivy_module_popup_body_text_1_inverse));
                            SetupPattern.this.tipText.setText(R.string.ivy_module_popup_draw_graphical_passwd_again);
                        }
                    },700);
                } else {
                    // The first accepted drawing is copied into a new list; later first drawings
                    // refill that same list.
                    if(SetupPattern.this.savedPattern == null) {
                        SetupPattern.this.savedPattern = new ArrayList<LockPatternView.Cell>(pattern);
                    } else {
                        SetupPattern.this.savedPattern.clear();
                        SetupPattern.this.savedPattern.addAll(pattern);
                    }

                    // The view is cleared before showConfirmStep, so the second drawing starts on
                    // an empty grid.
                    SetupPattern.this.patternView.clearPattern();
                    SetupPattern.this.showConfirmStep();
                }
            }
        });
        this.showDrawPatternPrompt();
    }


    /**
     * Builds the keypad layout. PasswdDot holds the digits and does the comparison, and it reports
     * a confirmed code through the check listener set below.
     */
    public void setupPasswdView() {
        this.setContentView(R.layout.ivy_module_popup_passwd_settle);
        View backView = this.findViewById(R.id.ivy_module_popup_back);
        TextView title_tv = (TextView)this.findViewById(R.id.ivy_module_popup_title_name);
        title_tv.setText(appLabel);
        if(this.hideBack) {
            backView.setVisibility(View.GONE);
        }

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetupPattern.this.onBackPressed();
            }
        });
        ImageView backspaceImageView = (ImageView)this.findViewById(R.id.ivy_module_popup_backspace);
        backspaceImageView.setColorFilter(this.getResources().getColor(R.color.ivy_module_popup_numpad_color));
        this.passwdDot = (PasswdDot)this.findViewById(R.id.ivy_module_popup_passwd_dot_id);
        // The recording flag toggles PasswdDot's mode: true for first entry, false once confirming.
        this.passwdDot.setRecording(true);
        this.passwdDot.setCheckListener(new PasswdDot.ICheckListener() {
            @Override
            public void onPasswordChecked(String passwd) {
                /*패스워드관련된 설정이다*/
                LockWidgetManager.getInstance().setPasswordMode(LockWidgetManager.PasswordMode.KEYPAD);
                // PasswdDot calls this with the confirmed code; the mode is switched to keypad
                // before the code is stored under accountName.
                LockWidgetManager.getInstance().setAccountPassword(accountName,passwd);
                IWidgetEvent.SetLockSuccessEvent evt = (IWidgetEvent.SetLockSuccessEvent) LockWidgetManager.getInstance().getEvent(IWidgetEvent.EventType.SET_LOCK_SUCCESS);
                if(evt!=null) {
                    evt.onSetLockSuccess(SetupPattern.this);
                }
                SetupPattern.this.setResult(1);


            }
        });
        final Button okButton = (Button)this.findViewById(R.id.ivy_module_popup_ok);
        // At the start of a step, the ok button offers the switch to graphic input; onClick
        // relabels it "next" after the first digit.
        okButton.setText(R.string.ivy_module_popup_use_graphic);
        okButton.setVisibility(View.VISIBLE);
        okButton.setBackgroundDrawable(null);
        okButton.setTextColor(this.getResources().getColor(R.color.ivy_module_popup_body_text_1_inverse));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While firstStep is true no digit has been entered in this step, so a press does
                // nothing.
                if(!SetupPattern.this.firstStep) {
                    if(SetupPattern.this.passwdStep == 0) {
                        // An empty code cannot advance. Deleting the last digit already sets
                        // firstStep to true, so this toast appears only when PasswdDot is empty
                        // while firstStep is false.
                        if(SetupPattern.this.passwdDot.isEmpty()) {
                            SetupPattern.this.showEmptyPasswordToast();
                        } else {
                            // Moves to step 1: PasswdDot leaves recording mode and is reset with
                            // resetWithForbidden, so the next digits are entered as the
                            // confirmation.
                            SetupPattern.this.passwdStep = (byte)(SetupPattern.this.passwdStep + 1);
                            SetupPattern.this.passwdDot.setRecording(false);
                            SetupPattern.this.passwdDot.resetWithForbidden();
                            okButton.setText(R.string.ivy_module_popup_reset_passwd_2_btn);
                            okButton.setTextColor(SetupPattern.this.getResources().getColor(R.color.ivy_module_popup_body_text_1_inverse));
                            okButton.setBackgroundDrawable(null);
                            ((TextView)SetupPattern.this.findViewById(R.id.ivy_module_popup_title)).setText(R.string.ivy_module_popup_confirm_pass);
                            ((TextView)SetupPattern.this.findViewById(R.id.ivy_module_popup_tip)).setText(R.string.ivy_module_popup_confirm_passwd_tip);
                        }
                    } else if(SetupPattern.this.passwdStep == 1) {
                        // In step 1 the ok button restarts the flow: back to step 0 with recording
                        // on and the first-step labels.
                        SetupPattern.this.passwdStep = 0;
                        SetupPattern.this.passwdDot.setRecording(true);
                        SetupPattern.this.passwdDot.resetWithForbidden();
                        SetupPattern.this.firstStep = true;
                        okButton.setText(R.string.ivy_module_popup_use_graphic);
                        ((TextView)SetupPattern.this.findViewById(R.id.ivy_module_popup_title)).setText(R.string.ivy_module_popup_set_pass);
                        ((TextView)SetupPattern.this.findViewById(R.id.ivy_module_popup_tip)).setText(R.string.ivy_module_popup_set_passwd_tip);
                    }
                }

            }
        });
        this.findViewById(R.id.ivy_module_popup_backspace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetupPattern.this.passwdDot.deleteDigit();
                // Deleting the last digit restores the ok button's first-step label, and further
                // ok presses do nothing until a digit is typed.
                if(SetupPattern.this.passwdDot.isEmpty() && !SetupPattern.this.firstStep) {
                    SetupPattern.this.firstStep = true;
                    okButton.setText(R.string.ivy_module_popup_use_graphic);
                    okButton.setBackgroundDrawable(null);
                    okButton.setTextColor(SetupPattern.this.getResources().getColor(R.color.ivy_module_popup_body_text_1_inverse));
                }

            }
        });
        this.findViewById(R.id.ivy_module_popup_passwd_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In step 0, cancel leaves the screen; in step 1 it goes back to entering the code
                // from scratch, the same reset the ok button does.
                if(SetupPattern.this.passwdStep == 0) {
                    SetupPattern.this.onBackPressed();
                } else {
                    SetupPattern.this.passwdStep = (byte)(SetupPattern.this.passwdStep - 1);
                    SetupPattern.this.passwdDot.setRecording(true);
                    SetupPattern.this.passwdDot.resetWithForbidden();
                    SetupPattern.this.firstStep = true;
                    okButton.setText(R.string.ivy_module_popup_use_graphic);
                    ((TextView)SetupPattern.this.findViewById(R.id.ivy_module_popup_title)).setText(R.string.ivy_module_popup_set_pass);
                    ((TextView)SetupPattern.this.findViewById(R.id.ivy_module_popup_tip)).setText(R.string.ivy_module_popup_set_passwd_tip);
                    okButton.setVisibility(View.VISIBLE);
                }

            }
        });
    }
}
