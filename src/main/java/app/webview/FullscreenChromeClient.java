/*
 * Chrome client giving the host activity fullscreen custom views, popup windows, JavaScript
 * dialogs and file picking. The show and hide custom-view callbacks share customView,
 * fullscreenContainer, customViewCallback and savedOrientation. Show fills them in and sets the
 * fullscreen flag; hide reverses that. A second show while one is active is refused, and a hide
 * with none active does nothing. Popups open in a new WebView inside a Dialog that
 * CloseWindowChromeClient dismisses. File choosing hands its callback to WebViewActivity.instance.
 */
package app.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.eldazo.exocobio.R;
import com.eldazo.scanner.controller.WebViewActivity;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;

public final class FullscreenChromeClient extends WebChromeClient {

	public static final FrameLayout.LayoutParams FULLSCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	/**
	 * Most uses cast the referent to Activity, so the context passed in must be an Activity.
	 */
	public WeakReference<Context> contextRef;

	public View customView;
	public TouchBlockingLayout fullscreenContainer;
	public WebChromeClient.CustomViewCallback customViewCallback;
	public int savedOrientation;

	/**
	 * Only the FLAG_FULLSCREEN bit is touched. For example, flags 0x0100 become 0x0500 when
	 * enabled, since that bit is 0x0400.
	 */
	public void setFullscreen(boolean enabled) {
		Window win = ((Activity) contextRef.get()).getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		if (enabled) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
			if (customView != null) {
				customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
		}
		win.setAttributes(winParams);
	}

	public FullscreenChromeClient(Context context) {
		contextRef = new WeakReference<Context>(context);
	}

	//새로운 윈도우를 요청할 때(onCreateWindow)
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		// The popup enables JavaScript and multiple windows so it can run scripts and open further
		// windows through this same path.
		WebView childView = new WebView(contextRef.get());
		WebSettings settings = childView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportMultipleWindows(true);

		Dialog childDialog = new Dialog(contextRef.get());
		childDialog.setContentView(childView);
		childDialog.show();

		childView.setWebChromeClient(new CloseWindowChromeClient(childDialog)); //close 메시지를 받을 WebChromeClient 세팅
		// The new WebView is handed back through the WebViewTransport in resultMsg, and sending
		// the message delivers it to the opener.
		WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
		transport.setWebView(childView);
		resultMsg.sendToTarget();

		return true; //true인경우 개발자가 직접 resultMsg로부터 WebView를셋팅
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// Only one custom view at a time: a second request is rejected at once by telling its
		// callback the view is hidden.
		if (customView != null) {
			callback.onCustomViewHidden();
			return;
		}

		// The orientation is saved so hide can restore it; the overload taking
		// requestedOrientation ignores that value and delegates here.
		savedOrientation = ((Activity) contextRef.get()).getRequestedOrientation();

		FrameLayout decor = (FrameLayout) ((Activity) contextRef.get()).getWindow().getDecorView();
		// The view sits in a black container that consumes touches and covers the whole decor
		// view, so the page beneath gets no input.
		fullscreenContainer = new TouchBlockingLayout(contextRef.get());

		fullscreenContainer.addView(view, FULLSCREEN_PARAMS);
		decor.addView(fullscreenContainer, FULLSCREEN_PARAMS);
		customView = view;
		setFullscreen(true);
		customViewCallback = callback;
	}

	@Override
	public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
		onShowCustomView(view, callback);
	}

	@Override
	public void onHideCustomView() {
		if (customView == null) {
			return;
		}

		setFullscreen(false);

		FrameLayout decor = (FrameLayout) ((Activity) contextRef.get()).getWindow().getDecorView();
		decor.removeView(fullscreenContainer);
		fullscreenContainer = null;
		customView = null;
		customViewCallback.onCustomViewHidden();
		((Activity) contextRef.get()).setRequestedOrientation(savedOrientation);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		//alert 를 띄울 때 호출되며 message 를 다이얼로그로 보여준다.
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(view.getContext());
		// The alert dialog cannot be cancelled, so its single button, through JsConfirmListener,
		// is the only way the JsResult is settled.
		alt_bld.setTitle(contextRef.get().getString(R.string.sys_tit_notice))
				.setMessage(message)
				.setPositiveButton(contextRef.get().getString(R.string.confirm),
						new JsConfirmListener(result, 1))
				.setCancelable(false).create().show();
		return true; //false를 리턴할경우, AlertDialog 생성
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		// The confirm button confirms and the cancel button cancels the JsResult, so the page's
		// confirm() returns true or false accordingly.
		builder.setTitle(contextRef.get().getString(R.string.sys_tit_notice))
				.setMessage(message)
				.setPositiveButton(contextRef.get().getString(R.string.confirm), new JsConfirmListener(result, 0))
				.setNegativeButton(contextRef.get().getString(R.string.cancel), new WebDialogClickListener(0, result))
				.setCancelable(false).create().show();
		return true;
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams
			fileChooserParams) {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*, video/*");
		// The callback is stored on that activity because the chooser's result returns to its
		// onActivityResult under request code 2002.
		WebViewActivity.instance.filePathCallback = filePathCallback;
		WebViewActivity.instance.startActivityForResult(Intent.createChooser(i, "Select picture"), 2002);
		return true;
	}


	/**
	 * Black full-screen backdrop whose onTouchEvent returns true, so every touch that reaches it
	 * is consumed.
	 */
	public static final class TouchBlockingLayout extends FrameLayout {

		public TouchBlockingLayout(Context context) {
			super(context);
			setBackgroundColor(ContextCompat.getColor(context, android.R.color.black));
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return true;
		}
	}
}
