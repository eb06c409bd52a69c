package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import server.StandInServer;

/**
 * The start: runs the app under Robolectric (AppSession), with the stand-in server on a free
 * local port unless the setting api.base.url points elsewhere.
 */
public final class AppHost {

    public static void main(String[] args) throws Exception {
        String url = System.getProperty("api.base.url", "");
        if (url.isEmpty()) {
            System.setProperty("api.base.url", StandInServer.start().baseUrl());
        }
        System.out.println("(server: " + System.getProperty("api.base.url") + ")");
        Result result = new JUnitCore().run(AppSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
