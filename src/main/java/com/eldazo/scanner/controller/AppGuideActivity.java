/*
 * Shows a three-step guide in a swipeable ViewPager, with pages built by GuidePagerAdapter from
 * the title, image and text resource arrays. A page change listener shows the scan button only on
 * the final page. The close image, the skip button and the scan button each just finish the
 * activity, which returns to whatever launched it.
 */
package com.eldazo.scanner.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import adapter.GuidePagerAdapter;

import com.eldazo.exocobio.R;

public class AppGuideActivity extends Activity {
    /**
     * Holds the outer instance so the anonymous listeners below can call finish on it, because
     * inside them this refers to the listener.
     */
    public AppGuideActivity activity = this;
    public ViewPager viewPager;

    public int[] stepTitles = {R.string.dmf_guide_step1, R.string.dmf_guide_step2, R.string.dmf_guide_step3} ;
    public int[] stepImages = {};
    public int[] stepTexts = {R.string.dmf_guide_text1, R.string.dmf_guide_text2, R.string.dmf_guide_text3};
    public static final int initialIndex = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_guide_main);
        viewPager = (ViewPager) findViewById(R.id.app_view_pager);
        PagerAdapter appAdapter = new GuidePagerAdapter(getLayoutInflater(), stepTitles, stepImages, stepTexts);

        ImageView textGuideClose = (ImageView)findViewById(R.id.img_guide_close);

        textGuideClose.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        Button scanBtn = (Button) findViewById(R.id.btnScanCamera); //마지막 페이지에서만 보이기
        ImageView nav = (ImageView)findViewById(R.id.img_app_guide_nav);

        ImageButton skipBtn = (ImageButton)findViewById(R.id.guide_skip);

        // Both buttons share clickListener, which tells them apart by view id.
        scanBtn.setOnClickListener(clickListener);
        skipBtn.setOnClickListener(clickListener); // 가이드 스킵

        viewPager.setAdapter(appAdapter);

        ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three titles the button shows only at position 2, since 2 + 1 equals the
                // length, and positions 0 and 1 hide it. Adding a step to stepTitles moves the
                // button to the new last page.
                if((position+1) == stepTitles.length) {
                    scanBtn.setVisibility(View.VISIBLE);
                } else {
                    scanBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };

        viewPager.addOnPageChangeListener(changeListener);

        // tell the pager that the adapter's data has changed
        appAdapter.notifyDataSetChanged();
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View btn) {
            // Skip and scan fall through to the same finish call, and any other id is ignored.
            switch(btn.getId()) {
                case R.id.guide_skip:
                case R.id.btnScanCamera:
                    activity.finish();
                    break;
            }
        }
    };
}
