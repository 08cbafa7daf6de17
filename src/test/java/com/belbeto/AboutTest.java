/*
 * Robolectric tests of AboutActivity's version check, update download and agreement link. Each
 * test starts a fresh backend and makes it the proxy before building the screen, so the screen's
 * requests reach it; tearDown stops it. tapVersion and checkAndConfirm drive the version item and
 * its dialogs. The first test follows a newer version through download to the install intent. The
 * second covers an up-to-date answer, a failed download and opening the agreement page.
 */
package com.belbeto;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.belbeto.tools.ConstantContainer;
import com.belbeto.tools.QuickOkIo;
import com.belbeto.view.activity.AboutActivity;
import com.belbeto.view.activity.AccordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import standin.BackendStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private BackendStandIn backend;
    private AboutActivity screen;

    @Before
    public void setUp() {
        backend = new BackendStandIn();
        backend.start();
        backend.useAsProxy();
        Phone.grantPermissions();
        screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Taps the version item and confirms the update offer; returns the offer's text. */
    private String checkAndConfirm() {
        final Dialog spinner = tapVersion();
        // Waits until the latest dialog is the support AlertDialog offer rather than the dialog
        // the tap opened; by then that earlier dialog must be gone.
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(spinner.isShowing());
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        String notes = ((TextView) offer.findViewById(android.R.id.message)).getText().toString();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return notes;
    }

    private Dialog tapVersion() {
        screen.findViewById(R.id.VersionItem).performClick();
        // Read straight after the click, before any looper runs, so this is the dialog the click
        // itself showed.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        assertEquals("1.0.6", ((TextView) screen.findViewById(R.id.VersionText)).getText().toString());
        // 50000 bytes of i * 31 cut to a byte (i = 9 gives 279, stored as 23), a pattern that a
        // truncated or reordered file would not reproduce.
        byte[] apk = new byte[50000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31);
        }
        // Version code 8 is newer than the installed build; the second test uses 7 to get the
        // up-to-date answer.
        backend.setVersion(8, "支持挂失", "修复闪退");
        backend.setUpdateApk(apk);

        // The offer's message is the release notes joined by a newline.
        assertEquals("支持挂失\n修复闪退", checkAndConfirm());
        Phone.waitFor(() -> {
            // The main looper is run in 100 ms steps so the download's posted callbacks run while
            // waiting.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return shadowOf(screen).peekNextStartedActivity() != null;
        });
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(QuickOkIo.APK_FILE), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
        // Waits for the file to reach its full length before comparing bytes.
        Phone.waitFor(() -> QuickOkIo.APK_FILE.length() == apk.length);
        assertArrayEquals(apk, Files.readAllBytes(QuickOkIo.APK_FILE.toPath()));
    }

    @Test
    public void sameVersionFailedDownloadAndAgreement() {
        backend.setVersion(7, "旧版本");
        final Dialog spinner = tapVersion();
        Phone.waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(spinner.isShowing());

        // newer version offered, but the download answers 404: the user is told, no installer
        backend.setVersion(8, "新版本");
        checkAndConfirm();
        Phone.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.AccordItem).performClick();
        Intent accord = shadowOf(screen).getNextStartedActivity();
        assertEquals(AccordActivity.class.getName(), accord.getComponent().getClassName());
        // The started intent is only recorded, so the agreement screen is built from it by hand to
        // see what it loads.
        AccordActivity page = Robolectric.buildActivity(AccordActivity.class, accord).setup().get();
        WebView web = (WebView) page.findViewById(R.id.WebView);
        assertEquals(ConstantContainer.ACCORD_URL, shadowOf(web).getLastLoadedUrl());
    }
}
