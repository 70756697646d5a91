/*
 * Holds one eagerly created shared instance, whose createUseCase builds a new GetTopAppUseCase on
 * each call and passes its arguments through in constructor order.
 */
package com.norvomex.module.applock.gettopmanager;

import android.app.ActivityManager;
import android.content.Context;

//com.norvomex.module.applock.gettopmanager.privideTopCase

public class privideTopCase {

    private static privideTopCase instance =new privideTopCase();


    public static privideTopCase getInstance() {
        return instance;
    }


    public GetTopAppUseCase createUseCase(ActivityManager activityManager, boolean legacy, Context context){
        return new GetTopAppUseCase(context,activityManager,legacy);
    }
}
