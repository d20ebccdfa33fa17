/*
 * Starts WebViewActivity and VideoViewActivity with the extras MainActivity passes, then drives
 * their callbacks by hand: the WebView's WebViewClient and WebChromeClient, and the VideoView's
 * prepared, info and error listeners. After each callback the tests check visibility, the status
 * text, the last loaded URL, toasts and dialogs.
 */
package com.weltaria.indosiar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Proxy;

/** The web and video players, started as MainActivity starts them. */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    @Test
    public void webPlayerInjectsTheSnippetOnceAndReloads() {
        // WebURL is the page to load and JsInject the snippet to run on it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("WebURL", "https://web.example.com/tv").putExtra("JsInject", "play();");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebViewClient client = shadowOf(activity.myWebView).getWebViewClient();
        WebChromeClient chrome = activity.myWebView.getWebChromeClient();
        assertEquals("https://web.example.com/tv", shadowOf(activity.myWebView).getLastLoadedUrl());
        assertTrue(activity.myWebView.getSettings().getJavaScriptEnabled());
        // The page stays hidden until onPageFinished.
        assertEquals(View.INVISIBLE, activity.myWebView.getVisibility());

        // A host-lookup error built by hand, since the test raises each error itself.
        WebResourceError hostLookup = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "host not found";
            }
        };
        client.onPageStarted(activity.myWebView, "https://web.example.com/tv", null);
        // A link under the same page stays in the WebView.
        assertFalse(client.shouldOverrideUrlLoading(activity.myWebView, "https://web.example.com/tv/live"));
        // An error on a subframe is ignored: the status still shows progress and the page is shown
        // once it finishes.
        client.onReceivedError(activity.myWebView, request(false), hostLookup);
        // At 100 % the snippet runs as a javascript: URL, and a second 100 % adds no toast.
        chrome.onProgressChanged(activity.myWebView, 100);
        assertEquals(" Loading : 100 % ", activity.myStatusTextView.getText().toString());
        assertEquals("javascript:play();", shadowOf(activity.myWebView).getLastLoadedUrl());
        int toasts = ShadowToast.shownToastCount();
        chrome.onProgressChanged(activity.myWebView, 100);
        assertEquals(toasts, ShadowToast.shownToastCount());
        client.onPageFinished(activity.myWebView, "https://web.example.com/tv");
        assertEquals(View.VISIBLE, activity.myWebView.getVisibility());

        // Refresh reloads WebURL, and once progress reaches 100 % the snippet runs again.
        assertTrue(activity.myRefreshButton.performClick());
        assertEquals("https://web.example.com/tv", shadowOf(activity.myWebView).getLastLoadedUrl());
        chrome.onProgressChanged(activity.myWebView, 100);
        assertEquals("javascript:play();", shadowOf(activity.myWebView).getLastLoadedUrl());
        // A link to another host is blocked and WebURL is reloaded instead.
        assertTrue(client.shouldOverrideUrlLoading(activity.myWebView, "https://elsewhere.example/"));
        assertEquals("https://web.example.com/tv", shadowOf(activity.myWebView).getLastLoadedUrl());
        assertFalse(client.shouldOverrideUrlLoading(activity.myWebView, "https://web.example.com/tv/live"));

        client.onPageStarted(activity.myWebView, "https://web.example.com/tv", null);
        // An error on the main frame keeps the page hidden and the error status shown, even at 100
        // %.
        client.onReceivedError(activity.myWebView, request(true), hostLookup);
        chrome.onProgressChanged(activity.myWebView, 100);
        assertEquals(View.INVISIBLE, activity.myWebView.getVisibility());
        assertEquals(" Error: Check Internet & Refresh ", activity.myStatusTextView.getText().toString());
    }

    private static WebResourceRequest request(boolean mainFrame) {
        // A proxy for WebResourceRequest: getUrl gives the page's URI and any other method answers
        // mainFrame. Only getUrl and boolean methods such as isForMainFrame may therefore be
        // called on it.
        return (WebResourceRequest) Proxy.newProxyInstance(PlayersTest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse("https://web.example.com/tv") : mainFrame);
    }

    @Test
    public void videoPlayerBuffersPlaysAndClosesOnError() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class)
                .putExtra("videoUrl", "https://live.example/a.m3u8").putExtra("ChannelName", "Live (HD)");
        VideoViewActivity activity = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.VideoView));
        // The buffering dialog is shown at creation with the channel name: "Buffering Live (HD)
        // ...".
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("https://live.example/a.m3u8", video.getVideoURIString());
        assertTrue(dialog.isShowing());
        assertEquals("Buffering Live (HD) ...", shadowOf(dialog).getMessage().toString());

        // This player reaches the activity only through onPrepared, so the info listener invoked
        // below must be registered there.
        MediaPlayer player = new MediaPlayer();
        // Preparing hides the dialog and starts playback.
        video.getOnPreparedListener().onPrepared(player);
        assertFalse(dialog.isShowing());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Buffering start shows pBar, and buffering end hides it again.
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertEquals(View.VISIBLE, activity.pBar.getVisibility());
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertEquals(View.INVISIBLE, activity.pBar.getVisibility());

        // A playback error, passed here with a null player, finishes the activity.
        video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(activity.isFinishing());

        // A fresh activity: Back on the buffering dialog, which is still showing, finishes it too.
        activity = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
