/*
 * When run, starts PermissionInfoActivity and finishes the splash screen. The intent is built from
 * the static SplashActivity.instance, while starting and finishing go through the held activity;
 * this runs on the Timer's thread.
 */
package app.scanner;

import android.content.Intent;

import com.eldazo.scanner.controller.PermissionInfoActivity;
import com.eldazo.scanner.controller.SplashActivity;

import java.util.TimerTask;

/** PermissionInfoActivity로 이동하는 타이머 태스크 */
public final class SplashPermissionTask extends TimerTask {

    public final SplashActivity activity;

    public SplashPermissionTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(SplashActivity.instance,
                PermissionInfoActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
