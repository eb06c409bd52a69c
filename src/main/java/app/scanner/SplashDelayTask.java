package app.scanner;

import com.eldazo.scanner.controller.SplashActivity;

import java.util.TimerTask;

/** Timer task that opens the next screen of SplashActivity */
public final class SplashDelayTask extends TimerTask {

    public final SplashActivity activity;

    public SplashDelayTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Called from the Timer's thread, not the UI thread.
        activity.openNextScreen();
    }
}
