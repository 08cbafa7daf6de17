/*
 * Robolectric tests of BluetoothActivity and BluetoothService against a backend and
 * KeyModuleStandIn modules. setUp seeds a user, a vehicle and its BBMD value, logs in, records the
 * vehicle as unpaired and creates the service, whose binder is handed to any bindService for it.
 * open and reopen keep every built screen in opened so tearDown can destroy them. startPairing
 * scans, picks the strongest module, confirms, starts the service by hand and waits for the bond
 * and the BBTV write; pair goes on until the new key and BBMD reach the module. Tests then check
 * module writes and key, the stored QuickSimpleIO entries, the server key's last character and the
 * screen's result.
 */
package com.belbeto;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belbeto.presenter.service.BluetoothService;
import com.belbeto.tools.QuickSimpleIO;
import com.belbeto.view.activity.BluetoothActivity;
import com.belbeto.view.activity.LoginActivity;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.BackendStandIn;
import standin.KeyModuleStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bluetooth screen: scan, pair with a key module, cancel pairing and forced cancel. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPairingTest {
    private static final String PHONE = "13800138000", VIN = "LSVAX2180E2000001";
    private final Application app = RuntimeEnvironment.getApplication();
    private final QuickSimpleIO io = QuickSimpleIO.getInstance();
    /**
     * Every controller built by open, in order; pair removes the first once its screen has
     * finished.
     */
    private final List<ActivityController<BluetoothActivity>> opened = new ArrayList<>();
    private BackendStandIn backend;
    private ServiceController<BluetoothService> service;
    private KeyModuleStandIn module; // XMZB-5E0001, RSSI -58: the strongest module, the one paired
    private BluetoothActivity screen;

    @Before
    public void setUp() {
        backend = new BackendStandIn();
        backend.addUser(PHONE, "abc12345");
        backend.addVehicle(PHONE, VIN, "京A12345");
        // "7" is the value later seen written to the module as BBMD=7.
        backend.setBbmd(VIN, "7");
        backend.start();
        backend.useAsProxy();
        Phone.grantPermissions();
        // The shadow adapter is switched on before any screen is built.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        module = new KeyModuleStandIn();
        LoginActivity login = Phone.logIn(PHONE, "abc12345");
        Phone.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        io.setInt("status", 0); // as the main screen does once the plate arrives: vehicle recorded, not paired
        // the phone's side of the BluetoothService the screen starts and binds
        service = Robolectric.buildService(BluetoothService.class).create();
        // Any bindService for this component gets this service's binder, so the screen and the
        // test drive one service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothService.class), service.get().onBind(null));
    }

    @After
    public void tearDown() {
        // LocalBroadcastManager is a static singleton that outlives the test: close the screens, stop the service
        for (ActivityController<BluetoothActivity> c : opened) {
            c.pause().stop().destroy();
        }
        service.destroy();
        backend.release();
        backend.stop();
    }

    @Test
    public void scanListsKeyModulesStrongestFirst() {
        screen = open();
        // The 5 s scan started on open finds nothing, which ends in the find_error dialog.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // nothing answers the first scan
        assertEquals(app.getString(R.string.find_error), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        screen.findViewById(R.id.FindBtn).performClick();
        // While scanning, the button shows the finding text; it returns to find_device once
        // results are in.
        assertEquals(app.getString(R.string.finding), text(screen.findViewById(R.id.FindBtn)));
        advertise();
        // Four advertisements give two rows. The foreign device is left out, the weak module's
        // repeat adds no row, and RSSI -58 sorts before -90.
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("XMZB-5E0001 0.1米", rowText(0));
        assertEquals("XMZB-5E0002 3.2米", rowText(1));
        assertEquals(app.getString(R.string.find_device), text(screen.findViewById(R.id.FindBtn)));
    }

    @Test
    public void pairingWritesTheServerKeyToTheModule() throws Exception {
        // The first 8 characters of the server's key for the vehicle are what pairing writes as
        // BBTM.
        String key = backend.blueKey(VIN).substring(0, 8);
        pair();
        // Writes arrive in this order: the default key check, the new key, then BBMD.
        assertEquals(Arrays.asList("BBTV=11111111", "BBTM=" + key, "BBMD=7"), module.writes());
        assertEquals(key, module.key());
        // The server's key now ends in "0" after the same 8 characters.
        assertEquals(key + "0", backend.blueKey(VIN));
        assertEquals(module.device().getAddress(), io.getString("deviceAddress"));
        assertEquals(key, io.getString("blueKey"));
        assertEquals("XMZB-5E0001", io.getString("deviceName"));
        assertEquals(1, io.getInt("status"));
        assertTrue(screen.isFinishing());
        // The screen finishes with result code 2.
        assertEquals(2, shadowOf(screen).getResultCode());
    }

    @Test
    public void pairingFailsWhenTheModuleRefusesTheDefaultKey() throws Exception {
        module.setKey("87654321"); // still keyed for another phone
        startPairing();
        // With the default key refused, only the screen's timeout ends the attempt.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS); // no BBTV=OK: the screen's pairing timeout
        assertEquals(app.getString(R.string.bond_failed), dialogMessage());
        Phone.waitFor(() -> module.device().getBondState() == BluetoothDevice.BOND_NONE);
        // The bond-state broadcast is sent by the test so the screen's and service's receivers see
        // the change.
        bondChanged(BluetoothDevice.BOND_NONE);

        assertFalse(module.writes().contains("BBTM=" + backend.blueKey(VIN).substring(0, 8)));
        assertEquals("87654321", module.key());
        // A failed attempt leaves the server key ending in "3", and nothing is stored on the
        // phone.
        assertTrue(backend.blueKey(VIN).endsWith("3"));
        assertNull(io.getString("deviceAddress"));
        assertEquals(0, io.getInt("status"));
    }

    @Test
    public void cancelPairingResetsTheModule() throws Exception {
        pair();
        BluetoothActivity again = reopen();
        // The reopened screen shows the stored module name and an enabled cancel button.
        assertEquals("XMZB-5E0001", text(again.findViewById(R.id.ConnectedNameText)));
        assertTrue(again.findViewById(R.id.CancelBtn).isEnabled());
        again.findViewById(R.id.CancelBtn).performClick();
        assertEquals(app.getString(R.string.cancel_bond), dialogMessage());
        confirm();
        Phone.waitFor(() -> module.device().getBondState() == BluetoothDevice.BOND_NONE); // 3 told, BBDL=1 written
        bondChanged(BluetoothDevice.BOND_NONE);

        assertTrue(backend.blueKey(VIN).endsWith("3"));
        // A normal cancel ends with BBDL=1 and leaves the module on DEFAULT_KEY.
        assertEquals("BBDL=1", module.writes().get(module.writes().size() - 1));
        assertEquals(KeyModuleStandIn.DEFAULT_KEY, module.key());
        assertUnpaired(again);
    }

    @Test
    public void forcedCancelWhenTheModuleIsOutOfReach() throws Exception {
        pair();
        String key = module.key();
        // With the module powered off, a plain tap only explains that it cannot cancel; a long
        // press offers the forced cancel.
        module.setPowered(false);
        Phone.idle();
        BluetoothActivity again = reopen();
        again.findViewById(R.id.CancelBtn).performClick();
        assertEquals(app.getString(R.string.cannot_cancel_text), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        again.findViewById(R.id.CancelBtn).performLongClick();
        assertEquals(app.getString(R.string.force_cancel_bond), dialogMessage());
        confirm();
        Phone.waitFor(() -> module.device().getBondState() == BluetoothDevice.BOND_NONE); // 3 told, bond removed
        bondChanged(BluetoothDevice.BOND_NONE);

        assertTrue(backend.blueKey(VIN).endsWith("3"));
        assertFalse(module.writes().contains("BBDL=1"));
        // The forced path writes nothing to the module, so its key is unchanged.
        assertEquals(key, module.key());
        assertUnpaired(again);
    }

    @Test
    public void forcedCancelUnansweredInTimeKeepsThePairing() throws Exception {
        pair();
        module.setPowered(false);
        Phone.idle();
        BluetoothActivity again = reopen();
        // Counted beforehand, so the wait below sees the forced cancel's own report.
        int reports = count(backend.requests(), "/cbapp/updateBlueKey.do");
        backend.hold(true); // the report of the forced cancel gets no answer
        again.findViewById(R.id.CancelBtn).performLongClick();
        confirm();
        Phone.waitFor(() -> count(backend.requests(), "/cbapp/updateBlueKey.do") > reports);
        backend.hold(false);

        // Log lines are counted before the timeout, so the wait below sees a new answer.
        int answered = count(ShadowLog.getLogsForTag("BluetoothService"), "callback to server done");
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS); // the user is told it failed; "1" is told
        assertEquals("强制取消配对失败,请检查网络是否正常", ShadowToast.getTextOfLatestToast());
        Phone.waitFor(() -> count(ShadowLog.getLogsForTag("BluetoothService"), "callback to server done") > answered);
        Thread.sleep(300); // the forced path removes the bond on a thread of its own
        Phone.idle();
        // The server key ends in "1", the bond is kept and the address stays stored.
        assertTrue(backend.blueKey(VIN).endsWith("1"));
        assertEquals(BluetoothDevice.BOND_BONDED, module.device().getBondState());
        assertEquals(module.device().getAddress(), io.getString("deviceAddress"));
    }

    /**
     * Counts items equal to text, comparing a log item's message and any other item's string
     * value.
     */
    private static int count(List<?> items, String text) {
        int n = 0;
        for (Object item : items) {
            if (String.valueOf(item instanceof ShadowLog.LogItem ? ((ShadowLog.LogItem) item).msg : item).equals(text)) {
                n++;
            }
        }
        return n;
    }

    /** During the screen's 5 s scan a foreign device, a weak module and the strong module advertise. */
    private void advertise() {
        // The foreign device has the strongest signal yet is not listed, so the list is not simply
        // every device sorted by RSSI.
        KeyModuleStandIn weak = new KeyModuleStandIn("A4:C1:38:5E:00:02", "XMZB-5E0002", -90);
        KeyModuleStandIn foreign = new KeyModuleStandIn("5C:E5:0C:11:22:33", "Mi Phone", -40);
        for (KeyModuleStandIn m : Arrays.asList(foreign, weak, module, weak)) {
            // Each advertisement is expected to report 1.
            assertEquals(1, m.advertise());
        }
        // Runs out the 5 s scan.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Phone.waitFor(() -> list().getAdapter() != null);
        // RecyclerView creates view holders only on layout; without measuring and laying it out,
        // findViewHolderForAdapterPosition returns null.
        list().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list().layout(0, 0, 1080, list().getMeasuredHeight());
    }

    /** Scans, taps the strongest module, confirms; the phone runs the service and bonds; BBTV is written. */
    private void startPairing() throws Exception {
        screen = open();
        advertise();
        // Lets the shadow's createBond report success.
        shadowOf(module.device()).setCreatedBond(true);
        list().findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("是否与设备XMZB-5E0001配对", dialogMessage());
        confirm();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BluetoothService.class.getName(), started.getComponent().getClassName());
        // Starting the service is only recorded, so onStartCommand is called here.
        service.startCommand(0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = started.getComponent();
        // The service is reported as running, for code that looks it up among running services.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        // server key of type 3 fetched, then createBond
        Phone.waitFor(() -> module.device().getBondState() == BluetoothDevice.BOND_BONDED);
        bondChanged(BluetoothDevice.BOND_BONDED);
        // Waits up to 3000 ms for a write starting with BBTV=.
        assertEquals("BBTV=11111111", module.awaitWrite("BBTV=", 3000));
    }

    private void pair() throws Exception {
        startPairing();
        Phone.idle(); // BBTV=OK: the new key follows in 500 ms (no idle before it is written)
        assertNotNull(module.awaitWrite("BBTM=", 3000));
        Phone.waitFor(() -> "7".equals(module.bbmd()));
        // The first opened screen has finished with its result, so it is torn down and dropped
        // from opened.
        opened.remove(0).pause().stop().destroy(); // the finished screen goes away
    }

    private BluetoothActivity open() {
        opened.add(Robolectric.buildActivity(BluetoothActivity.class).setup());
        return opened.get(opened.size() - 1).get();
    }

    private BluetoothActivity reopen() {
        BluetoothActivity again = open();
        Phone.idle(); // service bound: it reconnects to the stored address
        return again;
    }

    private void assertUnpaired(BluetoothActivity again) {
        assertEquals("配对已移除", ShadowToast.getTextOfLatestToast());
        assertEquals(0, io.getInt("status"));
        assertNull(io.getString("deviceAddress"));
        assertNull(io.getString("blueKey"));
        // The find-device layout is shown again.
        assertEquals(View.VISIBLE, again.findViewById(R.id.FindDeviceLayout).getVisibility());
    }

    private void bondChanged(int state) {
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, module.device())
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state));
        // Idles so receivers of the broadcast run before the next check.
        Phone.idle();
    }

    private RecyclerView list() {
        return (RecyclerView) screen.findViewById(R.id.RecyclerView);
    }

    private String rowText(int position) {
        View row = list().findViewHolderForAdapterPosition(position).itemView;
        // Row text is the name and distance joined by a space, as in the expected strings.
        return text(row.findViewById(R.id.DeviceNameText)) + " " + text(row.findViewById(R.id.DistanceText));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is still showing.
        assertTrue(dialog.isShowing());
        return text(dialog.findViewById(android.R.id.message));
    }

    /** Taps the dialog's positive button (its click is handled on the main looper). */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
    }
}
