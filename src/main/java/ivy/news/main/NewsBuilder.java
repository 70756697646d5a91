/*
 * Builds the news screen. It inflates the main layout and loads tags through NewsLoader; once any
 * tags exist, it fills a tab strip and view pager with one ListPager per tag and tints the header
 * with the selected tab's colour from NewsConfig. Article links open either in a WebViewActivity
 * or in a reusable in-layout web view that slides in and out, and the host's registered handlers
 * are told of opened links, loaded pages and recommendations. When started offline, it listens for
 * connectivity broadcasts and loads once a network is available. The host calls createView first,
 * then onPageShown and onBackPressed as the page is shown and back is pressed.
 */
package ivy.news.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvomex.news.R;

import ivy.news.core.NewsLoader;
import ivy.news.core.NewsModel;
import ivy.news.page.ListPager;
import ivy.news.page.MyWebView;
import ivy.news.page.WebViewActivity;
import ivy.news.utils.HttpHelper;
import ivy.news.view.base.PagerSlidingTabStrip;

import java.util.ArrayList;

import me.xiaopan.sketch.Sketch;
import me.xiaopan.sketch.display.TransitionImageDisplayer;

public class NewsBuilder {
    private final Context context;
    private final NewsConfig config;
    /**
     * Created on the thread that calls createView or onNetworkChanged. UI work triggered by
     * NewsLoader callbacks is posted through it.
     */
    private Handler handler = null;
    /**
     * Stays null until the task posted by setupPager runs. onNetworkChanged and onPageShown use
     * its null-ness to tell that the tabs are not built yet.
     */
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private MyPagerAdapter pagerAdapter;
    private View rootView;
    private ImageView headerIcon;
    private TextView headerTitle;
    /**
     * The last header background, used as the start of the next colour fade. It is null before the
     * first colour is applied.
     */
    private Drawable headerDrawable = null;
    private String currentColor = "0";
    /**
     * The pager most recently resumed by the page listener; it is paused when another page is
     * selected.
     */
    private ListPager currentPager;
    private ArrayList<NewsModel> articles;
    private MyWebView webView;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    /**
     * Loads only when connectivity comes back, and only while the pager has not been built yet
     * (see onNetworkChanged); setupPager unregisters it once the tabs are built.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a change that leaves a network available triggers a load; losing the network is
            // ignored.
            if (intent != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (HttpHelper.isNetworkAvailable(context))
                    onNetworkChanged();
            }
        }
    };

    /**
     * Passed to NewsLoader.initialize as its callback. It can run more than once and from the HTTP
     * listener, which is why setupPager posts its UI work to the handler.
     */
    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            setupPager();
        }
    };

    public NewsBuilder(Context context, NewsConfig config) {
        this.context = context;
        this.config = config;
        Sketch.a(context).a().b(false).a(new TransitionImageDisplayer());
        Sketch.a(false);
    }

    public NewsConfig getConfig() {
        return config;
    }

    /**
     * Creates the handler lazily on the calling thread if createView has not made one. The task
     * then runs later on that handler's thread, and a null task is skipped. If creating the
     * handler or posting fails, the error is printed and the task is dropped.
     */
    public void postToHandler(final Runnable task) {
        try {
            if (handler == null)
                handler = new Handler();
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (task != null) task.run();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as postToHandler, but the task runs after millis milliseconds.
     */
    public void postDelayedTask(long millis, final Runnable task) {
        try {
            if (handler == null)
                handler = new Handler();
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (task != null) task.run();
                    }
                }, millis);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Must run on a thread with a Looper, because the Handler made here receives the posted UI
     * work. Returns the root view even before tags have loaded, and returns null only if inflation
     * failed.
     */
    public View createView() {
        try {
            handler = new Handler();
            rootView = LayoutInflater.from(context).inflate(R.layout.ivynews_layout_main, null, false);
            headerIcon = (ImageView) rootView.findViewById(R.id.ivynews_header_icon);
            headerTitle = (TextView) rootView.findViewById(R.id.ivynews_header_title);
            if (config != null) {
                // Resource ids of 0 or below leave the layout's own icon and title.
                if (config.getIconRes() > 0)
                    headerIcon.setBackgroundResource(config.getIconRes());
                if (config.getTitleRes() > 0)
                    headerTitle.setText(config.getTitleRes());
            }
            if (HttpHelper.isNetworkAvailable(context)) {
                try {
                    // Drops a receiver left over from an earlier offline start. The exception
                    // thrown when no receiver was registered is ignored.
                    context.unregisterReceiver(connectivityReceiver);
                } catch (Exception ex) {
                }
                NewsLoader.initialize(context, loadTask);
            } else {
                // wait for connectivity before loading the tags
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(connectivityReceiver, filter);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    /**
     * Does nothing once tabs exist. Otherwise it remakes the handler on the calling thread and
     * restarts tag loading; it is reached from the receiver or from onPageShown.
     */
    public void onNetworkChanged() {
        if (tabStrip == null) {
            handler = new Handler();
            NewsLoader.initialize(context, loadTask);
        }
    }

    /**
     * Called by the host when the news page comes into view: with no tabs yet it loads them again
     * (when online), else it refreshes the shown list when stale.
     */
    public void onPageShown() {
        if (tabStrip == null) {
            if (HttpHelper.isNetworkAvailable(context))
                onNetworkChanged();
        } else {
            // The pager for the current item may not exist yet, hence the null check.
            ListPager pager = pagerAdapter.getPager(viewPager.getCurrentItem());
            if (pager != null)
                pager.onResume();
        }
    }

    private void setupPager() {
        // With no tags, nothing is built and tabStrip stays null, so a later onPageShown or
        // connectivity change tries again.
        if (NewsLoader.getTagCount() > 0) {
            postToHandler(new Runnable() {
                @Override
                public void run() {
                    tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.ivynews_tabs);
                    viewPager = (ViewPager) rootView.findViewById(R.id.ivynews_pager);
                    // A fresh adapter is made on each run, and it reads its count and titles from
                    // NewsLoader.
                    pagerAdapter = new MyPagerAdapter(context, NewsBuilder.this);
                    viewPager.setAdapter(pagerAdapter);
                    // Converts 4 dp to pixels for the screen's density; at density 3 this gives 12
                    // px.
                    int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
                    viewPager.setPageMargin(pageMargin);
                    tabStrip.setViewPager(viewPager);
                    tabStrip.setOnPageChangeListener(pageChangeListener);
                    try {
                        // With the tabs built, the receiver of an offline start has nothing left
                        // to do.
                        context.unregisterReceiver(connectivityReceiver);
                    } catch (Exception ex) {
                    }
                    // The first tab's colour is applied here, because the page listener only fires
                    // when the page changes.
                    currentColor = config.getTabTitle(0);
                    applyHeaderColor(currentColor);
                }
            });
        }
    }

    /**
     * An empty string changes nothing. If Color.parseColor throws on a string it cannot parse, the
     * error is printed and the header is left as it was. The first colour is set directly; each
     * later one cross-fades from the previous drawable over 200 ms.
     */
    private void applyHeaderColor(String color) {
        try {
            if (color.length() >= 1) {
                int headerColor = Color.parseColor(color);
                tabStrip.setIndicatorColor(headerColor);
                ColorDrawable colorDrawable = new ColorDrawable(headerColor);
                Drawable bottomDrawable = context.getResources().getDrawable(R.drawable.ivynews_actionbar_bottom);
                // The solid colour lies underneath the bottom drawable.
                LayerDrawable ld = new LayerDrawable(new Drawable[]{colorDrawable, bottomDrawable});
                if (headerDrawable == null) {
                    rootView.findViewById(R.id.ivynews_header).setBackgroundDrawable(ld);
                } else {
                    TransitionDrawable td = new TransitionDrawable(new Drawable[]{headerDrawable, ld});
                    rootView.findViewById(R.id.ivynews_header).setBackgroundDrawable(td);
                    td.startTransition(200);
                }
                headerDrawable = ld;
                currentColor = color;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Null or empty lists are ignored and the previous articles are kept. The cast is sound
     * because registerEvent accepts only handlers that implement RecommendEvent.
     */
    public void dispatchRecommend(ArrayList<NewsModel> newArticles) {
        if (newArticles != null && newArticles.size() > 0) {
            articles = newArticles;
            Object event = getConfig().getEvent(IEvent.EventType.RECOMMEND_EVENT);
            if (event != null) {
                ((IEvent.RecommendEvent) event).onRecommend(newArticles);
            }
        }
    }

    /**
     * Runs on the handler thread. In WebView mode the activity is started with the header colour;
     * otherwise the single web view is shown inside container with a slide-in, or the bundled
     * error page is shown when offline. onOpen reports the requested url in both modes, even when
     * the error page is shown.
     */
    public void loadPage(final ViewGroup container, final String url, final String headerColor) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                MyWebView.MyWebViewHandler handler = new MyWebView.MyWebViewHandler() {
                    @Override
                    public void onClose() {
                        // Closing the page follows the same path as the back button.
                        goBack();
                    }

                    @Override
                    public void onPageLoaded(String url) {
                        Object event = getConfig().getEvent(IEvent.EventType.ACTION_EVENT);
                        if (event != null) {
                            ((IEvent.ActionEvent) event).onLinkClick(url);
                        }
                    }
                };
                if (getConfig().isWebViewMode()) {
                    WebViewActivity.start(container.getContext(), url, headerColor, handler);
                } else {
                    // The web view and both animations are made on first use from the container's
                    // context, and later calls reuse them.
                    if (webView == null)
                        webView = new MyWebView(container.getContext());
                    if (slideInAnimation == null)
                        slideInAnimation = AnimationUtils.loadAnimation(container.getContext(), R.anim.ivynews_slide_in);
                    if (slideOutAnimation == null)
                        slideOutAnimation = AnimationUtils.loadAnimation(container.getContext(), R.anim.ivynews_slide_out);
                    webView.setHeaderColor(headerColor);
                    // show a local error page when offline
                    webView.showIn(container, HttpHelper.isNetworkAvailable(container.getContext()) ? url : "file:///android_asset/ivynews_error.html", slideInAnimation, handler);
                }
                Object event = getConfig().getEvent(IEvent.EventType.ACTION_EVENT);
                if (event != null) {
                    ((IEvent.ActionEvent) event).onOpen(url);
                }
            }
        });
    }

    /**
     * Returns true when back was consumed: in WebView mode, the activity's own result; otherwise,
     * a slide-out of the inline web view while it is attached. Returns false in every other case,
     * so the host handles back itself.
     */
    private boolean goBack() {
        if (getConfig().isWebViewMode()) {
            return WebViewActivity.tryGoBack();
        } else if (webView != null && webView.isAttached()) {
            webView.animate(slideOutAnimation);
            return true;
        }
        return false;
    }

    public boolean onBackPressed() {
        return goBack();
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int page) {
            // Wraps a page index by the number of colours, so colours repeat through the tabs.
            int index = page % config.getTabCount();
            // With six colours, page 7 takes colour 1 (7 % 6).
            applyHeaderColor(config.getTabTitle(index));
            if (pagerAdapter != null) {
                // The previous page is paused before the newly selected one resumes. A page whose
                // pager has not been built yet is skipped.
                if (currentPager != null)
                    currentPager.onPause();
                currentPager = pagerAdapter.getPager(page);
                if (currentPager != null)
                    currentPager.onResume();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    class MyPagerAdapter extends PagerAdapter {

        /**
         * Pagers are cached by position and kept after destroyItem, so a page that comes back
         * reuses its ListPager and its loaded view.
         */
        private final SparseArray<ListPager> pagers = new SparseArray<ListPager>();
        private Context context;
        private NewsBuilder builder;

        public MyPagerAdapter(Context context, NewsBuilder builder) {
            this.context = context;
            this.builder = builder;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return NewsLoader.getTagTitle(position);
        }

        @Override
        public int getCount() {
            return NewsLoader.getTagCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Keeps PagerAdapter's default result, so existing pages are not recreated when the
            // data set changes.
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ListPager pager = pagers.get(position);
            if (pager == null) {
                pager = new ListPager(context, builder, position);
                pagers.put(position, pager);
            }
            View view = pager.getView();
            // A reused view may still be attached from before, and addView throws for a view that
            // already has a parent.
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
            container.addView(view);
            // The view itself serves as the page key, which matches isViewFromObject.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is removed and the pager paused; the ListPager stays in the cache.
            ListPager pager = pagers.get(position);
            if (pager != null) {
                container.removeView(pager.getView());
                pager.onPause();
            }
        }

        /**
         * Null for a position whose pager has not been made.
         */
        public ListPager getPager(int position) {
            return pagers.get(position);
        }
    }
}
