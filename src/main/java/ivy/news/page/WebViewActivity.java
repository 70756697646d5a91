/*
 * Full-screen activity hosting a MyWebView, launched through start(). A handler can't travel in an
 * Intent, so start parks it in a static field that onCreate reads, while the URL and header colour
 * travel as extras. A static reference to the live instance lets tryGoBack close it from outside.
 */
package ivy.news.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ivy.news.utils.HttpHelper;

public class WebViewActivity extends Activity {

	private MyWebView webView;

	private static WebViewActivity activeInstance;

	private static MyWebView.MyWebViewHandler pendingHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activeInstance = this;
		this.webView = new MyWebView(this);
		this.setContentView(webView.getContainer());
		Intent intent = this.getIntent();
		String color = intent.getStringExtra("color");
		String url = intent.getStringExtra("url");
		this.webView.setHeaderColor(color);
		// Offline, a bundled error page replaces the requested URL.
		if (!HttpHelper.isNetworkAvailable(this)) {
			url = "file:///android_asset/ivynews_error.html";
		}
		this.webView.loadUrl(url, pendingHandler);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Cleared only here, so tryGoBack returns false once the user has backed out.
		activeInstance = null;
	}

	@Override
	public void onEnterAnimationComplete() {
		super.onEnterAnimationComplete();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (this.webView != null) {
			this.webView.detach();
		}
	}

	public static void start(Context context, String url, String encodedColor, MyWebView.MyWebViewHandler handler) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("url", url);
		intent.putExtra("color", encodedColor);
		pendingHandler = handler;
		context.startActivity(intent);
	}

	public static boolean tryGoBack() {
		if (activeInstance != null) {
			activeInstance.onBackPressed();
			return true;
		}
		return false;
	}
}
