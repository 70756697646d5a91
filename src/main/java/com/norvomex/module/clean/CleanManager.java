/*
 * Lazily creates one shared instance and opens the cleaning screen in a new task, handing the
 * caller's listener to that screen through a static field.
 */
package com.norvomex.module.clean;

import android.content.Context;
import android.content.Intent;

/**
 * [역할]
 *     Huojian을 실행해주고, Huojian 결과가 나왔을때
 *     리스너의 onCleanFinished 함수를 불러줍니다
 */
public class CleanManager {
    private static volatile CleanManager instance = null;

    private CleanManager() {
    }


    public static synchronized CleanManager getInstance() {
        if (instance == null) {
            synchronized (CleanManager.class) {
                if (instance == null) {
                    instance = new CleanManager();
                }
            }
        }
        return instance;
    }

    public void launchCleanActivity(Context context, Huojian.CallbackListener callbackListener) {
        Intent intent = new Intent(context.getApplicationContext(), Huojian.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // The listener is read only when the rocket animation ends, not at launch, so setting it
        // after startActivity still reaches that run; a later launch replaces it.
        Huojian.setCallbackListener(callbackListener);
    }
}
