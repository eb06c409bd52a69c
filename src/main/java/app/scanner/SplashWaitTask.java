/*
 * When run, calls openNextScreen on the held SplashActivity, from the Timer's thread rather than
 * the UI thread.
 */
package app.scanner;

import com.eldazo.scanner.controller.SplashActivity;

import java.util.TimerTask;

/** SplashActivity의 다음 화면 열기를 실행하는 타이머 태스크 */
public final class SplashWaitTask extends TimerTask {

    public final SplashActivity activity;

    public SplashWaitTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.openNextScreen();
    }
}
