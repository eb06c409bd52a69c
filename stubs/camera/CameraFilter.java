package camera;

/** Stand-in for the camera library: a filter that chooses a camera. */
public interface CameraFilter {
}
