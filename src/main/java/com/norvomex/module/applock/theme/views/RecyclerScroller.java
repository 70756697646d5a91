/*
 * Tracks a RecyclerView's scroll state and runs registered callbacks each time scrolling comes to
 * rest. The constructor attaches the scroller to the view. When the flag is set, it also adds a
 * default callback that refreshes the whole adapter on each stop.
 */
package com.norvomex.module.applock.theme.views;

import android.support.v7.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * [역할]
 *    리싸이클러 뷰에서 Idle Listener를 관리하는 유틸클래스입니다
 */
public class RecyclerScroller extends RecyclerView.OnScrollListener {
  private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
  private final ArrayList<OnIdleListener> idleListeners = new ArrayList<>();

  public RecyclerScroller(RecyclerView recyclerView, boolean autoNotifyDataSetChanged) {
    recyclerView.addOnScrollListener(this);
    if (autoNotifyDataSetChanged)
      addIdleListener(new DefaultOnIdleListener(recyclerView));
  }

  @Override
  public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    scrollState = newState;
    // Listeners run on every change into the idle state, in the order they were added, and a
    // listener added twice runs twice.
    if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
      if (idleListeners.size() > 0) {
        for (OnIdleListener idleCallback : idleListeners) {
          idleCallback.onIdle();
        }
      }
    }
  }

  /**
   * True for both dragging and settling, since any state other than idle counts.
   */
  public boolean isScrolling() {
    return scrollState != RecyclerView.SCROLL_STATE_IDLE;
  }

  public void addIdleListener(OnIdleListener onIdleCallback) {
    idleListeners.add(onIdleCallback);
  }

  //--------------------------------------------------------------------------------
  //== Callbacks
  //--------------------------------------------------------------------------------

  static class DefaultOnIdleListener implements OnIdleListener {
    /**
     * A weak reference, so this listener does not keep the view alive; once the view is collected,
     * onIdle does nothing.
     */
    WeakReference<RecyclerView> recyclerRef;
    public DefaultOnIdleListener(RecyclerView recyclerView) {
      recyclerRef = new WeakReference<>(recyclerView);
    }

    @Override
    public void onIdle() {
      RecyclerView recyclerView = recyclerRef.get();
      if (recyclerView != null) {
        // The adapter must be set by the time scrolling stops, since getAdapter() is used without
        // a null check.
        recyclerView.getAdapter().notifyDataSetChanged();
      }
    }
  }



  public interface OnIdleListener {
    void onIdle();
  }
}
