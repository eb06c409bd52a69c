/*
 * Serves as the home screen. It works out the device language, swaps in the English center image
 * when the language is English, and sends its two buttons to the scan guide or the settings menu.
 * The back key uses a two-press exit: the first press shows a toast and sets exitPending, and a
 * second press while the flag is set moves the task to the back and kills the process.
 */
package com.eldazo.scanner.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import app.scanner.CustomMainResetTask;

import com.eldazo.exocobio.R;

import java.util.Locale;
import java.util.Timer;

import util.PrefsUtils;

public class CustomMainActivity extends Activity {
    public CustomMainActivity activity = null;

    public ImageView mainCenterImage;

    public boolean exitPending = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_main);
        activity = this;

        // Only Chinese keeps the country, so language zh with country TW becomes zh-TW. Any
        // failure falls back to en, which also selects the English image below.
        String lang;
        try {
            Locale locale = getResources().getConfiguration().locale;
            lang = locale.getLanguage();
            if (lang.equals("zh")) {
                lang = lang + "-" + locale.getCountry();
            }
        } catch (Exception e) {
            Log.e("CommonUtil", "getCurrentLanguage", e);
            lang = "en";
        }

        PrefsUtils.putBoolean(activity, "popupFirst", false);
        Button btnMain_UserCamera = (Button)findViewById(R.id.btn_main_user_camera);
        btnMain_UserCamera.setOnClickListener(menuClickListener);


        ImageView menuBtn = (ImageView)findViewById(R.id.btn_main_menu);
        menuBtn.setOnClickListener(menuClickListener);

        mainCenterImage = (ImageView)findViewById(R.id.img_main_center);
        // Every language other than en keeps the center image that the layout sets.
        if(lang.equals("en")) {
            mainCenterImage.setImageResource(R.drawable.exoco_main_en);
        }
        Log.e("CustomMainActivity","read qr list"+ PrefsUtils.getString(activity, "APP_READ_QR_LIST", ""));
    }

    public View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mainIntent = null;
            Log.e("setGuide : >>>", ""+PrefsUtils.getBoolean(activity,"setGuide"));
            switch (v.getId()) {
                // Opens the scan guide with scanUIType set to P. CLEAR_TOP closes any activities
                // above an existing instance of the target in this task.
                case R.id.btn_main_user_camera:
                    mainIntent = new Intent(activity,ScanGuideActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mainIntent.putExtra("scanUIType", "P");
                    startActivity(mainIntent);
                    break;
                case R.id.btn_main_menu:
                    mainIntent = new Intent(activity,MenuActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);
                    break;
            }
        }
    };


    @Override
    public final void onResume() {
        super.onResume();
    }


    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(!exitPending){
                Toast.makeText(this, R.string.finishApp, Toast.LENGTH_SHORT).show();
                exitPending = true;

                // The task receives this activity and runs once, 2000 ms later, on the Timer's own
                // thread. This class never clears exitPending itself.
                CustomMainResetTask task = new CustomMainResetTask(this);
                Timer timer = new Timer();
                timer.schedule(task, 2000);
            }else{
                // Turns off the enter animation and fades this screen out. The process is then
                // killed, which ends every activity in it.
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
