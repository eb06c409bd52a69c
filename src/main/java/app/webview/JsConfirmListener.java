/*
 * Dialog button listener that settles a JavaScript alert or confirm by calling confirm on its
 * JsResult. Mode 0 and every other mode make the same call, so mode only records which dialog
 * created it.
 */
package app.webview;

import android.content.DialogInterface;
import android.webkit.JsResult;

// 1. onJsAlert용 (type = 1)
// 2. onJsConfirm용 (type = 0)
public final class JsConfirmListener implements DialogInterface.OnClickListener {
   public final int mode;
   public final JsResult result;

   public JsConfirmListener(JsResult jsResult, int type) {
      this.mode = type;
      this.result = jsResult;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch (mode) {
         case 0:
            result.confirm(); // onJsConfirm
            break;
         default:
            result.confirm(); // onJsAlert
            break;
      }
   }
}
