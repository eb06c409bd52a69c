/*
 * Covers the scan guide, the camera screen and the verification round trip against the local
 * server from App.server. scan points camera.image at a generated QR picture of the given text,
 * opens the camera, and waits until the camera either gives way to a result screen or shows a
 * dialog. tearDown clears that property and ends the device so neither carries into the next test.
 * Tests that need a failing answer replace api.base.url before opening the camera.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;
import android.widget.TextView;

import androidx.camera.core.Camera;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.eldazo.exocobio.R;
import com.eldazo.scanner.controller.ScanCameraActivity;
import com.eldazo.scanner.controller.ScanGuideActivity;
import com.eldazo.scanner.controller.ScanResultActivity;
import com.eldazo.scanner.controller.ScanResultActivityForBenev;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import host.Device;
import util.PrefsUtils;

/** The scan guide, the scan verified by the server, and the camera controls. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    Device device;

    @Before
    public void setUp() throws Exception {
        App.server();
        // Camera and fine location are granted for every test, and tests that need a refusal deny
        // the camera again themselves.
        App.grant(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        System.clearProperty("camera.image");
        if (device != null) {
            App.end(device);
        }
    }

    /**
     * The wait has two exits because a known code leaves the camera for a result screen, while an
     * unknown code keeps the camera open with an alert.
     */
    public Device scan(String serial) throws Exception {
        System.setProperty("camera.image", App.qr(serial));
        device = App.open(ScanCameraActivity.class);
        App.await(device, () -> !App.on(device, ScanCameraActivity.class) || device.dialog() != null);
        return device;
    }

    public static double count(Device device) {
        // Reads the scanCount extra of the top screen, or 0 when it is absent.
        return device.top().getIntent().getDoubleExtra("scanCount", 0);
    }

    @Test
    public void theGuideOpensTheCameraAfterThreeSecondsOrOnOk() throws Exception {
        device = App.open(ScanGuideActivity.class);
        // At 2.5 s the guide is still shown, and the await then sees it switch to the camera by
        // itself. The second run shows that expOkBtn switches at once.
        device.waitMs(2500);
        assertTrue(App.on(device, ScanGuideActivity.class));
        App.await(device, () -> App.on(device, ScanCameraActivity.class));
        App.end(device);
        device = App.open(ScanGuideActivity.class);
        device.tap("expOkBtn");
        assertTrue(App.on(device, ScanCameraActivity.class));
    }

    @Test
    public void theGuideAsksForMissingPermissionsAndBackCloses() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        device = App.open(ScanGuideActivity.class);
        device.tap("expOkBtn");
        // With the camera denied, OK on the guide shows the authority message. That dialog's OK
        // then asks for both permissions in a single request of length 2.
        assertEquals(device.app.getString(R.string.tfit_check_authority), shadowOf((AlertDialog) device.dialog()).getMessage());
        device.tap("OK");
        assertEquals(2, shadowOf(device.top()).getLastRequestedPermission().requestedPermissions.length);
        device.tap("btnMenuBack");
        assertTrue(device.ended());
    }

    @Test
    public void aScannedCodeIsVerifiedAndItsResultShownWithAGrowingCount() throws Exception {
        // Both alarm flags are stored before the scan, so the result must arrive with the vibrator
        // running and at least one tone played.
        PrefsUtils.putBoolean(org.robolectric.RuntimeEnvironment.getApplication(), "SoundAlarm", true);
        PrefsUtils.putBoolean(org.robolectric.RuntimeEnvironment.getApplication(), "VibrateAlarm", true);
        scan("EXO-0001");
        assertTrue(App.on(device, ScanResultActivity.class));
        // A stack of one shows the result screen replaced the camera.
        assertEquals(1, device.stack.size());
        assertEquals("EXO-0001", ((TextView) device.view("txtQrCode")).getText().toString());
        assertEquals("D", device.top().getIntent().getStringExtra("dstrbTy"));
        assertTrue(shadowOf((Vibrator) device.app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertFalse(ShadowToneGenerator.getPlayedTones().isEmpty());
        double first = count(device);
        App.end(device);
        // Between two scans of the same serial, the count grows by exactly one.
        scan("EXO-0001");
        assertEquals(first + 1, count(device), 0);
    }

    @Test
    public void goodsAndDistributionChooseTheResultScreen() throws Exception {
        // EXO-0002 comes back with distribution O, and EXO-0003 opens the benefit result instead
        // of the normal result.
        scan("EXO-0002");
        assertEquals("O", device.top().getIntent().getStringExtra("dstrbTy"));
        App.end(device);
        scan("EXO-0003");
        assertTrue(App.on(device, ScanResultActivityForBenev.class));
    }

    @Test
    public void anUnknownCodeBringsTheResolutionAlertWhoseOkScansAgain() throws Exception {
        scan("NOPE-9");
        Dialog alert = device.dialog();
        assertEquals(device.app.getString(R.string.exo_res_pop_msg), shadowOf((AlertDialog) alert).getMessage());
        // Tapping the yes button scans again. With the same picture this brings up a new alert, a
        // different Dialog instance from the first.
        device.tap(device.app.getString(R.string.yes));
        App.await(device, () -> device.dialog() != null);
        assertNotSame(alert, device.dialog());
    }

    @Test
    public void withNoPictureNothingIsSentAndAFailedCallToasts() throws Exception {
        // Without camera.image no code is read, so after a second the camera is still open and no
        // dialog is showing.
        device = App.open(ScanCameraActivity.class);
        device.waitMs(1000);
        assertTrue(App.on(device, ScanCameraActivity.class));
        assertNull(device.dialog());
        App.end(device);
        // After noServer the same scan cannot reach a server and ends in the network toast.
        App.noServer();
        System.setProperty("camera.image", App.qr("EXO-0001"));
        device = App.open(ScanCameraActivity.class);
        App.await(device, () -> ShadowToast.getLatestToast() != null);
        assertEquals("get scan result failed. check network.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anErrorStatusFromTheVerifyServerLeavesTheCameraOpen() throws Exception {
        // Pointing api.base.url at a missing/ path under the test server makes the verify call
        // fail. The camera shows a toast and stays open.
        System.setProperty("api.base.url", App.server + "missing/");
        System.setProperty("camera.image", App.qr("EXO-0001"));
        device = App.open(ScanCameraActivity.class);
        App.await(device, () -> ShadowToast.getLatestToast() != null);
        assertTrue(App.on(device, ScanCameraActivity.class));
    }

    @Test
    public void aCodeIsTakenOnlyOutsideTheHalfSecondWindowAndPausesTheScan() throws Exception {
        App.noServer();
        device = App.open(ScanCameraActivity.class);
        ScanCameraActivity camera = (ScanCameraActivity) device.top();
        camera.scanState.listener.onScanResult("QR", "EXO\u001d-0001");
        long taken = camera.lastScanTime;
        assertEquals("EXO-0001", camera.qrResult);
        assertTrue(camera.scanState.paused);
        // A second code within 500 ms of the first is ignored. After a 600 ms sleep the same code
        // is taken and lastScanTime moves forward.
        camera.scanState.listener.onScanResult("QR", "EXO-0002");
        assertEquals("EXO-0001", camera.qrResult);
        Thread.sleep(600);
        camera.scanState.listener.onScanResult("QR", "EXO-0002");
        assertEquals("EXO-0002", camera.qrResult);
        assertTrue(camera.lastScanTime > taken);
        // Pausing and resuming the activity clears the paused flag that the taken code set.
        device.stack.get(0).pause();
        device.stack.get(0).resume();
        assertFalse(camera.scanState.paused);
    }

    @Test
    public void theFlashTapAndPinchWorkTheCamera() {
        device = App.open(ScanCameraActivity.class);
        Camera camera = ProcessCameraProvider.instance.camera;
        device.tap("btnFlash");
        // Torch state 1 means on and 0 means off, and while the torch is on the flash button shows
        // ico_flash_on as its background.
        assertEquals(1, (int) camera.cameraInfo.getTorchState().getValue());
        assertTrue(device.view("btnFlash").getBackground().getConstantState()
                == device.app.getDrawable(R.drawable.ico_flash_on).getConstantState());
        device.tap("btnFlash");
        assertEquals(0, (int) camera.cameraInfo.getTorchState().getValue());
        // A tap on the preview focuses at its centre, 0.5 by 0.5 in metering coordinates.
        device.tap("previewView");
        assertEquals(0.5f, camera.cameraControl.focusMeteringAction.point.x, 0.01f);
        assertEquals(0.5f, camera.cameraControl.focusMeteringAction.point.y, 0.01f);
        // The first pinch takes the zoom above 1.5, and the wider pinch is held at 8.
        device.pinch(200, 300);
        float zoom = camera.cameraInfo.getZoomState().getValue().getZoomRatio();
        assertTrue(zoom > 1.5f);
        device.pinch(200, 2000);
        assertEquals(8f, camera.cameraInfo.getZoomState().getValue().getZoomRatio(), 0);
        // After pause and resume the zoom is back at 1.5, so the pinched zoom is not kept.
        device.stack.get(0).pause();
        device.stack.get(0).resume();
        assertEquals(1.5f, camera.cameraInfo.getZoomState().getValue().getZoomRatio(), 0);
    }

    @Test
    public void aRefusedCameraToastsAndCloses() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        device = App.open(ScanCameraActivity.class);
        // Refusing the camera request ends the activity and shows a toast whose text starts with
        // the expected prefix.
        device.answerPermissions(false);
        assertTrue(device.ended());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("\uce74\uba54\ub77c"));
    }
}
