/*
 * Builds one scrolling news list page and holds off loading it until a network is up. The
 * constructor inflates the layout, creates the adapter and calls loadContent. When online,
 * reloadAfterConnect makes the adapter the list's data source, click listener and scroll listener,
 * then asks it to refresh. When offline, a retry view is shown and a connectivity receiver is
 * registered until a network appears. Adding and removing the retry view is posted through the
 * builder's handler, and onResume and onPause forward to the adapter.
 */
package ivy.news.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvomex.news.R;

import ivy.news.adapter.ItemAdapter;
import ivy.news.main.NewsBuilder;
import ivy.news.utils.HttpHelper;
import ivy.news.view.MyListView;

public class ListPager {

	private int mode;
	private View rootView;
	private MyListView listView;
	private NewsBuilder newsBuilder;
	private ItemAdapter adapter;

	private Context context;
	private View retryView;

	public ListPager(Context context, NewsBuilder newsBuilder, int mode) {
		this.mode = mode;
		this.context = context;
		this.newsBuilder = newsBuilder;
		// Inflated without a parent; getView hands it to the caller to attach.
		this.rootView = LayoutInflater.from(context).inflate(R.layout.ivynews_layout_list, null, false);
		this.listView = (MyListView) rootView.findViewById(R.id.ivynews_list);

		this.adapter = new ItemAdapter(this.context, newsBuilder, rootView, this.mode);
		loadContent(context);
	}

	/**
	 * Reached from the constructor, the receiver and the retry button, so it first removes any
	 * retry view and unregisters the receiver; unregistering a receiver that is not registered
	 * throws, which the empty catch absorbs.
	 */
	private void reloadAfterConnect(Context context) {
		hideRetryView();
		try {
			context.unregisterReceiver(connectivityReceiver);
		} catch (Exception e) {
		}
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(this.adapter);
		this.listView.setOnScrollListener(this.adapter);
		this.adapter.refreshIfStale();
	}

	private void loadContent(Context context) {
		if (HttpHelper.isNetworkAvailable(context)) {
			reloadAfterConnect(context);
		} else {
			// The page stays in this state until the user taps retry or the receiver below sees a
			// network come up.
			showRetryView();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(connectivityReceiver, filter);
		}
	}

	private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				// A connectivity broadcast also fires on disconnect, so availability is checked
				// again before reloading.
				if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) && HttpHelper.isNetworkAvailable(context)) {
					reloadAfterConnect(context);
				}
			}
		}
	};

	private void showRetryView() {
		// Removing the retry view from any parent first matters because addView throws when the
		// view already has one.
		hideRetryView();
		newsBuilder.postToHandler(new Runnable() {
			@Override
			public void run() {
				// Inflated once and reused on later offline spells.
				if (retryView == null) {
					retryView = LayoutInflater.from(context).inflate(R.layout.ivynews_layout_retry_connect, null, false);
					retryView.findViewById(R.id.ivynews_retry).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadContent(context);
						}
					});
				}
				((ViewGroup) rootView).addView(retryView);
			}
		});
	}

	private void hideRetryView() {
		newsBuilder.postToHandler(new Runnable() {
			@Override
			public void run() {
				if (retryView != null && retryView.getParent() != null) {
					((ViewGroup) retryView.getParent()).removeView(retryView);
				}
			}
		});
	}

	public View getView() {
		return this.rootView;
	}

	public void onResume() {
		if (null != adapter) {
			adapter.refreshIfStale();
		}
	}

	public void onPause() {
		if (null != adapter) {
			adapter.cancelPendingLoads();
		}
	}
}
