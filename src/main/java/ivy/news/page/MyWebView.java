/*
 * Wraps a WebView with a header and close button in a reusable container that can be moved between
 * parents or used as an activity's content. Each loadUrl installs a fresh WebViewClient and stores
 * the caller's handler, which receives close clicks and page-finished callbacks. detach removes
 * the container and loads a local wait page with no handler, so the next showing starts blank and
 * earlier callbacks stop. animate detaches the container once its animation ends.
 */
package ivy.news.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.norvomex.news.R;

public class MyWebView {

	private RelativeLayout container;
	private WebView webView;
	private MyWebViewHandler handler;
	private View headerView;

	public MyWebView(Context context) {
		if (container == null) {
			container = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.ivynews_layout_webview, null);
			webView = (WebView) container.findViewById(R.id.ivynews_webview);
			// The wait page shows until a caller supplies a real URL.
			loadWaitPage();
			headerView = container.findViewById(R.id.ivynews_webview_header);
			container.findViewById(R.id.ivynews_webview_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The handler is null until loadUrl receives one and is cleared again by
					// loadWaitPage, so in between the close button does nothing.
					if (MyWebView.this.handler != null) {
						MyWebView.this.handler.onClose();
					}
				}
			});
		}
	}

	public boolean isAttached() {
		return container != null && container.getParent() != null;
	}

	public View getContainer() {
		return container;
	}

	/**
	 * The string must be in a form Color.parseColor accepts, such as "#FF3366"; other strings make
	 * it throw IllegalArgumentException.
	 */
	public void setHeaderColor(String color) {
		if (headerView != null) {
			headerView.setBackgroundColor(Color.parseColor(color));
		}
	}

	public void loadWaitPage() {
		String waitUrl = "file:///android_asset/ivynews_wait.html";
		loadUrl(waitUrl, null);
	}

	/**
	 * Replaces both the client and the handler on every call, so callbacks reach only the latest
	 * caller.
	 */
	public void loadUrl(String url, MyWebViewHandler handler) {
		if (webView != null) {
			this.handler = handler;
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// tel: links open the dialer instead of loading in the page, and the new-task
					// flag lets this work when the container's context is not an activity; every
					// other link loads in the same view, and returning true tells the WebView the
					// URL has been dealt with.
					if (url.startsWith("tel:")) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						container.getContext().startActivity(intent);
					} else {
						view.loadUrl(url);
					}
					return true;
				}

				@Override
				public void onLoadResource(WebView view, String url) {
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					if (MyWebView.this.handler != null) {
						MyWebView.this.handler.onPageLoaded(url);
					}
				}
			});
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadUrl(url);
		}
	}

	public void detach() {
		if (this.isAttached()) {
			((ViewGroup) container.getParent()).removeView(container);
			// Resets the content so the next showing does not flash the previous page.
			loadWaitPage();
		}
	}

	public void showIn(ViewGroup parent, String url, Animation animation, MyWebViewHandler handler) {
		// A view can have only one parent, so the container leaves any old one before being added
		// here.
		detach();
		parent.addView(container, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		loadUrl(url, handler);
		if (animation != null) {
			container.clearAnimation();
			container.startAnimation(animation);
		}
	}

	public void animate(Animation animation) {
		if (animation != null) {
			// Unlike showIn, this attaches the listener that detaches the container when the
			// animation ends, which suits exit animations.
			animation.setAnimationListener(animationListener);
			container.clearAnimation();
			container.startAnimation(animation);
		}
	}

	Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			detach();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};

	public static interface MyWebViewHandler {
		public void onClose();

		public void onPageLoaded(String url);
	}
}
