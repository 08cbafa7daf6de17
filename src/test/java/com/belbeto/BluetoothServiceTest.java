package com.belbeto;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.belbeto.presenter.service.BluetoothService;
import com.belbeto.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.stream.Collectors;

import standin.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** BluetoothService reconnecting to the paired module: the server's key types and the uploads. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothServiceTest extends PairedCar {

    @Test
    public void reconnectVerifiesSavedKeyAndUploadsMileage() {
        connectService();
        // The saved key is the first thing written to the module, before any backend answer is
        // needed.
        assertEquals("BBTV=" + KEY, module.writes().get(0));
        assertTrue(module.isVerified());
        assertEquals(1, io.getInt("status"));
        assertEquals(KEY + "0", backend.blueKey(VIN));

        module.sendMileage("1", "23456");
        // The mileage upload is asynchronous, so the test waits for the first record rather than
        // reading it at once.
        Phone.waitFor(() -> !backend.carInfo().isEmpty());
        BackendStandIn.CarInfo info = backend.carInfo().get(0);
        assertEquals(Arrays.asList(PHONE, VIN, "23456", "1"),
                Arrays.asList(info.phone(), info.vin(), info.totalMileage(), info.repairLamp()));
    }

    @Test
    public void linkEndedByTheModuleIsADisconnect() {
        BluetoothService s = connectService();
        MainActivity main = openMainScreen();
        // The module ends the link itself, unlike the power loss in the lost-key test.
        module.dropLink(19);
        Phone.waitFor(() -> io.getInt("status") == 4);
        assertFalse(s.isConnected());
        assertTrue(main.findViewById(R.id.DisconnectLayout).isShown());
    }

    @Test
    public void keyChangeSendsNewKeyAndResetsServerType() {
        // A trailing 1 makes the service send the key without that digit, so "271828181" reaches
        // the module as "BBTM=27182818" and the backend ends with "271828180".
        backend.setBlueKey(VIN, "271828181");
        backend.setBbmd(VIN, "2");
        startService();
        Phone.waitFor(() -> "2".equals(module.bbmd()));
        // distinct() drops repeated writes but keeps the order of first appearance, so the check
        // holds even if a command is written more than once.
        assertEquals(Arrays.asList("BBTV=" + KEY, "BBTM=27182818", "BBMD=2"),
                module.writes().stream().distinct().collect(Collectors.toList()));
        assertEquals("27182818", module.key());
        assertEquals("27182818", io.getString("blueKey"));
        assertEquals("271828180", backend.blueKey(VIN));
        assertEquals(1, io.getInt("status"));
    }

    @Test
    public void keyReportedLostAtNextReconnectStopsServiceAndMainScreenShowsIt() {
        BluetoothService s = connectService();
        MainActivity main = openMainScreen();
        backend.setBlueKey(VIN, KEY + "2");
        // Counted before the car goes out of reach, so the check after the self-stop proves
        // nothing more was written.
        int sent = module.writes().size();
        module.setPowered(false); // the car goes out of reach
        Phone.waitFor(() -> io.getInt("status") == 4);
        assertTrue(main.findViewById(R.id.DisconnectLayout).isShown());

        module.setPowered(true);
        // Unlocking the phone is what makes the service try the module again in this test.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT)); // the user unlocks the phone
        Phone.waitFor(() -> shadowOf(s).isStoppedBySelf());
        // Lets the main screen handle the service's stop before its hint is read.
        Phone.idle();
        assertEquals(3, io.getInt("status"));
        assertEquals(sent, module.writes().size()); // no key goes to the module
        assertEquals(main.getString(R.string.report_the_loss), statusHint(main));
    }

    @Test
    public void lossReportLiftedOnTheMainScreenStartsTheServiceAgain() throws Exception {
        // Created but never started, so the start checked at the end can only come from the main
        // screen lifting the loss report.
        service = Robolectric.buildService(BluetoothService.class).create(); // made, bound by the screen
        // Registers the service's binder so the screen's bindService resolves to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothService.class), service.get().onBind(null));
        MainActivity main = openMainScreen();
        backend.setBlueKey(VIN, KEY + "2");
        MainScreenTest.pullToRefresh(main);
        Phone.waitFor(() -> io.getInt("status") == 3);
        assertEquals(main.getString(R.string.report_the_loss), statusHint(main));

        // Clears the earlier start records so getNextStartedService below sees only the start made
        // after the refresh.
        shadowOf(app).clearStartedServices();
        backend.setBlueKey(VIN, KEY + "0");
        MainScreenTest.pullToRefresh(main);
        Phone.waitFor(() -> io.getInt("status") == 1);
        assertEquals(BluetoothService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void withoutNetworkSavedKeyIsVerifiedAndMileageStaysLocal() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connectivity at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        connectService();
        assertEquals("BBTV=" + KEY, module.writes().get(0));
        assertEquals(1, io.getInt("status"));

        // Counted after connecting, so only requests caused by the mileage message would raise it.
        int calls = backend.requests().size();
        module.sendMileage("0", "500");
        Phone.idle();
        assertEquals(calls, backend.requests().size());
        // Shows the saved key was checked without asking the backend for it.
        assertFalse(backend.requests().contains("/cbapp/getBlueKey.do"));
    }
}
