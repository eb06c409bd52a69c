/*
 * Opens the scan result and benefit result screens with extras, serialNum and dstrbTy as strings
 * and scanCount as a double. It checks the shown serial, the images, the scan-count notice, the
 * web links and the way back to the camera. tearDown ends the device after each test, and each
 * test that opens a further screen ends the previous one itself first.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.eldazo.exocobio.R;
import com.eldazo.scanner.controller.ScanCameraActivity;
import com.eldazo.scanner.controller.ScanResultActivity;
import com.eldazo.scanner.controller.ScanResultActivityForBenev;
import com.eldazo.scanner.controller.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

/** The scan result and the benefit result. */
@RunWith(RobolectricTestRunner.class)
public class ResultTest {
    Device device;

    @After
    public void tearDown() {
        App.end(device);
    }

    /**
     * The notice counts as shown only when viewScanCountAlert is VISIBLE, so both INVISIBLE and
     * GONE read as hidden.
     */
    public boolean notice() {
        return device.view("viewScanCountAlert").getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsTheSerialInEnglishImagesForOverseasGoodsAndTheNoticeFromTenScans() {
        // scanCount is passed as a Double because App.open puts every other value as a string.
        // With dstrbTy O, the English images are chosen, and 10 scans show the notice.
        device = App.open(ScanResultActivity.class, "serialNum", "EXO-0002", "dstrbTy", "O", "scanCount", 10.0);
        assertEquals("EXO-0002", ((TextView) device.view("txtQrCode")).getText().toString());
        assertTrue(MainTest.shows(device, "exocoResultTopImg", R.drawable.exoco_result_top_img_en));
        assertTrue(MainTest.shows(device, "exocoResultGoodsImg", R.drawable.exoco_result_goods_img_en));
        assertTrue(MainTest.shows(device, "exocoResultGoodsNameImg", R.drawable.exoco_result_goods_name_img_en));
        assertTrue(notice());
        device.tap("btnAlertClose");
        assertFalse(notice());
        App.end(device);
        // dstrbTy D keeps the default top image, and 9 scans keep the notice hidden, which puts
        // the threshold between 9 and 10.
        device = App.open(ScanResultActivity.class, "serialNum", "EXO-0001", "dstrbTy", "D", "scanCount", 9.0);
        assertFalse(MainTest.shows(device, "exocoResultTopImg", R.drawable.exoco_result_top_img_en));
        assertFalse(notice());
    }

    @Test
    public void theWebsiteButtonOpensTheWebViewAndBackReturnsToTheCamera() {
        device = App.open(ScanResultActivity.class, "serialNum", "EXO-0001", "dstrbTy", "D");
        device.tap("btnResultWebsite");
        // The web view receives the url_website string as its url extra.
        assertEquals(device.app.getString(R.string.url_website), device.top().getIntent().getStringExtra("url"));
        assertTrue(App.on(device, WebViewActivity.class));
        App.end(device);
        device = App.open(ScanResultActivity.class, "serialNum", "EXO-0001", "dstrbTy", "D");
        // After btnResultBack the camera is the only screen left on the stack. The system back
        // further down also returns to the camera.
        device.tap("btnResultBack");
        assertTrue(App.on(device, ScanCameraActivity.class));
        assertEquals(1, device.stack.size());
        App.end(device);
        device = App.open(ScanResultActivity.class, "serialNum", "EXO-0001", "dstrbTy", "D");
        device.back();
        assertTrue(App.on(device, ScanCameraActivity.class));
    }

    @Test
    public void theBenefitResultShowsTheNoticeItsBannerAndBackToTheCamera() {
        // Twelve scans show the notice on the benefit screen. When the screen is opened without
        // any extras, the notice stays hidden.
        device = App.open(ScanResultActivityForBenev.class, "scanCount", 12.0);
        assertTrue(notice());
        device.tap("btnAlertClose");
        assertFalse(notice());
        // The bottom banner opens a screen whose url extra is the url_banner string.
        device.tap("bn_bottom");
        assertEquals(device.app.getString(R.string.url_banner), device.top().getIntent().getStringExtra("url"));
        App.end(device);
        device = App.open(ScanResultActivityForBenev.class);
        assertFalse(notice());
        device.back();
        assertTrue(App.on(device, ScanCameraActivity.class));
        assertEquals(1, device.stack.size());
    }
}
