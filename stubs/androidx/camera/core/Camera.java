/* Stand-in for the camera (a device; CameraX is not served here): the back camera, with a flash unit. */
package androidx.camera.core;

public final class Camera {
    public final CameraInfo cameraInfo = new CameraInfo();
    public final CameraControl cameraControl = new CameraControl(cameraInfo);

    public CameraControl getCameraControl() {
        return cameraControl;
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }
}
