/*
 * When run, sets CustomMainActivity's exitPending back to false; this happens on the Timer's
 * thread, not the UI thread.
 */
package app.scanner;

import com.eldazo.scanner.controller.CustomMainActivity;

import java.util.TimerTask;

/** exitPending 상태를 초기화하는 단일 타이머 태스크 */
public final class CustomMainResetTask extends TimerTask {

    public final CustomMainActivity activity;

    public CustomMainResetTask(CustomMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.exitPending = false;
    }
}
