package camera;

import java.util.LinkedHashSet;

/** Stand-in for the camera library: the filters that choose the camera. */
public final class CameraSelector {
    public final LinkedHashSet<CameraFilter> filters;

    public CameraSelector(LinkedHashSet<CameraFilter> filters) {
        this.filters = filters;
    }
}
