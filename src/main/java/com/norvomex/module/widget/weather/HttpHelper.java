/*
 * Performs HTTP GET downloads, either on the calling thread with requestBytes or on a new thread
 * with requestAsync, and reports the result through IReceiveListener. Each request gets an integer
 * id and an entry in stopFlags. The flag is checked between reads, so a download aborts and
 * reports an error once its flag is true. buildQuery turns alternating key and value arguments
 * into a URL-encoded query string that requestBytes appends to the URL.
 */
package com.norvomex.module.widget.weather;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * http request request access to the information via url and download the content needed
 */

public class HttpHelper {
    /**
     * Source of request ids: it starts at 0 and grows by one for each async request.
     */
    private static int requestCount = 0;

    /**
     * A concurrent map, because the worker threads read their flags while other threads may write
     * to the map.
     */
    private static final Map<Integer, Boolean> stopFlags = new ConcurrentHashMap<>();

    public interface IReceiveListener {
        void onSuccess(byte[] content);

        void onError(String msg);
    }

    /**
     * using thread and encapsulate requestBytes
     *
     * @param requestUrl request link
     * @param listener   download listener
     * @param argv       key/value pairs appended to the url as query string
     * @return requestId
     */
    public static int requestAsync(final String requestUrl, final IReceiveListener listener, final String... argv) {
        final int requestId = requestCount++;
        // The flag is registered before the thread starts, so the lookup in requestBytes finds an
        // entry for this id.
        stopFlags.put(requestId, false);
        //new a thread
        new Thread() {
            @Override
            public void run() {
                try {

                    if (Looper.myLooper() == null) {
                        // Gives the worker thread a Looper, so listener code run on it can create
                        // Handlers without failing.
                        Looper.prepare();
                    }

                    requestBytes(requestId, requestUrl, listener, argv);

                    if (Looper.myLooper() != null) {
                        Looper.myLooper().quit();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        // Reports exceptions that escape requestBytes, such as a failure in Looper
                        // setup, to the listener.
                        listener.onError(e.getLocalizedMessage());
                    }
                }
            }
        }.start();

        // Returns at once, before the download finishes; the result arrives only through the
        // listener.
        return requestId;
    }

    /**
     * download the content of the url on the calling thread
     */
    public static byte[] requestBytes(int requestId, String requestUrl, IReceiveListener listener, String... argv) {
        InputStream is = null;
        ByteArrayOutputStream bout = null;
        byte[] bRet = null;
        HttpURLConnection conn = null;

        String sQryString;
        try {
            if (argv != null) {
                sQryString = buildQuery(argv);
                if (sQryString != null) {
                    if (requestUrl.indexOf("?") > 4) {
                        requestUrl = requestUrl + "&" + sQryString;
                    } else {
                        requestUrl = requestUrl + "?" + sQryString;
                    }
                }
            }

            URL url = new URL(requestUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(1000 * 15);
            conn.setConnectTimeout(1000 * 15);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");

            // Reading the response code performs the request.
            int respCode = conn.getResponseCode();
            if (respCode != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 becomes an exception, so the listener gets onError and
                // the method returns null.
                throw new RuntimeException(" responseCode is not 200 ... ");
            }

            // 得到输入流
            is = conn.getInputStream();

            bout = new ByteArrayOutputStream();
            byte[] buff = new byte[128];
            int len = 0;
            while ((len = is.read(buff)) != -1) {
                // The stop flag is checked after each 128-byte read. Setting it to true ends the
                // download with onError and discards what was read.
                if (stopFlags.get(requestId)) {
                    throw new Exception("Request has been stoped!");
                }
                bout.write(buff, 0, len);
            }

            // 通知请求成功
            bout.flush();
            bRet = bout.toByteArray();
            if (listener != null) {
                // onSuccess runs on the downloading thread with the full body, before this method
                // returns.
                listener.onSuccess(bRet);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                // Every failure goes through this catch: the listener gets the message and bRet
                // stays null.
                listener.onError(e.getLocalizedMessage());
            }

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (bout != null) {
                try {
                    bout.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        // The body bytes on success, null on any failure.
        return bRet;

    }

    public static String buildQuery(String... argv) {

        String sQryString = null;
        // Fewer than two arguments give null, and requestBytes then leaves the URL unchanged.
        if (argv == null || argv.length < 2) {
            return sQryString;
        }

        StringBuffer sb = new StringBuffer();
        try {
            for (int i = 0; i < argv.length; i += 2) {
                // Keys are appended as given and values are URL-encoded as UTF-8: ("q","new
                // york","f","json") gives "q=new+york&f=json". With an odd count the last key has
                // no value. ("a","1","b") throws on argv[3], skips the trim below, and returns
                // "a=1&b=".
                sb.append(argv[i]).append("=").append(URLEncoder.encode(argv[i + 1], "utf-8")).append("&");

            }
            // Removes the "&" left after the last pair.
            sb.deleteCharAt(sb.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        sQryString = sb.toString();

        return sQryString;
    }

}
