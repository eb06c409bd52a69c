/*
 * Chrome client for a popup WebView that dismisses the popup's hosting dialog when the page closes
 * its window.
 */
package app.webview;

import android.app.Dialog;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class CloseWindowChromeClient extends WebChromeClient {
	public final Dialog dialog;

	public CloseWindowChromeClient(Dialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void onCloseWindow(WebView window) {
		dialog.dismiss();
	}
}
