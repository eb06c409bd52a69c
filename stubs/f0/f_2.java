/* Stand-in for the camera library: PreviewView's metering point factory (c the view-to-camera matrix, null until laid out; d the default point). */
package f0;

import android.graphics.PointF;

import t.q0;

public final class f_2 extends q0 {
    public static final PointF d = new PointF(0.5f, 0.5f);
    public android.graphics.Matrix c;
}
