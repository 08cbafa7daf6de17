/*
 * Takes a new user through registration end to end. The flow runs from the login screen into
 * RegisterActivity, through its captcha page and password page, and back to login with the result,
 * which then logs in. The backend knows TAKEN only, so PHONE can register. The page helpers (page,
 * edit, enterCaptcha, typePassword, toastShows, click, enabled, currentPage) come from
 * AccountPages through the static import.
 */
package com.belbeto;

import android.app.Activity;
import android.content.Intent;

import com.belbeto.view.activity.LoginActivity;
import com.belbeto.view.activity.MainActivity;
import com.belbeto.view.activity.RegisterActivity;
import com.belbeto.view.fragment.GetCaptchaFragment;
import com.belbeto.view.fragment.SetPasswordFragment;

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
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * Already registered in setUp; used to check refusal.
     */
    private static final String TAKEN = "13800138000";
    /**
     * Not on the backend until the registration below succeeds.
     */
    private static final String PHONE = "13800138001";
    private BackendStandIn backend;

    @Before
    public void setUp() {
        backend = new BackendStandIn();
        backend.addUser(TAKEN, "abc12345");
        backend.start();
        backend.useAsProxy();
        Phone.grantPermissions();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void registerWithCaptchaAndPasswordRulesThenLogIn() {
        ActivityController<LoginActivity> loginScreen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = loginScreen.get();
        login.findViewById(R.id.RegisterBtn).performClick();
        // No wait is used, so the click starts RegisterActivity synchronously; get consumes the
        // intent.
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());
        // Login is paused and stopped as if it went to the back; its shadow receives the result
        // later.
        loginScreen.pause().stop();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();

        // captcha page: a registered phone gets no code; a wrong code is refused
        GetCaptchaFragment captcha = page(register, GetCaptchaFragment.class);
        edit(captcha, R.id.PhoneEdit).setText(TAKEN);
        // Typing a registered number alone brings the toast and keeps the captcha button off.
        toastShows(R.string.registered);
        assertFalse(enabled(captcha, R.id.GetCaptchaBtn));
        // Returns the code the backend issued for PHONE.
        String code = requestCaptcha(backend, captcha, PHONE);
        // One past the real code, wrapped and padded to four digits: 0420 gives 0421, and 9999
        // gives 0000.
        enterCaptcha(captcha, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        toastShows(R.string.captcha_verify_error);
        // Page 0 is the captcha page; a correct code moves the screen to page 1.
        assertEquals(0, currentPage(register));
        enterCaptcha(captcha, code);
        assertEquals(1, currentPage(register));

        // password page: letters only is refused on leaving the field, then a mismatched confirmation
        SetPasswordFragment password = page(register, SetPasswordFragment.class);
        // Letters only, typed into both fields.
        typePassword(password, "abcdefgh", "abcdefgh");
        toastShows(R.string.password_format_error);
        assertFalse(enabled(password, R.id.RegisterBtn));
        typePassword(password, "abc12345", "abc12346");
        click(password, R.id.RegisterBtn);
        toastShows(R.string.password_compare_error);
        // A mismatch creates no account.
        assertFalse(backend.hasUser(PHONE));
        typePassword(password, "abc12345", "abc12345");
        click(password, R.id.RegisterBtn);
        // Registration answers asynchronously, so the wait is for the screen to finish.
        Phone.waitFor(register::isFinishing);
        toastShows(R.string.screen_register_success);
        assertEquals("abc12345", backend.password(PHONE));

        // the result goes back to the login screen, which logs in with it
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        Intent result = shadowOf(register).getResultIntent();
        assertEquals(PHONE, result.getStringExtra("phoneNumber"));
        assertEquals("abc12345", result.getStringExtra("password"));
        // Hands the result to login as a returning startActivityForResult would; login then signs
        // in with it.
        shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, result);
        Phone.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(backend.token(PHONE));
    }
}
