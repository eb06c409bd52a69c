/*
 * Stand-in for the text-field library's password-toggle delegate (package-private there): f the
 * password field; q() refreshes the toggle, checked while the text shows plain.
 */
package d3;

import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

public final class u_2 {
    public final EditText f;
    public boolean checked;

    public u_2(EditText f) {
        this.f = f;
    }

    public void q() {
        checked = !(f.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
