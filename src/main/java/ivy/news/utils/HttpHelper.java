/*
 * Network helpers: a connectivity check, GET requests with query strings, and cancellation.
 * requestAsync hands out an increasing id, marks it not cancelled in cancelFlags and runs
 * requestSync on a new thread. cancelRequest sets that id's flag, which the read loop checks after
 * each chunk. Results go to the listener's onSuccess or onError, and requestSync also returns the
 * body or null.
 */
package ivy.news.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpHelper {

	private static int requestCounter = 0;
	/**
	 * Written from callers and read from request threads, so the map is a concurrent one.
	 */
	private static final Map<Integer, Boolean> cancelFlags = new ConcurrentHashMap<Integer, Boolean>();

	/**
	 * True when any network reported as WIFI or MOBILE is connected; other types are ignored.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
		boolean isWifiConnect = false;
		boolean isNetConnect = false;
		for (NetworkInfo network : networkInfos) {
			if (network.getTypeName().equalsIgnoreCase("WIFI")) {
				if (network.isConnected()) {
					isWifiConnect = true;
				}
			} else if (network.getTypeName().equalsIgnoreCase("MOBILE")) {
				if (network.isConnected()) {
					isNetConnect = true;
				}
			}
		}
		return isWifiConnect || isNetConnect;
	}

	public static interface IReceiveListener {
		public void onSuccess(final byte[] buffer) throws UnsupportedEncodingException;

		public void onError(String msg);
	}

	/**
	 * Negative ids are ignored. Setting the flag stops the transfer at the next chunk read, and
	 * the listener then gets onError instead of onSuccess.
	 */
	public static void cancelRequest(int requestId) {
		if (requestId >= 0) {
			cancelFlags.put(requestId, true);
		}
	}

	public static int requestAsync(final String url, final IReceiveListener listener, final String... params) {
		// Ids start at 0 and rise by one per call.
		final int id = requestCounter++;
		cancelFlags.put(id, false);

		new Thread() {
			@Override
			public void run() {
				try {
					// Gives the worker thread a Looper so listener code that needs one, such as
					// building a Handler, can run; it is quit once the request is done.
					if (Looper.myLooper() == null) {
						Looper.prepare();
					}
					requestSync(id, url, listener, params);
					if (Looper.myLooper() != null) {
						Looper.myLooper().quit();
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onError(e.getLocalizedMessage());
					}
				}
			}
		}.start();
		return id;
	}

	/**
	 * Blocks the calling thread. On any failure, including a non-200 status, a cancel or an
	 * exception thrown by onSuccess, it calls onError and returns null.
	 */
	public static byte[] requestSync(final int id, final String url, final IReceiveListener listener, final String... params) {
		HttpURLConnection connection = null;
		InputStream inputStream = null;
		ByteArrayOutputStream bos = null;
		byte data[] = null;
		try {
			String fullUrl = url;
			if (params != null) {
				String queryString = buildQuery(params);
				if (queryString != null) {
					if (fullUrl.indexOf("?") > 4) {// "http://"
						fullUrl = fullUrl + "&" + queryString;
					} else {
						fullUrl = fullUrl + "?" + queryString;
					}
				}
			}
			URL realUrl = new URL(fullUrl);
			connection = (HttpURLConnection) realUrl.openConnection();
			// 15-second limits for connecting and for each read.
			connection.setReadTimeout(15000);
			connection.setConnectTimeout(15000);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("connection", "Keep-Alive");
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inputStream = connection.getInputStream();
				bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[128];
				int length = 0;
				while ((length = inputStream.read(buffer)) != -1) {
					// Checked after every chunk of up to 128 bytes, so a cancel takes effect at
					// the next read.
					if (cancelFlags.get(id)) {
						throw new Exception("Request has been stoped!");
					}
					bos.write(buffer, 0, length);
				}
				bos.flush();
				data = bos.toByteArray();
				if (listener != null) {
					listener.onSuccess(data);
				}
			} else {
				throw new RuntimeException(" responseCode is not 200 ... ");
			}
		} catch (Exception e) {
			data = null;
			e.printStackTrace();
			if (listener != null) {
				listener.onError(e.getLocalizedMessage());
			}
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
			}
			try {
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return data;
	}

	/**
	 * Treats params as key, value pairs and URL-encodes only the values as UTF-8, so ("q", "a b",
	 * "n", "1") gives "q=a+b&n=1". Fewer than two entries return null, which requestSync takes as
	 * no query.
	 */
	public static String buildQuery(String... params) {
		if (params != null && params.length >= 2) {
			StringBuffer sb = new StringBuffer();
			try {
				for (int i = 0; i < params.length; i += 2) {
					sb.append(params[i]).append("=").append(URLEncoder.encode(params[i + 1], "utf-8")).append("&");
				}
				// Drops the trailing &.
				sb.deleteCharAt(sb.length() - 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return sb.toString();
		}
		return null;
	}
}
