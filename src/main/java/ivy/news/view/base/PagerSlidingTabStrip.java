/*
 * Shows a horizontally scrolling row of text tabs bound to a ViewPager, with a bar under the
 * current tab that slides toward the next tab as the pager is swiped. setViewPager builds one
 * TextView per adapter page and registers pageListener on the pager. That listener writes the page
 * and its fractional offset into the shared position and positionOffset fields, scrolls the row
 * and invalidates, and onDraw reads those two fields to place the bar. Each pager event is then
 * passed on to the delegate set with setOnPageChangeListener. setViewPager needs a pager that
 * already has an adapter, since it reads the adapter's count and titles.
 */
package ivy.news.view.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvomex.news.R;

import java.util.Locale;

/**
 * The row of tab titles above the news pager, one tab a page (the titles are the adapter's page
 * titles). A tap on a tab shows its page; a line under the tabs marks the shown one and follows a
 * swipe, and the row scrolls to keep it in view. Styled by the attrs of R.styleable.PagerSlidingTabStrip.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Child i is the tab of page i; scrollToTab and onDraw look tabs up by page number on that
     * basis.
     */
    private final LinearLayout tabs;
    private final Paint paint = new Paint();
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegate;
    /**
     * The page at the bar's left and how far, from 0 to 1, the swipe has moved toward the next
     * page; only onDraw reads them.
     */
    private int position;
    private float positionOffset;

    private int indicatorColor;
    private final int underlineColor;
    private final int dividerColor;
    private final int indicatorHeight;
    private final int underlineHeight;
    private final int dividerPadding;
    private final int tabPadding;
    private final int scrollOffset;
    private final int tabBackground;
    private final boolean shouldExpand;
    private final boolean textAllCaps;

    /**
     * Registered on the pager by setViewPager; it updates this strip first and forwards each event
     * to the delegate afterwards.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int page, float offset, int offsetPixels) {
            position = page;
            positionOffset = offset;
            View tab = tabs.getChildAt(page);
            // The scroll follows the swipe: offset 0.5 on a 200 px wide tab scrolls 100 px past
            // that tab's left edge.
            scrollToTab(page, tab == null ? 0 : (int) (offset * tab.getWidth()));
            invalidate();
            if (delegate != null)
                delegate.onPageScrolled(page, offset, offsetPixels);
        }

        @Override
        public void onPageSelected(int page) {
            if (delegate != null)
                delegate.onPageSelected(page);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When the swipe ends, snaps to the current tab with no offset, so the row does not
            // stay at a partial offset from the last scroll event.
            if (state == ViewPager.SCROLL_STATE_IDLE)
                scrollToTab(pager.getCurrentItem(), 0);
            if (delegate != null)
                delegate.onPageScrollStateChanged(state);
        }
    };

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport lets the tabs stretch when they are narrower than the strip, and
        // setWillNotDraw(false) is needed for onDraw to run on this ViewGroup.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Defaults scale with density: at density 2 the bar is 6 px high and the underline 2 px.
        float dp = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
        indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, 0xFF666666);
        underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, 0x1A000000);
        dividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, 0x1A000000);
        indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, (int) (3 * dp));
        underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, (int) dp);
        dividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding, (int) (12 * dp));
        tabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, (int) (16 * dp));
        scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, (int) (48 * dp));
        tabBackground = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, 0);
        shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, false);
        textAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, true);
        a.recycle();
    }

    /** Makes one tab a page of the pager's adapter; a later call starts over with its pages. */
    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // Removing before adding keeps a repeated call from registering the listener twice, which
        // would forward each event twice.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        tabs.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            CharSequence title = pager.getAdapter().getPageTitle(i);
            // Upper-cases with the default locale only when textAllCaps, which defaults to true.
            tab.setText(textAllCaps ? title.toString().toUpperCase(Locale.getDefault()) : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            if (tabBackground != 0)
                tab.setBackgroundResource(tabBackground);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            // With shouldExpand, width 0 and weight 1 split the strip's width equally among tabs;
            // otherwise each tab is as wide as its text plus tabPadding on each side.
            tabs.addView(tab, shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Starts the bar on the pager's current page before any scroll event arrives.
        position = pager.getCurrentItem();
        positionOffset = 0;
        invalidate();
    }

    /** The listener that hears of the pager's pages through this strip. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegate = listener;
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    private void scrollToTab(int page, int offset) {
        View tab = tabs.getChildAt(page);
        if (tab != null) {
            int x = tab.getLeft() + offset;
            // Keeps scrollOffset px of the tab to the left in view; only page 0 at rest scrolls
            // flush to its edge. With left 300, offset 0 and scrollOffset 96 the row scrolls to
            // 204.
            scrollTo(page > 0 || offset > 0 ? x - scrollOffset : x, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no tab at position, as before setViewPager or with an empty adapter, nothing beyond
        // the background is drawn.
        View tab = tabs.getChildAt(position);
        if (tab == null)
            return;
        int height = getHeight();
        paint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabs.getWidth(), height, paint);
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabs.getChildAt(position + 1);
        // Interpolates both edges toward the next tab: a tab at 0 to 100, next at 100 to 250,
        // offset 0.4 gives a bar from 40 to 160.
        if (next != null && positionOffset > 0) {
            left += positionOffset * (next.getLeft() - left);
            right += positionOffset * (next.getRight() - right);
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
        paint.setColor(dividerColor);
        // Dividers go only between tabs: n tabs give n minus 1 one-pixel lines, inset by
        // dividerPadding at top and bottom.
        for (int i = 0; i < tabs.getChildCount() - 1; i++) {
            float x = tabs.getChildAt(i).getRight();
            canvas.drawRect(x, dividerPadding, x + 1, height - dividerPadding, paint);
        }
    }
}
