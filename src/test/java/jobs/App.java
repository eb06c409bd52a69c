package jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;

import host.Device;
import server.StandInServer;

/** What the tests share: the stand-in server, activities built from their intents, waits and pictures. */
public final class App {
    static String server;

    /** The stand-in server on a free local port, reached through api.base.url. */
    public static void server() throws Exception {
        if (server == null) {
            server = StandInServer.start().baseUrl();
        }
        System.setProperty("api.base.url", server);
    }

    /** A local address where nothing answers. */
    public static void noServer() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("api.base.url", "http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
    }

    public static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Opens the activity as the app would start it, extras given as name, value pairs. */
    public static Device open(Class<? extends Activity> type, Object... extras) {
        Device device = new Device();
        Intent intent = new Intent(device.app, type);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Double) {
                intent.putExtra((String) extras[i], (Double) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        device.start(intent);
        device.settle();
        return device;
    }

    public static void await(Device device, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            device.waitMs(50);
        }
        assertTrue(device.screen(), condition.getAsBoolean());
    }

    public static boolean on(Device device, Class<? extends Activity> type) {
        return type.isInstance(device.top());
    }

    /** Destroys what is left, so that no camera goes on into the next test. */
    public static void end(Device device) {
        for (int i = device.stack.size() - 1; i >= 0; i--) {
            if (!device.stack.get(i).get().isDestroyed()) {
                device.stack.get(i).destroy();
            }
        }
    }

    /** A picture of a QR code holding the text, for the camera stand-in (camera.image). */
    public static String qr(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        ImageIO.write(image, "png", file);
        return file.getPath();
    }
}
