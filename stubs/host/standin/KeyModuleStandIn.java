/*
 * Stand-in for the car's key module (a Bluetooth LE device): it advertises to LE scans under an
 * "XMZB" name, accepts the GATT link the app opens with connectGatt, exposes five services of
 * which the one the app reads at index 4 is the module service (characteristic 0 = notify with a
 * 0x2902 descriptor, 1 = write), and answers every write like the module:
 * BBTV=key is acknowledged with the notification "BBTV=OK" only when the key matches (default
 * 11111111), BBTM=key stores a new key, BBDL=1 resets it to the default, BBKZ=0/1 answer
 * BBTC=0/1, BBMD=x is stored; sendMileage sends BBBY=flash,mileage. Commands other than BBTV are
 * obeyed only after a matching BBTV on the same link. Runs on Robolectric's Bluetooth shadows;
 * connections and notifications are posted to the main looper, so the test idles it to deliver them.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import org.robolectric.shadows.ShadowBluetoothGatt;

@SuppressWarnings("deprecation")
public class KeyModuleStandIn {
  public static final String DEFAULT_KEY = "11111111";
  public static final String VERIFY_ACK = "BBTV=OK";
  public static final UUID SERVICE = uuid16(0xFFF0);
  public static final UUID NOTIFY = uuid16(0xFFF1);
  public static final UUID WRITE = uuid16(0xFFF2);
  public static final UUID CCCD = uuid16(0x2902);

  private final BluetoothDevice device;
  private final String name;
  private final int rssi;
  private final Handler main = new Handler(Looper.getMainLooper());
  private final List<BluetoothGattService> services = new ArrayList<>();
  private final BluetoothGattService moduleService;
  private final BluetoothGattCharacteristic notifyChar;
  private final List<String> writes = new ArrayList<>();
  private final List<String> notifications = new ArrayList<>();
  private int cursor;
  private String key = DEFAULT_KEY;
  private String bbmd;
  private volatile boolean powered = true;
  private boolean verified, linkUp;
  private BluetoothGatt gatt;
  private BluetoothGattCallback app;

  public KeyModuleStandIn() { this("A4:C1:38:5E:00:01", "XMZB-5E0001", -58); }

  /** Creates the module; every later connectGatt on its address is attached automatically. */
  public KeyModuleStandIn(String address, String name, int rssi) {
    this.name = name;
    this.rssi = rssi;
    device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    shadowOf(device).setName(name);
    shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
    shadowOf(device).setGattConnectionInterceptor(this::attach);
    // Generic Access (device name), Generic Attribute (service changed), Device Info, Battery
    int[][] std = {{0x1800, 0x2A00, 2}, {0x1801, 0x2A05, 32}, {0x180A, 0x2A29, 2}, {0x180F, 0x2A19, 2}};
    for (int[] s : std) services.add(service(s[0], s[1], s[2]));
    // ShadowBluetoothGatt keeps discoverable services in a HashSet (identity hash codes), and
    // getServices() lists them in that set's order. Replay the same insertions into a fresh
    // HashSet and remake the module service until it lands at index 4, where the app reads it.
    BluetoothGattService mod;
    List<BluetoothGattService> order;
    do {
      mod = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
      Set<BluetoothGattService> probe = new HashSet<>(); // as ShadowBluetoothGatt's set
      probe.addAll(services);
      probe.add(mod);
      order = new ArrayList<>(probe);
    } while (order.indexOf(mod) != 4);
    BluetoothGattCharacteristic n = new BluetoothGattCharacteristic(NOTIFY,
        BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    n.addDescriptor(new BluetoothGattDescriptor(CCCD,
        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
    mod.addCharacteristic(n); // 0: notify
    mod.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE
        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE)); // 1: write
    services.add(mod);
    moduleService = mod;
    notifyChar = n;
  }

  public BluetoothDevice device() { return device; }
  public BluetoothGattService moduleService() { return moduleService; }

  /** Advertising data as onLeScan hands it over: flags, 16-bit service UUID FFF0, local name. */
  public byte[] scanRecord() {
    byte[] n = name.getBytes(StandardCharsets.US_ASCII);
    byte[] head = {2, 0x01, 0x06, 3, 0x03, (byte) 0xF0, (byte) 0xFF, (byte) (n.length + 1), 0x09};
    byte[] r = new byte[head.length + n.length];
    System.arraycopy(head, 0, r, 0, head.length);
    System.arraycopy(n, 0, r, head.length, n.length);
    return r;
  }

  /** One advertisement seen by the phone's default adapter (the one BluetoothManager returns). */
  public int advertise() { return advertise(BluetoothAdapter.getDefaultAdapter()); }

  /** Delivers one scan result to every LeScanCallback registered with startLeScan on adapter. */
  public int advertise(BluetoothAdapter adapter) {
    if (!powered) return 0;
    List<BluetoothAdapter.LeScanCallback> cbs = new ArrayList<>(shadowOf(adapter).getLeScanCallbacks());
    for (BluetoothAdapter.LeScanCallback cb : cbs) cb.onLeScan(device, rssi, scanRecord());
    return cbs.size();
  }

  /**
   * Takes over a GATT the app opened on this device (done automatically for connectGatt): puts
   * this module between the phone's stack and the app's callback, offers the services, and
   * answers the connection attempt (posted to the main looper, as the stack calls back later).
   */
  public synchronized void attach(BluetoothGatt g) {
    ShadowBluetoothGatt sg = shadowOf(g);
    if (sg.getGattCallback() instanceof Link) return;
    final BluetoothGattCallback appCallback = sg.getGattCallback();
    sg.setGattCallback(new Link(appCallback));
    for (BluetoothGattService s : services) sg.addDiscoverableService(s);
    sg.allowCharacteristicNotification(notifyChar);
    gatt = g;
    app = appCallback;
    linkChanged(false); // a new GATT client starts unconnected and unverified
    main.post(() -> { if (!shadowOf(g).isClosed()) g.connect(); });
  }

  /** Off: the link drops, no advertising, connection attempts go unanswered. On: all back. */
  public void setPowered(boolean on) {
    BluetoothGatt g;
    synchronized (this) { powered = on; g = linkUp ? gatt : null; }
    if (!on && g != null) main.post(() -> shadowOf(g).notifyDisconnection(device.getAddress()));
  }

  /** The module ends the link itself; status is the stack's code (19: the remote side ended it). */
  public void dropLink(int status) {
    BluetoothGatt g;
    synchronized (this) { g = linkUp ? gatt : null; }
    if (g != null) main.post(() -> shadowOf(g).getGattCallback().onConnectionStateChange(g, status, BluetoothProfile.STATE_DISCONNECTED));
  }

  /** Sends BBBY=flash,mileage (maintenance light and mileage) as a notification. */
  public boolean sendMileage(String flash, String mileage) { return notifyApp("BBBY=" + flash + "," + mileage); }

  /** Sends any text as a notification on characteristic 0; false when no link is up. */
  public synchronized boolean notifyApp(final String text) {
    if (!isLinkUp() || !powered) return false;
    final BluetoothGatt g = gatt;
    final BluetoothGattCallback cb = app;
    notifications.add(text);
    main.post(() -> {
      notifyChar.setValue(text); // as the stack does before calling back
      cb.onCharacteristicChanged(g, notifyChar, text.getBytes(StandardCharsets.UTF_8));
    });
    return true;
  }

  public synchronized String key() { return key; }
  public synchronized void setKey(String k) { key = k; }
  public synchronized String bbmd() { return bbmd; }
  public synchronized boolean isLinkUp() { return linkUp && gatt != null && !shadowOf(gatt).isClosed(); }
  public synchronized boolean isVerified() { return verified; }
  public synchronized List<String> writes() { return new ArrayList<>(writes); }
  public synchronized List<String> notifications() { return new ArrayList<>(notifications); }

  /**
   * Waits (real time, without idling any looper) for the next write starting with prefix that
   * arrives after the previous match; null on timeout. The app writes from its own threads.
   */
  public synchronized String awaitWrite(String prefix, long timeoutMs) throws InterruptedException {
    long end = System.currentTimeMillis() + timeoutMs;
    while (true) {
      for (; cursor < writes.size(); cursor++) {
        if (writes.get(cursor).startsWith(prefix)) return writes.get(cursor++);
      }
      long left = end - System.currentTimeMillis();
      if (left <= 0) return null;
      wait(left);
    }
  }

  private synchronized void received(String cmd) {
    writes.add(cmd);
    notifyAll();
    String[] kv = cmd.split("=", 2);
    String v = kv.length > 1 ? kv[1].trim() : "";
    if (kv[0].equals("BBTV")) {
      verified = v.equals(key);
      if (verified) notifyApp(VERIFY_ACK);
      return;
    }
    if (!verified) return; // the module obeys nothing else before the key is proven
    switch (kv[0]) {
      case "BBTM": if (!v.isEmpty()) key = v; break;
      case "BBDL": if (v.equals("1")) key = DEFAULT_KEY; break;
      case "BBKZ": if (v.equals("0") || v.equals("1")) notifyApp("BBTC=" + v); break;
      case "BBMD": bbmd = v; break;
      default: break;
    }
  }

  private synchronized void linkChanged(boolean up) { linkUp = up; verified = false; }

  private static BluetoothGattService service(int uuid, int charUuid, int props) {
    BluetoothGattService s = new BluetoothGattService(uuid16(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    s.addCharacteristic(new BluetoothGattCharacteristic(uuid16(charUuid), props, BluetoothGattCharacteristic.PERMISSION_READ));
    return s;
  }

  private static UUID uuid16(int v) { return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", v)); }

  /** Sits between the shadow's stack and the app's callback on one GATT; forwards what the app uses. */
  private final class Link extends BluetoothGattCallback {
    private final BluetoothGattCallback app;
    Link(BluetoothGattCallback app) { this.app = app; }

    @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
      boolean up = state == BluetoothProfile.STATE_CONNECTED;
      synchronized (KeyModuleStandIn.this) {
        if (up && !powered) return; // nobody answers the connection attempt
        if (up != linkUp) linkChanged(up);
      }
      app.onConnectionStateChange(g, status, state);
    }

    @Override public void onServicesDiscovered(BluetoothGatt g, int status) {
      List<BluetoothGattService> listed = g.getServices();
      if (listed.size() < 5 || listed.get(4) != moduleService) {
        System.err.println("KeyModuleStandIn: module service is not at index 4 of " + listed);
      }
      app.onServicesDiscovered(g, status);
    }

    @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
      byte[] v = c.getValue();
      app.onCharacteristicWrite(g, c, status);
      if (WRITE.equals(c.getUuid()) && v != null && powered) {
        received(new String(v, StandardCharsets.UTF_8).trim());
      }
    }

    @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) { app.onCharacteristicRead(g, c, status); }
    @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) { app.onDescriptorWrite(g, d, status); }
    @Override public void onMtuChanged(BluetoothGatt g, int mtu, int status) { app.onMtuChanged(g, mtu, status); }
    @Override public void onReadRemoteRssi(BluetoothGatt g, int r, int status) { app.onReadRemoteRssi(g, r, status); }
    // (phy and reliable-write callbacks are not forwarded: the app never asks for them)
  }
}
