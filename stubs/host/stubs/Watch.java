package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import com.bratedex.reflexwav.ble.HotWatchUUID.HotWatchUuid;

/**
 * Stands in for the BLE wrist band (the "FT-WAV" watch), on Robolectric's GATT shadows. It is
 * bonded to the phone, offers HOT_SPP_SERVICE (HOT_SPP) and HOT_BINARY_SERVICE (HOT_BINARY,
 * HOT_BINARY_HEADER, HOT_BINARY_END, HOT_BINARY_SPEED, HOT_CUR_BINARY_SPEED), joins the 20-byte
 * writes on HOT_SPP into CR LF ended lines and prints each ("watch <- ..."), and sends lines back
 * as HOT_SPP notifications in 20-byte chunks ("watch -> ..."). It sees the app's writes by
 * standing between the app's GATT callback and the shadow (ShadowBluetoothGatt calls
 * onCharacteristicWrite with the written characteristic).
 *
 * Firmware (the app's FirmwareDownloadHelper): "70 size" opens file mode ("70 1"), "71 blocks
 * blockSize sum" the header ("71 1"), each block (16-byte HOT_BINARY_HEADER: 4 ASCII digits of
 * length + 12 bytes, 20-byte packs on HOT_BINARY, HOT_BINARY_END) is checked against its length
 * and acked "72 n 1" (or "72 n 0"), and "73" ends file mode: the file is kept when size and sum
 * match. A write on HOT_BINARY_SPEED sets the speed that HOT_CUR_BINARY_SPEED reads back and
 * restarts the link, as the band does (the app connects again by itself).
 *
 * API for tests and the console (call on the main thread):
 *   static Watch bond(Context, String name, String address)  bonded device, Bluetooth on
 *   List&lt;String&gt; received()                  every line the watch got, in order
 *   String waitFor(String prefix, long ms)      runs the main looper until a line starting with
 *                                               prefix comes after the one the last waitFor
 *                                               returned; returns it (the lines between are passed
 *                                               over), or null after ms
 *   void send(String line)                      notification to the app (on the main looper)
 *   byte[] firmware()                           the last complete firmware file, or null
 *   void cancelFirmware(boolean skip)           "73 1" (user skipped) or "73 0" (band stopped)
 *   void disconnect() / void reconnect()        out of range / back in range
 */
public class Watch {

    static final UUID SPP_SERVICE = HotWatchUuid.HOT_SPP_SERVICE.getUuid();
    static final UUID SPP = HotWatchUuid.HOT_SPP.getUuid();
    static final UUID BIN_SERVICE = HotWatchUuid.HOT_BINARY_SERVICE.getUuid();

    final String address;
    final Handler main = new Handler(Looper.getMainLooper());
    final BluetoothGattService sppService = new BluetoothGattService(SPP_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    final BluetoothGattService binService = new BluetoothGattService(BIN_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    final BluetoothGattCharacteristic curSpeed;
    final List<String> lines = new ArrayList<>();
    int cursor; // waitFor's place in lines
    final StringBuilder partial = new StringBuilder();
    volatile BluetoothGatt gatt;
    volatile boolean away;
    boolean linking;

    // file mode
    int fileSize = -1, fileSum, blockLen, blockNo;
    ByteArrayOutputStream file, block;
    byte[] firmware;

    Watch(String address) {
        this.address = address;
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        sppService.addCharacteristic(characteristic(HotWatchUuid.HOT_SPP, write | notify));
        binService.addCharacteristic(characteristic(HotWatchUuid.HOT_BINARY, write | notify));
        binService.addCharacteristic(characteristic(HotWatchUuid.HOT_BINARY_HEADER, write));
        binService.addCharacteristic(characteristic(HotWatchUuid.HOT_BINARY_END, write));
        binService.addCharacteristic(characteristic(HotWatchUuid.HOT_BINARY_SPEED, write | notify));
        curSpeed = characteristic(HotWatchUuid.HOT_CUR_BINARY_SPEED, BluetoothGattCharacteristic.PROPERTY_READ);
        curSpeed.setValue(new byte[] {0});
        binService.addCharacteristic(curSpeed);
    }

    static BluetoothGattCharacteristic characteristic(HotWatchUuid id, int properties) {
        return new BluetoothGattCharacteristic(id.getUuid(), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    public static Watch bond(Context context, String name, String address) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);
        shadowAdapter.setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(name);
        shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>();
        if (adapter.getBondedDevices() != null) bonded.addAll(adapter.getBondedDevices());
        bonded.add(device);
        shadowAdapter.setBondedDevices(bonded);
        Watch watch = new Watch(address);
        shadowDevice.setGattConnectionInterceptor(watch::onNewGatt);
        System.out.println("watch: " + name + " " + address + " bonded");
        return watch;
    }

    /** A connectGatt from the app: offer the services, and connect when the looper runs. */
    void onNewGatt(BluetoothGatt newGatt) {
        System.out.println("watch: connect from the phone" + (away ? " (out of range)" : ""));
        ShadowBluetoothGatt s = shadowOf(newGatt);
        s.addDiscoverableService(sppService);
        s.addDiscoverableService(binService);
        for (BluetoothGattService service : Arrays.asList(sppService, binService)) {
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) s.allowCharacteristicNotification(c);
            }
        }
        s.setGattCallback(new Relay(s.getGattCallback()));
        gatt = newGatt;
        main.post(this::link);
    }

    /** Answers the open GATT's connect (on the main looper). */
    void link() {
        BluetoothGatt g = gatt;
        if (g == null || away || shadowOf(g).isClosed()) return;
        linking = true;
        try {
            shadowOf(g).notifyConnection(address);
        } finally {
            linking = false;
        }
    }

    /** Sits between the shadow and the app's callback: sees writes, holds connects while away. */
    class Relay extends BluetoothGattCallback {
        final BluetoothGattCallback app;

        Relay(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && !linking) {
                // the app's gatt.connect(): answered later by link(), once in range
                if (!away) main.post(Watch.this::link);
                return;
            }
            System.out.println("watch: link " + (newState == BluetoothProfile.STATE_CONNECTED ? "up" : "down"));
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue();
            written(c.getUuid(), value == null ? new byte[0] : value.clone());
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }
    }

    synchronized void written(UUID id, byte[] value) {
        if (id.equals(SPP)) {
            partial.append(new String(value, StandardCharsets.UTF_8));
            for (int end; (end = partial.indexOf("\r\n")) >= 0; ) {
                String line = partial.substring(0, end);
                partial.delete(0, end + 2);
                lines.add(line);
                System.out.println("watch <- " + line);
                answer(line);
            }
        } else if (id.equals(HotWatchUuid.HOT_BINARY_SPEED.getUuid())) {
            curSpeed.setValue(new byte[] {value.length > 0 ? value[0] : 0});
            System.out.println("watch <- binary speed " + curSpeed.getValue()[0] + ": restarting the link");
            main.post(this::restartLink);
        } else if (file == null) {
            return; // binary data outside file mode
        } else if (id.equals(HotWatchUuid.HOT_BINARY_HEADER.getUuid())) {
            String length = new String(value, 0, Math.min(4, value.length), StandardCharsets.US_ASCII).trim();
            blockLen = length.matches("\\d+") ? Integer.parseInt(length) : -1;
            block = new ByteArrayOutputStream();
            if (value.length > 4) block.write(value, 4, value.length - 4);
        } else if (id.equals(HotWatchUuid.HOT_BINARY.getUuid()) && block != null) {
            block.write(value, 0, value.length);
        } else if (id.equals(HotWatchUuid.HOT_BINARY_END.getUuid()) && block != null) {
            boolean ok = block.size() == blockLen;
            System.out.println("watch <- block " + blockNo + ": " + block.size() + " of " + blockLen + " bytes");
            if (ok) file.write(block.toByteArray(), 0, block.size());
            send("72 " + blockNo + (ok ? " 1" : " 0"));
            if (ok) blockNo++;
            block = null;
        }
    }

    /** The watch's own part of the protocol: file mode. Other lines are only recorded. */
    void answer(String line) {
        String[] p = line.trim().split(" +");
        if (p[0].equals("70")) {
            fileSize = p.length > 1 && p[1].matches("\\d+") ? Integer.parseInt(p[1]) : 0;
            file = fileSize > 0 ? new ByteArrayOutputStream() : null;
            block = null;
            blockNo = 0;
            send(file != null ? "70 1" : "70 0");
        } else if (p[0].equals("71")) {
            boolean ok = file != null && p.length > 3 && p[3].matches("\\d+");
            if (ok) {
                fileSum = Integer.parseInt(p[3]);
                file.reset();
                blockNo = 0;
            }
            send(ok ? "71 1" : "71 0");
        } else if (p[0].equals("73") && file != null) {
            byte[] got = file.toByteArray();
            int sum = 0;
            for (byte b : got) sum += b & 0xFF;
            if (got.length == fileSize && (sum & 0xFFFF) == fileSum) {
                firmware = got;
                System.out.println("watch: firmware of " + got.length + " bytes received, sum " + fileSum + " ok");
            } else {
                System.out.println("watch: file mode ended, " + got.length + " of " + fileSize + " bytes dropped");
            }
            file = null;
            block = null;
        }
    }

    void restartLink() {
        BluetoothGatt g = gatt;
        if (g != null) shadowOf(g).notifyDisconnection(address); // the app connects again itself
    }

    public synchronized List<String> received() {
        return new ArrayList<>(lines);
    }

    public String waitFor(String prefix, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (this) {
                for (int i = cursor; i < lines.size(); i++) {
                    if (lines.get(i).startsWith(prefix)) {
                        cursor = i + 1;
                        return lines.get(i);
                    }
                }
            }
            if (System.currentTimeMillis() >= end) return null;
            Thread.sleep(5);
        }
    }

    /** Sends a line to the app as HOT_SPP notifications, delivered when the main looper runs. */
    public void send(String line) {
        main.post(() -> deliver(line));
    }

    void deliver(String line) {
        BluetoothGatt g = gatt;
        if (g == null || away || !shadowOf(g).isConnected() || shadowOf(g).isClosed()) {
            System.out.println("watch: link down, not sent: " + line);
            return;
        }
        System.out.println("watch -> " + line);
        BluetoothGattCallback app = ((Relay) shadowOf(g).getGattCallback()).app;
        byte[] bytes = (line + "\r\n").getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i += 20) {
            byte[] chunk = Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 20));
            // a characteristic of its own per notification, so the app's writes never change it
            BluetoothGattService service = new BluetoothGattService(SPP_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic c = characteristic(HotWatchUuid.HOT_SPP, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
            service.addCharacteristic(c);
            c.setValue(chunk);
            app.onCharacteristicChanged(g, c, chunk);
        }
    }

    public synchronized byte[] firmware() {
        return firmware;
    }

    /** Ends file mode on the watch, dropping what came so far, and tells the app. */
    public synchronized void cancelFirmware(boolean skip) {
        file = null;
        block = null;
        send(skip ? "73 1" : "73 0");
    }

    /** Goes out of range: the link drops and connects are not answered until reconnect(). */
    public void disconnect() {
        away = true;
        BluetoothGatt g = gatt;
        System.out.println("watch: out of range");
        if (g != null) shadowOf(g).notifyDisconnection(address);
    }

    /** Back in range: the app's open GATT connects again. */
    public void reconnect() {
        away = false;
        System.out.println("watch: in range");
        main.post(this::link);
    }
}
