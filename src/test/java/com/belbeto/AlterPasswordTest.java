/*
 * Robolectric tests of AlterPasswordActivity's two pages: OldPasswordFragment checks the current
 * password with the server, then SetPasswordFragment stores a new one. The user exists on the
 * backend before it starts. Each test logs in first and waits until LoginActivity starts its next
 * screen before opening the alter screen. The second test rebuilds the activity first, then checks
 * that a tap while the server is down ends its progress and that a later tap still works.
 */
package com.belbeto;

import com.belbeto.view.activity.AlterPasswordActivity;
import com.belbeto.view.activity.LoginActivity;
import com.belbeto.view.fragment.OldPasswordFragment;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlterPasswordTest {
    private static final String PHONE = "13800138000";
    private BackendStandIn backend;

    @Before
    public void setUp() {
        backend = new BackendStandIn();
        backend.addUser(PHONE, "abc12345");
        backend.start();
        backend.useAsProxy();
        Phone.grantPermissions();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void changePasswordAfterCheckingTheOldOne() {
        LoginActivity login = Phone.logIn(PHONE, "abc12345");
        // Login has finished once LoginActivity starts another activity.
        Phone.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        AlterPasswordActivity alter = Robolectric.buildActivity(AlterPasswordActivity.class).setup().get();

        OldPasswordFragment old = page(alter, OldPasswordFragment.class);
        edit(old, R.id.OldPasswordEdit).setText("wrong123");
        click(old, R.id.NextBtn);
        toastShows(R.string.old_password_error);
        // A rejected old password leaves the pager on page 0.
        assertEquals(0, currentPage(alter));
        edit(old, R.id.OldPasswordEdit).setText("abc12345");
        click(old, R.id.NextBtn);
        Phone.waitFor(() -> currentPage(alter) == 1);

        SetPasswordFragment password = page(alter, SetPasswordFragment.class);
        typePassword(password, "new12345", "new12345");
        click(password, R.id.RegisterBtn);
        // Success finishes the screen; the toast is checked after that.
        Phone.waitFor(alter::isFinishing);
        toastShows(R.string.set_new_password_success);
        assertEquals("new12345", backend.password(PHONE));
    }

    @Test
    public void pagesWorkAfterTurningThePhoneAndFailuresEndTheirProgress() {
        LoginActivity login = Phone.logIn(PHONE, "abc12345");
        Phone.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        ActivityController<AlterPasswordActivity> screen = Robolectric.buildActivity(AlterPasswordActivity.class).setup();
        // recreate replaces the activity, so alter and the pages are taken from the new instance
        // afterwards.
        screen.recreate();
        AlterPasswordActivity alter = screen.get();

        OldPasswordFragment old = page(alter, OldPasswordFragment.class);
        edit(old, R.id.OldPasswordEdit).setText("abc12345");
        // The helper brings the server back, so the next tap on the same button succeeds.
        tapWhileServerIsDown(backend, old, R.id.NextBtn);
        click(old, R.id.NextBtn);
        Phone.waitFor(() -> currentPage(alter) == 1);

        SetPasswordFragment password = page(alter, SetPasswordFragment.class);
        typePassword(password, "new12345", "new12345");
        tapWhileServerIsDown(backend, password, R.id.RegisterBtn);
        // After the failed save the screen is finishing, while the server keeps the old password.
        assertTrue(alter.isFinishing());
        assertEquals("abc12345", backend.password(PHONE));
    }
}
