/* Stand-in for the camera library: PreviewView's metering point factory (the view-to-camera matrix, null until laid out; the default point). */
package androidx.camera.view;

import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.camera.core.MeteringPointFactory;

public final class PreviewViewMeteringPointFactory extends MeteringPointFactory {
    public static final PointF DEFAULT_POINT = new PointF(0.5f, 0.5f);
    public Matrix matrix;
}
