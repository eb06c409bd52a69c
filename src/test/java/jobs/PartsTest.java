/*
 * Exercises small app pieces on their own: keyed ParcelStream writing and reading, RetryScheduler
 * posting, and the password toggle behind ClickHandler. It also covers the dialog, JavaScript and
 * SSL listeners, JsonUtils.toMap, and a ScanCallback answer with empty data. Inputs are built by
 * hand, so no server is involved. Only the last test opens an activity, and it ends that activity
 * with App.end.
 */
package jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.widget.EditText;

import com.eldazo.scanner.controller.CancelListener;
import com.eldazo.scanner.controller.DialogDismissAltListener;
import com.eldazo.scanner.controller.DialogDismissListener;
import com.eldazo.scanner.controller.ScanCameraActivity;
import com.google.android.material.textfield.PasswordToggleEndIconDelegate;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.click.ClickHandler;
import app.json.JsonUtils;
import app.parcel.ParcelStream;
import app.retry.RetryScheduler;
import app.scanner.ScanCallback;
import app.webview.ActivityDialogClickListener;
import app.webview.JsConfirmListener;
import app.webview.SslBackKeyListener;
import app.webview.WebDialogClickListener;
import host.Device;
import retrofit2.Response;

/**
 * The parcel stream, the retry, the password toggle and the dialog listeners, and the JSON and
 * answer rules the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    @Test
    public void parcelStreamReadsBackByKeyWhatWasWritten() {
        // One parcel is written and then read back from position 0. Each value follows a key
        // written by writeKey, and seekToKey looks that key up on reading.
        Parcel parcel = Parcel.obtain();
        ParcelStream out = new ParcelStream(parcel);
        out.writeKey(1);
        out.writeBoolean(true);
        out.writeKey(2);
        // The nested stream written under key 2 is closed with its own patchSize before the outer
        // stream goes on with key 3. On reading, it is reached again through in.copy.
        ParcelStream inner = out.copy();
        inner.writeKey(5);
        inner.writeInt(42);
        inner.patchSize();
        out.writeKey(3);
        out.writeString("EXO-0001");
        out.writeKey(4);
        out.writeParcelable(new Intent("scan"));
        out.writeKey(5);
        out.writeCharSequence("genuine");
        out.writeKey(6);
        out.writeByteArray(new byte[] {1, 2, 3});
        out.writeKey(7);
        out.writeByteArray(null);
        // The outer patchSize comes after every write, once the whole body is in the parcel.
        out.patchSize();

        parcel.setDataPosition(0);
        ParcelStream in = new ParcelStream(parcel);
        assertTrue(in.seekToKey(1));
        assertTrue(in.readBoolean());
        assertTrue(in.seekToKey(2));
        // The nested reader finds key 5 inside the section. Later, in.seekToKey(5) is false after
        // key 7 was reached, even though key 5 was also written at the outer level. So a seek does
        // not go back over keys already passed, and it fails in the same way for the never-written
        // key 8.
        ParcelStream nested = in.copy();
        assertTrue(nested.seekToKey(5));
        assertEquals(42, nested.readInt());
        assertTrue(in.seekToKey(3));
        assertEquals("EXO-0001", in.readString());
        assertTrue(in.seekToKey(4));
        assertEquals("scan", ((Intent) in.readParcelable()).getAction());
        assertTrue(in.seekToKey(6));
        assertArrayEquals(new byte[] {1, 2, 3}, in.readByteArray());
        assertTrue(in.seekToKey(7));
        // A null array written under key 7 reads back as null, not as an empty array.
        assertNull(in.readByteArray());
        assertFalse(in.seekToKey(5));
        assertFalse(in.seekToKey(8));
    }

    @Test
    public void aRetryRunsAfterHalfASecondUnderItsToken() {
        // The handler runs on the main looper, whose clock here moves only through idleFor, so the
        // delay can be measured to the millisecond.
        Handler handler = new Handler(Looper.getMainLooper());
        int[] runs = new int[1];
        assertTrue(RetryScheduler.postRetry(handler, () -> runs[0]++));
        // Nothing has run after 499 ms and the retry has run once after 500 ms, so the delay is
        // exactly half a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(0, runs[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, runs[0]);
        RetryScheduler.postRetry(handler, () -> runs[0]++);
        // Removing callbacks under retry_token cancels the pending retry, so the count stays at 1
        // after a further second.
        handler.removeCallbacksAndMessages("retry_token");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, runs[0]);
    }

    @Test
    public void thePasswordToggleShowsAndMasksKeepingTheCaret() {
        // The caret is placed at 3 so the test can check that toggling keeps the selection.
        EditText field = new EditText(Robolectric.setupActivity(android.app.Activity.class));
        field.setText("demo1234");
        field.setTransformationMethod(PasswordTransformationMethod.getInstance());
        field.setSelection(3);
        PasswordToggleEndIconDelegate toggle = new PasswordToggleEndIconDelegate(field);
        // ClickHandler with code 1 forwards the click to the toggle. The first click removes the
        // masking and sets checked; the second restores PasswordTransformationMethod and clears
        // checked.
        ClickHandler click = new ClickHandler(1, toggle);
        click.onClick(field);
        assertNull(field.getTransformationMethod());
        assertEquals(3, field.getSelectionEnd());
        assertTrue(toggle.checked);
        click.onClick(field);
        assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertFalse(toggle.checked);
    }

    @Test
    public void dialogListenersDismissCancelConfirmOrProceed() {
        android.app.Activity activity = Robolectric.setupActivity(android.app.Activity.class);
        for (DialogInterface.OnClickListener listener : new DialogInterface.OnClickListener[] {
                new DialogDismissListener(), new DialogDismissAltListener()}) {
            AlertDialog dialog = new AlertDialog.Builder(activity).show();
            // Cancelling through CancelListener leaves the dialog showing, and only the positive
            // click of either dismiss listener closes it.
            new CancelListener().onCancel(dialog);
            assertTrue(dialog.isShowing());
            listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            assertFalse(dialog.isShowing());
        }
        boolean[] confirmed = new boolean[2];
        // A JsConfirmListener built with code 0 or with code 1 confirms its JsResult in both
        // cases.
        new JsConfirmListener(new JsResult(result -> confirmed[0] = result.getResult()), 0).onClick(null, 0);
        new JsConfirmListener(new JsResult(result -> confirmed[1] = result.getResult()), 1).onClick(null, 0);
        assertTrue(confirmed[0] && confirmed[1]);
        JsResult refused = new JsResult(result -> { });
        // WebDialogClickListener with code 0 cancels the JsResult it holds.
        new WebDialogClickListener(0, refused).onClick(null, 0);
        assertTrue(shadowOf(refused).wasCancelled());

        StringBuilder ssl = new StringBuilder();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                ssl.append("proceed ");
            }

            @Override
            public void cancel() {
                ssl.append("cancel ");
            }
        };
        // With code 1 the web listener proceeds past the SSL error, while the activity listener
        // with code 0 cancels it. These give the first two entries of the log.
        new WebDialogClickListener(1, handler).onClick(null, 0);
        new ActivityDialogClickListener(0, handler).onClick(null, 0);
        AlertDialog dialog = new AlertDialog.Builder(activity).show();
        SslBackKeyListener back = new SslBackKeyListener(handler);
        // The back key only acts on ACTION_UP. The down event returns false; the up event cancels
        // the SSL handler, closes the dialog, returns true and adds the third log entry.
        assertFalse(back.onKey(dialog, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(back.onKey(dialog, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(dialog.isShowing());
        assertEquals("proceed cancel cancel ", ssl.toString());
    }

    @Test
    public void jsonObjectsBecomeMapsWithNestedListsAndNulls() throws Exception {
        // JSON arrays become lists and objects become maps, including those nested inside lists. A
        // JSON null becomes a Java null while its key is kept in the map.
        HashMap<String, Object> map = JsonUtils.toMap(new JSONObject(
                "{\"dots\":[1,[\"QR\",{\"dotId\":null}]],\"info\":{\"status\":\"S\"},\"page\":null}"));
        assertEquals(Arrays.asList(1, Arrays.asList("QR", Collections.singletonMap("dotId", null))), map.get("dots"));
        assertEquals(Collections.singletonMap("status", "S"), map.get("info"));
        assertTrue(map.containsKey("page"));
        assertNull(map.get("page"));
    }

    @Test
    public void aVerificationWithEmptyDataKeepsTheCameraOpenAndSilent() {
        App.grant(Manifest.permission.CAMERA);
        Device device = App.open(ScanCameraActivity.class);
        // Gson turns the body into maps, lists and doubles. Status S with count 0 and empty data
        // must neither leave the camera nor open a dialog.
        Object body = new Gson().fromJson("{\"info\":{\"status\":\"S\",\"count\":0},\"dataset\":{\"data\":\"\"}}", Object.class);
        // The callback is called with a null call and a successful Response, so no network request
        // is involved.
        new ScanCallback((ScanCameraActivity) device.top()).onResponse(null, Response.success(body));
        device.settle();
        assertTrue(App.on(device, ScanCameraActivity.class));
        assertNull(device.dialog());
        App.end(device);
    }
}
