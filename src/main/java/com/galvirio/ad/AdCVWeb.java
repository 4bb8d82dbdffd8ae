/*
 * Shows the clicked ad URL in a full-screen WebView with JavaScript, locked to portrait and
 * without a title bar. Links open in the same WebView, and a download is handed to an ACTION_VIEW
 * intent before the activity closes. A translucent "X" in the top-right corner, the Close option
 * in the menu and Back with no history all finish the activity.
 */
package com.galvirio.ad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdCVWeb extends Activity {
    protected FrameLayout fl;
    protected WebView wv;
    private WebSettings webSettings = null;
    protected TextView tvClose;
    
    private final int MENU_CLOSE = Menu.FIRST;
    private final int MENU_RELOAD = Menu.FIRST + 1;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        fl = new FrameLayout(this);
        setContentView(fl);
        
        // Set by AdCVVideo.openUrl as the "url" extra.
        String url = getIntent().getStringExtra("url");

        wv = new WebView(this);
        
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        fl.addView(wv, lp);
        wv.setWebViewClient(new MyWebViewClient());
        webSettings = wv.getSettings();  
        webSettings.setJavaScriptEnabled(true);
        wv.loadUrl(url);
        // Hands the download URL to whatever app views it and closes this page.
        wv.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype,
                                long contentLength) {
                Uri uri = Uri.parse(url);  
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
                startActivity(intent);
                finish();
            }
         });
        
        tvClose = new TextView(this);
        tvClose.setBackgroundColor(0x99666666);
        tvClose.setTextColor(0xFFFFFFFF);
        tvClose.setText("X");
        
        
        Display display = getWindowManager().getDefaultDisplay();
        // Text size depends on screen width, e.g. width 480 gives 36 and 720 gives 50.
        int sizeOfClose = 0;
        if (display.getWidth() <= 320)
            sizeOfClose = 24;
        else if (display.getWidth() <= 480)
            sizeOfClose = 36;
        else if (display.getWidth() <= 540)
            sizeOfClose = 40;
        else 
            sizeOfClose = 50;
        
        // Alpha 100 of 255 makes the grey background translucent.
        tvClose.getBackground().setAlpha(100);
        tvClose.setTextSize(sizeOfClose);
        tvClose.setPadding(32, 0, 32, 0);
        
        
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp1.gravity = Gravity.TOP | Gravity.RIGHT;
        fl.addView(tvClose, lp1);
        tvClose.setOnClickListener(mIVOnClickClose);
        
        
    }
    
    View.OnClickListener mIVOnClickClose = new View.OnClickListener(){
       
        public void onClick(View v) {
            closeAd();
            
        }
    };
    
    private void closeAd() {
        
        finish();
    }
    
    @Override   
    public boolean onPrepareOptionsMenu(Menu menu) {   
        // Cleared first because this runs each time the menu is shown, and it would otherwise add
        // duplicate items.
        menu.clear();   
        menu.add(Menu.NONE, MENU_CLOSE, Menu.NONE, "Close");   
        menu.add(1, MENU_RELOAD, Menu.NONE, "Refresh");   
        return super.onPrepareOptionsMenu(menu);   
    }   
    
    public boolean onOptionsItemSelected(MenuItem item) {   
        boolean result = true;
        switch (item.getItemId()) {   
        case MENU_CLOSE:
            finish(); 
            break;
        case MENU_RELOAD:
            wv.reload();
            break;
        default:   
            result = super.onOptionsItemSelected(item);   
            break;
        }   
        return result;   
    }  
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // The first Back press goes back in history when it can and closes otherwise; either
            // way the key is consumed.
            if (wv.canGoBack())
                wv.goBack();
            else
                finish();
            
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up
        // to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }
    
    protected class MyWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation inside this WebView rather
            // than an outside browser.
            view.loadUrl(url);
            return true;
        }
    }

    
}
