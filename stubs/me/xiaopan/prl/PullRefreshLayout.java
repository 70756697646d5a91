package me.xiaopan.prl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the pull-to-refresh layout, with the short member names that the code calls: a()
 * starts refreshing and tells the listener (OnRefreshListener.d()), b() stops. Its first child is
 * the content: pulled down while it shows its top, and let go far enough, it starts refreshing.
 * Views added beside the content show while it refreshes.
 */
public class PullRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void d();
    }

    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;
    private final int touchSlop;
    private final float pullToRefresh;

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullToRefresh = 64 * getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        listener = refreshListener;
    }

    public void a() {
        refreshing = true;
        showRefreshing();
        if (listener != null) {
            listener.d();
        }
    }

    public void b() {
        refreshing = false;
        showRefreshing();
    }

    private void showRefreshing() {
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(refreshing ? VISIBLE : GONE);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (indexOfChild(child) > 0) {
            child.setVisibility(refreshing ? VISIBLE : GONE);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        child.setVisibility(VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        }
        return !refreshing && event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getY() - downY > touchSlop
                && !getChildAt(0).canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The content moves by half the finger's travel, and release starts a refresh only when
        // that half reaches 64 dp: at density 2 that is 128 px, so the finger must travel 256 px.
        float pulled = Math.max(0, event.getY() - downY) / 2;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                getChildAt(0).setTranslationY(pulled);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getChildAt(0).setTranslationY(0);
                if (event.getActionMasked() == MotionEvent.ACTION_UP && pulled >= pullToRefresh && !refreshing) {
                    a();
                }
                return true;
            default:
                return !refreshing;
        }
    }
}
