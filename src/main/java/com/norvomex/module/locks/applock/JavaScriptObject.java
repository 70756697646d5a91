/*
 * Methods exposed to WebView JavaScript through @JavascriptInterface, each using the held context
 * to start an activity or show a toast: sharing text through a chooser, showing a short toast, or
 * opening an id as a store page or a full URI.
 */
package com.norvomex.module.locks.applock;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

class JavaScriptObject {
    private Context context;
    public JavaScriptObject(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void share(String subject, String shortUrl) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shortUrl);

        // The chooser title is the shared URL itself.
        context.startActivity(Intent.createChooser(sharingIntent, shortUrl));
    }

    @JavascriptInterface
    public void makeText(String t) {
        Toast.makeText(context, t, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void access(String id) {
        try {
            if (id.indexOf("://") < 0)
            {
                String targetUrl = "market://details?id=" + id;
                // FLAG_ACTIVITY_NEW_TASK lets the activity start even when the held context is not
                // an Activity.
                Intent targetIntent = (new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(targetIntent);
            }
            else
            {
                Intent targetIntent = (new Intent(Intent.ACTION_VIEW, Uri.parse(id))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                targetIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing component and selector keeps the intent implicit, so it resolves only
                // through its action, browsable category and URI.
                targetIntent.setComponent(null);
                targetIntent.setSelector(null);
                context.startActivity(targetIntent);
            }

        } catch (Exception e) {
            String targetUrl = "https://play.google.com/store/apps/details?id=" + id;
            Intent targetIntent = (new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(targetIntent);
        }

    }
}
