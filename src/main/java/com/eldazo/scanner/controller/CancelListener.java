package com.eldazo.scanner.controller;

import android.content.DialogInterface;

/**
 * Does nothing, so cancelling a dialog that uses it only dismisses the dialog.
 */
public final class CancelListener implements DialogInterface.OnCancelListener {

    @Override
    public final void onCancel(DialogInterface dialog) {
        // nothing to do on cancel
    }

}
