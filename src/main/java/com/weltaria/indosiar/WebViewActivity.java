/*
 * Opens a web page in a WebView with JavaScript enabled and a mobile browser user agent, then runs
 * an injected JavaScript snippet once the page has fully loaded. The page and snippet come from
 * the launching intent; renderWebPage sets the clients and starts each load, and the refresh
 * button calls it again. isInjected and isOnError are shared between the page, error and progress
 * callbacks: the snippet runs once per loaded page, navigation after injection triggers a full
 * reload, and a failed host lookup keeps the page hidden.
 */
package com.weltaria.indosiar;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 *
 * Web browser that support java script injections
 */
public class WebViewActivity extends AppCompatActivity {

    /**
     * Sent as the user agent so sites serve the page they would give a mobile browser.
     */
    String MyUA1 = "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/83.0.4103.101 Mobile Safari/537.36";

    TextView myStatusTextView;
    Button myRefreshButton;
    WebView myWebView;
    ProgressBar myProgressBar;
    ProgressBar myProgressBar2;
    /**
     * Set only by a failed host lookup for the main page; it keeps the page hidden and blocks
     * injection until the next renderWebPage.
     */
    Boolean isOnError = false;

    /**
     * True once the snippet has run for the current page; it also switches
     * shouldOverrideUrlLoading from following links to reloading.
     */
    Boolean isInjected = false;
    String JsInject = "";
    String WebURL = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        //to prevent screen off
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Without extras both strings stay empty, so an empty page loads and the snippet is empty.
        if (getIntent().getExtras()!=null)
        {
            JsInject = getIntent().getExtras().getString("JsInject");
            WebURL = getIntent().getExtras().getString("WebURL");
        }

        myWebView = findViewById(R.id.webview);
        myStatusTextView = findViewById(R.id.textView1);
        myRefreshButton = findViewById(R.id.button);
        myProgressBar=findViewById(R.id.progressBar);
        myProgressBar2=findViewById(R.id.progressBar2);

        // Hidden until onPageFinished, so a half-loaded page is never shown.
        myWebView.setVisibility(View.INVISIBLE); // invisible while not loaded


        myRefreshButton.setEnabled(false);
        // render web page
        renderWebPage(WebURL);

        // Disabled again right away; onPageFinished re-enables it once the new load ends.
        myRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renderWebPage(WebURL); // refresh page
                myRefreshButton.setEnabled(false);
            }
        });

    }




    /**
     * Starts a fresh load of myURL with cache and history cleared and both flags reset; the
     * clients are set anew on each call.
     */
    protected void renderWebPage(String myURL){
        myWebView.getSettings().setJavaScriptEnabled(true); // used by js
        myWebView.getSettings().setUserAgentString(MyUA1);  // used to simulate mobile browser
        myWebView.setVisibility(View.INVISIBLE); // unvisible while start loading page

        //clear cash and history
        myWebView.clearCache(true);
        myWebView.clearHistory();
        isOnError = false; // check to load the page wihout any error reporting
        isInjected = false; // a new load: follow its redirects until the snippet is injected

        myWebView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new page, including each redirect, resets the flag, so the snippet runs on
                // the page that finally loads.
                isInjected = false;
                myProgressBar.setVisibility(View.VISIBLE);
                myProgressBar2.setVisibility(View.INVISIBLE);
                myRefreshButton.setEnabled(false);
                Toast.makeText(getApplicationContext(),"Loading Player...",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After a host lookup failure the page stays hidden and the status line keeps the
                // error text.
                if (isOnError==false){
                    myWebView.setVisibility(View.VISIBLE); // show browser
                    Toast.makeText(getApplicationContext(),"Video Starting ...",Toast.LENGTH_LONG).show();
                    myProgressBar.setVisibility(View.INVISIBLE);
                    myProgressBar2.setVisibility(View.VISIBLE);
                }
                // Enabled after every finished load, success or not, so the user can always retry.
                myRefreshButton.setEnabled(true);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                //  only for Marshmallow and newer versions
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Only a failed host lookup for the main page counts as fatal; other failures,
                    // such as a missing image, just show a short notice.
                    if(error.getErrorCode() == ERROR_HOST_LOOKUP && request.isForMainFrame())
                    {
                        myWebView.setVisibility(View.INVISIBLE);
                        Toast.makeText(getApplicationContext(),"Error : Check your internet & Refresh...",Toast.LENGTH_SHORT).show();
                        isOnError = true;
                    }
                    else {
                        Toast.makeText(getApplicationContext(),"Wait...",Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView follow the link itself; once the snippet has
                // run, any navigation instead reloads the original page from scratch.
                if (!isInjected) return false; // still loading: let the page follow its redirects
                Toast.makeText(getApplicationContext(),"Reloading ...",Toast.LENGTH_LONG).show();
                renderWebPage(WebURL); // refresh page
                return true;

            }

        });

        myWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int progress){
                myStatusTextView.setText(" Loading : " + Integer.toString(progress) + " % ");
                // Progress reaches 100 once per finished load; the flag keeps the snippet from
                // running again when progress repeats 100 for the same page.
                if(progress == 100 && !isInjected){

                    // exicute js inject if no error
                    if (isOnError==false){
                        isInjected = true;
                        // Loading a "javascript:" link runs the snippet inside the current page
                        // without leaving it.
                        myWebView.loadUrl("javascript:" + JsInject);
                        Toast.makeText(getApplicationContext(),"Initalizing ...",Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // error occut
                        myStatusTextView.setText(" Error: Check Internet & Refresh ");
                    }

                }
            }
        });

        myWebView.loadUrl(myURL); // load url
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; the WebView is then stopped and destroyed so it does not
        // keep loading or playing after the screen closes.
        super.onBackPressed();

        // stop loading and clear
        myWebView.stopLoading();
        myWebView.destroy();
        finish(); // exit activity


    }
}
