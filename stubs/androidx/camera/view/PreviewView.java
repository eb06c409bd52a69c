/* Stand-in for the camera library's preview view: a black area whose metering points are normalised view coordinates. */
package androidx.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.MeteringPointFactory;
import androidx.camera.core.Preview;

public final class PreviewView extends FrameLayout implements Preview.SurfaceProvider {
    public final PreviewViewMeteringPointFactory meteringPointFactory = new PreviewViewMeteringPointFactory();
    public ImplementationMode implementationMode;

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return this;
    }

    public void setImplementationMode(ImplementationMode implementationMode) {
        this.implementationMode = implementationMode;
    }

    public MeteringPointFactory getMeteringPointFactory() {
        return meteringPointFactory;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        synchronized (meteringPointFactory) {
            Matrix matrix = new Matrix();
            // Maps view pixels to 0..1 fractions of the view only, whereas the library's factory
            // also applies the preview's crop, scale and rotation.
            matrix.setScale(1f / w, 1f / h);
            meteringPointFactory.matrix = matrix;
        }
    }

    public enum ImplementationMode {
        PERFORMANCE, COMPATIBLE
    }
}
