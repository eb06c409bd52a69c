/*
 * When run, sets SurveyActivity's exitPending back to false; this happens on the Timer's thread,
 * not the UI thread.
 */
package app.scanner;

import com.eldazo.scanner.controller.SurveyActivity;

import java.util.TimerTask;

/** exitPending 상태를 초기화하는 단일 타이머 태스크 */
public final class SurveyResetTask extends TimerTask {

    public final SurveyActivity activity;

    public SurveyResetTask(SurveyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.exitPending = false;
    }
}
