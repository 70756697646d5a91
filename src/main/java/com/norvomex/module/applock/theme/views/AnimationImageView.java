/*
 * A custom ImageView that can show a new bitmap with the platform fade-in animation, and that
 * keeps drawing failures from propagating. Every constructor loads the fade animation once, and
 * setBitmapWithAnimation replays that same Animation object on each call where the flag is set.
 */
package com.norvomex.module.applock.theme.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * [역할]
 *    애니메이션으로 이미지 뷰를 세팅해주는 커스텀 이미지 뷰
 *
 */
public class AnimationImageView extends ImageView {

  Animation fadeAnimation;

  public AnimationImageView(Context context) {
    super(context);
    initAnimation();
  }

  public AnimationImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAnimation();
  }

  public AnimationImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAnimation();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public AnimationImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initAnimation();
  }

  /**
   * Called from each constructor, so fadeAnimation is set whichever one layout inflation uses.
   */
  private void initAnimation() {
    this.fadeAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);

  }

  public void setBitmapWithAnimation(Bitmap bitmap, boolean animation) {
    super.setImageBitmap(bitmap);

    if (animation) {
      startAnimation(fadeAnimation);
    }
  }

  /**
   * Any Exception or Error thrown while drawing is printed and swallowed, so that frame draws only
   * what the superclass finished before the throw.
   */
  @Override protected void onDraw(Canvas canvas) {
    try {
      super.onDraw(canvas);
    } catch (Exception e) {
      e.printStackTrace();
    } catch (Error error) {
      error.printStackTrace();
    }
  }
}
