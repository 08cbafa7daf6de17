/*
 * Checks that VehicleInfoActivity shows the frame number and plate the server holds for the
 * logged-in user. It also checks how the screen reacts when offline and when the stored token is
 * unknown to the server. setUp seeds one user with one vehicle and logs in through the login
 * screen, waiting until that screen starts its next activity. Each test then opens the info screen
 * directly.
 */
package com.belbeto;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.belbeto.tools.QuickSimpleIO;
import com.belbeto.view.activity.LoginActivity;
import com.belbeto.view.activity.VehicleInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VehicleInfoTest {
    /**
     * Seeded into the backend and expected back in the two text fields.
     */
    private static final String PHONE = "13800138000", VIN = "LSVAB4182E2100001", PLATE = "京A12345";
    private BackendStandIn backend;

    @Before
    public void setUp() {
        backend = new BackendStandIn();
        backend.addUser(PHONE, "abc12345");
        backend.addVehicle(PHONE, VIN, PLATE);
        backend.start();
        backend.useAsProxy();
        Phone.grantPermissions();
        final LoginActivity login = Phone.logIn(PHONE, "abc12345");
        // Waiting for the next started activity marks the login answer as handled.
        Phone.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static String text(VehicleInfoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsFrameNumberAndPlateFromServer() {
        final VehicleInfoActivity a = Robolectric.buildActivity(VehicleInfoActivity.class).setup().get();
        // There is no separate assertion: waitFor fails with an AssertionError if both fields are
        // not filled in time.
        Phone.waitFor(() -> VIN.equals(text(a, R.id.VehicleFrameNoText)) && PLATE.equals(text(a, R.id.LicenseText)));
    }

    @Test
    public void offlineRetryAndExpiredToken() {
        // offline: both fields say so, the Snackbar's retry loads once the network is back
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the screen take its offline path.
        shadowOf(cm).setActiveNetworkInfo(null);
        final VehicleInfoActivity a = Robolectric.buildActivity(VehicleInfoActivity.class).setup().get();
        Phone.idle();
        String offline = a.getString(R.string.net_not_available);
        // Each field shows the offline message instead of data.
        assertEquals(offline, text(a, R.id.VehicleFrameNoText));
        assertEquals(offline, text(a, R.id.LicenseText));
        // The network is restored before the retry, so the retry can load.
        shadowOf(cm).setActiveNetworkInfo(online);
        // shown once a Snackbar still on screen has slid out
        Phone.waitFor(() -> a.findViewById(android.support.design.R.id.snackbar_action) != null);
        a.findViewById(android.support.design.R.id.snackbar_action).performClick();
        // The retry fills both fields from the server.
        Phone.waitFor(() -> VIN.equals(text(a, R.id.VehicleFrameNoText)) && PLATE.equals(text(a, R.id.LicenseText)));

        // a token the server no longer knows: "not logged in" in both fields and as a toast
        QuickSimpleIO.getInstance().setString("token", "0123456789abcdef0123456789abcdef");
        // A fresh screen is needed so its load reads the replaced token.
        final VehicleInfoActivity b = Robolectric.buildActivity(VehicleInfoActivity.class).setup().get();
        final String notLogin = b.getString(R.string.not_login);
        Phone.waitFor(() -> notLogin.equals(text(b, R.id.VehicleFrameNoText)) && notLogin.equals(text(b, R.id.LicenseText)));
        // The same message also appears as the latest toast.
        assertEquals(notLogin, ShadowToast.getTextOfLatestToast());
    }
}
