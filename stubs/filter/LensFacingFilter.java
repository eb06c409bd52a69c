/* Stand-in for the camera library: chooses the camera by its lens facing (1 back). */
package filter;

import camera.CameraFilter;

public final class LensFacingFilter implements CameraFilter {
    public final int lensFacing;

    public LensFacingFilter(int lensFacing) {
        this.lensFacing = lensFacing;
    }
}
