/*
 * Builds the settings menu. Two switches store the sound and vibration flags, and one row opens
 * the survey screen. The version row shows the installed versionName and opens the store page when
 * the MarketVersion preference is Y. Both the on-screen back button and the hardware back key
 * simply finish the activity.
 */
package com.eldazo.scanner.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.eldazo.exocobio.R;

import util.PrefsUtils;

public class MenuActivity extends Activity {
    /**
     * Both fields point to this activity once onCreate runs and let the anonymous listeners reach
     * it. They are null before that.
     */
    public MenuActivity activity = null;
    public MenuActivity context = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;

        setContentView(R.layout.exocobio_menu);

        Switch swtSound = (Switch)findViewById(R.id.swtSound);
        // Each toggle writes its state straight to preferences, so the value is saved the moment
        // the user flips it.
        swtSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if (isChecked) {
                    PrefsUtils.putBoolean(context, "SoundAlarm", true);
                } else {
                    PrefsUtils.putBoolean(context, "SoundAlarm", false);
                }
            }
        });

        Switch swtVibrate = (Switch)findViewById(R.id.swtVibration);
        swtVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if (isChecked) {
                    PrefsUtils.putBoolean(context, "VibrateAlarm", true);
                } else {
                    PrefsUtils.putBoolean(context, "VibrateAlarm", false);
                }
            }
        });

        // The listeners are already attached, so restoring a checked state fires them and writes
        // true back, the same value that was just read. A stored false leaves the switch as the
        // layout sets it.
        if (PrefsUtils.getBoolean(context, "SoundAlarm")) {
            swtSound.setChecked(true);
        }

        if (PrefsUtils.getBoolean(context, "VibrateAlarm")) {
            swtVibrate.setChecked(true);
        }

        LinearLayout btnUserInfo = (LinearLayout)findViewById(R.id.menuUserInfo);
        // Only these two rows are null-checked, so a layout without them still loads. The
        // switches, the version text and the back button must exist.
        if (btnUserInfo != null) {
            btnUserInfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the survey screen with isPrivicyCheck set to Y and clears any
                    // activities above an existing instance of it.
                    Intent surveyIntent = new Intent(context, SurveyActivity.class);
                    surveyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    surveyIntent.putExtra("isPrivicyCheck", "Y");
                    startActivity(surveyIntent);
                }
            });
        }

        TextView txtAppVersion = (TextView)findViewById(R.id.txtAppVersion);
        ImageView imgNeedUpdate = (ImageView)findViewById(R.id.need_update);
        String appVersion = "";
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("CommonUtil", "", e);
        }
        txtAppVersion.setText("Ver " + appVersion);

        LinearLayout btnAppUpdate = (LinearLayout)findViewById(R.id.menuAppUpdate);
        if (btnAppUpdate != null) {
            btnAppUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing MarketVersion reads as N, so the store page opens only when Y was
                    // stored. Otherwise a toast shows the version description.
                    if (PrefsUtils.getString(context, "MarketVersion", "N").equals("Y")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                        activity.startActivity(intent);
                    } else {
                        Toast.makeText(activity, getText(R.string.menu_set_version_desc2), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        ImageButton btnMenuBack = (ImageButton)findViewById(R.id.btnMenuBack);
        btnMenuBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getResources().getConfiguration().locale.getLanguage();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
