/*
 * Stand-in for the text-field library's password-toggle delegate (package-private there): the
 * password field; refreshIconState() refreshes the toggle, checked while the text shows plain.
 */
package com.google.android.material.textfield;

import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

public final class PasswordToggleEndIconDelegate {
    public final EditText editText;
    public boolean checked;

    public PasswordToggleEndIconDelegate(EditText editText) {
        this.editText = editText;
    }

    public void refreshIconState() {
        checked = !(editText.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
