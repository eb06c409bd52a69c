/*
 * Checks the main screen and the settings screen through Device taps. The main buttons open the
 * scan guide and the settings, the centre image depends on the locale, and two backs end the
 * process. The sound and vibration switches persist through PrefsUtils, and the update and survey
 * entries react to the stored MarketVersion.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.eldazo.exocobio.R;
import com.eldazo.scanner.controller.CustomMainActivity;
import com.eldazo.scanner.controller.MenuActivity;
import com.eldazo.scanner.controller.ScanGuideActivity;
import com.eldazo.scanner.controller.SurveyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import host.Device;
import util.PrefsUtils;

/** The main screen and the settings. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Drawables are compared by their ConstantState, which images loaded from the same resource
     * share, so this is true when the view shows that resource.
     */
    public static boolean shows(Device device, String view, int drawable) {
        return ((ImageView) device.view(view)).getDrawable().getConstantState()
                == device.app.getDrawable(drawable).getConstantState();
    }

    @Test
    public void theButtonsOpenTheScanGuideAndTheSettings() {
        Device device = App.open(CustomMainActivity.class);
        assertTrue(shows(device, "img_main_center", R.drawable.exoco_main_en));
        device.tap("btn_main_user_camera");
        assertTrue(App.on(device, ScanGuideActivity.class));
        assertEquals("P", device.top().getIntent().getStringExtra("scanUIType"));
        device.back();
        device.tap("btn_main_menu");
        assertTrue(App.on(device, MenuActivity.class));
    }

    @Test
    @Config(qualifiers = "ko")
    public void otherLanguagesKeepTheDefaultImage() {
        Device device = App.open(CustomMainActivity.class);
        assertFalse(shows(device, "img_main_center", R.drawable.exoco_main_en));
    }

    @Test
    public void backTwiceLeavesTheApp() {
        Device device = App.open(CustomMainActivity.class);
        device.back();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // The first back leaves the process alive, and only the second back kills it.
        device.back();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void settingsSaveTheSwitchesAndShowThemAgain() {
        Device device = App.open(MenuActivity.class);
        assertEquals("Ver 1.0.0", ((TextView) device.view("txtAppVersion")).getText().toString());
        device.tap("swtSound");
        // One tap on the sound switch stores SoundAlarm as true. VibrateAlarm is never written, so
        // it reads as the unset default false.
        assertTrue(PrefsUtils.getBoolean(device.app, "SoundAlarm"));
        assertFalse(PrefsUtils.getBoolean(device.app, "VibrateAlarm"));
        device.tap("btnMenuBack");
        assertTrue(device.ended());
        // A fresh settings screen reads the stored values back into the switches, and a second tap
        // stores SoundAlarm as false again.
        device = App.open(MenuActivity.class);
        assertTrue(((Switch) device.view("swtSound")).isChecked());
        assertFalse(((Switch) device.view("swtVibration")).isChecked());
        device.tap("swtSound");
        assertFalse(PrefsUtils.getBoolean(device.app, "SoundAlarm"));
        device.back();
        assertTrue(device.ended());
    }

    @Test
    public void settingsOpenTheSurveyAndTheStoreWhenThereIsAnUpdate() {
        Device device = App.open(MenuActivity.class);
        // With no MarketVersion stored, the update entry only shows a toast and sends no intent
        // outside the app.
        device.tap("menuAppUpdate");
        assertEquals(device.app.getString(R.string.menu_set_version_desc2), ShadowToast.getTextOfLatestToast());
        assertTrue(device.outside.isEmpty());
        // Storing Y as MarketVersion makes the same entry send an intent to the store page for the
        // app's package.
        PrefsUtils.putString(device.app, "MarketVersion", "Y");
        device.tap("menuAppUpdate");
        assertEquals("market://details?id=com.eldazo.exocobio", device.outside.get(0).getData().toString());
        device.tap("menuUserInfo");
        assertTrue(App.on(device, SurveyActivity.class));
        // The survey screen receives isPrivicyCheck with the value Y.
        assertEquals("Y", device.top().getIntent().getStringExtra("isPrivicyCheck"));
    }
}
