/*
 * Splash screen that, on each resume, posts a config request with a fixed device type and app name
 * and hands the response to SplashLoadCallback together with this activity. The public static
 * helpers take the activity but do their string, package and preference lookups through the static
 * instance, so onCreate must have run before they are called. Routing checks the camera and fine
 * location grants. Depending on the result and the FirstAppUser preference, it schedules a timer
 * task or calls openNextScreen, which opens the permission info or main screen and finishes the
 * splash.
 */
package com.eldazo.scanner.controller;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.eldazo.exocobio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import androidx.appcompat.app.AppCompatActivity;
import util.PrefsUtils;
import app.webview.ActivityDialogClickListener;
import app.scanner.SplashDelayTask;
import app.scanner.SplashLoadCallback;
import app.scanner.SplashPermissionTask;
import app.scanner.SplashWaitTask;
import api.ApiClientFactory;
import api.ApiService;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds for the fallback and permission timer tasks; the all-granted route
     * uses a fixed 2000 ms instead.
     */
    public int SPLASH_DELAY = 500;
    public String[] PERMISSION_LIST = {
            "android.permission.CAMERA",
            "android.permission.ACCESS_FINE_LOCATION"
    };
    public String pendingText = null;

    /**
     * Set in onCreate and used by the static helpers for context lookups.
     */
    public static SplashActivity instance = null;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        instance = this;

    }

    @Override
    public void onResume() {
        super.onResume();

        Log.e("SplashActivity", "checkAppUpdateVersion");
        // This runs in onResume, so the request is sent again whenever the splash comes back to
        // the foreground.
        HashMap<String, Object> doPostData = new HashMap<>();
        doPostData.put("deviceTy", "AOS");
        doPostData.put("appName", "SAMPLE_VERIFY");
        try {
            ApiService baseData = ApiClientFactory.getClient("https://appconfig.example/").createService();
            baseData.post("api/getConfig", doPostData).enqueue(new SplashLoadCallback(this));
        } catch (Exception e) {
            // If building the client or enqueueing throws, SplashWaitTask is still scheduled after
            // SPLASH_DELAY on the Timer's background thread.
            Log.e("SplashActivity", "checkAppUpdateVersion exception error : " + e.getLocalizedMessage());
            new Timer().schedule(new SplashWaitTask(SplashActivity.this), SPLASH_DELAY);
        }
    }

    /**
     * A false isUpdate shows nothing. Otherwise the dialog cannot be cancelled with back or an
     * outside tap, and its only button goes to ActivityDialogClickListener with code 2.
     */
    public static void showUpdateDialog(SplashActivity activity, boolean isUpdate) {
        AlertDialog dialog = null;
        if (isUpdate) {
            dialog = new AlertDialog.Builder(activity).setTitle("")
                    .setCancelable(false)
                    .setMessage(instance.getString(R.string.exo_splash_pop_up))
                    .setPositiveButton(instance.getString(R.string.exo_splash_pop_btn_up), new ActivityDialogClickListener(2, activity))
                    .create();
            dialog.show();
        }
    }


    public static boolean isUpdateRequired(SplashActivity activity, String serverVersion) {
        boolean isUpdateVer = false;

        String localVer = "";
        int versionCode = 0;

        // Reduces the server version to digits by removing letters and then dots, so "v1.2.3"
        // becomes "123", which is then compared as a plain integer.
        String sVerS = serverVersion.replaceAll("[a-zA-z]", "");
        sVerS = sVerS.replaceAll("\\.", "");


        try {
            // If the package lookup fails, versionCode stays 0 and any positive server number
            // counts as newer.
            localVer = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionCode + "";
            versionCode = Integer.valueOf(localVer);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Integer.parseInt throws NumberFormatException when no digits remain; nothing here
        // catches it.
        int sver = Integer.parseInt(sVerS);

        // Only a strictly lower local code means an update: against "1.2.3" (123), code 122 gives
        // true and 123 gives false.
        if(versionCode < sver){
            isUpdateVer = true;
        }
        return  isUpdateVer;
    }

    public static void routeNextScreen(SplashActivity activity) {
        boolean isGoodPermission = true;

        for (String permStr : activity.PERMISSION_LIST) {
            boolean isGoodItem = ContextCompat.checkSelfPermission(activity, permStr) == PackageManager.PERMISSION_GRANTED;
            if (isGoodItem == false) {
                isGoodPermission = false;
            }
        }

        // When a grant is missing, a true FirstAppUser flag schedules SplashPermissionTask after
        // SPLASH_DELAY; otherwise openNextScreen runs at once. When all are granted,
        // SplashDelayTask runs after 2000 ms.
        if (!isGoodPermission) {
            boolean nextLogin = PrefsUtils.getBoolean(SplashActivity.instance, "FirstAppUser");

            if (nextLogin) {
                new Timer().schedule(new SplashPermissionTask(activity), activity.SPLASH_DELAY);
            } else {
                activity.openNextScreen();
            }
        } else {
            new Timer().schedule(new SplashDelayTask(activity), 2000);
        }
    }

    public static void saveQrDotIds(SplashActivity activity, HashMap<String, Object> hashMap) {
        Gson gson = new Gson();

        // Serializing "dots" and parsing it back turns it into a plain list of Gson-parsed maps.
        ArrayList dotArray = gson.fromJson(gson.toJson(hashMap.get("dots")), ArrayList.class);
        if (dotArray.size() == 0) {
            PrefsUtils.putString(instance, "APP_READ_QR_LIST","");
        } else {
            ArrayList<String> allDotArray = new ArrayList<>();
            for (int i = 0; i < dotArray.size(); i++) {
                HashMap<String, Object> hashMapSSO = gson.fromJson(gson.toJson(dotArray.get(i)), HashMap.class);
                // A missing authTy becomes the string "null", fails the QR test and is skipped.
                String authTy = String.valueOf(hashMapSSO.get("authTy"));
                if(authTy.equals("QR")){
                    allDotArray.add(String.valueOf(hashMapSSO.get("dotId")));
                }
            }
            // For ids "7" (QR), "9" (other) and "12" (QR), the stored value is "7/12". Numeric ids
            // come back from Gson as doubles, so 7 would store as "7.0".
            String dotIdsToString = String.join("/", allDotArray);
            Log.e("dotIdsToString : ",dotIdsToString);

             PrefsUtils.putString(instance, "APP_READ_QR_LIST", dotIdsToString);
        }
    }

    /**
     * Grants are checked again at call time. Any missing one leads to PermissionInfoActivity,
     * otherwise CustomMainActivity.
     */
    public void openNextScreen() {
        try {
            boolean hasPermission = true;

            for (String permStr : PERMISSION_LIST) {
                int permissionCheck = ContextCompat.checkSelfPermission(SplashActivity.this, permStr);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false;
                }
            }

            Intent intent = null;
            if (!hasPermission) {
                intent = new Intent(SplashActivity.instance, PermissionInfoActivity.class);
            } else {
                intent = new Intent(SplashActivity.instance, CustomMainActivity.class);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Finishing keeps the splash off the back stack, so back from the next screen does not
            // return here.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
