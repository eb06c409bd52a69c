/*
 * One click listener serves four screens, and the int action chosen at construction decides how
 * the untyped target is cast and what a click does. Action 1 switches a password field between
 * masked and plain text while keeping the cursor. Action 2 marks the first-run guide as done and
 * opens CustomMainActivity, and 3 toggles the camera torch and its button icon. Any other value
 * hides the count alert of ScanResultActivityForBenev. The target must be of the type its action
 * casts to, or the click throws ClassCastException.
 */
package app.click;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;

import util.PrefsUtils;

import com.eldazo.exocobio.R;
import com.eldazo.scanner.controller.AppGuideActivity;
import com.eldazo.scanner.controller.CustomMainActivity;
import com.eldazo.scanner.controller.ScanCameraActivity;
import com.eldazo.scanner.controller.ScanResultActivityForBenev;
import com.google.android.material.textfield.PasswordToggleEndIconDelegate;

/** Click listener whose action selects password toggle, guide completion, torch toggle or alert dismissal. */
public final class ClickHandler implements View.OnClickListener {

    /**
     * Picks the branch in onClick; any value other than 1, 2 or 3 takes the default branch, which
     * expects a ScanResultActivityForBenev.
     */
    public final int action;
    public final Object target;

    public ClickHandler(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 1:
                PasswordToggleEndIconDelegate toggle = (PasswordToggleEndIconDelegate) target;
                if (toggle.editText != null) {
                    // The cursor end is read before the transformation is swapped and set again
                    // afterwards, so the cursor stays where it was; a negative value (no
                    // selection) is not restored.
                    int start = toggle.editText.getSelectionEnd();
                    // True when the field is currently masked, so true removes the mask (null) and
                    // false applies PasswordTransformationMethod.
                    boolean isVisible =
                            (toggle.editText != null)
                                    && (toggle.editText.getTransformationMethod()
                                            instanceof PasswordTransformationMethod);
                    toggle.editText.setTransformationMethod(
                            isVisible ? null : PasswordTransformationMethod.getInstance());
                    if (start >= 0) {
                        toggle.editText.setSelection(start);
                    }
                    // Runs after the swap so the end icon reflects the new masked or plain state.
                    toggle.refreshIconState();
                }
                break;
            case 2:
                AppGuideActivity guide = (AppGuideActivity) target;
                // The flag is stored as false before leaving the guide.
                PrefsUtils.putBoolean(guide.activity, "FirstAppUser", false);
                Intent intent = new Intent(guide.activity, CustomMainActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, an existing CustomMainActivity in the task is
                // brought forward and the activities above it are closed; the guide then finishes
                // itself.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                guide.startActivity(intent);
                guide.finish();
                break;
            case 3:
                ScanCameraActivity owner = (ScanCameraActivity) target;
                // Until a camera is bound, a click does nothing.
                if (owner.camera != null) {
                    if (owner.cameraInfo.hasFlashUnit()) {
                        // The torch LiveData may still hold null; only 1 is treated as on, so null
                        // or any other value turns the torch on and shows the flash-on icon.
                        Integer torchState = owner.cameraInfo.getTorchState().getValue();
                        if (torchState != null && torchState.intValue() == 1) {
                            owner.cameraControl.enableTorch(false);
                            owner.flashButton.setBackgroundResource(R.drawable.ico_flash_off);
                        } else {
                            owner.cameraControl.enableTorch(true);
                            owner.flashButton.setBackgroundResource(R.drawable.ico_flash_on);
                        }

                    } else {
                        Log.e("ScanCameraActivity", "flash unit not found");
                    }
                }
                break;
            default:
                ((ScanResultActivityForBenev) target)
                        .countAlertLayout.setVisibility(View.GONE);
        }
    }
}
