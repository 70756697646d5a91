/*
 * Fetches a list of news tags and pages of articles for each tag from a feed service over HTTP,
 * and keeps both in a shared key-value store so later runs can skip the network. initialize reads
 * the stored tag configuration, runs the callback at once if it has titles and codes, and fetches
 * again when the stored country or language differs from the device's. fetchTags replaces the
 * tags, clears the article cache and saves the result. loadArticles serves a page from the
 * in-memory or stored per-tag cache when it is fresh and long enough; otherwise it requests the
 * page, stores it through saveCache and hands parsed NewsModel objects to the handler. When a
 * response for another locale fails to parse, both requests move the shared country and language
 * toward us/en and retry.
 */
package ivy.news.core;

import android.content.Context;
import android.os.Build;

import ivy.news.utils.CommonUtil;
import ivy.news.utils.HttpHelper;
import ivy.news.utils.LocalDB;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NewsLoader {

    /**
     * Application context taken in initialize. The cache helpers and the async callbacks read it,
     * so initialize must run before loadArticles.
     */
    private static Context appContext;
    /**
     * Sent as the channel parameter of both requests.
     */
    private static String channelId = "YOUR_CHANNEL_ID";
    /**
     * Parallel arrays split from comma-joined strings. Index i of tagTitles is the tab title, and
     * index i of tagCodes is the topics value that loadArticles sends for tagId i. Both stay null
     * until stored or fetched tags arrive.
     */
    private static String[] tagTitles = null;
    private static String[] tagCodes = null;
    /**
     * Locale sent with each request. initialize sets it from the device, and the fallback paths in
     * both response handlers overwrite it with us or en, so every later loadArticles call uses the
     * fallback too.
     */
    private static String country = "us";
    private static String language = "en";
    /**
     * Version code of the host app, sent as the version parameter.
     */
    private static int appVersion = 0;
    /**
     * In-memory copy of each tag's cached article list, keyed by tag index. restoreCache fills it
     * lazily from storage and clearCache empties it.
     */
    private static final HashMap<Integer, JSONArray> articleCache = new HashMap<Integer, JSONArray>();

    public static void initialize(Context context, Runnable loadCallback) {
        // Starts true, so tags are fetched when nothing is stored, when the stored JSON cannot be
        // parsed, or when its titles or codes are empty.
        boolean refresh = true;
        appContext = context.getApplicationContext();
        country = CommonUtil.getCountryCode(context, true);
        language = Locale.getDefault().getLanguage();
        appVersion = CommonUtil.getVersionCode(context);
        // TAG_CONF holds a JSON object with the country, the language and the comma-joined titles
        // and codes written by fetchTags.
        String cached = LocalDB.getString(context, "TAG_CONF", null);
        if (cached != null) {
            try {
                JSONObject tagJson = new JSONObject(cached);
                String cachedCountry = tagJson.optString("country", "");
                String cachedLang = tagJson.optString("language", "");
                String cachedTitles = tagJson.optString("titles", "");
                String cachedCodes = tagJson.optString("codes", "");
                if (cachedTitles.length() > 0 && cachedCodes.length() > 0) {
                    // Stored tags are used at once, and a fetch still follows when they were saved
                    // for another country or language. In that case the callback runs twice: first
                    // with the stored tags and again after the fetch. For example, tags saved for
                    // us/en on a device now in de keep refresh true.
                    refresh = !cachedCountry.equals(country) || !cachedLang.equals(language);
                    tagTitles = cachedTitles.split(",");
                    tagCodes = cachedCodes.split(",");
                    if (loadCallback != null)
                        loadCallback.run();
                }
            } catch (JSONException ex) {
                // A parse failure leaves refresh true, so the tags are fetched.
                ex.printStackTrace();
            }
        }
        if (refresh) fetchTags(country, language, loadCallback);
    }

    /**
     * Adds the OS release, the SDK level, the URL-encoded device model and the app version code as
     * query parameters shared by both requests.
     */
    private static String buildDeviceParams() {
        return String.format(Locale.US, "&android_version=%s&android_sdk=%d&model=%s&version=%s", Build.VERSION.RELEASE, Build.VERSION.SDK_INT, URLEncoder.encode(Build.MODEL), appVersion);
    }

    /**
     * Records the requested locale and drops all cached article pages, because those pages are
     * keyed by tag index and the tag list is about to be replaced. It then requests the category
     * list asynchronously.
     */
    private static void fetchTags(final String countryCode, final String languageCode, final Runnable loadCallback) {
        try {
            country = countryCode;
            language = languageCode;
            clearCache();
            String url = String.format("https://ns1.feeds.example/v1/categories?channel=%s&country=%s&language=%s&c_v=%s", channelId, countryCode, languageCode, "1.4.0");
            url += buildDeviceParams();
            HttpHelper.requestAsync(url, new HttpHelper.IReceiveListener() {
                @Override
                public void onSuccess(byte[] body) throws UnsupportedEncodingException {
                    // A body of one byte or less is ignored, and in that case the callback does
                    // not run.
                    if (body.length > 1) {
                        String json = new String(body, "utf-8");
                        try {
                            JSONArray cats = new JSONArray(json);
                            // An empty array stores nothing and does not run the callback.
                            if (cats.length() > 0) {
                                String titles = "";
                                String codes = "";
                                // Entries missing either native_name or code are skipped, so
                                // titles and codes gain entries in step. Each entry is followed by
                                // a comma, and split drops the trailing empty piece: "News,Sport,"
                                // gives two titles.
                                for (int i = 0; i < cats.length(); i++) {
                                    JSONObject category = cats.optJSONObject(i);
                                    String tagTitle = category.optString("native_name", "");
                                    String tagCode = category.optString("code", "");
                                    if (tagTitle.length() > 0 && tagCode.length() > 0) {
                                        titles += tagTitle + ",";
                                        codes += tagCode + ",";
                                    }
                                }
                                // Saved under TAG_CONF so the next initialize can reuse these tags
                                // without a request.
                                JSONObject tagJson = new JSONObject();
                                tagJson.put("country", country);
                                tagJson.put("language", language);
                                tagJson.put("titles", titles);
                                tagJson.put("codes", codes);
                                tagTitles = titles.split(",");
                                tagCodes = codes.split(",");
                                LocalDB.put(appContext, "TAG_CONF", tagJson.toString());
                                LocalDB.flush(appContext);
                                if (loadCallback != null)
                                    loadCallback.run();
                            }
                        } catch (Exception ex) {
                            // Reached when the body is not a JSON array, for example when it is an
                            // error object.
                            ex.printStackTrace();
                            // With us/en already in use there is no further fallback, so this
                            // reports through onError, which prints the message and still runs the
                            // callback.
                            if (country.equals("us") && language.equals("en")) {
                                onError("Can't fetch tags from en-us");
                            } else {
                                // fall back towards en-us depending on the reported status, then retry
                                try {
                                    // Status 1 sets the country to us and status 3 sets the
                                    // language to en; any other status, or a body that cannot be
                                    // read, resets both. For example, de/de with status 1 retries
                                    // as us/de, and if that then fails with status 3, it retries
                                    // as us/en.
                                    JSONObject data = new JSONObject(json);
                                    if (data.getInt("status") == 1 && !country.equals("us"))
                                        country = "us";
                                    else if (data.getInt("status") == 3 && !language.equals("en"))
                                        language = "en";
                                    else {
                                        country = "us";
                                        language = "en";
                                    }
                                } catch (Exception e) {
                                    country = "us";
                                    language = "en";
                                }
                                // Each retry changes at least one of country or language toward
                                // us/en, so the chain ends after at most two retries.
                                fetchTags(country, language, loadCallback);
                            }
                        }
                    }
                }

                @Override
                public void onError(String message) {
                    // The callback still runs, so the caller can go on with whatever tags it
                    // already has, which may be none.
                    System.out.println(message);
                    if (loadCallback != null)
                        loadCallback.run();
                }
            });
        } catch (Exception ex) {
            // A failure while building the request also runs the callback.
            ex.printStackTrace();
            if (loadCallback != null)
                loadCallback.run();
        }
    }

    public static int getTagCount() {
        // Returns 0 before any tags are stored or fetched.
        return tagTitles == null ? 0 : tagTitles.length;
    }

    public static String getTagTitle(int index) {
        // Returns "" when there are no tags; otherwise index must be below getTagCount.
        return tagTitles == null ? "" : tagTitles[index];
    }

    public static void cancelRequest(int requestCode) {
        // Takes the request id returned by loadArticles.
        HttpHelper.cancelRequest(requestCode);
    }

    /**
     * Entries that are not JSON objects are skipped. The handler gets the list even when it is
     * empty.
     */
    private static void parseNews(JSONArray jsonArray, ILoadedHandler handler) {
        ArrayList<NewsModel> nlist = new ArrayList<NewsModel>();
        for (int i = 0, size = jsonArray.length(); i < size; i++) {
            JSONObject article = jsonArray.optJSONObject(i);
            if (article != null) nlist.add(new NewsModel(article));
        }
        if (handler != null)
            handler.onLoaded(nlist);
    }

    /**
     * Returns the id from HttpHelper.requestAsync when the page goes to the network. Returns -1
     * when the page was served from cache or when setup failed.
     */
    public static int loadArticles(final int tagId, int offset, int limit, final long expires, final ILoadedHandler handler) {
        try {
            // Offsets outside 0..3000 become 0. limit is kept within 1..100, with values below 1
            // becoming 10. For example, offset 5000 with limit 0 gives offset 0 and limit 10, and
            // limit 250 becomes 100.
            offset = offset < 0 || offset > 3000 ? 0 : offset;
            limit = limit < 1 ? 10 : limit <= 100 ? limit : 100;
            // expires is a span in milliseconds measured from the last cache write of any tag.
            // Once it has passed, every tag's cache is dropped.
            if (isCacheExpired(expires)) {
                clearCache();
            }
            final int finalOffset = offset;
            final int finalLimit = limit;
            // Null means the page must come from the network: either offset+limit is over 200, or
            // the tag is not cached far enough.
            JSONArray jsonArray = getCachedArticles(tagId, offset, limit);
            if (jsonArray == null) {
                // tagCodes[tagId] selects the topic, so tagId must be a valid tag index.
                String url = String.format(Locale.US, "https://ns1.feeds.example/v1/articles?channel=%s&country=%s&languages=%s&topics=%s&offset=%d&limit=%d&c_v=%s", channelId, country, language, tagCodes[tagId], offset, limit, "1.4.0");
                url += buildDeviceParams();
                return HttpHelper.requestAsync(url, new HttpHelper.IReceiveListener() {
                    @Override
                    public void onSuccess(byte[] body) throws UnsupportedEncodingException {
                        if (body.length > 1) {
                            String json = new String(body, "utf-8");
                            try {
                                JSONArray jsonArray = new JSONArray(json);
                                // Stored at the requested offset, so a later call for the same
                                // range is served from cache.
                                saveCache(tagId, jsonArray, finalOffset);
                                parseNews(jsonArray, handler);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                // This mirrors the tag fallback, but the retry repeats this page
                                // with the same offset and limit. The tag codes stay those fetched
                                // for the earlier locale.
                                if (country.equals("us") && language.equals("en")) {
                                    onError("Can't fetch data from en-us, tagId = " + tagId);
                                } else {
                                    // fall back towards en-us depending on the reported status, then retry
                                    try {
                                        JSONObject data = new JSONObject(json);
                                        if (data.getInt("status") == 1 && !country.equals("us"))
                                            country = "us";
                                        else if (data.getInt("status") == 3 && !language.equals("en"))
                                            language = "en";
                                        else {
                                            country = "us";
                                            language = "en";
                                        }
                                    } catch (Exception e) {
                                        country = "us";
                                        language = "en";
                                    }
                                    // The retry's request id is not returned to the caller.
                                    loadArticles(tagId, finalOffset, finalLimit, expires, handler);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        if (message != null) System.out.println(message);
                        // Network errors reach the handler too, and the message may be null.
                        if (handler != null) handler.onError(message);
                    }
                });
            }
            // Cache hit: the handler runs synchronously on the calling thread before -1 is
            // returned.
            parseNews(jsonArray, handler);
        } catch (Exception ex) {
            ex.printStackTrace();
            // The handler receives the exception's message, which may be null.
            if (handler != null)
                handler.onError(ex.getLocalizedMessage());
        }
        return -1;
    }

    /**
     * Loads the list stored under CD_<tagId> only when memory has none for that tag. A stored
     * value that is not valid JSON leaves the tag uncached.
     */
    private static void restoreCache(int tagId) {
        String cacheId = "CD_" + tagId;
        if (!articleCache.containsKey(tagId)) {
            if (LocalDB.contains(appContext, cacheId)) {
                String cacheData = LocalDB.getString(appContext, cacheId, null);
                if (cacheData != null) {
                    try {
                        articleCache.put(tagId, new JSONArray(cacheData));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * A page is written at offset+i in the existing list. For example, offset 10 with 10 items
     * fills indexes 10..19. Items at index 200 or above are dropped, but a first page at offset 0
     * for a tag is stored whole whatever its size; one at another offset starts an empty list.
     */
    private static void saveCache(int tagId, JSONArray jsonArray, int offset) {
        // This key matches the ones read by restoreCache and removed by clearCache.
        String cacheId = "CD_" + tagId;
        JSONArray cached = articleCache.get(tagId);
        if (cached == null && offset > 0) cached = new JSONArray();
        if (cached != null) {
            // merge the new page into the cached list, keeping at most 200 entries
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                int index = offset + i;
                if (index >= 200) break;
                try {
                    JSONObject article = jsonArray.getJSONObject(i);
                    if (article != null) {
                        // JSONArray.put with an index past the end pads the gap with nulls, and
                        // getCachedArticles then leaves a page that reaches them to the network.
                        cached.put(index, article);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        } else
            cached = jsonArray;
        LocalDB.put(appContext, cacheId, cached.toString());
        // Every save stamps the same LAST_CACHE_TIME, so the expiry in loadArticles counts from
        // the most recent page saved for any tag.
        LocalDB.put(appContext, "LAST_CACHE_TIME", System.currentTimeMillis());
        // Keeps the in-memory copy in step with what was just stored.
        articleCache.put(tagId, cached);
        LocalDB.flush(appContext);
    }

    private static JSONArray getCachedArticles(int tagId, int offset, int limit) {
        // Pages that reach past index 200 are never served from cache, which matches the 200-entry
        // cap in saveCache.
        if (offset + limit > 200) return null;
        restoreCache(tagId);
        JSONArray cacheData = articleCache.get(tagId);
        // The cached list must reach offset+limit. For example, 25 cached entries can serve offset
        // 10 with limit 10 (indexes 10..19) but not offset 20 with limit 10.
        if (cacheData == null || cacheData.length() < offset + limit) return null;
        JSONArray result = null;
        try {
            result = new JSONArray();
            for (int i = offset, size = offset + limit; i < size; i++) {
                result.put(cacheData.getJSONObject(i));
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            result = null;
        }
        return result;
    }

    private static boolean isCacheExpired(long expires) {
        // With no stored time, the default of 0 makes the cache count as expired.
        return System.currentTimeMillis() - LocalDB.getLong(appContext, "LAST_CACHE_TIME", 0L) > expires;
    }

    /**
     * Empties the in-memory map for every tag, and removes the stored lists for tag indexes 19
     * down to 0.
     */
    private static void clearCache() {
        articleCache.clear();
        for (int i = 20; i > 0; i--) {
            LocalDB.remove(appContext, "CD_" + (i - 1));
        }
        LocalDB.flush(appContext);
    }

    /**
     * Receives the results of loadArticles. onLoaded runs on the calling thread for cached pages
     * and from the HTTP listener for fetched ones.
     */
    public static interface ILoadedHandler {
        void onLoaded(ArrayList<NewsModel> newList);

        void onError(String message);
    }
}
