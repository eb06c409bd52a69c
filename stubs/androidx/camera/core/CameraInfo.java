/* Stand-in for the camera: what it reports (zoom 1 to 8, a flash unit, the torch state, 1 on). */
package androidx.camera.core;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public final class CameraInfo {
    public final MutableLiveData<ZoomState> zoomState = new MutableLiveData<>();
    public final MutableLiveData<Integer> torchState = new MutableLiveData<>();

    public CameraInfo() {
        zoomState.setValue(new ZoomState(1f, 1f, 8f));
        torchState.setValue(0);
    }

    public LiveData<ZoomState> getZoomState() {
        return zoomState;
    }

    public boolean hasFlashUnit() {
        return true;
    }

    public LiveData<Integer> getTorchState() {
        return torchState;
    }
}
