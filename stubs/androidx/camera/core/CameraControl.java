/* Stand-in for the camera: it keeps zoom (within its range), torch and the last focus point as set. */
package androidx.camera.core;

public final class CameraControl {
    public final CameraInfo cameraInfo;
    public FocusMeteringAction focusMeteringAction;

    public CameraControl(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public void setZoomRatio(float ratio) {
        ZoomState zoom = cameraInfo.zoomState.getValue();
        float clamped = Math.max(zoom.getMinZoomRatio(), Math.min(ratio, zoom.getMaxZoomRatio()));
        cameraInfo.zoomState.setValue(new ZoomState(clamped, zoom.getMinZoomRatio(), zoom.getMaxZoomRatio()));
    }

    public void startFocusAndMetering(FocusMeteringAction action) {
        focusMeteringAction = action;
    }

    public void enableTorch(boolean on) {
        cameraInfo.torchState.setValue(on ? 1 : 0);
    }
}
