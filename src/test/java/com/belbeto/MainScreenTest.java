/*
 * Drives MainActivity under Robolectric against a local backend that each test seeds with one user
 * and one vehicle, and that the app reaches through the JVM proxy setting. Every test logs in
 * through the real login screen and builds the main screen from the intent that login starts. It
 * then changes backend state, acts on the screen and waits with Phone.waitFor for answers that
 * background calls post to the main looper. setUp prepares the binding of BluetoothService, and
 * tearDown destroys the activity and service so no state leaks into the next test.
 */
package com.belbeto;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.belbeto.presenter.service.BluetoothService;
import com.belbeto.tools.QuickOkIo;
import com.belbeto.tools.QuickSimpleIO;
import com.belbeto.view.activity.AboutActivity;
import com.belbeto.view.activity.AlterPasswordActivity;
import com.belbeto.view.activity.BluetoothActivity;
import com.belbeto.view.activity.FeedbackActivity;
import com.belbeto.view.activity.LoginActivity;
import com.belbeto.view.activity.MainActivity;
import com.belbeto.view.activity.VehicleInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import standin.BackendStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Seeded into the backend in setUp and compared against what the screen shows.
     */
    private static final String PHONE = "13800138000", VIN = "LSVAB4182E2100001", PLATE = "京A12345";
    private BackendStandIn backend;
    /**
     * Null until openMain runs, which tearDown checks before destroying it.
     */
    private ActivityController<MainActivity> main;
    /**
     * Created in setUp so a binder exists before the screen asks to bind.
     */
    private ServiceController<BluetoothService> service;

    @Before
    public void setUp() {
        backend = new BackendStandIn();
        backend.addUser(PHONE, "abc12345");
        backend.addVehicle(PHONE, VIN, PLATE);
        backend.start();
        // The logout test calls start and useAsProxy again after stopping the backend.
        backend.useAsProxy();
        // Granted before any screen opens, as the user would answer the system permission dialog.
        Phone.grantPermissions();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // the phone's side of binding: the screen binds BluetoothService once the loss status arrives
        Application app = RuntimeEnvironment.getApplication();
        // onBind(null) returns the service's binder, which the shadow application hands to any
        // caller that binds this component.
        service = Robolectric.buildService(BluetoothService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothService.class), service.get().onBind(null));
    }

    @After
    public void tearDown() {
        backend.stop();
        if (main != null) {
            main.destroy(); // else its receiver stays in LocalBroadcastManager for the next test
        }
        service.destroy();
    }

    /**
     * The main screen is built from the very intent that login started, so any extras login puts
     * on it reach MainActivity. The controller is kept in main for tearDown.
     */
    private MainActivity openMain() {
        final LoginActivity login = Phone.logIn(PHONE, "abc12345");
        // Login answers asynchronously, so peek is polled until an intent appears; peek leaves it
        // in place for the get on the next line, which consumes it.
        Phone.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        return main.get();
    }

    /**
     * The app's stored values, such as the login flag, token and status, read back by the
     * assertions.
     */
    private static QuickSimpleIO io() {
        return QuickSimpleIO.getInstance();
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * SwipeRefreshLayout offers no public way to fire its listener. The private mListener field is
     * read by reflection and onRefresh is called directly, as a finished pull would. This throws
     * NoSuchFieldException if the field is absent.
     */
    static void pullToRefresh(MainActivity a) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(a.findViewById(R.id.SwipeRefreshLayout))).onRefresh();
    }

    @Test
    public void plateAndLossStatusFollowTheServer() throws Exception {
        // The plate is removed before the screen opens, so the first load shows the unbound state.
        backend.setPlate(VIN, null);
        final MainActivity a = openMain();
        final String notRecorded = a.getString(R.string.not_bind_vehicle), lost = a.getString(R.string.report_the_loss);
        // The title is matched against a literal and the hint against the string resource.
        Phone.waitFor(() -> "未绑定车辆".equals(text(a, R.id.TitleText)));
        assertEquals(notRecorded, text(a, R.id.user_status_hint));

        // the plate is recorded and the key reported lost: a pull shows both
        backend.setPlate(VIN, PLATE);
        // This blue key value is the one the test uses for the reported-lost state. A single pull
        // must then bring both the plate and the key.
        backend.setBlueKey(VIN, "123456782");
        pullToRefresh(a);
        Phone.waitFor(() -> lost.equals(text(a, R.id.user_status_hint)));
        assertEquals(PLATE, text(a, R.id.TitleText));
        assertEquals(View.VISIBLE, a.findViewById(R.id.user_status_hint).getVisibility());
        // pulled again while still lost (the spinner shows until the answer)
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.SwipeRefreshLayout);
        // Turning the spinner on by hand mimics a real pull. The wait below ends only once the
        // screen's handling of the repeated lost answer turns it off again.
        swipe.setRefreshing(true);
        pullToRefresh(a);
        Phone.waitFor(() -> !swipe.isRefreshing());

        // the loss report is lifted: back to the status before it (bound to no module yet)
        backend.setBlueKey(VIN, "123456780");
        pullToRefresh(a);
        // BondGoLayout becoming visible marks that the screen has left the lost state.
        Phone.waitFor(() -> a.findViewById(R.id.BondGoLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.user_status_hint).getVisibility());
        // Status is read from stored values rather than from the screen.
        assertEquals(0, QuickSimpleIO.getInstance().getInt("status"));
    }

    @Test
    public void drawerRoutesToEachScreen() {
        MainActivity a = openMain();
        NavigationView nav = (NavigationView) a.findViewById(R.id.Navigation);
        // The arrays are parallel: items[i] must open screens[i], so the two must change together.
        int[] items = {R.id.bluetooths, R.id.vehicleInfo, R.id.alertPassword, R.id.feedback, R.id.about};
        Class<?>[] screens = {BluetoothActivity.class, VehicleInfoActivity.class, AlterPasswordActivity.class,
                FeedbackActivity.class, AboutActivity.class};
        // Cleared so intents started during login and setup are not mistaken for the drawer's.
        shadowOf(a).clearNextStartedActivities();
        for (int i = 0; i < items.length; i++) {
            // performIdentifierAction returns true only if the item was handled. Each pass then
            // consumes exactly one started intent.
            assertTrue(nav.getMenu().performIdentifierAction(items[i], 0));
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void logoutNeedsNetworkThenDropsTokenAndReturnsToLogin() {
        final MainActivity a = openMain();
        // Lets the screen finish its startup requests before any intents or toasts are checked.
        Phone.idle();
        shadowOf(a).clearNextStartedActivities();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be restored after the offline check.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network is what the app reads as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        a.findViewById(R.id.ExitLoginBtn).performClick();
        Phone.idle();
        assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
        // The server token survives, so the offline tap sent no logout.
        assertTrue(backend.token(PHONE) != null);

        // the server can't be reached: the wait ends with a failure
        shadowOf(cm).setActiveNetworkInfo(online);
        // The network is on but the server is down, so the request itself fails.
        backend.stop();
        a.findViewById(R.id.ExitLoginBtn).performClick();
        Phone.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(a.getString(R.string.exception), ShadowToast.getTextOfLatestToast());
        // After the failure the phone still counts as logged in.
        assertTrue(io().getBoolean("isLogin"));

        backend.start();
        backend.useAsProxy();
        a.findViewById(R.id.ExitLoginBtn).performClick();
        Phone.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The logout extra must be 3; 0 is the default when it is missing.
        assertEquals(3, next.getIntExtra("logout", 0));
        assertTrue(a.isFinishing());
        // A successful logout clears the token on the server and the login flag and token on the
        // phone, then finishes the main screen.
        assertNull(backend.token(PHONE));
        QuickSimpleIO io = io();
        assertFalse(io.getBoolean("isLogin"));
        assertNull(io.getString("token"));
        // Once the queued work has run, no dialog is left showing.
        Phone.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void newerVersionIsOfferedAndInstalledFromMainScreen() throws Exception {
        // 20000 bytes with 'P' and 'K' first and 7 everywhere else, so the saved copy can be
        // compared byte for byte.
        byte[] apk = new byte[20000];
        Arrays.fill(apk, (byte) 7);
        apk[0] = 'P';
        apk[1] = 'K';
        // Version 8 with two notes; the dialog joins them with a newline, as the assertion below
        // shows.
        backend.setVersion(8, "修复若干问题", "新增挂失提示");
        backend.setUpdateApk(apk);
        final MainActivity a = openMain();
        // Polling until the latest dialog is an AlertDialog tells the update offer apart from any
        // other dialog.
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("修复若干问题\n新增挂失提示",
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        // Cleared so the next started intent can only come from the install step.
        shadowOf(a).clearNextStartedActivities();
        ((AlertDialog) offer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Phone.waitFor(() -> {
            // Advancing the main looper's clock by 100 ms each round lets delayed messages run,
            // which a plain idle would leave waiting.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return shadowOf(a).peekNextStartedActivity() != null;
        });
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent points at QuickOkIo.APK_FILE with the package-archive MIME type.
        assertEquals(Uri.fromFile(QuickOkIo.APK_FILE), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
        // The file length is awaited before the full comparison.
        Phone.waitFor(() -> QuickOkIo.APK_FILE.length() == apk.length);
        assertArrayEquals(apk, Files.readAllBytes(QuickOkIo.APK_FILE.toPath()));
    }

    @Test
    public void updateThatCannotBeSavedIsReportedAsFailed() {
        // A single release note this time.
        backend.setVersion(8, "修复若干问题");
        backend.setUpdateApk(new byte[]{'P', 'K', 3, 4});
        QuickOkIo.APK_FILE.delete();
        // Any leftover file is deleted first. mkdirs returns false if anything still sits at the
        // path, so a leftover is caught here. The folder makes writing the APK fail.
        assertTrue(QuickOkIo.APK_FILE.mkdirs()); // a folder holds the APK's place
        try {
            final MainActivity a = openMain();
            Phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            shadowOf(a).clearNextStartedActivities();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The download reports failure through a toast.
            Phone.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
            // A full second of looper time gives any late install intent the chance to appear;
            // none may.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertNull(shadowOf(a).getNextStartedActivity());
        } finally {
            // Removes the empty folder so later tests can write the APK file.
            QuickOkIo.APK_FILE.delete();
        }
    }
}
