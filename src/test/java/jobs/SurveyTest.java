/*
 * Tests for SurveyActivity, which asks for gender and age. Pressing OK checks the answers in
 * order, warning first about gender, then about age, and only then stores userGender, userAge and
 * firstInputUserInfo and moves to the main screen. When the screen is opened with the
 * isPrivicyCheck extra set to "Y", the stored answers are shown again, Skip is hidden, OK only
 * closes the screen and a single back leaves it. Without that extra, two backs kill the process.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.eldazo.exocobio.R;
import com.eldazo.scanner.controller.CustomMainActivity;
import com.eldazo.scanner.controller.SurveyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import host.Device;
import util.PrefsUtils;

/** The survey of gender and age. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    /**
     * Also used by WebViewTest; it casts the current dialog to the framework AlertDialog, so it
     * throws when no dialog is up or when a dialog of another type is shown.
     */
    public static String message(Device device) {
        return shadowOf((AlertDialog) device.dialog()).getMessage().toString();
    }

    @Test
    public void okNeedsGenderAndAgeThenSavesThemAndOpensTheMainScreen() {
        Device device = App.open(SurveyActivity.class);
        // OK with nothing chosen shows the gender warning first; age is checked only once a gender
        // is picked.
        device.tap("btnSurveyOk");
        assertEquals(device.app.getString(R.string.earthniq_check_gender), message(device));
        // The warning is dismissed with its "yes" button before the next choice can be tapped.
        device.tap(device.app.getString(R.string.yes));
        device.tap("btnMale");
        device.tap("btnSurveyOk");
        assertEquals(device.app.getString(R.string.earthniq_check_age), message(device));
        device.tap(device.app.getString(R.string.yes));
        device.tap("btnAge30");
        device.tap("btnSurveyOk");
        // Male is stored as "M" and the age button's number as the string "30".
        assertEquals("M", PrefsUtils.getString(device.app, "userGender", null));
        assertEquals("30", PrefsUtils.getString(device.app, "userAge", null));
        assertTrue(PrefsUtils.getBoolean(device.app, "firstInputUserInfo"));
        assertTrue(App.on(device, CustomMainActivity.class));
        // Only the main screen remains, so the survey finished itself after starting it.
        assertEquals(1, device.stack.size());
    }

    @Test
    public void skipAsksThenGoesOn() {
        Device device = App.open(SurveyActivity.class);
        device.tap("btnSurveySkip");
        // Skip does not leave at once; it asks first, and the confirm button is labelled
        // sc_list_confirm.
        device.tap(device.app.getString(R.string.sc_list_confirm));
        assertTrue(App.on(device, CustomMainActivity.class));
    }

    @Test
    public void savedAnswersShowAgainAndFromSettingsOkOnlyCloses() {
        // Answers are stored before the activity opens so it can preselect them on creation.
        PrefsUtils.putString(org.robolectric.RuntimeEnvironment.getApplication(), "userGender", "F");
        PrefsUtils.putString(org.robolectric.RuntimeEnvironment.getApplication(), "userAge", "60");
        Device device = App.open(SurveyActivity.class, "isPrivicyCheck", "Y");
        // A chosen answer is marked by the text colour #7248bd on its button.
        assertEquals(Color.parseColor("#7248bd"), ((TextView) device.view("btnFemale")).getCurrentTextColor());
        assertEquals(Color.parseColor("#7248bd"), ((TextView) device.view("btnAge60")).getCurrentTextColor());
        assertEquals(View.GONE, device.view("btnSurveySkip").getVisibility());
        device.tap("btnSurveyOk");
        assertTrue(device.ended());
        // From settings, OK closes the screen without killing the process, unlike the double back
        // in the next test.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backTwiceLeavesTheAppUnlessOpenedFromSettings() {
        Device device = App.open(SurveyActivity.class, "isPrivicyCheck", "Y");
        device.back();
        // Opened from settings, one back is enough to end the screen.
        assertTrue(device.ended());
        device = App.open(SurveyActivity.class);
        device.back();
        // Without the extra, one back does not leave; the second back kills the process, as
        // ShadowProcess records.
        device.back();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
