/*
 * Full-screen WebView that loads the page named by the "url" intent extra, with JavaScript, DOM
 * storage, geolocation, file access and cookies turned on. A WebViewJsBridge is exposed to page
 * script as "Android" and receives this activity as its JsBridgeHost; handleAction is that host
 * method. Back steps through the web history first and switches to the scan camera screen once
 * there is no earlier page. onActivityResult answers a pending file chooser callback.
 */
package com.eldazo.scanner.controller;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.eldazo.exocobio.R;

import androidx.appcompat.app.AppCompatActivity;
import app.webview.AppWebViewClient;
import app.webview.FullscreenChromeClient;
import app.webview.WebViewJsBridge;

@SuppressWarnings("All")
public class WebViewActivity extends AppCompatActivity implements WebViewJsBridge.JsBridgeHost {
    public static WebViewActivity instance = null;
    public WebViewActivity context = null;
    public String[] permList = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public WebView webView = null;
    public ValueCallback<Uri[]> filePathCallback = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        // If any one of the four permissions is missing, all four are requested together with code
        // 999. The page loads without waiting for the answer.
        boolean isGoodPermission = true;
        for (String permStr : permList) {
            boolean isGoodItem = ContextCompat.checkSelfPermission(WebViewActivity.this, permStr) == PackageManager.PERMISSION_GRANTED;
            if (isGoodItem == false) {
                isGoodPermission = false;
            }
        }
        if (!isGoodPermission) {

            ActivityCompat.requestPermissions(WebViewActivity.this, permList, 999);
        }
        context = this;
        instance = this;

        webView = (WebView) findViewById(R.id.webView);
        webView.setNetworkAvailable(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // Page script reaches the bridge under the name "Android"; this only works because
        // JavaScript is enabled below.
        webView.addJavascriptInterface(new WebViewJsBridge(this), "Android");
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);


        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setTextZoom(100);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        webView.setWebChromeClient(new FullscreenChromeClient(this));
        webView.setWebViewClient(new AppWebViewClient(this));
        CookieManager.getInstance().setAcceptCookie(true);
        // Mixed content is refused, so an HTTPS page cannot pull in HTTP resources. Third-party
        // cookies are accepted for this view.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        String uri = getIntent().getStringExtra("url");
        webView.loadUrl(uri);
    }

    @Override
    public void handleAction(int type, String message) {
        // Type 1 closes the screen, 2 opens message as a URI through ACTION_VIEW, and 6 opens the
        // scan camera with CLEAR_TOP. Any other type is ignored.
        switch (type) {
            case 1:
                finish();
                break;

            case 2:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message)));
                break;

            case 6:
                Intent intent = new Intent(context, ScanCameraActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    /**
     * super is not called, so the default finish does not run; this method alone chooses between
     * going back in history and leaving.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        if(webView.canGoBack()) {
            webView.goBack();
        } else {
            // Replaces the current page with a blank one before switching to the scan camera and
            // finishing.
            webView.loadUrl("about:blank");
            startActivity(new Intent(context, ScanCameraActivity.class));
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request 2002, and only while a callback is pending. The callback gets the
        // picked Uri, or null on cancel or empty data, which WebView treats as no file chosen.
        if (requestCode == 2002 && filePathCallback != null) {
            filePathCallback.onReceiveValue(resultCode == RESULT_OK && data != null && data.getData() != null
                    ? new Uri[]{data.getData()} : null);
            // Cleared after one delivery because a file chooser callback must be answered only
            // once.
            filePathCallback = null;
        }
    }
}
