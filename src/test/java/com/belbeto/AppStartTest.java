/*
 * Start-up tests of LoginActivity. A fresh start shows the login form and starts nothing, while a
 * stored isLogin flag forwards to MainActivity and finishes the login screen.
 */
package com.belbeto;

import android.content.Intent;
import android.view.View;

import com.belbeto.Application.MyApplication;
import com.belbeto.tools.QuickSimpleIO;
import com.belbeto.view.activity.LoginActivity;
import com.belbeto.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsTheLoginForm() {
        // Confirms Robolectric runs the app's own MyApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Phone.grantPermissions();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The main looper is run for 5 s so delayed start-up work has happened before the form is
        // checked; starting nothing must still hold after that.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        int[] form = {R.id.PhoneEdit, R.id.PassEdit, R.id.RememberPasswordCheck, R.id.LoginBtn,
                R.id.RegisterBtn, R.id.ForgetPasswordBtn};
        for (int id : form) {
            View view = activity.findViewById(id);
            // The message is the view's resource entry name, so a failure names the hidden view.
            assertTrue(activity.getResources().getResourceEntryName(id), view.isShown());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void startWhenLoggedInForwardsToMainScreen() {
        Phone.grantPermissions();
        // Set before the activity is built, so its start-up sees the flag.
        QuickSimpleIO.getInstance().setBoolean("isLogin", true);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
