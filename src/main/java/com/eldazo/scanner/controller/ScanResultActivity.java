/*
 * Displays a verification result built from the serial number, distribution type and scan count
 * passed in the launching Intent. It switches to the _en image set when the distribution type
 * contains "O" and shows a count alert once the count reaches 10. Button clicks are handed to
 * ScanResultClickListener and ActionClickListener, and the back key returns to ScanCameraActivity.
 */
package com.eldazo.scanner.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldazo.exocobio.R;

import action.ActionClickListener;

import app.scanner.ScanResultClickListener;

public class ScanResultActivity extends Activity {
    /**
     * Set in onCreate and used as the Intent context in onKeyDown.
     */
    public ScanResultActivity self = null;

    public ImageView topImage, goodsImage, goodsNameImage;
    public Button websiteButton, alertCloseButton;

    public String distributionType = null;

    public String lastValue = "";

    public TextView codeText;
    public RelativeLayout countAlertLayout;
    public final static int DEFAULT_INT = 0;
    public double scanCount = 0;
    public ImageButton backButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_res);
        self = this;

        codeText = (TextView) findViewById(R.id.txtQrCode);
        backButton = (ImageButton) findViewById(R.id.btnResultBack);
        websiteButton = (Button) findViewById(R.id.btnResultWebsite);

        topImage = (ImageView) findViewById(R.id.exocoResultTopImg);
        goodsImage = (ImageView) findViewById(R.id.exocoResultGoodsImg);
        goodsNameImage = (ImageView) findViewById(R.id.exocoResultGoodsNameImg);

        countAlertLayout = (RelativeLayout) findViewById(R.id.viewScanCountAlert);
        alertCloseButton = (Button) findViewById(R.id.btnAlertClose);

        Intent i = getIntent();
        String serialNumber = i.getStringExtra("serialNum");
        distributionType = i.getStringExtra("dstrbTy");
        // A missing extra gives 0, which keeps the count alert hidden.
        scanCount = i.getDoubleExtra("scanCount", DEFAULT_INT);

        codeText.setText(serialNumber);

        // A type such as "O1" switches all three images to the _en set; otherwise the layout's own
        // images stay.
        if(distributionType.contains("O")) {
            topImage.setImageResource(R.drawable.exoco_result_top_img_en);
            goodsImage.setImageResource(R.drawable.exoco_result_goods_img_en);
            goodsNameImage.setImageResource(R.drawable.exoco_result_goods_name_img_en);
        }

        Log.e("ScanResultActivity", "scanCount : " + scanCount);
        // The threshold is inclusive: a count of 9 keeps the alert hidden and 10 shows it.
        if(scanCount >= 10) {
            countAlertLayout.setVisibility(View.VISIBLE);
        }

        // The same listener class serves back (0) and alert close (1), told apart by the second
        // argument.
        backButton.setOnClickListener(new ScanResultClickListener(this, 0));
        websiteButton.setOnClickListener(new ActionClickListener(3, this));
        alertCloseButton.setOnClickListener(new ScanResultClickListener(this, 1));
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // CLEAR_TOP returns to a scan screen already in the task by clearing the activities
            // above it.
            Intent intent = new Intent(self, ScanCameraActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
