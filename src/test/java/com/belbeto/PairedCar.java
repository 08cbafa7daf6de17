package com.belbeto;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.widget.TextView;

import com.belbeto.presenter.service.BluetoothService;
import com.belbeto.tools.QuickSimpleIO;
import com.belbeto.view.activity.LoginActivity;
import com.belbeto.view.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;

import standin.BackendStandIn;
import standin.KeyModuleStandIn;

import static org.robolectric.Shadows.shadowOf;

/** A logged-in phone already paired with the car: what a finished pairing leaves behind. */
abstract class PairedCar {
    static final String PHONE = "13800138000", PW = "abc12345", VIN = "LSVAB4BR5EN123456", KEY = "48151623";
    final Application app = RuntimeEnvironment.getApplication();
    QuickSimpleIO io;
    BackendStandIn backend;
    KeyModuleStandIn module;
    ServiceController<BluetoothService> service;
    ActivityController<MainActivity> mainScreen;

    @Before
    public void pairedPhone() {
        backend = new BackendStandIn();
        backend.addUser(PHONE, PW);
        backend.addVehicle(PHONE, VIN, "浙A12345");
        backend.start();
        backend.useAsProxy();
        Phone.grantPermissions();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The login stores the session, but its MainActivity Intent is never built. openMainScreen
        // opens the screen without extras.
        final LoginActivity login = Phone.logIn(PHONE, PW);
        Phone.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        module = new KeyModuleStandIn();
        module.setKey(KEY);
        // A bonded device, so the app sees the module as already paired.
        shadowOf(module.device()).setBondState(BluetoothDevice.BOND_BONDED);
        io = QuickSimpleIO.getInstance();
        // The store entries a finished pairing leaves: status 1, module address, key, plate and
        // VIN.
        io.setInt("status", 1);
        io.setString("deviceAddress", module.device().getAddress());
        io.setString("blueKey", KEY);
        io.setString("license", "浙A12345");
        io.setString("vehicleFrameNo", VIN);
        backend.setBlueKey(VIN, KEY + "0");
    }

    @After
    public void tearDown() {
        backend.stop();
        // mainScreen and service are set only by the helpers, so each is destroyed only if a test
        // made it.
        if (mainScreen != null) {
            mainScreen.destroy(); // else its receiver stays in LocalBroadcastManager for the next test
        }
        if (service != null) {
            service.destroy();
        }
    }

    /** The phone creates and starts BluetoothService, lists it as running and binds callers to it. */
    BluetoothService startService() {
        service = Robolectric.buildService(BluetoothService.class);
        ComponentName name = new ComponentName(app, BluetoothService.class);
        // Binds made during create or later resolve to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.get().onBind(null));
        service.create();
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = name;
        // Lists the service in ActivityManager so code that asks whether it runs sees it.
        running(info);
        // Flags 0, start id 1.
        service.startCommand(0, 1);
        return service.get();
    }

    /** Starts the service and waits until the module has verified the key. */
    BluetoothService connectService() {
        BluetoothService s = startService();
        Phone.waitFor(s::isConnected);
        return s;
    }

    MainActivity openMainScreen() {
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        return mainScreen.get();
    }

    /** The status line of the main screen as the user sees it; null when hidden. */
    static String statusHint(MainActivity main) {
        TextView hint = (TextView) main.findViewById(R.id.user_status_hint);
        // isShown also checks the ancestors, so a hidden parent yields null too.
        return hint.isShown() ? hint.getText().toString() : null;
    }

    /** The phone destroys the stopped service and drops it from the running list. */
    void destroyService() {
        service.destroy();
        service = null;
        // With no arguments the running list becomes empty.
        running();
    }

    private void running(ActivityManager.RunningServiceInfo... infos) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Arrays.asList(infos));
    }
}
