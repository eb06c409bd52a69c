/*
 * Runs once the camera provider future is complete. It builds a preview drawn onto the given
 * surface provider and an image analysis whose analyzer hands each frame's first plane to
 * scanState. It then clears earlier bindings and binds both use cases to the lifecycle owner,
 * selecting the camera through a lens-facing filter. If the future fails or the thread is
 * interrupted, the stack trace is printed and nothing is bound.
 */
package scan;

import androidx.camera.core.CameraFilter;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.impl.LensFacingCameraFilter;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.nio.ByteBuffer;
import java.util.LinkedHashSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;


/**
 * 카메라 공급자가 준비되면 실행된다: 후면 카메라의 미리보기와, 프레임을 scanState에 넘기는 이미지
 * 분석을 activity의 생명주기에 묶는다.
 */
public final class CameraBindTask implements Runnable {
    public final LifecycleOwner activity;
    public final ListenableFuture<ProcessCameraProvider> future;
    public final Executor executor;
    public final ScanState scanState;
    public final Preview.SurfaceProvider surfaceProvider;

    public CameraBindTask(LifecycleOwner activity, ListenableFuture<ProcessCameraProvider> future, Executor executor,
            ScanState scanState, Preview.SurfaceProvider surfaceProvider) {
        this.activity = activity;
        this.future = future;
        this.executor = executor;
        this.scanState = scanState;
        this.surfaceProvider = surfaceProvider;
    }

    @Override
    public void run() {
        try {
            ProcessCameraProvider cameraProvider = future.get();

            Preview preview = new Preview.Builder().build();
            preview.setSurfaceProvider(surfaceProvider);

            ImageAnalysis analysis = new ImageAnalysis.Builder().build();
            analysis.setAnalyzer(executor, new ImageAnalysis.Analyzer() {
                @Override
                public void analyze(ImageProxy image) {
                    // Plane 0 of the analysis frame carries luminance, which is all the decoder
                    // uses. The bytes are copied out because the image is closed right after,
                    // which lets the camera deliver the next frame. The row stride is passed along
                    // so rows padded beyond the width still decode correctly.
                    ImageProxy.PlaneProxy plane = image.getPlanes()[0];
                    ByteBuffer buffer = plane.getBuffer();
                    byte[] luminance = new byte[buffer.remaining()];
                    buffer.get(luminance);
                    scanState.setFrame(luminance, plane.getRowStride(), image.getWidth(), image.getHeight());
                    image.close();
                }
            });

            LinkedHashSet<CameraFilter> filters = new LinkedHashSet<>();
            filters.add(new LensFacingCameraFilter(1));

            // Unbinding first makes each run replace earlier bindings rather than add to them.
            cameraProvider.unbindAll();
            cameraProvider.bindToLifecycle(activity, new CameraSelector(filters), preview, analysis);
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }
}
