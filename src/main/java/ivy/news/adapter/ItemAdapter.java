/*
 * Feeds news articles, mixed with native ad slots, into an AdapterView that has pull-to-refresh
 * and paging. loadNews fetches the first 30 articles through NewsLoader and replaces the rows on
 * the builder's handler, and loadMore appends 20 more when the footer row, which exists once there
 * are at least 20 rows, is rendered. Request ids held in fields track the loads in flight, with -1
 * meaning idle, so only one request of each kind runs at a time; scrolling cancels a running page
 * load, and cancelPendingLoads cancels both kinds. getView picks one of three layouts per row and
 * caches a ViewHolder on the view, keyed by the layout id.
 */
package ivy.news.adapter;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.android.client.ClientNativeAd;
import com.norvomex.news.R;

import ivy.news.core.NewsLoader;
import ivy.news.core.NewsModel;
import ivy.news.main.IEvent;
import ivy.news.main.NewsBuilder;
import ivy.news.utils.HttpHelper;
import ivy.news.view.MyImageView;

import java.util.ArrayList;

import me.xiaopan.prl.PullRefreshLayout;

/**
 * The list item adapter for news items
 */
public class ItemAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, PullRefreshLayout.OnRefreshListener {

    private final Context context;
    private final NewsBuilder builder;
    private final PullRefreshLayout refreshLayout;
    private final View footerView;
    private final View loadingView;
    private final int newsType;
    private final ViewGroup container;

    /**
     * Rows in display order: articles plus NewsModel.NATIVE_AD markers. loadNews replaces the
     * whole list and loadMore extends it, both on the builder's handler.
     */
    private ArrayList<NewsModel> items = new ArrayList<>();
    /**
     * A non-negative id blocks a second request of the same kind until the first one finishes,
     * fails or is cancelled.
     */
    private int initialRequestId = -1;
    private int moreRequestId = -1;
    /**
     * Stays zero until the first page arrives, so refreshIfStale always passes its check before
     * that.
     */
    private long lastRefreshTime = 0;
    private LinearLayout.LayoutParams nativeAdParams = null;

    /**
     * The container must hold a PullRefreshLayout with the id ivynews_pull_refresh. This adapter
     * becomes that layout's refresh listener, and the loading view is overlaid on the container
     * right away.
     */
    public ItemAdapter(Context context, final NewsBuilder builder, View container, int newsType) {
        this.context = context;
        this.newsType = newsType;
        this.builder = builder;
        footerView = LayoutInflater.from(context).inflate(R.layout.ivynews_layout_footer_content, null);
        loadingView = LayoutInflater.from(context).inflate(R.layout.ivynews_layout_loading, null);
        refreshLayout = ((PullRefreshLayout) container.findViewById(R.id.ivynews_pull_refresh));
        refreshLayout.setOnRefreshListener(this);
        this.container = (ViewGroup)container;

        AndroidSdk.peekNativeAdViewWithLayout("news", 3, R.layout.ivynews_native_ad_view, null);
        showLoadingView(this.container);
    }

    @Override
    public Object getItem(int position) {
        return getModel(position);
    }

    /**
     * Removes the loading view from whatever parent holds it, and does nothing when the view is
     * not attached.
     */
    void removeLoadingView() {
        if (loadingView != null && loadingView.getParent() != null) {
            ((ViewGroup)loadingView.getParent()).removeView(loadingView);
        }
    }

    void showLoadingView(final ViewGroup container) {
        if (loadingView == null || container == null) {
            return;
        }
        // Posted to the builder's handler so the view change runs there. Any old copy is removed
        // first, because a view can have only one parent.
        builder.postToHandler(new Runnable() {
            @Override
            public void run() {
                removeLoadingView();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                container.addView(loadingView, params);
            }
        });
    }

    @Override
    public int getCount() {
        // Once there are at least 20 rows, one extra last row is counted for the footer: 30 items
        // give a count of 31, while 19 items give 19.
        return items.size() >= 20 ? items.size() + 1 : items.size();
    }

    /**
     * There is no bounds check here: the footer position equals items.size(), which ArrayList.get
     * rejects, so onItemClick tests the position first.
     */
    public NewsModel getModel(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This is reached only for the footer row, since getCount adds a row only at 20 or more
        // items, and rendering that row starts loading the next page.
        if (position >= items.size()) {
            if (items.size() >= 20) {
                Log.w(ItemAdapter.class.getSimpleName(), position + ", " + items.size());
                convertView = footerView;
                loadMore();
            }
        } else {
            ViewHolder holder = null;
            NewsModel model = getModel(position);

            // process native ad
            int layoutId;
            // Three layouts: one for a native ad, one for text only, and one with title and image
            // when imageUrl is non-empty.
            if (model.isNativeAd()) {
                layoutId = R.layout.ivynews_item_nativead;
            } else {
                layoutId = R.layout.ivynews_item_text;
                if (model != null && model.imageUrl.length() > 0) {
                    layoutId = R.layout.ivynews_item_title_image;
                }
            }

            // try to reuse old views if they match the layout type
            boolean shouldCreate = true;
            if (convertView != null) {
                // Holders are tagged under their layout id, so a recycled view built for a
                // different layout, or the footer view, returns null here and a fresh view is
                // inflated.
                holder = (ViewHolder)convertView.getTag(layoutId);
                if (holder != null) {
                    shouldCreate = false;
                }
            }

            if (shouldCreate) {
                convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
                holder = new ViewHolder(convertView);
            }

            // The ad view is added only when the row is first inflated, so a recycled ad row keeps
            // the ad it already holds. If the SDK returns no view, the row stays empty.
            if (model.isNativeAd()) {
                if (shouldCreate) {
                    View adView = AndroidSdk.peekNativeAdViewWithLayout("news", 3, R.layout.ivynews_native_ad_view, new ClientNativeAd.NativeAdClickListener() {
                        @Override
                        public void onNativeAdClicked(ClientNativeAd nativeAd) {
                            Object event = builder.getConfig().getEvent(IEvent.EventType.NATIVE_AD_EVENT);
                            if (event != null) {
                                ((IEvent.NativeAdEvent)event).onClick();
                            }
                        }
                    });
                    if (adView != null) {
                        if (nativeAdParams == null) {
                            nativeAdParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            nativeAdParams.gravity = Gravity.CENTER;
                        }
                        ((FrameLayout)convertView).addView(adView, nativeAdParams);
                    }
                }
            } else {
                if (shouldCreate) {
                    holder.image = (MyImageView)convertView.findViewById(R.id.ivynews_image);
                    holder.title = (TextView)convertView.findViewById(R.id.ivynews_title);
                    holder.description = (TextView)convertView.findViewById(R.id.ivynews_desc);
                    holder.source = (TextView)convertView.findViewById(R.id.ivynews_source);
                    holder.time = (TextView)convertView.findViewById(R.id.ivynews_time);
                }
            }

            // The view is tagged again even on reuse. For ad rows the holder holds no child views,
            // and bind is skipped.
            convertView.setTag(layoutId, holder);

            if (holder != null && !model.isNativeAd()) {
                holder.bind(model);
            }
        }

        return convertView;
    }

    public void loadNews() {
        // Runs only when no first-page load is pending, so a repeated refresh while one is in
        // flight is ignored.
        if (initialRequestId < 0) {
            // A next page still loading belongs to the list this load replaces.
            NewsLoader.cancelRequest(moreRequestId);
            moreRequestId = -1;
            // Requests 30 articles starting at offset 0, using the configured cache duration.
            initialRequestId = NewsLoader.loadArticles(newsType, 0, 30, builder.getConfig().getCacheDurationMillis(), new NewsLoader.ILoadedHandler() {
                @Override
                public void onLoaded(final ArrayList<NewsModel> articles) {
                    if (articles != null) {
                        initialRequestId = -1;
                        builder.postToHandler(new Runnable() {
                            @Override
                            public void run() {
                                items = new ArrayList<>();
                                int columnCount = builder.getConfig().getColumns();
                                for (int i = 0, size = articles.size(); i < size; i++) {
                                    // The article at index 3, and each one at a multiple of
                                    // columnCount above columnCount, is replaced by an ad marker,
                                    // so items ends up with as many rows as articles. With 4
                                    // columns and 30 articles, indexes 3, 8, 12, 16, 20, 24 and 28
                                    // become ads, leaving 22 articles. A columnCount of zero makes
                                    // the modulo throw.
                                    if (i == 3 || (i > columnCount && i % columnCount == 0)) {
                                        items.add(NewsModel.NATIVE_AD); // Native Ad
                                    } else {
                                        items.add(articles.get(i));
                                    }
                                }
                                refreshLayout.b();
                                removeLoadingView();
                                notifyDataSetChanged();
                                lastRefreshTime = System.currentTimeMillis();
                                showLoadingView(refreshLayout);
                                // The builder is handed the new rows, ad markers included.
                                builder.dispatchRecommend(items);
                            }
                        });
                    }
                }

                @Override
                public void onError(String msg) {
                    Log.w(ItemAdapter.class.getSimpleName(), msg);
                    initialRequestId = -1;
                    // On failure the list is redrawn after a one-second delay, and the previous
                    // rows are kept.
                    builder.postDelayedTask(1000, new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.b();
                            removeLoadingView();
                            notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }


    public void loadMore() {
        // Starts only when no page load is pending and the network is available. The offset is
        // items.size(), which counts the ad markers as well as the articles.
        if (moreRequestId < 0 && HttpHelper.isNetworkAvailable(context)) {
            moreRequestId = NewsLoader.loadArticles(newsType, items.size(), 20, builder.getConfig().getCacheDurationMillis(), new NewsLoader.ILoadedHandler() {
                @Override
                public void onLoaded(final ArrayList<NewsModel> articles) {
                    if (articles != null) {
                        moreRequestId = -1;
                        builder.postToHandler(new Runnable() {
                            @Override
                            public void run() {
                                int columnCount = builder.getConfig().getColumns();
                                for (int i = 0, size = articles.size(); i < size; i++) {
                                    // Every article at a non-zero multiple of columnCount becomes
                                    // an ad: with 4 columns and 20 articles, indexes 4, 8, 12 and
                                    // 16 are replaced, which appends 16 articles and 4 ads.
                                    if (i > 0 && i % columnCount == 0) {
                                        items.add(NewsModel.NATIVE_AD); // Native Ad
                                    } else {
                                        items.add(articles.get(i));
                                    }
                                }

                                // The footer is taken off its list without a layout pass, and
                                // notifyDataSetChanged then rebuilds the rows.
                                if (footerView.getParent() != null) {
                                    ((AdapterView)footerView.getParent()).removeViewInLayout(footerView);
                                }
                                notifyDataSetChanged();
                            }
                        });
                    }
                }

                @Override
                public void onError(String msg) {
                    Log.w(ItemAdapter.class.getSimpleName(), msg);
                    // The id is cleared so that the next time the footer is rendered, loadMore
                    // tries again.
                    moreRequestId = -1;
                    builder.postToHandler(new Runnable() {
                        @Override
                        public void run() {
                            if (footerView.getParent() != null) {
                                ((AdapterView)footerView.getParent()).removeViewInLayout(footerView);
                            }
                            notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void d() {
        loadNews();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        boolean cancel = false;

        switch (scrollState) {
            // Any scroll other than idle cancels a running loadMore, so a fling past the footer
            // stops it; the first page keeps loading.
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                cancel = true;
                break;
        }

        if (cancel) {
            NewsLoader.cancelRequest(moreRequestId);
            moreRequestId = -1;
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // do nothing
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer position is past the items and has no model.
        NewsModel model = position < items.size() ? getModel(position) : null;
        if (model != null) {
            builder.loadPage((ViewGroup)view.getRootView(),
                    model.getUrl(), builder.getConfig().getTabTitle(newsType));
        }
    }

    public void refreshIfStale() {
        // lastRefreshTime is set only when a first page succeeds, so the check passes 600,000 ms
        // after that success, or at any time before the first one.
        if (System.currentTimeMillis() - lastRefreshTime >= 10 * 60 * 1000) {
            // refresh if it's been more than 10 minutes
            builder.postToHandler(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.a();
                }
            });
        }
    }

    public void cancelPendingLoads() {
        // Both loads are cancelled and their ids cleared afterwards, so later calls to loadNews
        // and loadMore can start again. The footer removal and list refresh are posted to the
        // handler.
        NewsLoader.cancelRequest(initialRequestId);
        NewsLoader.cancelRequest(moreRequestId);

        builder.postToHandler(new Runnable() {
            @Override
            public void run() {
                if (footerView.getParent() != null) {
                    ((AdapterView)footerView.getParent()).removeViewInLayout(footerView);
                }
                notifyDataSetChanged();
            }
        });

        initialRequestId = -1;
        moreRequestId = -1;
    }

    /**
     * Holds the child views of one text or image row. Its fields stay null for native ad rows and
     * for any view that a layout lacks.
     */
    public class ViewHolder {
        private TextView title;
        private TextView description;
        private TextView source;
        private TextView time;
        private MyImageView image;
        private View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public void bind(final NewsModel model) {
            if (model != null) {
                // The texts are applied on the builder's handler rather than inside getView
                // itself.
                builder.postToHandler(new Runnable() {
                    @Override
                    public void run() {
                        setTitle(model.title);
                        setDescription(model.description);
                        setTime(model.getTime());
                        setSource(model.source);
                        setImage(model.imageUrl);
                    }
                });
            }
        }

        /**
         * Each setter skips any view that the row's layout does not contain.
         */
        public void setTitle(String title) {
            if (this.title != null)
                this.title.setText(title);
        }

        public void setDescription(String description) {
            if (this.description != null)
                this.description.setText(description);
        }

        public void setTime(String time) {
            if (this.time != null)
                this.time.setText(time);
        }

        public void setSource(String source) {
            if (this.source != null)
                this.source.setText(source);
        }

        public void setImage(String imageUrl) {
            // A null URL leaves the image view untouched.
            if (this.image != null && imageUrl != null)
                this.image.loadImage(imageUrl);
        }
    }
}
