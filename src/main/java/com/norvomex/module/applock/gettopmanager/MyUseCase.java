/*
 * Base for use cases that keeps the Context given at construction for subclasses.
 */
package com.norvomex.module.applock.gettopmanager;

import android.content.Context;

//com.norvomex.module.applock.gettopmanager.MyUseCase

public abstract class MyUseCase<T,F> {

    protected Context context;

    public MyUseCase(Context context) {
        this.context = context;
    }

}
