/*
 * Tests LoginActivity against a BackendStandIn holding one user, covering a remembered login,
 * refusals by the server, an unreachable server, a retry's own timeout, and the checks made on the
 * phone before any request. Tests use Phone.logIn or build the screen themselves, then wait on
 * toasts, dialogs and started activities because the server's answers arrive asynchronously.
 * backend.hold and backend.release let a test delay the server's answer to reach timing cases.
 */
package com.belbeto;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.belbeto.tools.QuickSimpleIO;
import com.belbeto.view.activity.LoginActivity;
import com.belbeto.view.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import standin.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private BackendStandIn backend;
    /**
     * Set only by the test that builds its screen here; the others leave it null, which tearDown
     * checks.
     */
    private ActivityController<LoginActivity> screen;

    @Before
    public void setUp() {
        backend = new BackendStandIn();
        backend.addUser("13800138000", "abc12345");
        backend.start();
        backend.useAsProxy();
        Phone.grantPermissions();
    }

    @After
    public void tearDown() {
        // Releases any answer still held by hold(true) before the server stops.
        backend.release();
        backend.stop();
        if (screen != null) {
            // its Snackbar goes with it (told on the looper), else SnackbarManager keeps it for the next test
            screen.pause().stop().destroy();
            Phone.idle();
        }
    }

    private static EditText edit(LoginActivity a, int id) {
        return (EditText) a.findViewById(id);
    }

    private static void toastShows(int resId) {
        // The resource is resolved once, then compared with each newest toast until it matches or
        // the wait gives up.
        String text = RuntimeEnvironment.getApplication().getString(resId);
        Phone.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginWithRememberPasswordOpensMainScreen() {
        ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = first.get();
        edit(activity, R.id.PhoneEdit).setText("13800138000");
        edit(activity, R.id.PassEdit).setText("abc12345");
        // Ticking the box makes the next start refill the fields from saved values.
        activity.findViewById(R.id.RememberPasswordCheck).performClick();
        activity.findViewById(R.id.LoginBtn).performClick();
        Phone.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        QuickSimpleIO io = QuickSimpleIO.getInstance();
        assertTrue(io.getBoolean("isLogin"));
        assertEquals(backend.token("13800138000"), io.getString("token"));
        assertEquals("13800138000", io.getString("phoneNumber"));

        // the next start (the phone destroys the finished screen) shows the masked phone and the password
        assertTrue(activity.isFinishing());
        first.pause().stop().destroy();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The saved phone is shown masked, keeping the first three and last four of its 11 digits
        // and starring the four between; getPhoneNumber still returns the full number.
        assertEquals("138****8000", edit(again, R.id.PhoneEdit).getText().toString());
        assertEquals("abc12345", edit(again, R.id.PassEdit).getText().toString());
        assertEquals("13800138000", again.getPhoneNumber());
    }

    @Test
    public void wrongPasswordAndUnknownPhoneAreRefused() {
        LoginActivity activity = Phone.logIn("13800138000", "wrong123");
        toastShows(R.string.login_error);
        // A refused password clears the field but keeps the phone.
        assertEquals("", edit(activity, R.id.PassEdit).getText().toString());

        edit(activity, R.id.PhoneEdit).setText("13900139000");
        edit(activity, R.id.PassEdit).setText("abc12345");
        activity.findViewById(R.id.LoginBtn).performClick();
        toastShows(R.string.user_not_exist);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Neither attempt made the backend issue a token.
        assertNull(backend.token("13800138000"));
    }

    @Test
    public void unreachableServerEndsTheAttemptWithAFailure() {
        backend.stop();
        // no DES key kept yet: fetching it fails
        LoginActivity activity = Phone.logIn("13800138000", "abc12345");
        toastShows(R.string.exception);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // with the key kept, the login call itself fails
        QuickSimpleIO.getInstance().setString("desKey", backend.desKey());
        // Reset so toastShows waits for a new toast instead of matching the one the first failure
        // left.
        ShadowToast.reset();
        // The password is typed again before the second attempt.
        edit(activity, R.id.PassEdit).setText("abc12345");
        activity.findViewById(R.id.LoginBtn).performClick();
        toastShows(R.string.exception);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void retryAfterAQuickFailureKeepsItsOwnTimeout() {
        LoginActivity activity = Phone.logIn("13800138000", "wrong123");
        toastShows(R.string.login_error);
        // Advances five seconds of the first attempt's timeout before the retry starts.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        backend.hold(true); // the retry's answer is slow
        edit(activity, R.id.PassEdit).setText("abc12345");
        activity.findViewById(R.id.LoginBtn).performClick();
        // Now eleven seconds after the first attempt (5 + 6) but only six after the retry, so a
        // still-showing dialog proves the first timeout was not applied to the retry.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS); // past the first attempt's ten seconds
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("abc12345", edit(activity, R.id.PassEdit).getText().toString());

        backend.release();
        Phone.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void harmlessMistakesAreCaughtOnThePhone() {
        screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = screen.get();
        Phone.idle();
        EditText phone = edit(activity, R.id.PhoneEdit);
        EditText pass = edit(activity, R.id.PassEdit);
        // Ten digits, one short of a phone number, so the button stays disabled.
        phone.setText("1380013800");
        pass.setText("abc12345");
        assertFalse(activity.findViewById(R.id.LoginBtn).isEnabled());
        // leaving the phone field with under 11 digits
        phone.requestFocus();
        // Moving focus to the password field is what triggers the phone check.
        pass.requestFocus();
        assertEquals(activity.getString(R.string.phone_error), ShadowToast.getTextOfLatestToast());

        phone.setText("13800138000");
        assertTrue(activity.findViewById(R.id.LoginBtn).isEnabled());
        pass.setText("");
        assertFalse(activity.findViewById(R.id.LoginBtn).isEnabled());
        pass.setText("abc12345");
        // Clearing the phone also clears the password, as the next line checks.
        phone.setText("");
        assertEquals("", pass.getText().toString());
        assertFalse(activity.findViewById(R.id.LoginBtn).isEnabled());

        // no network: a Snackbar, and nothing reaches the server
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A present but disconnected Wi-Fi network, so the app sees network info yet no
        // connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        phone.setText("13800138000");
        pass.setText("abc12345");
        activity.findViewById(R.id.LoginBtn).performClick();
        Phone.waitFor(() -> Phone.screenText(activity).contains(activity.getString(R.string.net_not_available)));
        // Nothing in this test reached the server, including the key fetch a login would start.
        assertTrue(backend.requests().isEmpty());
    }
}
