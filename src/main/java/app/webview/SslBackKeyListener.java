/*
 * Back-key listener for an SSL error dialog. When Back is released, it cancels the
 * SslErrorHandler, dismisses the dialog and consumes the event. Any other key, or the key press
 * itself, returns false.
 */
package app.webview;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;

public final class SslBackKeyListener implements DialogInterface.OnKeyListener {
   public final SslErrorHandler handler;

   /**
    * @param handler 프로그램 접근여부 결정 핸들러
    */
   public SslBackKeyListener(SslErrorHandler handler) {
      this.handler = handler;
   }

   @Override
   public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
         handler.cancel();
         dialog.dismiss();
         return true;
      }
      return false;
   }
}
