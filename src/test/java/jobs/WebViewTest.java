/*
 * Robolectric tests for WebViewActivity. Each test opens the activity with a url extra and takes
 * its WebView, then calls the WebViewClient, the WebChromeClient and the JavaScript interface
 * registered on that view directly, through its Robolectric shadow, instead of loading real pages.
 * These tests pin how URLs with special schemes leave the app, how keys and back move through the
 * history or fall back to the camera, and how errors, JavaScript dialogs, new windows, the
 * full-screen view and the file chooser behave. The device and web fields are set again before
 * each test, and the device is ended after each one.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eldazo.exocobio.R;
import com.eldazo.scanner.controller.ScanCameraActivity;
import com.eldazo.scanner.controller.WebViewActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.webview.FullscreenChromeClient;
import app.webview.WebViewJsBridge;
import host.Device;

/** The web view, its links, dialogs, windows, file chooser and JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    Device device;
    WebView web;

    @Before
    public void setUp() {
        device = App.open(WebViewActivity.class, "url", "https://www.exocobio.example/");
        // The WebView is taken from whichever activity is on top right after opening, so that must
        // be the web view screen.
        web = device.top().findViewById(R.id.webView);
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so an open screen does not carry over into the next test.
        App.end(device);
    }

    /**
     * Builds a main-frame GET request with a user gesture and hands it to the client's request
     * overload, then settles so any activity it started is recorded. It returns true when the
     * client claims the URL, in which case the WebView does not load it. Headers are null, so only
     * clients that don't read them can be tested this way.
     */
    public boolean open(String url) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        boolean handled = client.shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        });
        device.settle();
        return handled;
    }

    public String lastOutside() {
        Intent intent = device.outside.get(device.outside.size() - 1);
        return intent.getAction() + " " + intent.getData();
    }

    @Test
    public void loadsItsAddressAndTheBridgeOpensTheBrowserTheCameraOrCloses() {
        assertEquals("https://www.exocobio.example/", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // The bridge is registered under the JavaScript name "Android".
        WebViewJsBridge bridge = (WebViewJsBridge) shadowOf(web).getJavascriptInterface("Android");
        bridge.openWebBrowser("https://shop.example/");
        device.settle();
        assertEquals(Intent.ACTION_VIEW + " https://shop.example/", lastOutside());
        bridge.openCamera();
        device.settle();
        assertTrue(App.on(device, ScanCameraActivity.class));
        // Back returns from the camera to the web view before closeWebView is tried.
        device.back();
        bridge.closeWebView();
        device.settle();
        assertTrue(device.ended());
    }

    @Test
    public void linksGoToTheirApps() {
        assertTrue(open("mailto:help@exocobio.example"));
        assertEquals(Intent.ACTION_SENDTO + " mailto:help@exocobio.example", lastOutside());
        assertTrue(open("tel:0212345678"));
        assertEquals(Intent.ACTION_DIAL + " tel:0212345678", lastOutside());
        assertTrue(open("intent://scan/#Intent;scheme=demo;package=com.other.app;end"));
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.other.app", lastOutside());
        // The upper-case ".PDF" is still recognised, and the file is not left to the WebView: it
        // loads through the Google Docs viewer with the original address appended.
        assertTrue(open("https://www.exocobio.example/manual.PDF"));
        assertEquals("http://docs.google.com/gview?embedded=true&url=https://www.exocobio.example/manual.PDF",
                shadowOf(web).getLastLoadedUrl());
        // An ordinary https page is not claimed, so the WebView loads it itself.
        assertFalse(open("https://www.exocobio.example/page"));
        // The String overload is checked too: a geo: link is claimed and an https link is not.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "geo:37.5,127.0"));
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.exocobio.example/"));
        assertTrue(open("codegate://finish"));
        assertTrue(device.ended());
    }

    @Test
    public void keysAndBackGoThroughTheHistoryElseToTheCamera() {
        shadowOf(web).setCanGoBack(true);
        // With history available, DPAD_LEFT is claimed and already goes back once; DPAD_RIGHT is
        // left to the WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideKeyEvent(web, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideKeyEvent(web, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
        device.back();
        // Two goBack calls in total: one from DPAD_LEFT and one from the back key, and the screen
        // stays open.
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        assertTrue(App.on(device, WebViewActivity.class));
        shadowOf(web).setCanGoBack(false);
        device.back();
        // With no history, back opens the camera, and a stack of one shows the web view finished.
        assertTrue(App.on(device, ScanCameraActivity.class));
        assertEquals(1, device.stack.size());
    }

    @Test
    public void aNetworkErrorShowsADialogThatClosesTheScreen() {
        // Uses the older four-argument callback with a host lookup failure on the main page.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://www.exocobio.example/");
        device.settle();
        assertEquals(device.app.getString(R.string.req_network_err), SurveyTest.message(device));
        device.tap(device.app.getString(R.string.confirm));
        assertTrue(device.ended());
    }

    @Test
    public void javascriptDialogsNewWindowsFullScreenAndTheFileChooser() {
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        boolean[] confirmed = new boolean[1];
        JsResult alert = new JsResult(result -> confirmed[0] = result.getResult());
        // Its receiver would reset the flag to false, which the final assert rules out.
        JsResult confirm = new JsResult(result -> confirmed[0] = false);
        chrome.onJsAlert(web, "", "Saved", alert);
        assertEquals("Saved", SurveyTest.message(device));
        device.tap(device.app.getString(R.string.confirm));
        chrome.onJsConfirm(web, "", "Delete?", confirm);
        device.tap(device.app.getString(R.string.cancel));
        // Passes only if OK on the alert reached its receiver with true, and Cancel on the confirm
        // was recorded by the shadow without running the confirm's receiver.
        assertTrue(confirmed[0] && shadowOf(confirm).wasCancelled());

        // The message targets the main looper and carries a WebViewTransport, as onCreateWindow
        // expects for handing back the new WebView.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        WebView.WebViewTransport transport = web.new WebViewTransport();
        message.obj = transport;
        // A non-dialog window with a user gesture is accepted and shown in a dialog.
        assertTrue(chrome.onCreateWindow(web, false, true, message));
        assertTrue(device.dialog() != null);
        // The new WebView has its own chrome client, whose close-window call dismisses that
        // dialog.
        shadowOf(transport.getWebView()).getWebChromeClient().onCloseWindow(transport.getWebView());
        assertNull(device.dialog());

        ViewGroup decor = (ViewGroup) device.top().getWindow().getDecorView();
        // Counting the children first lets the test check that the full-screen layer is appended
        // last and removed again.
        int views = decor.getChildCount();
        boolean[] hidden = new boolean[1];
        chrome.onShowCustomView(new View(device.app), () -> hidden[0] = true);
        assertTrue(decor.getChildAt(views) instanceof FullscreenChromeClient.TouchBlockingLayout);
        // Hiding removes the layer and calls the callback given to onShowCustomView.
        chrome.onHideCustomView();
        assertEquals(views, decor.getChildCount());
        assertTrue(hidden[0]);

        Uri[][] chosen = new Uri[1][];
        // Params are null, so the chooser intent is built without them.
        chrome.onShowFileChooser(web, uris -> chosen[0] = uris, null);
        device.settle();
        assertEquals(Intent.ACTION_CHOOSER, device.outside.get(0).getAction());
        Uri picture = Uri.parse("content://media/picture/1");
        // OK with a single data URI gives the callback a one-element array holding it.
        shadowOf(device.top()).receiveResult(device.outside.get(0), Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(picture, chosen[0][0]);
        chrome.onShowFileChooser(web, uris -> chosen[0] = uris, null);
        shadowOf(device.top()).receiveResult(device.outside.get(0), Activity.RESULT_CANCELED, null);
        // On cancel the callback gets null, which replaces the earlier result.
        assertNull(chosen[0]);
    }
}
