/*
 * Keeps a list of ActivityControllers in the role of the system's back stack, with the newest on
 * top. start() builds each in-app activity, and settle() idles the main looper, then starts the
 * activities the app asked for and tears down finishing ones until a round changes nothing. tap,
 * type, back, pinch and answerPermissions each end with settle(). screen() and texts() describe
 * the top activity, its camera state, the showing dialog and a new toast as text, and shot() draws
 * the screen to a PNG. Permission requests and intents for other packages are only printed; the
 * latter are also kept in outside.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.camera.core.CameraControl;
import androidx.camera.core.ZoomState;
import androidx.camera.lifecycle.ProcessCameraProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of Android, for the app under Robolectric: it builds each activity the app
 * starts from its intent (CLEAR_TOP clears the ones above), pauses the one it covers, resumes the
 * one below when the top one finishes, and passes on a user's taps, keys and permission answers.
 * An intent for another app is printed, not started.
 */
public final class Device {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * The last element is the top activity; top(), the input methods and screen() all act on it.
     */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final List<Intent> outside = new ArrayList<>();
    /**
     * The shadow keeps returning the last request made, so this set is what stops one request from
     * being answered again on the next grant or deny.
     */
    public final Set<Object> answered = new HashSet<>();
    /**
     * The toast that screen() last printed, so that each toast is printed once even though it
     * stays the latest across later screens.
     */
    public Toast shownToast;
    /**
     * Order in which tap() matches dialog buttons and screen() lists them.
     */
    public static final int[] DIALOG_BUTTONS = {
            DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * The app counts as ended when no activity is left or the shadow process records that this
     * process was killed.
     */
    public boolean ended() {
        return stack.isEmpty() || ShadowProcess.wasKilled(Process.myPid());
    }

    public void start(Intent intent) {
        // A permission request is not an activity to build; it is announced here and answered
        // later through answerPermissions.
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            System.out.println("(asks for " + String.join(", ", intent.getStringArrayExtra(
                    "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")) + ": grant or deny)");
            return;
        }
        // An intent with no component, or with another package's component, is never run here;
        // implicit intents always take this path.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            outside.add(intent);
            System.out.println("(intent for another app, not started: " + intent + " " + intent.getData() + ")");
            return;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // With CLEAR_TOP, the lowest entry of the same class and everything above it are torn
        // down, newest first, and a new instance is built in their place. For example, starting
        // Main with CLEAR_TOP on [Main, List, Detail] destroys Detail, List and then Main, leaving
        // only the new Main.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                if (type.isInstance(stack.get(i).get())) {
                    while (stack.size() > i) {
                        stack.remove(stack.size() - 1).pause().stop().destroy();
                    }
                    break;
                }
            }
        }
        // The covered activity is paused but not stopped. A finishing top is skipped, because
        // settle() pauses it itself while tearing it down.
        if (!stack.isEmpty() && !top().isFinishing()) {
            stack.get(stack.size() - 1).pause();
        }
        // setup() drives create, start, post-create, resume and visible, so the new top is resumed
        // and shown on return.
        stack.add(Robolectric.buildActivity(type, intent).setup());
    }

    /** Runs posted work and the app's starts and finishes until nothing is left to do. */
    public void settle() {
        // The loop repeats because each step can cause more work: idling may start or finish
        // activities, and starting one may post new work.
        boolean changed = true;
        while (changed) {
            changed = false;
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            // Each intent the app passed to startActivity is taken from the shadow application's
            // queue and goes through start(), so intents for other apps are printed from here as
            // well.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                start(next);
                changed = true;
            }
            // The scan runs from the top down so that removing index i does not shift the entries
            // still to be checked.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    // Only the top is resumed, so only it needs a pause before stop and destroy.
                    // When the top goes, the entry below it is resumed, as after a finish on a
                    // device.
                    boolean wasTop = i == stack.size() - 1;
                    ActivityController<? extends Activity> gone = stack.remove(i);
                    (wasTop ? gone.pause() : gone).stop().destroy();
                    if (wasTop && !stack.isEmpty()) {
                        stack.get(stack.size() - 1).resume();
                    }
                    changed = true;
                }
            }
        }
    }

    /** Lets ms pass: timers, network answers and posted work run meanwhile. */
    public void waitMs(long ms) throws InterruptedException {
        // Real time passes too (the sleep), so that work on other threads, such as network
        // answers, can arrive. The main looper's clock moves the same 10 ms each round, and
        // settle() handles what that work started.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end && !ended()) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            settle();
        }
    }

    public Dialog dialog() {
        // The latest dialog counts only while it is showing; a dismissed one gives null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public View view(String name) {
        // The id name is resolved in the app's resources, and an unknown name gives id 0 and so
        // null. The top activity is searched first, then the showing dialog.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        View view = id == 0 ? null : top().findViewById(id);
        if (view == null && id != 0 && dialog() != null) {
            view = dialog().findViewById(id);
        }
        return view;
    }

    /** Taps the view with that id name, or the button with that text in the dialog that shows. */
    public boolean tap(String name) {
        // In an AlertDialog, button text is matched before id names and case is ignored, so "tap
        // ok" presses a button labeled "OK".
        if (dialog() instanceof AlertDialog) {
            for (int which : DIALOG_BUTTONS) {
                Button button = ((AlertDialog) dialog()).getButton(which);
                if (button != null && button.isShown() && button.getText().toString().equalsIgnoreCase(name)) {
                    button.performClick();
                    settle();
                    return true;
                }
            }
        }
        View view = view(name);
        if (view == null || !view.isShown()) {
            return false;
        }
        // A down and an up at the view's centre, in its own coordinates and 50 ms apart, let the
        // view's own touch handling turn them into a click. A view that is not shown is reported
        // as not tapped.
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
        return true;
    }

    public boolean type(String name, String text) {
        View view = view(name);
        if (!(view instanceof TextView)) {
            return false;
        }
        ((TextView) view).setText(text);
        settle();
        return true;
    }

    /** The Back key, as the system dispatches it to the top activity. */
    public void back() {
        Activity activity = top();
        // Both events share the decor view's dispatcher state, so the down is tracked and the up
        // completes a back press for the activity.
        KeyEvent.DispatcherState state = activity.getWindow().getDecorView().getKeyDispatcherState();
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK).dispatch(activity, state, activity);
        new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK).dispatch(activity, state, activity);
        settle();
    }

    /** Two fingers moving from span `from` to span `to` pixels across the middle of the screen. */
    public void pinch(float from, float to) {
        Activity activity = top();
        View decor = activity.getWindow().getDecorView();
        float cx = decor.getWidth() / 2f;
        float cy = decor.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(touch(now, MotionEvent.ACTION_DOWN, 1, cx, cy, 0));
        // The second finger's pointer index 1 is encoded in the action bits. Ten moves, 10 ms
        // apart, then change the span linearly from `from` to `to`: with 200 and 300, step 5 has a
        // span of 250.
        activity.dispatchTouchEvent(touch(now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, from));
        for (int step = 1; step <= 10; step++) {
            activity.dispatchTouchEvent(touch(now + step * 10, MotionEvent.ACTION_MOVE, 2, cx, cy, from + (to - from) * step / 10));
        }
        activity.dispatchTouchEvent(touch(now + 120, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, to));
        activity.dispatchTouchEvent(touch(now + 130, MotionEvent.ACTION_UP, 1, cx, cy, 0));
        settle();
    }

    public static MotionEvent touch(long time, int action, int fingers, float cx, float cy, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Finger 0 sits half the span left of the centre and finger 1 half the span right.
            // With span 200 and cx 540, they are at 440 and 640; a single finger with span 0 sits
            // on the centre.
            coords[i].x = cx + (i == 0 ? -span : span) / 2f;
            coords[i].y = cy;
            coords[i].pressure = 1f;
            coords[i].size = 1f;
        }
        return MotionEvent.obtain(time, time, action, fingers, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    /** Answers the pending permission request as the system would. */
    public boolean answerPermissions(boolean grant) {
        // The newest activity that has an unanswered request gets the answer. Granted results stay
        // 0 (PERMISSION_GRANTED), and a denial fills them with PERMISSION_DENIED.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && answered.add(request)) {
                int[] results = new int[request.requestedPermissions.length];
                if (grant) {
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                } else {
                    shadowOf(app).denyPermissions(request.requestedPermissions);
                    java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                }
                Intent data = new Intent()
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
                // The result is dispatched under the framework's request-permissions key with
                // RESULT_OK, which the Activity routes to its permission-result callback.
                shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                        request.requestCode, Activity.RESULT_OK, data);
                settle();
                return true;
            }
        }
        return false;
    }

    /** A PNG picture of the screen, with the dialog that shows drawn over it. */
    public void shot(String file) throws IOException {
        View decor = top().getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. A showing dialog's window is then drawn
        // centred over a translucent black layer that dims the activity.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog() != null) {
            View window = dialog().getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The top activity, each visible text with its view's id name, the dialog, the last toast. */
    public String screen() {
        StringBuilder text = new StringBuilder();
        // Once the app has ended, only that line is printed, because there is no top activity to
        // describe.
        if (ended()) {
            return text.append("(the app has ended)\n").toString();
        }
        text.append("== ").append(top().getClass().getSimpleName()).append('\n');
        texts(top().getWindow().getDecorView(), text);
        ProcessCameraProvider camera = ProcessCameraProvider.instance;
        // The camera line appears only while the camera provider's owner is the top activity. The
        // torch shows "on" when its state value is 1, and a focus point appears once a focus
        // action has been set.
        if (camera != null && camera.owner == top()) {
            ZoomState zoom = camera.camera.cameraInfo.getZoomState().getValue();
            CameraControl control = camera.camera.cameraControl;
            text.append("camera: zoom ").append(zoom.getZoomRatio()).append(" (").append(zoom.getMinZoomRatio())
                    .append(" to ").append(zoom.getMaxZoomRatio()).append("), torch ")
                    .append(camera.camera.cameraInfo.getTorchState().getValue() == 1 ? "on" : "off")
                    .append(control.focusMeteringAction == null ? "" : ", focus at " + control.focusMeteringAction.point.x
                            + ", " + control.focusMeteringAction.point.y).append('\n');
        }
        Dialog dialog = dialog();
        if (dialog instanceof AlertDialog) {
            text.append("dialog: ").append(shadowOf((AlertDialog) dialog).getTitle())
                    .append(" | ").append(shadowOf((AlertDialog) dialog).getMessage()).append(" |");
            for (int which : DIALOG_BUTTONS) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && button.isShown()) {
                    text.append(" [").append(button.getText()).append(']');
                }
            }
            text.append('\n');
        } else if (dialog != null) {
            text.append("dialog: (a window)\n");
        }
        // A toast is printed only if it differs from the one printed last.
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != shownToast) {
            shownToast = ShadowToast.getLatestToast();
            text.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return text.toString();
    }

    public void texts(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        // Only ids whose top byte is 0x7f are named from resources; others, such as View.NO_ID
        // (-1, top byte 0xff), get an empty name.
        String name = (view.getId() >>> 24) == 0x7f
                ? app.getResources().getResourceEntryName(view.getId()) : "";
        // A text view shows its text and a web view its last loaded URL. A view with nothing to
        // show still prints when it is named and either clickable or a text view, with its content
        // description if it has one.
        CharSequence shown = view instanceof TextView ? ((TextView) view).getText()
                : view instanceof WebView ? "(page) " + shadowOf((WebView) view).getLastLoadedUrl() : null;
        if (shown != null && shown.length() > 0) {
            text.append("  [").append(name).append("] ").append(shown);
            if (view instanceof CompoundButton) {
                text.append(((CompoundButton) view).isChecked() ? " (on)" : " (off)");
            }
            text.append('\n');
        } else if (!name.isEmpty() && (view.isClickable() || view instanceof TextView)) {
            text.append("  [").append(name).append("] ")
                    .append(view.getContentDescription() == null ? "" : "(" + view.getContentDescription() + ")").append('\n');
        }
        // Children are walked in order, depth first; a view that is not shown skips its whole
        // subtree at the check above.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
