/*
 * Builds the channel list screen: it downloads a list of channels, caches it in shared
 * preferences, and shows each entry as a row whose tap opens the right player, store page, dialog
 * or web view. onCreate wires the list, the pull-to-refresh gesture and an interstitial ad, then
 * starts two Volley requests: one for the channel list and one for a JavaScript snippet. Both
 * responses are stored in preferences and read back from there, so a failed or empty download
 * falls back to the last saved copy. LoadChannelsList turns the saved "name,link~name,link" text
 * into parallel lists that the adapter and the click handler index by row position. Two flags,
 * hadFirstClick and AdshouldBeShowen, are shared between the click handler and onStart and decide
 * when the interstitial is shown.
 */
package com.weltaria.indosiar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity {
    /**
     * Adapter data: row k takes its title, subtitle and image link from index k of these three
     * lists, which LoadChannelsList fills together.
     */
    List<String> topTextList = new ArrayList<String>();
    List<String> bottomTextList = new ArrayList<String>();
    List<String> imageidList = new ArrayList<String>();

    /**
     * Fallback list text in the same "name,link~" format the server sends; with nothing saved yet
     * it yields a single row titled "Pull Down and refresh" with an empty subtitle.
     */
    String channelsList = "Pull Down and refresh,refresh~";
    String[] separatedchannels = null;

    /**
     * Full channel name and link per row, in the same order as the adapter lists; the click
     * handler looks both up by the tapped position.
     */
    List<String> ChannelNameArray = new ArrayList<String>();
    List<String> ChannelM3U8Array = new ArrayList<String>();
    Intent VideoIntent;
    Intent YoutubeIntent;
    /**
     * Set on the first row tap, so onStart only considers showing an ad when returning from
     * something a row opened.
     */
    boolean hadFirstClick = false;
    InterstitialAd mInterstitialAd;
    boolean isFirstBackPressed = false;
    /**
     * Toggled on each ad decision so that a loaded ad is shown at most every other time; a store
     * link tap sets it false so no ad covers the store.
     */
    Boolean AdshouldBeShowen = true;
    private ListView listView;
    CustomList myCustomTvList;
    public SwipeRefreshLayout pullToRefresh;
    String url = "https://tvchannels.example/mobile_api/indo/update/covid/indosiar2.php";
    /**
     * JavaScript snippet handed to WebViewActivity; filled from the server response or from the
     * copy saved under "JsInject".
     */
    String Js_String = "";
    RequestQueue requestQueue; // one queue for the activity, stopped at destroy

    SharedPreferences sharedpreferences;
    public static final String MyPREFERENCES = "MyPrefs";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);



        // The interstitial is created and loading starts at once, so it may be ready by the first
        // row tap or back press.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.setAdListener(new AdListener()

        {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad as soon as one is closed, because a shown interstitial cannot
                // be shown again.
                requestNewInterstitial();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Starts the next load while the current ad is on screen if none is loaded yet.
                if (!mInterstitialAd.isLoaded()) {
                    requestNewInterstitial();
                }
            }


        });

        requestNewInterstitial();

        listView = findViewById(R.id.mylist);

        // The adapter is given the list objects themselves; LoadChannelsList adds to them later
        // and then calls notifyDataSetChanged.
        myCustomTvList = new CustomList(this, topTextList, bottomTextList, imageidList);
        listView.setAdapter(myCustomTvList);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                hadFirstClick = true;

                // The link decides the action, checked in this order: an .m3u8 stream plays in
                // VideoViewActivity, a store link opens the store, a YouTube link goes to the
                // YouTube player, a link starting with "!" shows its text in a dialog, and
                // anything else opens in WebViewActivity.
                if (ChannelM3U8Array.get(position).contains(".m3u8")) {
                    VideoIntent.putExtra("videoUrl", ChannelM3U8Array.get(position));
                    VideoIntent.putExtra("ChannelName", ChannelNameArray.get(position));
                    startActivity(VideoIntent);
                } else if (ChannelM3U8Array.get(position).contains("market://details?id=")) {

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ChannelM3U8Array.get(position))));
                    AdshouldBeShowen = false;

                } else if (ChannelM3U8Array.get(position).contains("youtube.com")) {
                    // Takes everything after "?v=" as the video id; for a link ending in "?v=abc"
                    // the id is "abc".
                    String videoId = ChannelM3U8Array.get(position)
                            .substring(ChannelM3U8Array.get(position).indexOf("?v=") + 3,
                                    ChannelM3U8Array.get(position).length());

                    YoutubeIntent.putExtra("videoUrl", videoId);
                    startActivity(YoutubeIntent);

                } else if (ChannelM3U8Array.get(position).charAt(0) == ('!')) {
                    // see if the first char is !, if so display a dialog with the message !
                    // as Dialog Alert
                    showTitleAndMessageDialog(MainActivity.this,
                            "Media : " + ChannelNameArray.get(position),
                            ChannelM3U8Array.get(position).replaceFirst("!", ""));

                } else {
                    // NO_HISTORY keeps the web page off the back stack, so leaving it returns to
                    // this list and it is not resumed later.
                    Intent i = new Intent(MainActivity.this, WebViewActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    i.putExtra("WebURL", ChannelM3U8Array.get(position));
                    i.putExtra("JsInject", Js_String);
                    startActivity(i);
                }


                // only show the Ad if it is set to present
                if (mInterstitialAd.isLoaded() && AdshouldBeShowen) {
                    // Shown ad sets the flag false; the next tap then takes the else branch and
                    // sets it true again, so taps alternate between showing an ad and not.
                    mInterstitialAd.show();
                    AdshouldBeShowen = false;
                } else {
                    AdshouldBeShowen = true;
                }

            }
        });


        /**
         * Swipe down refresh screen and list
         *
         */
        pullToRefresh = findViewById(R.id.pullToRefresh);
        //Refresh listener
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                //Refresh Message
                Toast.makeText(getApplicationContext(), "Refreshing", Toast.LENGTH_SHORT).show();

                // Clear old List content first
                myCustomTvList.clear();

                // get data from server
                getDataFromServer();

                // Update Java Script from server
                getJavascripFromServer();


                // Both requests run asynchronously, so this only redraws what has been cleared;
                // the new rows appear when LoadChannelsList runs from a response callback.
                myCustomTvList.notifyDataSetChanged();
            }
        });



         // Preferences and the request queue must exist before the two fetch calls below, because
         // the requests and their callbacks use both.
         sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        VideoIntent = new Intent(this, VideoViewActivity.class);
        YoutubeIntent = new Intent(this, YoutubePlayerActivity.class);

        // The list is filled from the response or, on error, from the saved copy; both paths end
        // in LoadChannelsList.
        getDataFromServer();
        getJavascripFromServer();


        myCustomTvList.notifyDataSetChanged();

    }


    /**
     * Fetches the JavaScript snippet, saves it if it looks like code, and always leaves Js_String
     * holding the latest saved copy.
     */
    public void getJavascripFromServer() {

        String urlJS = "https://tvchannels.example/mobile_api/indo/update/covid/js.php"; //update url

        final StringRequest stringRequestJS = new StringRequest(Request.Method.GET, urlJS,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String responseJS) {

                        // A non-empty reply stops the refresh spinner that getDataFromServer
                        // started.
                        if (!responseJS.isEmpty()) {
                            pullToRefresh.setRefreshing(false);
                            // Update Java script excution code
                            if (responseJS.contains(";")) {
                                // Only a reply containing ";" is accepted as script; anything else
                                // is ignored and the saved copy stays in use.
                                Js_String = responseJS;

                                // save new data to SharedPreferences
                                SharedPreferences.Editor editor = sharedpreferences.edit();
                                // commit writes synchronously, so the getString just after it
                                // already reads the new value.
                                editor.putString("JsInject", Js_String);
                                editor.commit();


                            }
                        }
                        // check if saved data found for arrays

                        Js_String = sharedpreferences.getString("JsInject", Js_String);


                    }
                },
                new Response.ErrorListener() {
                    // On a network or server error the last saved snippet is used, or the current
                    // value when none has been saved.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // check if saved data found for arrays
                        Js_String = sharedpreferences.getString("JsInject", Js_String);

                    }

                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Both requests send this same custom User-agent header.
                params.put("User-agent", "appindo");
                return params;
            }
        };
        requestQueue.add(stringRequestJS);

    }






    /**
     * Requests the channel list, saves an accepted reply under "savedChannels" and then rebuilds
     * the rows through LoadChannelsList.
     */
    public void getDataFromServer() {


        // Spinner runs until a non-empty reply or an error; the JavaScript request's non-empty
        // reply also stops it.
        pullToRefresh.setRefreshing(true); //loading

        // Request a string response from the provided URL.
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // An empty reply rebuilds the rows from whatever is saved rather than
                        // overwriting the cache.
                        if (response.isEmpty()) { //if content is empty Load from shared content instead
                            LoadChannelsList();

                        } else {
                            pullToRefresh.setRefreshing(false); // stop loading
                            // Update  List
                            if (response.contains(".m3u8")
                                    || response.contains("youtube.com")
                                    || response.contains(".com")
                                    || response.contains("!")) {
                                // A reply is accepted as a channel list only if it contains one of
                                // these markers; since ".com" covers "youtube.com", any reply with
                                // ".com", ".m3u8" or "!" is saved.
                                channelsList = response;


                                //save new data to SharedPreferences
                                SharedPreferences.Editor editor = sharedpreferences.edit();
                                editor.putString("savedChannels", channelsList);
                                editor.commit();

                                LoadChannelsList();
                            } else {


                                // A rejected reply is not saved, so the rows are rebuilt from the
                                // previous saved list.
                                LoadChannelsList();
                            }

                        }

                    }
                },
                new Response.ErrorListener() {
                    // On error the rows come from the saved list, so the app still works offline
                    // after one successful download.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // check if saved data found for arrays
                        LoadChannelsList();
                        pullToRefresh.setRefreshing(false);
                    }

                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-agent", "appindo");
                return params;
            }
        };
        requestQueue.add(stringRequest);

    }
    // get new channel list method
    private void LoadChannelsList() {
        //split data by ~ and then by , to lists
        separatedchannels = sharedpreferences.getString("savedChannels", channelsList).split("~");
        // s walks every "~" entry while i counts only the rows actually added, so skipped entries
        // leave no gaps in the lists.
        for (int i = 0, s = 0; s < separatedchannels.length; s++) {

            String singleItem = separatedchannels[s];
            String[] separatedData = singleItem.split(",");
            // Entries are name,link pairs; any fields after the second comma are ignored.
            if (separatedData.length < 2) continue; // no comma, such as a blank entry: not a channel
            String MyChannelName = separatedData[0];
            String MyChannelURL = separatedData[1];
            ChannelNameArray.add(i, MyChannelName);
            ChannelM3U8Array.add(i, MyChannelURL);
            String toptext = null;

            // The title is the name up to the first "(": "Channel (HD)" gives title "Channel" and
            // subtitle "(HD)"; a name with no "(" has an empty subtitle.
            if (MyChannelName.contains("(")) {
                toptext = MyChannelName.substring(0, MyChannelName.indexOf("(")).trim();

            } else {
                toptext = MyChannelName;
            }
            topTextList.add(i, toptext);
            bottomTextList.add(i, MyChannelName.replace(toptext, "").trim());


            if (ChannelM3U8Array.get(i).contains("youtube.com")) {
                String videoId = ChannelM3U8Array.get(i)
                        .substring(ChannelM3U8Array.get(i).indexOf("?v=") + 3,
                                ChannelM3U8Array.get(i).length());


                // YouTube rows use the video's own thumbnail, taken from the same "?v=" id the
                // click handler uses.
                imageidList.add("https://img.youtube.com/vi/" + videoId + "/mqdefault.jpg");
            } else {
                // Other rows use an icon named after the lower-cased title, so "Channel (HD)"
                // looks for "channel.jpg".
                imageidList.add("https://tvchannels.example/mobile_api/indo/icon/" + toptext.toLowerCase() + ".jpg");
            }
            i++; // next row

        }
        // Redraws the list once after all entries have been added.
        myCustomTvList.notifyDataSetChanged();
        // end of channels list loading

        }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_rate) {
            // Opens this app's store page; the thank-you toast is shown straight away, whether or
            // not the user rates.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.weltaria.indosiar")));
            Toast.makeText(getApplicationContext(), "Terima kasih atas dukungan Anda", Toast.LENGTH_SHORT).show();

            return true;
        }
        if (id == R.id.action_share)

        {
            // Any exception while building or starting the share chooser is caught and ignored, so
            // the menu tap does nothing instead of crashing.
            try {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,
                        "\n" + "tonton saluran tv indonesia gratis" + "\n\n"
                                + "https://play.google.com/store/apps/details?id=com.weltaria.indosiar" + " \n\n"
                );
                startActivity(Intent.createChooser(share, "choose one"));
            } catch (Exception e) {
            }

        }
        if (id == R.id.action_about)

        {

            // The OK button's listener is empty; tapping it only dismisses the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("=> All copyright belongs to the respective channels.\n"
                    + "=> The app do not collect or share any personal information.\n"
                    + "=> The app does not collects the user's position.\n\n" +
                    "=> We allow third-party companies to serve ads and collect certain anonymous information when you visit our app. These companies may use anonymous information such as your Google Advertising ID, your device type and version, browsing activity, location and other technical data relating to your device, in order to provide advertisements.\n" +
                    "\n" +
                    "Developed  by Example development team.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
// Create the AlertDialog object and show it
            builder.create().show();
        }

        // Share and about also reach this call; only rate returns true directly.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every return to this screen after a row tap, using the same alternating flag as
        // the click handler, so returning from a player may show the ad.
        if (hadFirstClick) //show ad on return after visit site
            if (AdshouldBeShowen && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                AdshouldBeShowen = false;
            } else {
                AdshouldBeShowen = true;
            }

    }
    @Override
    protected void onDestroy() {
        // Stopping the queue keeps pending requests from calling back into a destroyed activity.
        requestQueue.stop();
        super.onDestroy();
    }

    // exit notice
    @Override
    public void onBackPressed() {
        // First back press shows the ad if one is loaded and warns the user; any later press, or a
        // first press with no ad loaded, closes the screen.
        if (!isFirstBackPressed && mInterstitialAd.isLoaded()) { //show ad onback
            mInterstitialAd.show();
            isFirstBackPressed = true;
            Toast.makeText(this, "Press Back 2 Times to close", Toast.LENGTH_LONG).show();
        } else {
            finish();
        }
    }

    /**
     * Loading is asynchronous; isLoaded stays false until it completes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Static helper that needs only a context; passing null as the OK listener still lets the
     * button dismiss the dialog.
     */
    public static void showTitleAndMessageDialog(Context context, String title, String message) {
        // create a builder object to build the dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", null);
        builder.show();
    }



}
