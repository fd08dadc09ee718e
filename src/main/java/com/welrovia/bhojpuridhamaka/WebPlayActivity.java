/*
 * Plays one fixed video in a WebView, chosen by the static Config.playwebvideo, which must be set
 * before this activity starts. A non-cancelable spinner shows from creation until the WebView
 * reports the page finished.
 */
package com.welrovia.bhojpuridhamaka;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class WebPlayActivity extends AppCompatActivity {

    private ProgressDialog pdia;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);

        setContentView(R.layout.activity_web_play);
        // The action bar is hidden so the WebView fills the screen.
        getSupportActionBar().hide();

        pdia = new ProgressDialog(this);
        pdia.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pdia.setMessage("Loading...");
        pdia.setCancelable(false);
        pdia.show();

        webView = findViewById(R.id.webview);
        // JavaScript is enabled for the loaded page, while file access, including access from file
        // URLs, is turned off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        // onPageFinished is the only place the spinner is dismissed.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                pdia.dismiss();
            }
        });

        // Values 1 to 8 each map to one media file, but not in the numeric order of the file
        // names. Any other value loads no page.
        if(Config.playwebvideo == 1){
            webView.loadUrl("http://media.example/2K18/simplysober/playsrc/Video%2018.mp4");
        }
        else if(Config.playwebvideo == 2){
            webView.loadUrl("http://media.example/2K18/simplysober/playsrc/Video%2019.mp4");
        }
        else if(Config.playwebvideo == 3){
            webView.loadUrl("http://media.example/2K18/simplysober/playsrc/Video%2020.mp4");
        }
        else if(Config.playwebvideo == 4){
            webView.loadUrl("http://media.example/2K18/simplysober/playsrc/Video%2011.mp4");
        }

        else if(Config.playwebvideo == 5){
            webView.loadUrl("http://media.example/2K18/simplysober/playsrc/Video%2010.mp4");
        }
        else if(Config.playwebvideo == 6){
            webView.loadUrl("http://media.example/2K18/simplysober/playsrc/Video%204.mp4");
        }
        else if(Config.playwebvideo == 7){
            webView.loadUrl("http://media.example/2K18/simplysober/playsrc/Video%201.mp4");
        }
        else if(Config.playwebvideo == 8){
            webView.loadUrl("http://media.example/2K18/simplysober/playsrc/Video%202.mp4");
        }


    }

    @Override
    public void onBackPressed() {

        webView.loadUrl("hhh");
        // The StartApp SDK receives the back press before the activity finishes.
        StartAppAd.onBackPressed(this);
        finish();
    }
}
