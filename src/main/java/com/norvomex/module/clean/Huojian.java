/*
 * Runs a cleaning screen. In onCreate a background thread asks the system to kill the background
 * processes of every installed package and stores the change in available memory, while onStart
 * plays a smoke frame animation and then flies the fire and progress images off the top of the
 * screen. Each of these two steps raises readyCount on the UI thread and calls showResultDialog,
 * which builds the result dialog only when the count reaches two. The dialog shows the freed
 * amount, limited to once a minute through Pre, plus an optional native ad, and dismissing it
 * finishes the activity. The static callbackListener is notified when the progress animation ends.
 */
package com.norvomex.module.clean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.android.client.ClientNativeAd;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * [역할]
 *     Clean 의 화면과 실제 Clean을 수행 및 결과를 보여줍니다
 */
public class Huojian extends Activity {

    ImageView progressView;
    ImageView smokeView;
    ImageView fireView;
    Dialog dialog;
    private int screenHeight;
    private AnimationDrawable frameAnimation;
    // Counts this screen's finished steps (memory cleanup and rocket animation); the result dialog shows once both are done
    private int readyCount = 0;
    /**
     * Static, and written by the worker thread before it posts its UI runnable, so the value is in
     * place when that runnable counts the memory step.
     */
    private static long freedMemory = 0;
    LinearLayout adContainer;
    private View nativeAdView;
    /**
     * Static, so it outlives any one instance, and the same listener is notified on each later run
     * until it is replaced.
     */
    public static CallbackListener callbackListener;

    public static void setCallbackListener(CallbackListener cb) {
        callbackListener = cb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidSdk.onCreate(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ivy_module_clean_activity_huojian);
        // Killing and measuring run off the UI thread; only the counter update and dialog check
        // are posted back, so readyCount is changed only on the UI thread.
        Thread thread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        measureFreedMemory(Huojian.this); // Check for memory freed
                        runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        readyCount++;
                                        showResultDialog();
                                    }
                                }
                        );
                    }
                }
        );
        thread.start(); // Start removing apps from memory
        overridePendingTransition(R.anim.ivy_module_clean_fade_in, R.anim.ivy_module_clean_fade_out);
        // All three images start hidden: startProgressAnimation in onStart reveals the smoke and
        // progress images, and flyUpAndShrink reveals the fire.
        progressView = (ImageView) findViewById(R.id.ivy_module_clean_progress);
        progressView.setVisibility(View.GONE);
        smokeView = (ImageView) findViewById(R.id.ivy_module_clean_smoke);
        smokeView.setVisibility(View.GONE);
        fireView = (ImageView) findViewById(R.id.ivy_module_clean_fire);
        fireView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidSdk.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The screen height becomes the flight distance of both images, so they end above the top
        // edge. onStart runs again whenever the activity returns to the foreground, which restarts
        // the whole animation.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        screenHeight = display.getHeight();
        startProgressAnimation();
    }

    public void startProgressAnimation() {
        smokeView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
        // The smoke image's drawable must be an AnimationDrawable, or this cast fails.
        frameAnimation = (AnimationDrawable) smokeView.getDrawable();
        // start the animation!
        frameAnimation.start();
        // AnimationDrawable has no end callback, so the sum of all frame durations is used as a
        // delay; e.g. three frames of 100 ms each give 300 ms.
        int duration = 0; // To detect the end of the smoke animation
        // Start the progress animation once the animation is finished
        for (int i = 0; i < frameAnimation.getNumberOfFrames(); i++) {
            duration += frameAnimation.getDuration(i);
        }
        // The Handler binds to the UI thread's looper here, so the delayed runnable and the
        // animators it starts run on the UI thread.
        final Handler handler = new Handler();
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        smokeView.setVisibility(View.GONE); // Hide the smoke after it's done
                        flyUpAndShrink(fireView, screenHeight);
                        animateAndNotify(progressView, screenHeight);
                    }
                },
                duration
        );
    }

    /**
     * Shows the fire image, then moves it up by height pixels and scales it to half size over 1500
     * ms after a 100 ms delay; e.g. a height of 1920 takes translationY from 0 to -1920. Unlike
     * animateAndNotify, it leaves the view visible and reports nothing.
     */
    public void flyUpAndShrink(View view, int height) {
        if (!(view.getVisibility() == View.VISIBLE)) {
            view.setVisibility(View.VISIBLE);
        }
        AnimatorSet set = new AnimatorSet();
        set.setStartDelay(100);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.playTogether(
                ObjectAnimator.ofFloat(view, "translationY", 0, height * -1), ObjectAnimator.ofFloat(view, "scaleX", 1, 0.5f), ObjectAnimator.ofFloat(view, "scaleY", 1, 0.5f)
        );
        set.setDuration(1500).start();
    }

    /**
     * Flies the target up and shrinks it; when done, hides it, marks this step as ready,
     * shows the result dialog if due and notifies the callback listener.
     *
     * @param target Indicates which element should be flied off of the screen
     * @param height The distance the target moves up
     */
    private void animateAndNotify(final View target, int height) {
        AnimatorSet set = new AnimatorSet();
        set.setStartDelay(100);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.playTogether(
                ObjectAnimator.ofFloat(target, "translationY", 0, height * -1), ObjectAnimator.ofFloat(target, "scaleX", 1, 0.5f), ObjectAnimator.ofFloat(target, "scaleY", 1, 0.5f)
        );
        set.setDuration(1500).start();
        // onAnimationEnd runs on the UI thread about 1600 ms after start, so the listener hears of
        // completion even when the memory step has not finished and no dialog is shown yet.
        set.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        target.setVisibility(View.GONE);
                        readyCount++;
                        showResultDialog();
                        if (callbackListener != null) {
                            callbackListener.onCleanFinished();
                        }
                    }

                });
    }

    public void showResultDialog() {
        // Pre must be initialised before loadTime or saveTime, which read its static preferences
        // field.
        Pre.init(this);
        // A screen that the user has left shows no dialog.
        if (readyCount == 2 && !isFinishing()) {
            // Reset right away so the dialog is built once per pair of steps.
            readyCount = 0;
            LayoutInflater layoutInflater = getLayoutInflater();
            // The dialog layout is inflated without a parent, and adContainer is set before
            // loadNativeAd, which needs it to place the ad view.
            View dialogView = layoutInflater.inflate(R.layout.ivy_module_clean_dialog_frame, null);
            adContainer = (LinearLayout) dialogView.findViewById(R.id.ivy_module_clean_ad);
            loadNativeAd();
            TextView descriptionView = (TextView) dialogView.findViewById(R.id.ivy_module_clean_text_description);
            long currentTime = System.currentTimeMillis();
            // The freed amount is shown at most once a minute. A run within a minute of the
            // last shown result gets the plain message, and the saved time is left unchanged.
            if (((currentTime - Pre.loadTime(0)) > DateUtils.MINUTE_IN_MILLIS)) {
                Pre.saveTime(currentTime);
                // A zero difference gets the plain message. Any other value, including a negative
                // one, is appended via formatSize, which prints sizes of zero or less as "0.0B".
                if (freedMemory != 0) {
                    descriptionView.setText(getResources().getString(R.string.ivy_module_clean_size) + CommonUtil.formatSize(freedMemory));
                } else {
                    descriptionView.setText(getResources().getString(R.string.ivy_module_clean_size_n));
                }
            } else {
                descriptionView.setText(getResources().getString(R.string.ivy_module_clean_size_n));
            }
            dialog = new Dialog(Huojian.this, R.style.ivy_module_clean_add_dialog);
            dialog.setContentView(dialogView);
            dialog.getWindow().setWindowAnimations(R.style.ivy_module_clean_dialog_anim);
            dialog.show();
            // Any dismissal, including the one in onPause, ends the activity half a second later
            // through a one-shot Timer that cancels itself after finishing.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Huojian.this.finish();
                            timer.cancel();
                        }
                    }, 500);
                }
            });
            ImageView delete = (ImageView) dialogView.findViewById(R.id.ivy_module_clean_delete);
            delete.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.cancel();
                            Huojian.this.finish();
                        }
                    }
            );
        }
    }

    private void loadNativeAd() {
        // When no ad is available for "clean", the container stays empty.
        boolean hasAd = AndroidSdk.hasNativeAd("clean", 2);
        if (!hasAd) {
            return;
        }
        // A view kept from an earlier call is destroyed before a new one replaces it.
        if (nativeAdView != null) {
            AndroidSdk.destroyNativeAdView("clean", nativeAdView);
        }
        nativeAdView = AndroidSdk.peekNativeAdViewWithLayout("clean", 2, R.layout.ivy_module_clean_native_ad, new ClientNativeAd.NativeAdClickListener() {
            @Override
            public void onNativeAdClicked(ClientNativeAd clientNativeAd) {
                Log.d("aaa", "----risv1onNativeAdClicked1");
            }
        });
        if (nativeAdView != null) {
            if (adContainer != null) {
                adContainer.addView(nativeAdView);
            }
        }
    }

    private void measureFreedMemory(Context context) {
        freedMemory = killBackgroundAndMeasure(context);
    }

    /**
     * Returns available memory after the loop minus available memory before it, so the result can
     * be zero or negative when nothing was freed.
     */
    public long killBackgroundAndMeasure(Context context) {
        int killCount = 0;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        long beforeAvailableMemory = getAvailMemory(activityManager);
        PackageManager packageManager = context.getPackageManager();
        // Flag 0 asks for basic info on every installed package, and killBackgroundProcesses is
        // called for each package name, not only for running ones.
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0); // To clean apps aswell
        for (int i = 0; i < packageInfoList.size(); i++) {
            PackageInfo packageInfo = packageInfoList.get(i);
            activityManager.killBackgroundProcesses(packageInfo.packageName);
            killCount++; // Keeps a count of the packages that were searched
        }
        long afterAvailableMemory = getAvailMemory(activityManager);
        return afterAvailableMemory - beforeAvailableMemory;
    }

    /**
     * availMem is in bytes, the unit formatSize expects.
     */
    private long getAvailMemory(ActivityManager activityManager) {
        MemoryInfo memoryInfo = new MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (dialog != null) {
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Leaving the screen dismisses the dialog, whose dismiss listener then finishes the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Notified once per run, when the progress image's flight ends.
     */
    public interface CallbackListener {

        void onCleanFinished();
    }


}
