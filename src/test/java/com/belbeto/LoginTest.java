package com.belbeto;

import android.content.Intent;

import com.belbeto.tools.QuickSimpleIO;
import com.belbeto.view.activity.LoginActivity;
import com.belbeto.view.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private BackendStandIn backend;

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
        backend.stop();
    }

    @Test
    public void loginWithRememberPasswordOpensMainScreen() {
        final LoginActivity activity = Phone.logIn("13800138000", "abc12345");
        Phone.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        QuickSimpleIO io = QuickSimpleIO.getInstance();
        assertTrue(io.getBoolean("isLogin"));
        assertEquals(backend.token("13800138000"), io.getString("token"));
        assertEquals("13800138000", io.getString("phoneNumber"));
    }
}
