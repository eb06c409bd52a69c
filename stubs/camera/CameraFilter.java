/* Stand-in for the camera library: a filter that chooses a camera. */
package camera;

public interface CameraFilter {
}
