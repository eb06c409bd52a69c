/*
 * Click listener for ScanResultActivity. Mode 0 returns to ScanCameraActivity for a new scan,
 * closing the activities above it and finishing the result screen; any other mode hides the count
 * alert.
 */
package app.scanner;

import android.content.Intent;
import android.view.View;

import com.eldazo.scanner.controller.ScanCameraActivity;
import com.eldazo.scanner.controller.ScanResultActivity;

/** Scan result action handling for re-scan navigation and alert dismissal. */
public final class ScanResultClickListener implements View.OnClickListener {
    public final int mode;

    public final ScanResultActivity activity;

    public ScanResultClickListener(ScanResultActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                Intent intent = new Intent(activity.self, ScanCameraActivity.class);

                intent.setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);

                activity.startActivity(intent);
                activity.finish();
                break;
            default:
                activity.countAlertLayout.setVisibility(View.GONE);
        }
    }
}
