/*
 * Shows the scan guide and then opens ScanCameraActivity, either automatically three seconds after
 * each resume or when OK is tapped with both camera and fine-location permission granted. onResume
 * schedules the timed redirect and installs the OK handler; the OK handler and onPause cancel the
 * pending timer, and onDestroy cancels the task. When a permission is missing, OK shows a dialog
 * that cannot be cancelled, and its button requests both permissions with code 999.
 */
package com.eldazo.scanner.controller;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.eldazo.exocobio.R;

import java.util.Timer;
import java.util.TimerTask;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import util.PrefsUtils;

public class ScanGuideActivity extends Activity {
    public ScanGuideActivity context = this;
    /**
     * Requested together from the OK dialog.
     */
    public final String[] requiredPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
    public TimerTask redirectTask = null;
    public Timer redirectTimer = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_guide);
        // Stores false under "setGuide" each time the guide is created.
        PrefsUtils.putBoolean(context, "setGuide", false);

        ImageButton backButton = (ImageButton) findViewById(R.id.btnMenuBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Runs on the Timer's background thread; CLEAR_TOP brings an existing scan screen forward,
        // and the guide then finishes.
        redirectTask = new TimerTask() {
            @Override
            public void run() { // 3초 뒤에 자동으로 GO TO SCAN
                Intent intent = new Intent(ScanGuideActivity.this, ScanCameraActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        };

        // A new Timer is created on each resume, because a cancelled Timer cannot schedule work
        // again.
        redirectTimer = new Timer();
        redirectTimer.schedule(redirectTask, 3000);

        final LinearLayout shopOKButton = (LinearLayout) findViewById(R.id.expOkBtn);
        shopOKButton.bringToFront();
        shopOKButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The null test lets OK act once per resume: the first tap cancels and clears
                    // the timer, and later taps do nothing until onResume runs again.
                    if (null != redirectTimer) {
                        redirectTimer.cancel();
                        redirectTimer = null;

                        boolean isPermissionOkay = true;
                        // Both permissions must be granted.
                        if (ContextCompat.checkSelfPermission(ScanGuideActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED
                        || ContextCompat.checkSelfPermission(ScanGuideActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                            // Denial of either permission blocks the move to the scan screen.
                            isPermissionOkay = false;
                        }

                        Log.e("percheck:", isPermissionOkay ? "true" : "false");

                        if (isPermissionOkay) {
                            Intent intent = new Intent(context, ScanCameraActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        } else {
                            // The dialog cannot be dismissed without pressing OK, which triggers
                            // the permission request.
                            new AlertDialog.Builder(context)
                                    .setCancelable(false)
                                    .setTitle(R.string.prompt_title)
                                    .setMessage(R.string.tfit_check_authority)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ActivityCompat.requestPermissions(ScanGuideActivity.this, requiredPermissions, 999);
                                        }
                                    })
                                    .create().show();
                        }
                    }
                }
            });
    }

    @Override
    public final void onPause() {
        super.onPause();

        // onResume schedules a new redirect, so the pending one must not fire while paused.
        if (null != redirectTimer) {
            redirectTimer.cancel();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // The task is cancelled as well, so a redirect that has already been queued does not open
        // the scan screen after destruction.
        if (null != redirectTask) {
            redirectTask.cancel();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key and only closes the guide.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
