package app.scanner;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.eldazo.scanner.controller.ScanCameraActivity;

import f0.f_2;

import t.a0_2;
import t.p0_2;
import t.q0;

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
        // DOWN must return true, or the view receives no UP.
        if (action == MotionEvent.ACTION_DOWN) {
            v.performClick();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            q0 factory = activity.previewView.getMeteringPointFactory();
            // Focus always targets the view center, not the touch point: a 1080x1920 view gives
            // (540, 960).
            float centerX = v.getWidth() / 2.0F;
            float centerY = v.getHeight() / 2.0F;
            f_2 factoryImpl = (f_2) factory;
            float[] coordinates = {centerX, centerY};
            PointF point;
            // Converts the view center with the factory's matrix, or uses its default point when none is set
            synchronized (factoryImpl) {
                Matrix matrix = factoryImpl.c;
                if (matrix == null) {
                    point = f_2.d;
                } else {
                    matrix.mapPoints(coordinates);
                    point = new PointF(coordinates[0], coordinates[1]);
                }
            }
            p0_2 meteringPoint = new p0_2(point.x, point.y, factory.a);
            a0_2.a_2 builder = new a0_2.a_2(meteringPoint);
            a0_2 focusAction = new a0_2(builder);
            activity.cameraControl.b(focusAction);
            v.performClick();
        } else {
            // MOVE, CANCEL and other actions are not consumed.
            handled = false;
        }
        return handled;
    }
}
