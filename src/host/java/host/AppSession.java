/*
 * Runs one app session on the Robolectric runner. The test method launches the package's launcher
 * activity through Device and lets it settle. It then turns each line of standard input into a
 * Device action and prints Device.screen() after every step. The loop stops when input ends or
 * Device reports that the app has ended.
 */
package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * One session of the app under Robolectric: launches the manifest's launcher activity, then
 * reads the user's actions from standard input, one a line, and prints the screen after each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppSession {

    @Test
    public void run() throws Exception {
        // When device.lang is set, it is added to the resource qualifiers before the first
        // activity is built, so resources load for that language; the "+" adds it to the current
        // qualifiers rather than replacing them.
        String lang = System.getProperty("device.lang", "");
        if (!lang.isEmpty()) {
            RuntimeEnvironment.setQualifiers("+" + lang);
        }
        Device device = new Device();
        device.start(device.app.getPackageManager().getLaunchIntentForPackage(device.app.getPackageName()));
        // The screen is printed once right after setup and again after settle() has run posted
        // work and any activities started or finished at once.
        System.out.print(device.screen());
        device.settle();
        System.out.print(device.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (!device.ended() && (line = in.readLine()) != null) {
            // The line is split into at most three words so that the text for "type" keeps its
            // spaces: "type name Ann Lee" gives ["type", "name", "Ann Lee"]. A blank line gives an
            // empty first word and is skipped, as is a line starting with "#".
            String[] words = line.trim().split("\\s+", 3);
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            // done stays true for actions with no failure result (back, wait, pinch, start, shot);
            // only tap, type, a permission answer or an unknown word can clear it.
            boolean done = true;
            switch (words[0]) {
                case "tap":
                    done = words.length > 1 && device.tap(words[1]);
                    break;
                case "type":
                    done = words.length > 2 && device.type(words[1], words[2]);
                    break;
                case "back":
                    device.back();
                    break;
                case "grant":
                case "deny":
                    done = device.answerPermissions(words[0].equals("grant"));
                    break;
                case "wait":
                    device.waitMs(Long.parseLong(words[1]));
                    break;
                case "pinch":
                    // The argument is a scale: the fingers start 200 pixels apart and end 200
                    // times it apart, so "pinch 1.5" moves from 200 to 300.
                    device.pinch(200, 200 * Float.parseFloat(words[1]));
                    break;
                case "start":
                    // The activity is named by its simple class name in the app's controller
                    // package. settle() follows so that anything it starts or finishes at once is
                    // handled before the screen prints.
                    device.start(new android.content.Intent(device.app,
                            Class.forName("com.eldazo.scanner.controller." + words[1])));
                    device.settle();
                    break;
                case "shot":
                    device.shot(words[1]);
                    break;
                default:
                    done = false;
            }
            if (!done) {
                System.out.println("(nothing done: " + line.trim() + ")");
            }
            System.out.print(device.screen());
        }
    }
}
