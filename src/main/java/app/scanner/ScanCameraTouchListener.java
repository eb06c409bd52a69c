/*
 * Touch listener for the camera preview that asks CameraX to focus and meter when a finger lifts.
 * Down and up both call performClick, and every other action returns false. The focus point is the
 * view's center, mapped through the preview factory's matrix; the touch coordinates are not used.
 * The point size is the factory's default point size.
 */
package app.scanner;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.MeteringPointFactory;
import androidx.camera.view.PreviewViewMeteringPointFactory;

import com.eldazo.scanner.controller.ScanCameraActivity;

/** 카메라 화면 터치 초점 이동 */
public final class ScanCameraTouchListener implements View.OnTouchListener {

    public final ScanCameraActivity activity;

    public ScanCameraTouchListener(ScanCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        boolean handled = true;
        if (action == MotionEvent.ACTION_DOWN) {
            v.performClick();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            MeteringPointFactory factory = activity.previewView.getMeteringPointFactory();
            // For a 1080x1920 view the point starts as (540, 960) before mapping.
            float centerX = v.getWidth() / 2.0F;
            float centerY = v.getHeight() / 2.0F;
            // The cast assumes the preview view's factory is a PreviewViewMeteringPointFactory.
            PreviewViewMeteringPointFactory factoryImpl = (PreviewViewMeteringPointFactory) factory;
            float[] coordinates = {centerX, centerY};
            PointF point;
            // Converts the view center with the factory's matrix, or uses its default point when none is set
            synchronized (factoryImpl) {
                Matrix matrix = factoryImpl.matrix;
                if (matrix == null) {
                    point = PreviewViewMeteringPointFactory.DEFAULT_POINT;
                } else {
                    matrix.mapPoints(coordinates);
                    point = new PointF(coordinates[0], coordinates[1]);
                }
            }
            MeteringPoint meteringPoint = new MeteringPoint(point.x, point.y, factory.defaultPointSize);
            FocusMeteringAction.Builder builder = new FocusMeteringAction.Builder(meteringPoint);
            // The action keeps the builder's defaults for metering modes and auto-cancel.
            FocusMeteringAction focusAction = new FocusMeteringAction(builder);
            activity.cameraControl.startFocusAndMetering(focusAction);
            v.performClick();
        } else {
            handled = false;
        }
        // Returning true for ACTION_DOWN is what keeps the following events, including ACTION_UP,
        // coming to this listener.
        return handled;
    }
}
