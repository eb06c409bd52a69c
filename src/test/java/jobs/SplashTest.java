/*
 * Robolectric tests for SplashActivity, driven through the App and Device helpers. Each test opens
 * the splash and waits for it to route: to PermissionInfoActivity when permissions are missing, or
 * to CustomMainActivity once CAMERA and ACCESS_FINE_LOCATION are granted. Other tests show that a
 * failed call, an error status or a refusal still routes, and that a newer served version opens an
 * update dialog. The server location comes from the api.base.url system property, which some tests
 * override after the @Before step.
 */
package jobs;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.eldazo.scanner.controller.CustomMainActivity;
import com.eldazo.scanner.controller.PermissionInfoActivity;
import com.eldazo.scanner.controller.SplashActivity;

import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.scanner.SplashLoadCallback;

import host.Device;
import retrofit2.Response;
import server.StandInServer;
import util.PrefsUtils;

/** The splash reads its config, routes on the permissions, and forces an update. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void server() throws Exception {
        // Runs before every test, so each test starts from App.server(); tests that need another
        // server override it afterwards with App.noServer or the api.base.url property.
        App.server();
    }

    @Test
    public void storesTheQrDotsAndAsksForPermissionsAtOnce() throws Exception {
        Device device = App.open(SplashActivity.class);
        // Nothing is granted in this test, so the splash is expected to end on the permission
        // screen.
        App.await(device, () -> App.on(device, PermissionInfoActivity.class));
        // The preference is read with an empty default, so a value that was never stored fails the
        // equality instead of throwing.
        assertEquals("DOT-QR-01", PrefsUtils.getString(device.app, "APP_READ_QR_LIST", ""));
    }

    @Test
    public void aReturningUserWaitsHalfASecondForThePermissionScreen() throws Exception {
        // Set before the activity exists, so the splash sees the flag from its first lifecycle
        // step; there is no Device yet, hence the Robolectric application.
        PrefsUtils.putBoolean(org.robolectric.RuntimeEnvironment.getApplication(), "FirstAppUser", true);
        Device device = App.open(SplashActivity.class);
        // At 200 ms the splash must still be showing, so routing for this case is delayed rather
        // than immediate.
        device.waitMs(200);
        assertTrue(App.on(device, SplashActivity.class));
        App.await(device, () -> App.on(device, PermissionInfoActivity.class));
    }

    @Test
    public void withAllPermissionsTheMainScreenFollowsAfterTwoSeconds() throws Exception {
        App.grant(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        Device device = App.open(SplashActivity.class);
        // At 1200 ms the splash is still up, so with both permissions granted the route to the
        // main screen waits longer than that.
        device.waitMs(1200);
        assertTrue(App.on(device, SplashActivity.class));
        App.await(device, () -> App.on(device, CustomMainActivity.class));
    }

    @Test
    public void aFailedCallStillRoutes() throws Exception {
        App.noServer();
        Device device = App.open(SplashActivity.class);
        App.await(device, () -> App.on(device, PermissionInfoActivity.class));
    }

    @Test
    public void anErrorStatusOrARefusalStillRoutes() throws Exception {
        // Points the API at a path under the running server that it does not serve, so the
        // splash's call gets an error status rather than a config.
        System.setProperty("api.base.url", App.server + "missing/");
        Device device = App.open(SplashActivity.class);
        App.await(device, () -> App.on(device, PermissionInfoActivity.class));
        // A second splash, built directly, so its callback can be fed a hand-made response without
        // any network call.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        // Gson parses into a generic map tree; status "F" with count 0 and empty data is the
        // refusal case.
        Object refusal = new Gson().fromJson("{\"info\":{\"status\":\"F\",\"count\":0},\"dataset\":{\"data\":[]}}", Object.class);
        // The Call argument is null, so this passes only while onResponse leaves the call alone.
        new SplashLoadCallback(splash).onResponse(null, Response.success(refusal));
        // Reads the started intent from the shadow, because this splash is not tracked by a
        // Device.
        assertEquals(PermissionInfoActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backLeavesTheSplash() {
        App.grant(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        Device device = App.open(SplashActivity.class);
        // Back is pressed at once, before the delayed route to the main screen can fire.
        device.back();
        assertTrue(device.ended());
    }

    @Test
    public void aNewerVersionForcesTheUpdate() throws Exception {
        File dir = Files.createTempDirectory("data").toFile();
        for (String name : new String[] {"config.json", "verify.json", "users.json"}) {
            // Every "1.0.0" in each served file becomes "1.0.1", so the server reports a version
            // above the one the app accepts, as the next test pins.
            String text = new String(Files.readAllBytes(Paths.get("stubs/server", name)), UTF_8);
            Files.write(new File(dir, name).toPath(), text.replace("1.0.0", "1.0.1").getBytes(UTF_8));
        }
        System.setProperty("server.data", dir.getPath());
        System.setProperty("api.base.url", StandInServer.start().baseUrl());
        // Cleared right after start so the temporary directory does not leak into later tests; the
        // server must have read it during start.
        System.clearProperty("server.data");

        Device device = App.open(SplashActivity.class);
        App.await(device, () -> device.dialog() != null);
        assertTrue(device.tap("Update"));
        // The first intent that left the app carries the store link as its data.
        assertEquals("https://store.example/exocobio", device.outside.get(0).getData().toString());
        assertTrue(device.ended());
    }

    @Test
    public void theUpdateCheckComparesTheVersionDigitsWithTheVersionCode() {
        App.open(SplashActivity.class);
        // Reads the static instance the activity sets, so the Device returned by open is not
        // needed.
        SplashActivity splash = SplashActivity.instance;
        // "1.0.1" and "v1.1.0" require an update while "1.0.0" and "0.9.9" do not, so a leading
        // letter is tolerated and the installed version lies at or above 1.0.0 but below 1.0.1.
        assertTrue(SplashActivity.isUpdateRequired(splash, "1.0.1"));
        assertTrue(SplashActivity.isUpdateRequired(splash, "v1.1.0"));
        assertFalse(SplashActivity.isUpdateRequired(splash, "1.0.0"));
        assertFalse(SplashActivity.isUpdateRequired(splash, "0.9.9"));
    }
}
