/*
 * Logs in against the local server started in setUp by typing into the two fields and tapping the
 * login button. It then checks four outcomes: the main screen, the empty-field toast, the
 * wrong-password marker and the network-failure toast.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.eldazo.scanner.controller.CustomMainActivity;
import com.eldazo.scanner.controller.loginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Device;

/** The login against the login server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    Device device;

    @Before
    public void setUp() throws Exception {
        // App.server sets api.base.url before the login screen is opened.
        App.server();
        device = App.open(loginActivity.class);
    }

    public void login(String id, String password) {
        device.type("editTextUsername", id);
        device.type("editTextPassword", password);
        device.tap("buttonLogin");
    }

    @Test
    public void aKnownUserReachesTheMainScreen() throws Exception {
        login("demo", "demo1234");
        App.await(device, () -> App.on(device, CustomMainActivity.class));
        assertEquals(1, device.stack.size());
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndEmptyFieldsToast() throws Exception {
        // An empty password gives the expected toast text. The next attempt sends a wrong
        // password, and the screen answers by showing incorrectId while staying on the login
        // screen.
        login("demo", "");
        assertEquals("\uc544\uc774\ub514\uc640 \ube44\ubc00\ubc88\ud638\ub97c \uc785\ub825\ud574\uc8fc\uc138\uc694.", ShadowToast.getTextOfLatestToast());
        login("demo", "demo12345");
        App.await(device, () -> device.view("incorrectId").getVisibility() == View.VISIBLE);
        assertTrue(App.on(device, loginActivity.class));
    }

    @Test
    public void aFailedCallToasts() throws Exception {
        // noServer replaces the address from setUp with a local port whose socket was already
        // closed, so the login call fails and the network toast appears.
        App.noServer();
        login("demo", "demo1234");
        App.await(device, () -> ShadowToast.getLatestToast() != null);
        assertEquals("login failed. check network.", ShadowToast.getTextOfLatestToast());
    }
}
