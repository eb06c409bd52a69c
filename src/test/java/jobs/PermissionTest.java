/*
 * Walks the permission screen. Its OK button sets FirstAppUser, then the screen asks for the
 * camera and then fine location, one request at a time. Permissions already granted are skipped,
 * and a rationale dialog comes first where the package manager asks for one. Finally a push
 * question stores its answer as PushAlarm and opens the main screen.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Process;

import com.eldazo.scanner.controller.CustomMainActivity;
import com.eldazo.scanner.controller.PermissionInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import host.Device;
import util.PrefsUtils;

/** The permissions one at a time, then the push question. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    /**
     * Returns the permission of the last request, taking only the first entry because each request
     * here asks for one permission.
     */
    public static String asked(Device device) {
        return shadowOf(device.top()).getLastRequestedPermission().requestedPermissions[0];
    }

    @Test
    public void asksOneAtATimeThenThePushQuestionOpensTheMainScreen() throws Exception {
        Device device = App.open(PermissionInfoActivity.class);
        assertTrue(device.tap("btnPermissionOk"));
        assertTrue(PrefsUtils.getBoolean(device.app, "FirstAppUser"));
        assertEquals(Manifest.permission.CAMERA, asked(device));
        // answerPermissions answers the pending request. Granting the camera moves straight to the
        // location request with no dialog in between.
        assertTrue(device.answerPermissions(true));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked(device));
        assertNull(device.dialog());
        // Refusing location still leads to the push question, and Agree stores PushAlarm as true.
        assertTrue(device.answerPermissions(false));
        assertTrue(device.tap("Agree"));
        assertTrue(PrefsUtils.getBoolean(device.app, "PushAlarm"));
        assertTrue(App.on(device, CustomMainActivity.class));
    }

    @Test
    public void aRationaleComesFirstAndGrantedOnesAreSkipped() throws Exception {
        App.grant(Manifest.permission.CAMERA);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        Device device = App.open(PermissionInfoActivity.class);
        device.tap("btnPermissionOk");
        // With the camera already granted and a rationale set for location, the first tap shows
        // the rationale dialog before any request is made. Its OK then starts the location
        // request.
        assertNull(shadowOf(device.top()).getLastRequestedPermission());
        assertTrue(device.tap("OK"));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked(device));
        device.answerPermissions(false);
        // Disagree leaves PushAlarm false and still opens the main screen.
        assertTrue(device.tap("Disagree"));
        assertFalse(PrefsUtils.getBoolean(device.app, "PushAlarm"));
        assertTrue(App.on(device, CustomMainActivity.class));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesTheApp() throws Exception {
        Device device = App.open(PermissionInfoActivity.class);
        device.back();
        // Waiting 2300 ms lets the first back expire, so the second back only arms the exit again.
        // The third back, coming within two seconds of the second, ends the process.
        device.waitMs(2300);
        device.back();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        device.back();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
