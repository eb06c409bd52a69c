/*
 * When run, sets PermissionInfoActivity's exitPending back to false; this happens on the Timer's
 * thread, not the UI thread.
 */
package app.scanner;

import com.eldazo.scanner.controller.PermissionInfoActivity;

import java.util.TimerTask;

/** exitPending 상태를 초기화하는 단일 타이머 태스크 */
public final class PermissionInfoResetTask extends TimerTask {

    public final PermissionInfoActivity activity;

    public PermissionInfoResetTask(PermissionInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.exitPending = false;
    }
}
