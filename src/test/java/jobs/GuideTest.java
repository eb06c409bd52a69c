/*
 * Drives the app guide through App.open and Device, paging the ViewPager until the scan button
 * appears, closing the guide with either close control, and finishing it through a ClickHandler.
 * The finishing step must clear the first-run flag and leave the main screen as the only activity
 * on the stack.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.eldazo.exocobio.R;
import com.eldazo.scanner.controller.AppGuideActivity;
import com.eldazo.scanner.controller.CustomMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.click.ClickHandler;
import host.Device;
import util.PrefsUtils;

/** The app guide. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Test
    public void pagesTheStepsAndShowsTheScanButtonOnTheLastOne() {
        Device device = App.open(AppGuideActivity.class);
        ViewPager pager = (ViewPager) device.view("app_view_pager");
        // The pager holds three steps, so the valid indices are 0 to 2. The scan button stays GONE
        // on pages 0 and 1 and only turns VISIBLE on page 2.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(device.app.getString(R.string.dmf_guide_step1), ((TextView) device.view("guide_title")).getText().toString());
        assertEquals(View.GONE, device.view("btnScanCamera").getVisibility());
        pager.setCurrentItem(1);
        assertEquals(View.GONE, device.view("btnScanCamera").getVisibility());
        pager.setCurrentItem(2);
        device.settle();
        assertEquals(View.VISIBLE, device.view("btnScanCamera").getVisibility());
        device.tap("btnScanCamera");
        assertTrue(device.ended());
    }

    @Test
    public void closeAndSkipCloseTheGuide() {
        // Each button gets a fresh guide, because the first tap ends the activity it was tapped
        // on.
        for (String button : new String[] {"img_guide_close", "guide_skip"}) {
            Device device = App.open(AppGuideActivity.class);
            device.tap(button);
            assertTrue(device.ended());
        }
    }

    @Test
    public void completingTheGuideClearsTheFirstRunAndOpensTheMainScreen() {
        Device device = App.open(AppGuideActivity.class);
        // The flag is set to true first, so reading false afterwards proves the completion step
        // cleared it rather than showing the unset default of false.
        PrefsUtils.putBoolean(device.app, "FirstAppUser", true);
        // ClickHandler with code 2 and the guide activity is the completion action, and here it is
        // called with a null view.
        new ClickHandler(2, device.top()).onClick(null);
        device.settle();
        assertFalse(PrefsUtils.getBoolean(device.app, "FirstAppUser"));
        assertTrue(App.on(device, CustomMainActivity.class));
        // A stack of one shows the main screen replaced the guide instead of opening on top of it.
        assertEquals(1, device.stack.size());
    }
}
