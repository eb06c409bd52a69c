/*
 * Stand-in for the camera (a device; CameraX is not served here): the provider of the one back
 * camera. The camera "sees" the picture file named by the system property camera.image: while an
 * image analysis is bound to a started lifecycle, it hands that picture's frames to the analysis;
 * without the setting it sees nothing.
 */
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public final class ProcessCameraProvider {
    public static ProcessCameraProvider instance;

    public final Context context;
    public final Camera camera = new Camera();
    public final List<UseCase> bound = new ArrayList<>();
    public LifecycleOwner owner;

    public ProcessCameraProvider(Context context) {
        this.context = context;
    }

    public static synchronized ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ProcessCameraProvider(context.getApplicationContext());
        }
        return Futures.immediateFuture(instance);
    }

    public synchronized Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        this.owner = owner;
        for (UseCase useCase : useCases) {
            bound.add(useCase);
            if (useCase instanceof ImageAnalysis) {
                stream(owner, (ImageAnalysis) useCase);
            }
        }
        return camera;
    }

    public synchronized void unbindAll() {
        bound.clear();
    }

    public synchronized boolean streams(LifecycleOwner owner, UseCase useCase) {
        Lifecycle.State state = owner.getLifecycle().getCurrentState();
        return instance == this && bound.contains(useCase) && state != Lifecycle.State.DESTROYED;
    }

    /** Hands the picture's frames (its luminance) to the analysis, ten a second, while it is bound. */
    public void stream(final LifecycleOwner owner, final ImageAnalysis analysis) {
        final String path = System.getProperty("camera.image");
        if (path == null || path.isEmpty()) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedImage picture = ImageIO.read(new File(path));
                    if (picture == null) {
                        throw new IOException("not a picture");
                    }
                    int width = picture.getWidth();
                    int height = picture.getHeight();
                    byte[] luminance = new byte[width * height];
                    for (int y = 0; y < height; y++) {
                        for (int x = 0; x < width; x++) {
                            int rgb = picture.getRGB(x, y);
                            luminance[y * width + x] = (byte) ((299 * ((rgb >> 16) & 0xff)
                                    + 587 * ((rgb >> 8) & 0xff) + 114 * (rgb & 0xff)) / 1000);
                        }
                    }
                    while (streams(owner, analysis)) {
                        if (owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                            analysis.deliver(new ImageProxy(luminance, width, height, analysis));
                        }
                        Thread.sleep(100);
                    }
                } catch (IOException e) {
                    System.err.println("camera stand-in: can't read " + path + ": " + e);
                } catch (Exception e) {
                    // the analysis executor shut down, or the thread was stopped: the camera stops
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
