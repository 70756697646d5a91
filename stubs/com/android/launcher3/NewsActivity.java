package com.android.launcher3;

import android.app.Activity;
import android.os.Bundle;

import com.norvomex.news.R;

import ivy.news.main.NewsBuilder;
import ivy.news.main.NewsConfig;

/**
 * The launcher's news screen: shows the news page, and lets it take the back key first (to close
 * an open article).
 */
public class NewsActivity extends Activity {

    private NewsBuilder news;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        news = new NewsBuilder(this, new NewsConfig(R.drawable.ivynews_logo, R.string.ivynews_title, null));
        setContentView(news.createView());
    }

    @Override
    public void onBackPressed() {
        if (!news.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
