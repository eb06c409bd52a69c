/*
 * Routes WebView navigation for a host context. Custom schemes go to Android intents, PDF links
 * are rewritten to an embedded document viewer, and listed network errors blank the page and show
 * a dialog that finishes the activity. D-pad left and right step through history, and cookies are
 * flushed after each finished page. The platform calls the request overload of
 * shouldOverrideUrlLoading on API 24 and later and the string overload before that, so each
 * handles schemes on its own, with slightly different rules.
 */
package app.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eldazo.exocobio.R;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;

public final class AppWebViewClient extends WebViewClient {
	public static final int DEFAULT_FLAG = 0;
	/**
	 * Both fields hold the constructor's context. The request overload and the error dialog read
	 * the weak reference, while the string overload reads the strong field.
	 */
	public WeakReference<Context> contextRef;
	public Context context;

	public AppWebViewClient(Context context) {
		super();
		this.contextRef = new WeakReference<Context>(context);
		this.context = context;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// 페이지 로딩이 끝날 때마다 쿠키 값을 저장소에 반영
		CookieManager.getInstance().flush();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		// Returning true means this method took the URL and the WebView does not load it; false
		// lets the WebView load it.
		String url = request.getUrl().toString();
		if (url.startsWith("mailto:")) {
			Intent mIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
			contextRef.get().startActivity(mIntent);
		} else if (url.startsWith("tel:")) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			contextRef.get().startActivity(intent);
		} else if (url.startsWith("codegate://finish")) {
			if (contextRef.get() instanceof Activity) {
				((Activity) contextRef.get()).finish();
			}
		} else if (url.startsWith("intent:")) {
			try {
				// The BROWSABLE category is added and the selector and component are cleared, so
				// the target is resolved from action, data, category and package rather than a
				// named component.
				Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setSelector(null);
				intent.setComponent(null);

				PackageManager pm = contextRef.get().getPackageManager();
				String packName = intent.getPackage();
				Intent excuteIntent = pm.getLaunchIntentForPackage(packName);
				if (excuteIntent != null) {
					contextRef.get().startActivity(intent);
				} else {
					Intent marketIntent = new Intent(Intent.ACTION_VIEW);
					marketIntent.setData(Uri.parse("market://details?id=" + packName));
					contextRef.get().startActivity(marketIntent);
				}
			} catch (Exception e) {
				Log.e("ContentValues", ">>>>>>>>>>>>>>" + e.toString());
				return false;
			}
		} else {
			// Matches URLs whose last four characters are .pdf, ignoring case; the indexOf check
			// keeps an already wrapped viewer URL from being wrapped again.
			if (url.indexOf("docs.google.com/gview?embedded=true&url=") == -1 && url.toLowerCase().substring
					(url.length() - 4, url.length()).equals(".pdf")) {
				view.loadUrl("http://docs.google.com/gview?embedded=true&url=" + url);
			} else {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		try {
			Log.e("ContentValues", "######################## : " + errorCode);
			Log.e("ContentValues", "######################## : " + description);
			Log.e("ContentValues", "######################## : " + failingUrl);
			switch (errorCode) {
				case ERROR_UNKNOWN:
				case ERROR_HOST_LOOKUP:
				case ERROR_UNSUPPORTED_AUTH_SCHEME:
				case ERROR_AUTHENTICATION:
				case ERROR_PROXY_AUTHENTICATION:
				case ERROR_CONNECT:
				case ERROR_IO:
				case ERROR_TIMEOUT:
				case ERROR_REDIRECT_LOOP:
				case ERROR_UNSUPPORTED_SCHEME:
				case ERROR_FAILED_SSL_HANDSHAKE:
				case ERROR_BAD_URL:
				case ERROR_FILE:
				case ERROR_FILE_NOT_FOUND:
				case ERROR_TOO_MANY_REQUESTS:
					// The page is replaced with about:blank before the non-cancelable dialog
					// appears; its only button casts the context to Activity and finishes it.
					view.loadUrl("about:blank");
					AlertDialog.Builder builder = new AlertDialog.Builder(contextRef.get());
					builder.setMessage(contextRef.get().getString(R.string.req_network_err))
							.setPositiveButton(contextRef.get().getString(R.string.confirm), new DialogInterface
									.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// 웹환경이 안되는경우
									((Activity) contextRef.get()).finish();
								}
							}).setCancelable(false).show();
					break;
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	@Override
	public void onReceivedSslError(WebView webview, SslErrorHandler sslerrorhandler, SslError sslerror) {
		// SSL 에러는 플랫폼 기본 처리(연결 취소)에 맡긴다
		super.onReceivedSslError(webview, sslerrorhandler, sslerror);
	}

	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Left and right keys move through history only when a step exists; otherwise default key
		// handling applies.
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && view.canGoBack()) {
			view.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && view.canGoForward()) {
			view.goForward();
			return true;
		} else {
			return super.shouldOverrideKeyEvent(view, event);
		}
	}

	@SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url == null) return false;
		if(!url.startsWith("http://") && !url.startsWith("https://")) {
			// 특정 앱이 열려야 하는 url 인 경우
			if (!url.startsWith("intent")) {
				// Other non-http schemes open through a VIEW intent; if the start throws, false
				// lets the WebView try the URL.
				try { context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))); }
				catch (Exception e) { return false; }
				return true;
			}
			Intent intent = null;
			try {
				// 앱이 열려야 하는 url 을 인텐트형태로 파싱한다.
				intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setSelector(null);
				intent.setComponent(null);
			} catch (URISyntaxException use) {
				Log.e("ContentValues", "URISyntaxException : " + use.getLocalizedMessage());
				return false;
			}
			try {
				context.startActivity(intent);
				return true;
			}
			// 파싱한 url 에 해당하는 앱이 없으면 스토어 링크를 이동한다.
			catch (ActivityNotFoundException e) {
				Log.e("ContentValues", "ActivityNotFoundException : " + e.getLocalizedMessage());
				// The store fallback runs only when the parsed intent named a package; without
				// one, false is returned.
				String packageName = intent.getPackage();
				if (packageName == null) return false;
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
				return true;
			}
		}
		return false;
	}
}
