/* Stand-in for the camera: it keeps zoom (within its range), torch and the last focus point as set. */
package camera;

import t.a0_2;

public final class CameraControl {
    public final CameraInfo cameraInfo;
    public a0_2 focusMeteringAction;

    public CameraControl(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public void setZoomRatio(float ratio) {
        ZoomState zoom = cameraInfo.zoomState.value;
        float clamped = Math.max(zoom.getMinZoomRatio(), Math.min(ratio, zoom.getMaxZoomRatio()));
        cameraInfo.zoomState.value = new ZoomState(clamped, zoom.getMinZoomRatio(), zoom.getMaxZoomRatio());
    }

    /** focus and metering */
    public void b(a0_2 action) {
        focusMeteringAction = action;
    }

    /** torch */
    public void f(boolean on) {
        cameraInfo.torchState.value = on ? 1 : 0;
    }
}
