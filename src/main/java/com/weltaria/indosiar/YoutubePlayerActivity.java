package com.weltaria.indosiar;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 *
 * YouTube player: the embed page of the video whose id comes as videoUrl
 */
public class YoutubePlayerActivity extends AppCompatActivity {

    WebView myWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myWebView = new WebView(this);
        setContentView(myWebView);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("videoUrl"));
    }
}
