/*
 * A daemon thread between the camera analyzer and the listener. setFrame stores only the newest
 * luminance frame under lock and wakes the thread. run takes and clears that frame and decodes it
 * outside the lock, and deliver posts each code type and text to the listener on the main looper.
 * While paused is set the thread waits; once stopped is set it ends. It decodes only after its
 * owner starts it.
 */
package scan;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * 스캔 작업 스레드: 카메라의 최신 프레임을 ZXing으로 읽어 코드를 메인 스레드의 listener에 넘긴다.
 * paused인 동안 lock에서 대기하고 stopped가 되면 끝난다.
 */
public final class ScanState extends Thread {
    public final Object lock = new Object();
    /**
     * Read only inside the lock in run().
     */
    public boolean paused = false;
    public volatile boolean stopped = false;

    public final ScanStateListener listener;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final MultiFormatReader reader = new MultiFormatReader();

    // the latest frame's luminance plane, not read yet
    public byte[] frame = null;
    /**
     * The stride can exceed the width when the camera pads rows; all three are guarded by lock
     * together with frame.
     */
    public int frameStride, frameWidth, frameHeight;

    public ScanState(ScanStateListener listener) {
        this.listener = listener;
        setDaemon(true);
    }

    /** Keeps the camera's latest frame for the worker; an unread older one is dropped. */
    public void setFrame(byte[] luminance, int rowStride, int width, int height) {
        synchronized (lock) {
            frame = luminance;
            frameStride = rowStride;
            frameWidth = width;
            frameHeight = height;
            lock.notify();
        }
    }

    @Override
    public void run() {
        while (!stopped) {
            byte[] data;
            int stride, width, height;
            synchronized (lock) {
                // The timed wait returns even without a notify, so stopped and paused are
                // rechecked at least every 100 ms. An interrupt ends the thread.
                if (paused || frame == null) {
                    try {
                        lock.wait(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                    continue;
                }
                data = frame;
                stride = frameStride;
                width = frameWidth;
                height = frameHeight;
                // Clearing frame means each frame is decoded at most once. Frames that arrive
                // during a decode overwrite one another, and only the latest is taken next.
                frame = null;
            }
            decode(data, stride, width, height);
        }
    }

    public void decode(byte[] data, int stride, int width, int height) {
        try {
            // The whole frame is the source: left 0, top 0, width by height, rows stride bytes
            // apart, not mirrored. The reader keeps state between calls, so the finally block
            // resets it after every frame, whether a code was found or not.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, stride, height, 0, 0, width, height, false))));
            BarcodeFormat format = result.getBarcodeFormat();
            // A QR code is reported as "QR"; any other format is reported by its enum name, such
            // as EAN_13.
            deliver(format == BarcodeFormat.QR_CODE ? "QR" : format.name(), result.getText());
        } catch (ReaderException e) {
            // no code in this frame
        } catch (RuntimeException e) {
            // Any other runtime error from decoding reaches the listener as type "ERROR" with its
            // message, or "null" when it has none.
            deliver("ERROR", String.valueOf(e.getMessage()));
        } finally {
            reader.reset();
        }
    }

    public void deliver(final String codeType, final String codeResult) {
        // Posting to the main handler runs the listener on the main thread, where it can touch
        // views.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onScanResult(codeType, codeResult);
            }
        });
    }

    public interface ScanStateListener {
        void onScanResult(String codeType, String codeResult);
    }
}
