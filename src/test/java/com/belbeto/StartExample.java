package com.belbeto;

import com.belbeto.view.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import standin.BackendStandIn;

/**
 * Start example (not a test): starts the backend stand-in with one vehicle, points the app at it
 * through the JVM's proxy setting, grants the permissions, launches LoginActivity on the Robolectric
 * phone, prints what the screen shows and writes target/login-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    /**
     * Runs the class through JUnit so the Robolectric runner supplies the Android environment. The
     * exit code is 0 only on success.
     */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(StartExample.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        BackendStandIn backend = new BackendStandIn();
        // Only a vehicle is added, no user, since the screen is shown and never logged into.
        backend.addVehicle("13800138000", "LSVAB4182E2100001", "粤B12345");
        backend.start();
        backend.useAsProxy();
        try {
            Phone.grantPermissions();
            ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
            // Five seconds of looper time let delayed posts run before the screen is read.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            LoginActivity activity = controller.get();
            System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
            System.out.print(Phone.screenText(activity));
            // The path is relative to the working directory. FileOutputStream throws if target
            // does not exist.
            File png = new File("target/login-screen.png");
            Phone.screenshot(activity, png.getPath());
            System.out.println("=== screen written to " + png.getAbsolutePath() + " ===");
        } finally {
            // The backend stops even when a step fails.
            backend.stop();
        }
    }
}
