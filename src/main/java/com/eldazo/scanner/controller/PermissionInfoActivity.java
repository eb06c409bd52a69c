/*
 * Walks the user through runtime permissions one at a time after they tap the OK button, then
 * hands off to the main screen. requestNextPermission drives the whole flow: the button click
 * starts it, and onRequestPermissionsResult calls it again after each system prompt, with
 * permissionIndex carrying the position between calls. Once no permission is left to ask for, a
 * first-time user is asked about push alerts, and the answer is stored as PushAlarm.
 * CustomMainActivity then opens and this activity finishes. The back key uses the same two-press
 * exit as the home screen.
 */
package com.eldazo.scanner.controller;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import app.scanner.PermissionInfoResetTask;

import com.eldazo.exocobio.R;

import java.util.Timer;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import util.PrefsUtils;

public class PermissionInfoActivity extends Activity {
    /**
     * Pairs a permission name with the string resource shown as its rationale.
     */
    public final class PermissionItem {
        public String name;
        public int descriptionId;

        public PermissionItem(String name, int descriptionId) {
            this.name = name;
            this.descriptionId = descriptionId;
        }
    }

    public final PermissionItem[] permissions = {
        new PermissionItem(Manifest.permission.CAMERA, R.string.prompt_camera),
        new PermissionItem(Manifest.permission.ACCESS_FINE_LOCATION, R.string.prompt_location)
    };
    /**
     * Index of the next entry to check. It only grows, so each permission is checked at most once
     * per activity instance.
     */
    public int permissionIndex = 0;

    public PermissionInfoActivity activity = this;

    public boolean exitPending = false;


    @SuppressWarnings("deprecation")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        PrefsUtils.putBoolean(activity, "popupFirst", false);
        setContentView(R.layout.permission_info);

        Button btnPermission = (Button)findViewById(R.id.btnPermissionOk);

        btnPermission.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Set before the first request so that the end of the walk takes the push consent
                // path.
                PrefsUtils.putBoolean(activity, "FirstAppUser", true);

                requestNextPermission();
            }
        });
    }

    public final void requestNextPermission() {
        boolean requested = false;
        // Stops at the first permission not yet granted and skips granted ones. For example, with
        // camera granted and location not, the first call moves past index 0, asks for location
        // and leaves the index at 2, so the next call finds nothing left.
        while (permissionIndex < permissions.length && !requested) {
            final PermissionItem item = permissions[permissionIndex];
            final String[] requestArray = new String [] { item.name };
            if (ContextCompat.checkSelfPermission(this, item.name) != PackageManager.PERMISSION_GRANTED) {
                // the notification permission only gets a rationale on Android 13 and later
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || !TextUtils.equals("android.permission.POST_NOTIFICATIONS", item.name))
                        && ActivityCompat.shouldShowRequestPermissionRationale(this, item.name)) {
                    // Neither listed permission is the notification one, so only the rationale
                    // check decides here. When it is true, the request waits for OK on a dialog
                    // that cannot be cancelled.
                    new AlertDialog.Builder(this)
                            .setCancelable(false)
                            .setTitle(R.string.prompt_title)
                            .setMessage(item.descriptionId)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @SuppressLint("NewApi")
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(PermissionInfoActivity.this, requestArray, 999);
                                }
                            })
                            .create()
                            .show();
                } else {
                    ActivityCompat.requestPermissions(this, requestArray, 999);
                }
                requested = true;
            }
            // The index advances even for the permission just requested, so the result callback
            // resumes with the next one whether this one was granted or denied.
            ++permissionIndex;
        }

        // Reached only when a call finds nothing left to ask for, including the call made after
        // the last permission result.
        if (!requested) {
            if (PrefsUtils.getBoolean(activity, "FirstAppUser")) {
                try {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setTitle(getResources().getString(R.string.app_name));
                    dialog.setMessage(getResources().getString(R.string.set_push_msg));
                    dialog.setCancelable(false);
                    // With cancelling disabled, only the two buttons close the dialog, and the
                    // attached listener does nothing on cancel anyway.
                    dialog.setOnCancelListener(new CancelListener());

                    // Agree and disagree differ only in the PushAlarm value they store. Both then
                    // open the main screen and finish this one.
                    dialog.setPositiveButton(getResources().getString(R.string.set_push_agree),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    PrefsUtils.putBoolean(activity, "PushAlarm", true);

                                    Intent mainIntent = new Intent(PermissionInfoActivity.this,CustomMainActivity.class);
                                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(mainIntent);
                                    finish();
                                }
                            });

                    dialog.setNegativeButton(getResources().getString(R.string.set_push_disagree),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    PrefsUtils.putBoolean(activity, "PushAlarm", false);

                                    Intent mainIntent = new Intent(PermissionInfoActivity.this,CustomMainActivity.class);
                                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(mainIntent);
                                    finish();
                                }
                            });

                    dialog.create();
                    dialog.show();

                } catch(Exception e) {
                    Log.e("PermissionInfoActivity", e.toString());
                }
            } else {

                // Without the first-user flag, the push question is skipped and the main screen
                // opens directly.
                Intent mainIntent = new Intent(activity,CustomMainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(mainIntent);

                finish();
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code and grant results are ignored, so a denial simply moves on to the next
        // permission.
        requestNextPermission();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(!exitPending){
                Toast.makeText(this, R.string.finishApp, Toast.LENGTH_SHORT).show();
                exitPending = true;

                // Same two-press exit as the home screen: this sets exitPending and schedules the
                // task to run once after 2000 ms. This class never clears the flag itself.
                PermissionInfoResetTask task = new PermissionInfoResetTask(this);
                Timer timer = new Timer();
                timer.schedule(task, 2000);
            }else{
                overridePendingTransition(0, android.R.anim.fade_out);
                moveTaskToBack(true);						// 태스크를 백그라운드로 이동
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            return true;

        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
}
