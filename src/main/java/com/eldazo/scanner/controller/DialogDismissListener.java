/*
 * Button handler that closes its dialog on any button click and does nothing when the dialog is
 * null.
 */
package com.eldazo.scanner.controller;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
  @Override
  public final void onClick(DialogInterface dialog, int id) {
     if(dialog != null) {
        dialog.dismiss();
     }
  }
}
