/*
 * Exercises the feedback screen of a logged-in user against a local BackendStandIn used as a
 * proxy: setUp registers and logs in a user, waits until the login moves on, and only then builds
 * FeedbackActivity. The first test plants a log file through QuickOkIo, checks that a malformed
 * contact is refused by toast, then that a valid one is sent trimmed, the log is uploaded byte for
 * byte and deleted, and the form is reset. The second forces a refusal with a replaced token,
 * restores it, and retries through the Snackbar action.
 */
package com.belbeto;

import android.app.Dialog;
import android.os.Environment;
import android.widget.EditText;

import com.belbeto.tools.QuickOkIo;
import com.belbeto.tools.QuickSimpleIO;
import com.belbeto.view.activity.FeedbackActivity;
import com.belbeto.view.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import standin.BackendStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private static final String PHONE = "13800138000";
    private BackendStandIn backend;
    /**
     * Kept so tearDown can take the screen through pause, stop and destroy.
     */
    private ActivityController<FeedbackActivity> opened;
    private FeedbackActivity screen;

    @Before
    public void setUp() {
        backend = new BackendStandIn();
        backend.addUser(PHONE, "abc12345");
        backend.start();
        backend.useAsProxy();
        Phone.grantPermissions();
        final LoginActivity login = Phone.logIn(PHONE, "abc12345");
        // A started activity is the sign the login succeeded and the token is stored before the
        // feedback screen needs it.
        Phone.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        opened = Robolectric.buildActivity(FeedbackActivity.class).setup();
        screen = opened.get();
    }

    @After
    public void tearDown() {
        backend.stop();
        // its Snackbar goes with it (told on the looper), else SnackbarManager keeps it for the next test
        opened.pause().stop().destroy();
        Phone.idle();
    }

    /**
     * Fills both fields the commit button depends on.
     */
    private void type(String contact, String content) {
        ((EditText) screen.findViewById(R.id.EmailEdit)).setText(contact);
        ((EditText) screen.findViewById(R.id.FeedbackContentEdit)).setText(content);
    }

    /**
     * Matches the resolved resource text against everything on screen, which covers Snackbar
     * messages as well as views.
     */
    private boolean shows(int text) {
        return Phone.screenText(screen).contains(screen.getString(text));
    }

    @Test
    public void badContactRefusedThenSentWithLogUpload() throws Exception {
        // the log file as the app keeps it: belbeto/ made by the main screen, lines by QuickOkIo
        // (its instance is renewed: each test has its own external storage)
        File log = new File(Environment.getExternalStorageDirectory(), "belbeto/belbeto_log.txt");
        // The folder is made here because the main screen, which makes it in the app, is never
        // opened.
        log.getParentFile().mkdirs();
        Field instance = QuickOkIo.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Passing null as the target writes the static field itself, so getInstance below cannot
        // hand back an instance tied to an earlier test's storage.
        instance.set(null, null);
        QuickOkIo.getInstance().writeLog("与设备的连接已断开");
        // The log is written asynchronously, so reading it before it has bytes would compare
        // against an empty file.
        Phone.waitFor(() -> log.length() > 0);
        // Read before sending, because a successful send deletes the file.
        byte[] logged = Files.readAllBytes(log.toPath());

        type("qq12345", "开门有时没反应");
        // The button is enabled with this contact, so the refusal comes from the check on click,
        // not from disabling the button.
        assertTrue(screen.findViewById(R.id.CommitBtn).isEnabled());
        screen.findViewById(R.id.CommitBtn).performClick();
        Phone.idle();
        assertEquals("你输入的联系方式不对,请检查后重试", ShadowToast.getTextOfLatestToast());

        type(" zhang.wei-car@example.com ", "开门有时没反应");
        screen.findViewById(R.id.CommitBtn).performClick();
        Phone.waitFor(() -> shows(R.string.commitSuccess));
        // The surrounding spaces typed above are trimmed before the contact is stored.
        assertEquals(Collections.singletonList(new BackendStandIn.Feedback(PHONE, "zhang.wei-car@example.com", "开门有时没反应")),
                backend.feedback());
        List<BackendStandIn.UploadedFile> files = backend.uploadedFiles();
        assertEquals(1, files.size());
        assertEquals("belbeto_log.txt", files.get(0).name());
        assertEquals(PHONE, files.get(0).phone());
        assertArrayEquals(logged, files.get(0).bytes());
        // Upload success removes the local log, so the next feedback starts without it.
        assertFalse(log.exists());
        assertEquals("", ((EditText) screen.findViewById(R.id.EmailEdit)).getText().toString());
        assertFalse(screen.findViewById(R.id.CommitBtn).isEnabled());
        // The progress dialog shown during the send is closed once it succeeds.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusedSendIsRetriedAndSucceedsWithoutLogFile() {
        QuickSimpleIO io = QuickSimpleIO.getInstance();
        String token = io.getString("token");
        // A 32-character token the backend did not issue, so the send is refused.
        io.setString("token", "0123456789abcdef0123456789abcdef");
        type("123456789", "车锁自己打开了");
        screen.findViewById(R.id.CommitBtn).performClick();
        Phone.waitFor(() -> shows(R.string.commitFailed));
        assertTrue(backend.feedback().isEmpty());

        io.setString("token", token);
        // The Snackbar's action button retries the same feedback with the restored token.
        screen.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Phone.waitFor(() -> shows(R.string.commitSuccess));
        assertEquals(1, backend.feedback().size());
        // No log file exists in this test's storage, so a success needs no upload.
        assertTrue(backend.uploadedFiles().isEmpty());
    }
}
