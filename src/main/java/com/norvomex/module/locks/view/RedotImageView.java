/*
 * An ImageView with only the two-argument constructor, so it is created from layout attributes.
 */
package com.norvomex.module.locks.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An icon of the unlock header.
 */
public class RedotImageView extends ImageView {

    public RedotImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
