/*
 * Walks the find-password flow across its captcha, frame-number and new-password pages using the
 * AccountPages helpers, with a BackendStandIn holding one user and one vehicle. The first test
 * enters from the login screen, feeds the finished screen's result back to it and expects a login
 * with the new password; the second checks the frame-number length rule and that server failures
 * on the last two pages leave the stored password as it was.
 */
package com.belbeto;

import android.app.Activity;
import android.content.Intent;

import com.belbeto.view.activity.FindPasswordActivity;
import com.belbeto.view.activity.LoginActivity;
import com.belbeto.view.activity.MainActivity;
import com.belbeto.view.fragment.GetCaptchaFragment;
import com.belbeto.view.fragment.SetPasswordFragment;
import com.belbeto.view.fragment.VehicleFrameFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.BackendStandIn;

import static com.belbeto.AccountPages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {
    private static final String PHONE = "13800138000";
    private static final String VIN = "LSVAU2180N2183294";
    private BackendStandIn backend;

    @Before
    public void setUp() {
        backend = new BackendStandIn();
        backend.addUser(PHONE, "abc12345");
        // The VIN tied to the user is the only frame number the second page accepts.
        backend.addVehicle(PHONE, VIN, "粤B12345");
        backend.start();
        backend.useAsProxy();
        Phone.grantPermissions();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void findPasswordWithCaptchaAndVinThenLogIn() {
        ActivityController<LoginActivity> loginScreen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = loginScreen.get();
        login.findViewById(R.id.ForgetPasswordBtn).performClick();
        // Taken from the login screen's started activities, so the flow starts from the same
        // intent a tap produces.
        Intent toFind = shadowOf(login).getNextStartedActivity();
        assertEquals(FindPasswordActivity.class.getName(), toFind.getComponent().getClassName());
        // The login screen is paused and stopped, as it would be under another activity, but kept
        // alive to receive the result later.
        loginScreen.pause().stop();
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class, toFind).setup().get();

        // captcha page: an unregistered phone gets no code
        GetCaptchaFragment captcha = page(find, GetCaptchaFragment.class);
        // An 11-digit number with no account, so the backend answers with a refusal rather than a
        // code.
        edit(captcha, R.id.PhoneEdit).setText("13900139000");
        toastShows(R.string.phone_not_register);
        assertFalse(enabled(captcha, R.id.GetCaptchaBtn));
        enterCaptcha(captcha, requestCaptcha(backend, captcha, PHONE));
        // Page 1 is the frame-number page; reaching it means the captcha was accepted.
        assertEquals(1, currentPage(find));

        // frame number page: another car's VIN is refused
        VehicleFrameFragment frame = page(find, VehicleFrameFragment.class);
        // A well-formed 17-character VIN belonging to no vehicle of this user, refused after the
        // tap.
        edit(frame, R.id.VehicleFrameEdit).setText("LSVAU2180N2000000");
        click(frame, R.id.NextBtn);
        toastShows(R.string.vehicleFrameNo_error);
        assertEquals(1, currentPage(find));
        edit(frame, R.id.VehicleFrameEdit).setText(VIN);
        click(frame, R.id.NextBtn);
        // The accepted VIN is checked by the server, so the page change comes asynchronously.
        Phone.waitFor(() -> currentPage(find) == 2);

        SetPasswordFragment password = page(find, SetPasswordFragment.class);
        typePassword(password, "new12345", "new12345");
        click(password, R.id.RegisterBtn);
        // The screen finishes only after the backend has stored the new password.
        Phone.waitFor(find::isFinishing);
        toastShows(R.string.set_new_password_success);
        assertEquals("new12345", backend.password(PHONE));

        // back on the login screen, which logs in with the new password
        assertEquals(Activity.RESULT_OK, shadowOf(find).getResultCode());
        Intent result = shadowOf(find).getResultIntent();
        // Hands the result to the login screen as if returned by the system, which triggers its
        // login.
        shadowOf(login).receiveResult(toFind, Activity.RESULT_OK, result);
        Phone.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A token exists only after a successful login with the new password.
        assertNotNull(backend.token(PHONE));
    }

    @Test
    public void frameNumberIsCountedTrimmedAndFailuresEndTheirProgress() {
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        GetCaptchaFragment captcha = page(find, GetCaptchaFragment.class);
        enterCaptcha(captcha, requestCaptcha(backend, captcha, PHONE));

        VehicleFrameFragment frame = page(find, VehicleFrameFragment.class);
        // VIN.substring(1) is 16 characters; with the trailing space it is 17, yet the button
        // stays disabled, so the space is trimmed before the length is checked.
        edit(frame, R.id.VehicleFrameEdit).setText(VIN.substring(1) + " ");
        assertFalse(enabled(frame, R.id.NextBtn));
        edit(frame, R.id.VehicleFrameEdit).setText(VIN);
        tapWhileServerIsDown(backend, frame, R.id.NextBtn);
        // Once the server is back the same tap succeeds, so the failed attempt left the page
        // usable.
        click(frame, R.id.NextBtn);
        Phone.waitFor(() -> currentPage(find) == 2);

        SetPasswordFragment password = page(find, SetPasswordFragment.class);
        typePassword(password, "new12345", "new12345");
        tapWhileServerIsDown(backend, password, R.id.RegisterBtn);
        assertTrue(find.isFinishing());
        // The failed submit must not have changed the stored password.
        assertEquals("abc12345", backend.password(PHONE));
    }
}
