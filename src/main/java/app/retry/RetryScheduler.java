package app.retry;

import android.os.Handler;

/** 지연된 재시도를 Handler에 등록하는 내부 헬퍼입니다. */
public final class RetryScheduler {

    public static boolean postRetry(Handler handler, Runnable retryTask) {
        // Runs the task after 500 ms, tagged with the token for removal.
        return handler.postDelayed(retryTask, "retry_token", 500L);
    }
}
