/*
 * Dialog click handler whose integer type decides how the untyped target is cast and used. Type 0
 * cancels an SslErrorHandler. Type 1 restarts a ScanCameraActivity's camera and wakes its scan
 * thread. Any other value opens the SplashActivity's pendingText as a VIEW URI and then finishes
 * that activity. Each type must be paired with a target of the matching class, or the cast throws
 * ClassCastException.
 */
package app.webview;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.SslErrorHandler;

import com.eldazo.scanner.controller.ScanCameraActivity;
import com.eldazo.scanner.controller.SplashActivity;

// 1. onReceivedSslError의 취소
// 2. ScanCameraActivity의 스캐너 잠금 해제
// 3. SplashActivity의 확인
public final class ActivityDialogClickListener implements DialogInterface.OnClickListener {
   public final Object target;
   public final int type;

   public ActivityDialogClickListener(int type, Object target) {
      this.type = type;
      this.target = target;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch (type) {
         case 0: // onReceivedSslError
            ((SslErrorHandler) target).cancel();
            return;
         case 1: // ScanCameraActivity
            ScanCameraActivity activity = (ScanCameraActivity) target;
            activity.initCameraProvider();
            // 대기 중인 스캔 스레드를 깨운다
            synchronized (activity.scanState.lock) {
               // The flag is cleared while the shared lock is held and before notify, so a thread
               // waiting on that lock sees paused as false when it wakes.
               activity.scanState.paused = false;
               activity.scanState.lock.notify();
            }
            return;
         default: // SplashActivity
            SplashActivity splash = (SplashActivity) target;
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.setData(Uri.parse(splash.pendingText));
            splash.startActivity(i);
            splash.finish();
            return;
      }
   }
}
