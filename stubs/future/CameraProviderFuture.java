/* Stand-in for the camera library's provider future: the stand-in provider is ready at once. */
package future;

import androidx.camera.lifecycle.ProcessCameraProvider;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

public final class CameraProviderFuture {
    public final ProcessCameraProvider provider;

    public CameraProviderFuture(ProcessCameraProvider provider) {
        this.provider = provider;
    }

    public void addListener(Runnable listener, Executor executor) {
        executor.execute(listener);
    }

    public ProcessCameraProvider get() throws ExecutionException, InterruptedException {
        return provider;
    }
}
