/* Stand-in for the camera library: a filter that chooses a camera. */
package androidx.camera.core;

public interface CameraFilter {
}
