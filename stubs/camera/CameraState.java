/* Stand-in for the camera: a value it reports (getValue(), d() under the callers' other name). */
package camera;

public final class CameraState<T> {
    public volatile T value;

    public CameraState(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public T d() {
        return value;
    }
}
