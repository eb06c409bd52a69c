/*
 * Dialog button listener whose type decides the target's class. Type 0 casts the target to
 * JsResult and cancels it, so confirm() returns false. Any other type casts it to SslErrorHandler
 * and calls proceed. A mismatched target throws ClassCastException.
 */
package app.webview;

import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;

// 1. onJsConfirm의 취소
// 2. onReceivedSslError의 확인
public final class WebDialogClickListener implements DialogInterface.OnClickListener {
   public final Object target;
   public final int type;

   public WebDialogClickListener(int type, Object target) {
      this.type = type;
      this.target = target;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch (type) {
         case 0:
            ((JsResult) target).cancel();
            return;
         default:
            ((SslErrorHandler) target).proceed();
            return;
      }
   }
}
