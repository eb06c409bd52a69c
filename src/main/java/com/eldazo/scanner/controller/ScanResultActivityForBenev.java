/*
 * Shows an alternate result screen that reads only the scan count from the Intent and reveals the
 * count alert at 10 or more. Banner clicks go to ActionClickListener and close clicks to
 * ClickHandler, and the back key returns to ScanCameraActivity.
 */
package com.eldazo.scanner.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eldazo.exocobio.R;

import action.ActionClickListener;

import app.click.ClickHandler;

public class ScanResultActivityForBenev extends Activity {
    public final static int DEFAULT_INT = 0;
    public double scanCount = 0;
    public RelativeLayout countAlertLayout;

    public ImageView bannerImage;
    public Button closeButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_result_benev);

        Intent i = getIntent();
        // A missing extra gives 0, so the alert stays hidden.
        scanCount = i.getDoubleExtra("scanCount", DEFAULT_INT);

        countAlertLayout = (RelativeLayout) findViewById(R.id.viewScanCountAlert);
        bannerImage = (ImageView) findViewById(R.id.bn_bottom);
        closeButton = (Button) findViewById(R.id.btnAlertClose);

        // Inclusive threshold: 10 shows the alert and 9 does not.
        if(scanCount >= 10) {
            countAlertLayout.setVisibility(View.VISIBLE);
        }

        bannerImage.setOnClickListener(new ActionClickListener(4, this));
        closeButton.setOnClickListener(new ClickHandler(4, this));
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The Intent is built with the application context but launched through this
            // activity's startActivity, so it stays in the current task; CLEAR_TOP brings the scan
            // screen forward.
            Intent intent = new Intent(getApplicationContext(), ScanCameraActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
