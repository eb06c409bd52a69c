/*
 * Runs the scanning screen: it binds the back camera preview with CameraX, receives each decoded
 * code through a ScanState listener, and posts that code to a verification endpoint together with
 * device, app and location details. onCreate wires the views, builds and starts the ScanState
 * listener, then starts camera binding along two paths: cameraProviderFuture into bindCamera, and
 * initCameraProvider's CameraBindTask, which also receives the executor and scanState. Scanning is
 * gated by scanState.paused under scanState.lock; a recognized code and onPause set it, and within
 * this class only onResume clears it and notifies the lock. Pinch zoom goes through ZoomListener,
 * zoom is set to 1.5 on bind and on resume, and onDestroy shuts the executor down and marks
 * scanState stopped.
 */
package com.eldazo.scanner.controller;

import scan.CameraBindTask;
import scan.ScanState;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraFilter;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.core.ZoomState;
import androidx.camera.core.impl.LensFacingCameraFilter;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.eldazo.exocobio.R;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.PrefsUtils;

import app.webview.ActivityDialogClickListener;

import app.click.ClickHandler;

import app.scanner.ScanCallback;
import app.scanner.ScanCameraTouchListener;

import api.ApiClientFactory;
import api.ApiService;

import location.LocationHelper;

public class ScanCameraActivity extends AppCompatActivity {
    /**
     * Self reference assigned in onCreate, so it is null before then; the scan listener and the
     * static dialog helper use it as their Context.
     */
    public ScanCameraActivity context;

    public static final int DEFAULT_INT = 0;

    /**
     * Kept as a field so the listener added in onCreate can call get() on it; that listener only
     * runs once the future has completed, so get() returns without waiting.
     */
    public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    /**
     * These three stay null until bindCamera runs and are then set together, which is why onResume
     * and ZoomListener test for null before using them.
     */
    public Camera camera = null;
    public CameraControl cameraControl = null;
    public CameraInfo cameraInfo = null;
    /**
     * Created in onCreate; its lock and paused flag are shared by the scan listener, onResume and
     * onPause.
     */
    public ScanState scanState;
    /**
     * Handed to CameraBindTask at construction time, replaced when camera permission is granted,
     * and shut down in onDestroy.
     */
    public ExecutorService executor;

    public ScaleGestureDetector scaleDetector = null;
    /**
     * Compared against 1 in ZoomListener to choose between resetting it and applying the pinch to
     * the camera.
     */
    public float zoomRatio = 1f;

    // used to limit repeated recognition
    public String lastScanned = "";
    /**
     * Millisecond time of the last accepted scan; starting at 0 means the very first scan always
     * clears the 500 ms gap check.
     */
    public long lastScanTime = 0;

    public PreviewView previewView = null;
    public ImageView flashButton = null;

    /**
     * Stays null when the stored preference is empty; within this class it is only logged.
     */
    public ArrayList<String> qrList = null;
    /**
     * Last QR text with group separators removed; it becomes the serial sent for QR codes.
     */
    public String qrResult = "";

    /**
     * Static helper that takes the activity explicitly; the dialog cannot be cancelled, so it
     * closes only through the positive button, which is handled by ActivityDialogClickListener(1,
     * activity).
     */
    public static void showResolutionAlert(ScanCameraActivity activity) {
        new AlertDialog.Builder(activity.context)
            .setTitle(activity.context.getString(R.string.exo_res_pop_tit))
            .setCancelable(false)
            .setMessage(activity.context.getString(R.string.exo_res_pop_msg))
            .setPositiveButton(activity.context.getString(R.string.yes), new ActivityDialogClickListener(1, activity))
            .create()
            .show();
    }

    /**
     * Closes the screen directly without calling super; the annotation silences the lint warning
     * about that missing call.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public final void onBackPressed() {
        this.finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_camera);

        // Must be set before the scan listener and dialogs are built, since they read it.
        context = this;

        // get qr list
        String qrListStr = PrefsUtils.getString(this, "APP_READ_QR_LIST", "");
        // A stored value such as "A1/B2" becomes ["A1", "B2"]; an empty preference skips the split
        // and leaves qrList null.
        if (!qrListStr.equals("")) {
            qrList = new ArrayList<>(Arrays.asList(qrListStr.split("/")));
        }

        ImageButton backButton = (ImageButton) findViewById(R.id.btnScanCamearaBack);
        backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        // 카메라 권한 설정 >> 권한 허용시 pass
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 100 is matched in onRequestPermissionsResult. The request is
            // asynchronous, so onCreate carries on setting up the camera before the user answers.
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, 100);
        }

        previewView = (PreviewView) findViewById(R.id.previewView);
        // Touches on the preview go to ScanCameraTouchListener, while the flash button goes to
        // ClickHandler with code 3.
        previewView.setOnTouchListener(new ScanCameraTouchListener(this));
        flashButton = (ImageView) findViewById(R.id.btnFlash);
        flashButton.setOnClickListener(new ClickHandler(3, this));

        // initialize for zoom-in, -out
        if (scaleDetector == null) {
            scaleDetector = new ScaleGestureDetector(this, new ZoomListener());
        }

        // ScanState calls this with a code type and text; the type "ERROR" means codeResult holds
        // an error message rather than a code.
        scanState = new ScanState(new ScanState.ScanStateListener() {
                @Override
                public void onScanResult(String codeType, String codeResult) {
                    try {
                        final long currentScanTime = System.currentTimeMillis();
                        // Debounce example: an accepted scan at 10 000 ms followed by one at 10
                        // 400 ms gives a gap of 400, which is not over 500, so the second is
                        // ignored. A null result is also dropped.
                        if ((currentScanTime - lastScanTime > 500) && codeResult != null && lastScanned != codeResult) {
                            if (codeType.equals("ERROR")) {
                                Log.e("ScanCameraActivity", "SCAN ERROR : " + codeResult);
                                Toast.makeText(context, "scanning error. check process.", Toast.LENGTH_SHORT).show();
                            } else {
                                if (codeType.equals("QR")) {
                                    // strip group separator characters
                                    qrResult = codeResult.replaceAll(String.valueOf('\u001d'), "");
                                    Log.e("ScanCameraActivity", "SCAN TYPE : " + codeType);
                                    Log.e("ScanCameraActivity", "SCAN RESULT : " + qrResult);
                                    Log.e("ScanCameraActivity", "qrList : " + qrList);
                                }

                                // scanner가 한번 돌고 난 후 현재 시각 재설정
                                lastScanTime = currentScanTime;

                                // pause scanning after a code is recognized
                                // Paused under scanState.lock. onResume clears the flag and
                                // notifies the same lock, so scanning stays paused until the
                                // activity resumes.
                                synchronized (scanState.lock) {
                                    scanState.paused = true;
                                }

                                // 알람 설정
                                PrefsUtils.playAlarm(context, PrefsUtils.getBoolean(context, "SoundAlarm"), PrefsUtils.getBoolean(context, "VibrateAlarm"));

                                Log.e("ScanCameraActivity", "<<<<<<<<<<<<<<<<<<<<<<<< : " + codeResult);

                                // POST : verify server url
                                long time = System.currentTimeMillis() / 1000;
                                // Request time in whole seconds; for example 12 345 678 ms becomes
                                // "12345". The same string is both sent encrypted and used to
                                // build the per-field key.
                                String ut = String.valueOf(time);

                                String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                                String serial = "";
                                // QR codes send the separator-stripped text, and every other type
                                // sends the raw result.
                                if (codeType.equals("QR")) {
                                    serial = qrResult;
                                } else {
                                    serial = codeResult;
                                }

                                String appVersion = "";
                                // If the package lookup fails, appVersion stays "" and the failure
                                // is only logged.
                                try {
                                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                                    appVersion = packageInfo.versionName;
                                } catch (PackageManager.NameNotFoundException e) {
                                    Log.e("CommonUtil", "", e);
                                }
                                String brand = Build.BRAND;
                                String model = Build.MODEL;
                                String systemInfo = PrefsUtils.getSystemInfo();

                                String p21 = "";
                                String p22 = "";
                                String p23 = "";
                                String p24 = "";
                                String p25 = "";
                                String p26 = "";
                                // The location fields end up in one of three states: null when a
                                // location cannot be obtained, "" when one can be obtained but
                                // getLocation returns null, and the fix's values as strings
                                // otherwise.
                                LocationHelper locationHelper = new LocationHelper(context);
                                if (locationHelper.canGetLocation) {
                                    Location location = locationHelper.getLocation();
                                    if (null != location) {
                                        p21 = location.getProvider();
                                        p22 = String.valueOf(location.getAccuracy());
                                        p23 = String.valueOf(location.getLatitude());
                                        p24 = String.valueOf(location.getLongitude());
                                        p25 = String.valueOf(location.getAltitude());
                                        p26 = String.valueOf(location.getSpeed());
                                    }
                                } else {
                                    p21 = null;
                                    p22 = null;
                                    p23 = null;
                                    p24 = null;
                                    p25 = null;
                                    p26 = null;
                                }

                                // ut is encrypted with its own key, and every other field with a
                                // key made from the same ut string plus a fixed suffix, so the
                                // field key changes each second.
                                String encryptedUt;
                                String param0;
                                String param1;
                                String param2;
                                String param3;
                                String param11;
                                String param12;
                                String p13;
                                String p14;
                                String p15;
                                try {
                                    // control ut value
                                    encryptedUt = PrefsUtils.encrypt(ut, "YOUR_UT_SECRET_KEY");

                                    param0 = PrefsUtils.encrypt(codeType, ut + "YOUR_PARAM_SECRET_KEY");
                                    param12 = PrefsUtils.encrypt(androidId, ut + "YOUR_PARAM_SECRET_KEY");
                                    param1 = PrefsUtils.encrypt(serial, ut + "YOUR_PARAM_SECRET_KEY");
                                    param2 = PrefsUtils.encrypt(appVersion, ut + "YOUR_PARAM_SECRET_KEY");
                                    param3 = PrefsUtils.encrypt("SAMPLECO_VERIFY", ut + "YOUR_PARAM_SECRET_KEY");
                                    param11 = PrefsUtils.encrypt("AOS", ut + "YOUR_PARAM_SECRET_KEY");
                                    p13 = PrefsUtils.encrypt(systemInfo, ut + "YOUR_PARAM_SECRET_KEY");
                                    p14 = PrefsUtils.encrypt(brand, ut + "YOUR_PARAM_SECRET_KEY");
                                    p15 = PrefsUtils.encrypt(model, ut + "YOUR_PARAM_SECRET_KEY");
                                    p21 = PrefsUtils.encrypt(p21, ut + "YOUR_PARAM_SECRET_KEY");
                                    p22 = PrefsUtils.encrypt(p22, ut + "YOUR_PARAM_SECRET_KEY");
                                    p23 = PrefsUtils.encrypt(p23, ut + "YOUR_PARAM_SECRET_KEY");
                                    p24 = PrefsUtils.encrypt(p24, ut + "YOUR_PARAM_SECRET_KEY");
                                    p25 = PrefsUtils.encrypt(p25, ut + "YOUR_PARAM_SECRET_KEY");
                                    p26 = PrefsUtils.encrypt(p26, ut + "YOUR_PARAM_SECRET_KEY");
                                } catch (Exception e) {
                                    // Any encryption failure surfaces here, and the outer catch
                                    // prints it. In that case no request is sent, and because
                                    // paused was already set, scanning stays paused until
                                    // onResume.
                                    throw new RuntimeException(e);
                                }
                                // p13 to p15 are stored under the keys param13 to param15; the
                                // server sees only these map keys, not the local variable names.
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("ut", encryptedUt);
                                params.put("param0", param0);
                                params.put("param1", param1);
                                params.put("param2", param2);
                                params.put("param3", param3);
                                params.put("param11", param11);
                                params.put("param12", param12);
                                params.put("param13", p13);
                                params.put("param14", p14);
                                params.put("param15", p15);
                                params.put("param21", p21);
                                params.put("param22", p22);
                                params.put("param23", p23);
                                params.put("param24", p24);
                                params.put("param25", p25);
                                params.put("param26", p26);

                                ApiService apiService = ApiClientFactory.getClient("https://verify-api.example/").createService();
                                // enqueue returns at once; ScanCallback, built with this activity,
                                // receives the response later.
                                apiService.post("api/verify/check/product/auth", params).enqueue(new ScanCallback(context));
                            }
                        }
                    } catch (Exception e) {
                        // Prints any failure from the listener so that it does not propagate back
                        // into the ScanState call.
                        e.printStackTrace();
                    }
                }
            });
        // Started only after its listener is in place.
        scanState.start();

        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
            // First binding path: runs on the main thread once the provider is ready and hands it
            // to bindCamera.
            cameraProviderFuture.addListener(new Runnable() {
                @Override
                public void run() {
                    try {
                        bindCamera(cameraProviderFuture.get());
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }, ContextCompat.getMainExecutor(this));

        // create executor (thread pool) for background
        executor = Executors.newCachedThreadPool();
        // bind camera use cases
        initCameraProvider();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Clears the duplicate marker, then unpauses and notifies so that a thread waiting on the
        // lock can continue.
        this.lastScanned = "";

        // resume scanning
        synchronized (scanState.lock) {
            scanState.paused = false;
            scanState.lock.notify();
        }

        // cameraControl is null before the first bind, so the zoom reset only happens once a
        // camera has been bound.
        if (cameraControl != null) cameraControl.setZoomRatio(1.5f);
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Resets the flash icon to its off image whenever the screen leaves the foreground.
        flashButton.setBackgroundResource(R.drawable.ico_flash_off);

        // stop scanning
        synchronized (scanState.lock) {
            scanState.paused = true;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100: // 카메라 권한 관련 처리
                // grantResults can be empty when the request is interrupted, which counts as a
                // denial here. On a grant, a fresh executor is created and the camera is bound
                // again through CameraBindTask; on a denial, a toast is shown and the screen
                // closes.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    executor = Executors.newCachedThreadPool();
                    initCameraProvider();
                } else {
                    Toast.makeText(this,
                            "\uce74\uba54\ub77c \uad8c\ud55c\uc744 \ud5c8\uc6a9\ud558\uc154\uc57c \uba85\ud568\uc744 \uc2a4\uce94\ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4.",
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
                // Any other request code is left to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // The activity only receives touches that no view consumed; touches on the preview go to
        // its own listener first.
        scaleDetector.onTouchEvent(event);

        return super.onTouchEvent(event);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (executor != null) {
            executor.shutdown();
        }
        // Set after the executor shutdown so that ScanState can see the screen is gone.
        this.scanState.stopped = true;
    }

    public final class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public final boolean onScale(ScaleGestureDetector detector) {
            // A factor above 1 means the fingers moved apart, and below 1 means a pinch.
            float delta = detector.getScaleFactor();
            // check permission for camera access.
            if (ContextCompat.checkSelfPermission(ScanCameraActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                if (cameraInfo != null) {
                    // The LiveData value can be null before the camera has published a zoom state,
                    // so that case is skipped.
                    ZoomState zs = cameraInfo.getZoomState().getValue();
                    if (zs != null) {
                        float currentZoomRatio = zs.getZoomRatio();
                        float minZoomRatio = zs.getMinZoomRatio();
                        float maxZoomRatio = zs.getMaxZoomRatio();
                        if (zoomRatio != 1 && Math.signum(delta) != Math.signum(zoomRatio)) {
                            // reset when the scale direction changed
                            zoomRatio = 1;
                        } else {
                            // The new ratio is the current ratio times the factor, clamped to the
                            // camera's range. For example, 2.0 × 1.25 = 2.5 stays 2.5 with a
                            // maximum of 8, while 1.2 × 0.5 = 0.6 is raised to a minimum of 1.0.
                            float ratio = currentZoomRatio * delta;
                            float newZoomRatio = Math.max(minZoomRatio, Math.min(ratio, maxZoomRatio));

                            cameraControl.setZoomRatio(newZoomRatio);
                        }
                    }
                }
            }
            // Returning true marks the event as handled, so the detector measures the next factor
            // from this point.
            return true;
        }
    }

    /**
     * Second binding path: CameraBindTask receives the current executor, scanState and preview
     * surface provider, and runs on the main thread when the provider is ready.
     */
    public final void initCameraProvider() {
        // set camera binder async
        ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(this);
        future.addListener(new CameraBindTask(this, future, this.executor, this.scanState, previewView.getSurfaceProvider()), ContextCompat.getMainExecutor(this));
    }

    /**
     * Called on the main thread by the listener added in onCreate.
     */
    public final void bindCamera(ProcessCameraProvider cameraProvider) {
        // 1. display the preview from camera
        Preview preview = new Preview.Builder()
            .build();

        // The value 1 is CameraX's LENS_FACING_BACK; a LinkedHashSet keeps the filters in the
        // order they were added.
        LinkedHashSet<CameraFilter> linkedSet = new LinkedHashSet<>();
        // back camera of a device
        linkedSet.add(new LensFacingCameraFilter(1));

        // use linked set as sensor input
        CameraSelector cameraSelector = new CameraSelector(linkedSet);

        // PERFORMANCE mode lets PreviewView use a SurfaceView where the device supports it.
        previewView.setImplementationMode(PreviewView.ImplementationMode.PERFORMANCE);
        previewView.setFocusable(View.FOCUSABLE);

        preview.setSurfaceProvider(previewView.getSurfaceProvider());
        // Binding to this activity's lifecycle lets CameraX open and close the camera along with
        // it; control and info are taken from the returned Camera.
        camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview);
        cameraControl = camera.getCameraControl();
        cameraInfo = camera.getCameraInfo();

        // zoom 1.5 by default
        this.cameraControl.setZoomRatio(1.5f);
    }
}
