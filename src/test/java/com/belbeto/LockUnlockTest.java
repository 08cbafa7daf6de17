/*
 * Runs the main screen of a paired phone: lock and unlock taps must reach the module as write
 * commands and the backend as door results, and a Bluetooth-on broadcast must start
 * BluetoothService only while io's "isOpen" is true. The system switch is turned off through its
 * confirmation dialog and back on with a single tap.
 */
package com.belbeto;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.belbeto.presenter.service.BluetoothService;
import com.belbeto.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen of a paired phone: lock, unlock, and the system switch. */
@RunWith(RobolectricTestRunner.class)
public class LockUnlockTest extends PairedCar {

    @Test
    public void lockAndUnlockReachTheCarAndTheServer() {
        connectService();
        MainActivity main = openMainScreen();
        // A clickable lock button is the screen's sign of a live connection, so taps before it
        // could be ignored.
        Phone.waitFor(() -> main.findViewById(R.id.LockBtn).isClickable()); // shown as connected

        main.findViewById(R.id.LockBtn).performClick();
        Phone.waitFor(() -> "锁车成功".equals(ShadowToast.getTextOfLatestToast()));
        // The door result is queued locally under "doorResult" and removed once uploaded, so null
        // means the lock reached the backend before the unlock starts.
        Phone.waitFor(() -> io.getString("doorResult") == null); // uploaded, local queue cleared
        main.findViewById(R.id.UnlockBtn).performClick();
        Phone.waitFor(() -> "解锁成功".equals(ShadowToast.getTextOfLatestToast()));
        Phone.waitFor(() -> backend.doorResults().size() == 2);

        // Only presence is checked, since the service may also write other commands.
        assertTrue(module.writes().containsAll(List.of("BBKZ=0", "BBKZ=1")));
        List<BackendStandIn.DoorResult> doors = backend.doorResults();
        // The operations string itself is the failure message, so a mismatch shows the actual
        // value.
        assertTrue(doors.get(0).operations(), doors.get(0).operations().matches("0#0#\\d{10}"));
        assertTrue(doors.get(1).operations(), doors.get(1).operations().matches("1#1#\\d{10}"));
        assertEquals(VIN, doors.get(1).vin());
    }

    @Test
    public void bluetoothOnStartsServiceOnlyWhileSystemIsOn() {
        turnBluetoothOn();
        assertEquals("蓝牙被打开", ShadowToast.getTextOfLatestToast());
        // With the system on, the broadcast alone starts the service.
        assertEquals(BluetoothService.class.getName(), startedService());

        connectService();
        MainActivity main = openMainScreen();
        main.findViewById(R.id.toggle).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertFalse(io.getBoolean("isOpen"));
        assertEquals(BluetoothService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(main.getString(R.string.close_status_hint), statusHint(main));
        // Ends the test's service so the next broadcast could only start a fresh one.
        destroyService();
        turnBluetoothOn();
        // With "isOpen" false the same broadcast starts nothing.
        assertNull(startedService());

        // Turning the system on needs no dialog: one tap sets the flag and starts the service.
        main.findViewById(R.id.toggle).performClick();
        assertTrue(io.getBoolean("isOpen"));
        assertEquals(BluetoothService.class.getName(), startedService());
    }

    private void turnBluetoothOn() {
        // Cleared first so startedService reports only what this broadcast starts.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        Phone.idle();
    }

    private String startedService() {
        Intent next = shadowOf(app).getNextStartedService();
        // Null means no service was started since the last clear.
        return next == null ? null : next.getComponent().getClassName();
    }
}
