/* Stand-in for the camera library: chooses the camera by its lens facing (1 back). */
package androidx.camera.core.impl;

import androidx.camera.core.CameraFilter;

public final class LensFacingCameraFilter implements CameraFilter {
    public final int lensFacing;

    public LensFacingCameraFilter(int lensFacing) {
        this.lensFacing = lensFacing;
    }
}
