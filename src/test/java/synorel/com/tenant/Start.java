package synorel.com.tenant;

import android.app.Activity;

import org.junit.Test;

import java.io.File;

/**
 * Starts the app as its host does here: the backend stand-in up, the manifest's launcher activity
 * created, the splash delay run, and the screen it leads to shown (its class and visible texts
 * printed, and drawn to target/start-screen.png). Run it with `mvn -B test -Dtest=Start`.
 */
public class Start extends AppCase {

    @Test
    public void start() throws Exception {
        // This is the screen that the splash delay leads to, not the splash itself.
        Activity screen = next(launch());
        java.lang.System.out.println("Screen: " + screen.getClass().getName());
        for (String text : texts(screen)) {
            java.lang.System.out.println("  " + text);
        }
        // The path is relative to the working directory of the test run.
        File png = new File("target/start-screen.png");
        draw(screen, png);
        java.lang.System.out.println("Drawn to " + png.getAbsolutePath());
    }
}
