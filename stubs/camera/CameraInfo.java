/* Stand-in for the camera: what it reports (zoom 1 to 8, a flash unit, the torch state, 1 on). */
package camera;

public final class CameraInfo {
    public final CameraState<ZoomState> zoomState = new CameraState<>(new ZoomState(1f, 1f, 8f));
    public final CameraState<Integer> torchState = new CameraState<>(0);

    public CameraState<ZoomState> getZoomState() {
        return zoomState;
    }

    /** has a flash unit */
    public boolean e() {
        return true;
    }

    /** the torch state */
    public CameraState<Integer> c() {
        return torchState;
    }
}
