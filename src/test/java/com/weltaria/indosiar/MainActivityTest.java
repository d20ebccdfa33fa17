/*
 * Drives MainActivity under Robolectric against a loopback HTTP server that answers the app's
 * https requests with files from a fresh temporary folder. Each test writes the server's answers
 * with put and starts the activity with start, which waits until topTextList has rows. It then
 * checks the rows, the saved preferences, the intents started by a tap or a menu item, and the
 * dialogs and toasts. rows, tap and text read these results back from the running activity.
 */
package com.weltaria.indosiar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.AppServer;

/** The channel list, the taps, the menu and the ads, through MainActivity as the app starts it, against the server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The base URL of the app's requests; the icon URLs in the expected rows are built from it.
     */
    private static final String API = "https://tvchannels.example/mobile_api/indo/";

    @Rule
    public TemporaryFolder server = new TemporaryFolder();

    private ActivityController<MainActivity> controller;

    @Before
    public void serve() throws IOException {
        // This runs before each test, so every test sees only the files it writes itself, and a
        // path with no file answers 404.
        AppServer.serve(server.getRoot());
    }

    private void put(String path, String text) throws IOException {
        // Mirrors the request path under the folder: put("update/covid/indosiar2.php", ...)
        // answers a request for API + "update/covid/indosiar2.php".
        File file = new File(server.getRoot(), "mobile_api/indo/" + path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Fails the test after 10 seconds. Each pass runs the main looper's queued tasks so that
        // results posted from network threads arrive, then sleeps 10 ms to give those threads
        // time.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private MainActivity start() throws InterruptedException {
        // setup() takes the activity through create, start and resume. The list then fills
        // asynchronously, so start waits until topTextList has a row, whether from the server or
        // from a fallback.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idleUntil(() -> !activity.topTextList.isEmpty());
        return activity;
    }

    /** Each row as shown: top text | bottom text | icon URL. */
    private static List<String> rows(MainActivity activity) {
        ListView list = activity.findViewById(R.id.mylist);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null recycled view makes getView inflate a fresh row each time. The icon URL is
            // taken from imageidList, the list the adapter hands to Picasso.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.topText)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.bottomText)).getText() + "|" + activity.imageidList.get(i));
        }
        return rows;
    }

    private static SharedPreferences prefs() {
        // The preferences file in which the tests expect the app to store savedChannels and
        // JsInject.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    private static Intent tap(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.mylist);
        // Passes no view and an id of 0. The next started activity is null when the tap starts
        // none, as with the dialog row.
        list.performItemClick(null, position, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void channelListFromServer() throws Exception {
        // Entries are split by '~', and name from URL by ','. "Indosiar (Live HD)" becomes top
        // text "Indosiar", bottom text "(Live HD)" and icon API + "icon/indosiar.jpg", using the
        // first part in lower case. A YouTube watch URL gives the thumbnail of its id, abc123,
        // instead.
        String channels = "Indosiar (Live HD),https://live.example/indosiar.m3u8~Berita,https://www.youtube.com/watch?v=abc123";
        put("update/covid/indosiar2.php", channels);
        MainActivity activity = start();
        assertEquals(Arrays.asList("Indosiar|(Live HD)|" + API + "icon/indosiar.jpg",
                "Berita||https://img.youtube.com/vi/abc123/mqdefault.jpg"), rows(activity));
        // The response is saved verbatim for offline starts.
        assertEquals(channels, prefs().getString("savedChannels", null));
    }

    @Test
    public void offlineListComesFromSavedChannels() throws Exception {
        // No file means a 404 and no saved list, which leaves one placeholder row. Its icon keeps
        // the spaces: "pull down and refresh.jpg".
        assertEquals(Arrays.asList("Pull Down and refresh||" + API + "icon/pull down and refresh.jpg"), rows(start()));

        // commit() writes synchronously, so the next start already reads it.
        prefs().edit().putString("savedChannels", "Saved,https://live.example/saved.m3u8~").commit();
        List<String> savedRows = Arrays.asList("Saved||" + API + "icon/saved.jpg");
        assertEquals(savedRows, rows(start()));
        // A body with no channel entry and an empty body both keep the saved rows, and
        // savedChannels stays unchanged.
        put("update/covid/indosiar2.php", "maintenance");
        assertEquals(savedRows, rows(start()));
        put("update/covid/indosiar2.php", "");
        assertEquals(savedRows, rows(start()));
        assertEquals("Saved,https://live.example/saved.m3u8~", prefs().getString("savedChannels", null));
    }

    @Test
    public void pullToRefreshLoadsTheNewList() throws Exception {
        put("update/covid/indosiar2.php", "Old,https://www.youtube.com/watch?v=old1");
        MainActivity activity = start();
        put("update/covid/indosiar2.php", "New (SD),https://live.example/new.m3u8");
        // SwipeRefreshLayout keeps its listener in the private mListener field. It is read by
        // reflection so the refresh can run without a swipe gesture.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(activity.pullToRefresh, "mListener");
        refresh.onRefresh();
        assertEquals("Refreshing", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> !activity.topTextList.isEmpty());
        // The single row must be the new channel, so the old entry is gone.
        assertEquals(Arrays.asList("New|(SD)|" + API + "icon/new.jpg"), rows(activity));
    }

    @Test
    public void snippetGoesToWebPages() throws Exception {
        put("update/covid/indosiar2.php", "Web TV,https://web.example.com/tv");
        put("update/covid/js.php", "document.body.click();");
        MainActivity activity = start();
        // The snippet comes from its own request, so the test waits for Js_String before tapping.
        // The snippet is then saved as JsInject and sent with the web intent.
        idleUntil(() -> !activity.Js_String.isEmpty());
        assertEquals("document.body.click();", prefs().getString("JsInject", null));
        Intent web = tap(activity, 0);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://web.example.com/tv", web.getStringExtra("WebURL"));
        assertEquals("document.body.click();", web.getStringExtra("JsInject"));
    }

    @Test
    public void tapOpensTheChannelByItsKind() throws Exception {
        // The "~~" and the trailing "~" plus newline add no rows, so positions 0 to 2 are the
        // three channels. Each row opens according to its URL: a stream goes to VideoViewActivity
        // with the full name, a market: link to ACTION_VIEW, and a URL starting with '!' shows a
        // dialog of the text after the '!'.
        put("update/covid/indosiar2.php",
                "Live (HD),https://live.example/a.m3u8~~Store,market://details?id=com.example.app~Info,!Off air today~\n");
        MainActivity activity = start();

        Intent video = tap(activity, 0);
        assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://live.example/a.m3u8", video.getStringExtra("videoUrl"));
        assertEquals("Live (HD)", video.getStringExtra("ChannelName"));

        Intent store = tap(activity, 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.app", store.getDataString());

        // The dialog row starts no activity, so tap returns null.
        assertEquals(null, tap(activity, 2));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Media : Info", text(dialog, androidx.appcompat.R.id.alertTitle));
        assertEquals("Off air today", text(dialog, android.R.id.message));
    }

    @Test
    public void youtubeRowPlaysItsVideo() throws Exception {
        put("update/covid/indosiar2.php", "Tube,https://www.youtube.com/watch?v=vid42");
        // Only the watch URL's v parameter, vid42, is passed on, and the player builds the embed
        // URL from it.
        Intent youtube = tap(start(), 0);
        assertEquals(YoutubePlayerActivity.class.getName(), youtube.getComponent().getClassName());
        assertEquals("vid42", youtube.getStringExtra("videoUrl"));

        // Started with the intent the tap produced, as MainActivity would start it.
        YoutubePlayerActivity player = Robolectric.buildActivity(YoutubePlayerActivity.class, youtube).setup().get();
        assertEquals("https://www.youtube.com/embed/vid42", shadowOf(player.myWebView).getLastLoadedUrl());
        assertTrue(player.myWebView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void menuRatesSharesAndTellsAbout() throws Exception {
        MainActivity activity = start();
        // A RoboMenu filled by onCreateOptionsMenu gives real items for findItem and
        // onOptionsItemSelected.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);

        activity.onOptionsItemSelected(menu.findItem(R.id.action_rate));
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating opens the store page of the app's own package and shows a toast.
        assertEquals("market://details?id=com.weltaria.indosiar", rate.getDataString());
        assertEquals("Terima kasih atas dukungan Anda", ShadowToast.getTextOfLatestToast());

        activity.onOptionsItemSelected(menu.findItem(R.id.action_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing wraps the text intent in a chooser, under EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("tonton saluran tv indonesia gratis"));

        activity.onOptionsItemSelected(menu.findItem(R.id.action_about));
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertTrue(text(about, android.R.id.message).startsWith("=> All copyright belongs to the respective channels."));
    }

    @Test
    public void interstitialAdsShowOnTapReturnAndFirstBack() throws Exception {
        MainActivity activity = start();
        // The InterstitialAd class on the test classpath counts as loaded as soon as loadAd is
        // called. Its show() clears that flag and calls onAdOpened and then onAdClosed straight
        // away.
        assertTrue(activity.mInterstitialAd.isLoaded());

        // AdshouldBeShowen alternates: false after the tap, true after the first return, false
        // after the second. An ad is therefore shown on every other return.
        tap(activity, 0);
        assertFalse(activity.AdshouldBeShowen); // shown
        assertTrue(activity.mInterstitialAd.isLoaded()); // the listener asked for the next
        controller.pause().stop().restart(); // restart starts it again
        assertTrue(activity.AdshouldBeShowen); // not shown on this return
        controller.stop().restart();
        assertFalse(activity.AdshouldBeShowen); // shown on the next

        activity.onBackPressed();
        // The first Back only shows a toast; a second Back right after it finishes the activity.
        assertEquals("Press Back 2 Times to close", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
