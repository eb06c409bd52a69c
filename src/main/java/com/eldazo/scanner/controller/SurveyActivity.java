/*
 * Survey screen that collects a gender and an age band, highlighting the chosen buttons in purple
 * and greying the others. Confirming saves both to preferences with a firstInputUserInfo flag and
 * calls proceedToMain. Skipping asks for confirmation and then proceeds without saving. onCreate
 * restores saved answers; a saved age hides skip and enlarges OK. The trimmed isPrivicyCheck extra
 * decides whether proceedToMain opens the main screen and whether back runs the
 * press-twice-to-exit handling.
 */
package com.eldazo.scanner.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.eldazo.exocobio.R;

import java.util.Timer;

import util.PrefsUtils;

import app.scanner.SurveyResetTask;

public class SurveyActivity extends Activity {
    /**
     * Both of these refer to this activity; the listeners and proceedToMain use hostContext as the
     * Context.
     */
    public SurveyActivity selfActivity = this;
    public SurveyActivity hostContext = this;
    public TextView btnFemale = null;
    public TextView btnMale = null;
    public Button btnOk = null;
    public Button btnSkip = null;
    /**
     * Null means no choice yet, and the OK handler tests exactly that. Buttons or saved
     * preferences fill these in.
     */
    public String selectedGender = null;
    public String selectedAge = null;
    /**
     * True from the first back press until the SurveyResetTask scheduled 2 s later runs; a second
     * back in that window exits.
     */
    public boolean exitPending = false;
    /**
     * Holds the trimmed extra, or an empty string when it is absent, so later equals calls never
     * see null.
     */
    public String privacyCheckString = null;

    /**
     * Six age buttons; slot i holds the button for age (i+1)*10.
     */
    public TextView[] btnAges = new TextView[6];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.survey_main);

        Intent intent = getIntent();
        String isPrivicyCheckString = intent.getStringExtra("isPrivicyCheck");
        privacyCheckString = "";
        if(isPrivicyCheckString != null) {
            try {
                privacyCheckString = isPrivicyCheckString.trim();
            } catch (Exception e) {
                Log.e("trimString", e.toString());
            }
        }

        if(privacyCheckString.equals("Y")){

        }



        btnMale = findViewById(R.id.btnMale);
        btnFemale = findViewById(R.id.btnFemale);

        for (int i = 0; i < btnAges.length; i++) {
            String btnAge = "btnAge";
            // Derives the label and view id name from the index: i = 2 gives age "30" and looks up
            // the id named "btnAge30" at run time.
            String age = (i + 1) + "0";
            // The listener captures index and age, so each button keeps its own slot and value.
            final int index = i;
            TextView btnAge1 = findViewById(getResources().getIdentifier(btnAge + age, "id", hostContext.getPackageName()));
            btnAges[i] = btnAge1;
            btnAge1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Greys all six before highlighting the tapped one, so exactly one age stays
                    // purple. selectedAge stores the label, such as "30".
                    for (int a = 0; a < btnAges.length; a++) {
                        btnAges[a].setTextColor(Color.parseColor("#cfcfcf"));
                    }
                    btnAges[index].setTextColor(Color.parseColor("#7248bd"));
                    selectedAge = age;
                }
            });
        }

        ImageButton btnMenuClose = findViewById(R.id.btnMenuBack);
        btnMenuClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnOk = findViewById(R.id.btnSurveyOk);
        btnSkip = findViewById(R.id.btnSurveySkip);

        // The two gender buttons act as a toggle: tapping one highlights it, greys the other and
        // records "F" or "M".
        btnFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnFemale.setTextColor(Color.parseColor("#7248bd"));
                btnMale.setTextColor(Color.parseColor("#cfcfcf"));
                selectedGender = "F";
            }
        });
        btnMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnMale.setTextColor(Color.parseColor("#7248bd"));
                btnFemale.setTextColor(Color.parseColor("#cfcfcf"));
                selectedGender = "M";
            }
        });
        if (btnOk != null) {
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog dialog = null;
                    // Gender is checked before age, so with both missing only the gender prompt
                    // appears. Each prompt's button only closes it.
                    if (selectedGender == null) {
                        dialog = new AlertDialog.Builder(hostContext)
                                .setTitle(hostContext.getString(R.string.abib_survey_pop_tit))
                                .setMessage(hostContext.getString(R.string.earthniq_check_gender))
                                .setPositiveButton(hostContext.getString(R.string.yes), new DialogDismissListener())
                                .create();
                    } else if (selectedAge == null) {
                        dialog = new AlertDialog.Builder(hostContext)
                                .setTitle(hostContext.getString(R.string.abib_survey_pop_tit))
                                .setMessage(hostContext.getString(R.string.earthniq_check_age))
                                .setPositiveButton(hostContext.getString(R.string.yes), new DialogDismissAltListener())
                                .create();
                    } else {
                        PrefsUtils.putString(hostContext, "userGender", selectedGender);
                        PrefsUtils.putString(hostContext, "userAge", String.valueOf(selectedAge));
                        PrefsUtils.putBoolean(hostContext, "firstInputUserInfo", true);

                        proceedToMain(SurveyActivity.this);
                        // Returns before show() because dialog is still null on this path.
                        return;
                    }
                    dialog.show();
                }
            });
        }
        if(btnSkip != null) {
            btnSkip.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Skip proceeds only after the user confirms in this dialog, and any saved
                    // gender and age stay untouched.
                    AlertDialog dialog = new AlertDialog.Builder(hostContext)
                            .setTitle(hostContext.getString(R.string.abib_survey_pop_tit))
                            .setMessage(hostContext.getString(R.string.abib_survey_pop_skip))
                            .setNegativeButton(hostContext.getString(R.string.sc_list_confirm),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            proceedToMain(SurveyActivity.this);
                                        }
                                    }
                            ).create();
                    dialog.show();
                }
            });
        }
        // Restored values count as selections, so a returning user can press OK without tapping
        // anything.
        selectedGender = PrefsUtils.getString(hostContext, "userGender", null);
        selectedAge = PrefsUtils.getString(hostContext, "userAge", null);

        if (selectedGender != null) {
                if(selectedGender.equals("F")) {
                    btnFemale.setTextColor(Color.parseColor("#7248bd"));
                } else if(selectedGender.equals("M")) {
                    btnMale.setTextColor(Color.parseColor("#7248bd"));
                }
        }
        if (selectedAge != null) {
            // Compares the stored age with the same "10" to "60" labels and highlights the match;
            // an unknown value highlights nothing.
            for (int i = 0; i < btnAges.length; i++) {
                String age = (i + 1) + "0";
                if (selectedAge.equals(age)) {
                    btnAges[i].setTextColor(Color.parseColor("#7248bd"));
                    break;
                }
            }
        }

        // With a saved age, skip is hidden and OK becomes 300 by 50 dp. The sizes are converted to
        // pixels for the current density and written into the button's existing layout params.
        if(selectedAge != null) {
            btnSkip.setVisibility(View.GONE);
            int width1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
            int height1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
            ViewGroup.LayoutParams lp = btnOk.getLayoutParams();
            lp.width = width1;
            lp.height = height1;
        }
    }

    /**
     * When privacyCheckString is "Y" this only finishes. Otherwise it starts CustomMainActivity
     * under either FirstAppUser value and then finishes.
     */
    public static void proceedToMain(SurveyActivity selfActivity) {
        if(!selfActivity.privacyCheckString.equals("Y")) {
            boolean isNewUser = PrefsUtils.getBoolean(selfActivity.hostContext, "FirstAppUser");
            if(!isNewUser) { // normal user
                selfActivity.startActivity(new Intent(selfActivity.hostContext, CustomMainActivity.class));
            } else { // new user
                selfActivity.startActivity(new Intent(selfActivity.hostContext, CustomMainActivity.class));
            }
        }
        selfActivity.finish();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here only when privacyCheckString is not "Y". Other keys, and back in
        // that mode, get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && !privacyCheckString.equals("Y")) {
            if(!privacyCheckString.equals("Y")) {
                // The first press shows a toast, arms exitPending and schedules SurveyResetTask on
                // a Timer thread after 2000 ms.
                if(!exitPending) {
                    Toast.makeText(this, R.string.finishApp, Toast.LENGTH_SHORT).show();
                    exitPending = true;
                    Timer timer = new Timer();
                    timer.schedule(new SurveyResetTask(this),2000); //2s
                } else {
                    // A second press while armed sends the task to the background and kills this
                    // process, which ends the whole app, not just this screen.
                    this.overridePendingTransition(0, android.R.anim.fade_out);
                    this.moveTaskToBack(true);
                    Process.killProcess(Process.myPid());
                }
            }
            // Consuming the key keeps the default back handling from also finishing the screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
