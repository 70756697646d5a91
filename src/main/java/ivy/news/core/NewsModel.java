package ivy.news.core;

import android.text.format.DateUtils;

import org.json.JSONObject;

/**
 * One article of the feed, read from its JSON object (the same object comes from the server and
 * from the cache): title, description, source, image (an empty string picks the text-only row),
 * url, and published (milliseconds since 1970). NATIVE_AD marks a row that shows an ad instead.
 */
public class NewsModel {

    /**
     * Recognised only by reference, so a model built from another empty object is not an ad.
     */
    public static final NewsModel NATIVE_AD = new NewsModel(new JSONObject());

    public String title;
    public String description;
    public String source;
    public String imageUrl;
    private String url;
    private long published;

    public NewsModel(JSONObject article) {
        title = article.optString("title", "");
        description = article.optString("description", "");
        source = article.optString("source", "");
        imageUrl = article.optString("image", "");
        url = article.optString("url", "");
        // A missing "published" gives 0, the start of 1970.
        published = article.optLong("published", 0);
    }

    public boolean isNativeAd() {
        return this == NATIVE_AD;
    }

    public String getUrl() {
        return url;
    }

    /** How long ago the article was published, e.g. "3 hours ago". */
    public String getTime() {
        // Minutes are the finest unit, so anything under a minute old shows as 0 minutes.
        return DateUtils.getRelativeTimeSpanString(published, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
