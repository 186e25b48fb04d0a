/*
 * A stand-in for the robot vacuum's Bluetooth LE side, for runs and tests on this machine (the
 * MQTT side is stubs/standinrobot/StandInRobot).
 */
package ai.taldabex.android.vacuum;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import standinrobot.StandInRobot;

/**
 * A stand-in for the robot vacuum's Bluetooth LE side, for runs and tests on this machine. Over
 * Robolectric's Bluetooth shadows it advertises the provisioning service that app.device3.BleScanner
 * filters on, serves what app.device3.BleWifiProvisioner reads (0x2AEC its id, 0x2AED
 * "mfrId,mfrName,modelId,modelName,hw,sw", 0x2AEE the networks it sees), takes the credentials
 * written to 0x2AEA, tries them against the networks it sees and answers on 0x2AEB (0 joined,
 * 1 network not found, 2 wrong password). Once it has joined, its MQTT side (StandInRobot) comes
 * online. Bluetooth must be on (ShadowBluetoothAdapter) before advertise().
 */
public class StandInRobotBle {
    private static final UUID SERVICE = UUID.fromString("00001848-0000-1000-8000-00805f9b34fb");
    private static final UUID WIFI_AUTH = UUID.fromString("00002aea-0000-1000-8000-00805f9b34fb");
    private static final UUID RESULT = UUID.fromString("00002aeb-0000-1000-8000-00805f9b34fb");
    private static final UUID DEVICE_ID = UUID.fromString("00002aec-0000-1000-8000-00805f9b34fb");
    private static final UUID DEVICE_DATA = UUID.fromString("00002aed-0000-1000-8000-00805f9b34fb");
    private static final UUID WIFI_LIST = UUID.fromString("00002aee-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final StandInRobot robot;
    private final String name;
    private final String deviceData;
    // The networks the robot can see: SSID -> password ("" for an open one).
    private final Map<String, String> networks;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<Integer, String> credentials = new LinkedHashMap<>();
    private BluetoothDevice device;

    /** A TALDABEX LBPVCN1 (manufacturer 5047, model 258) with the robot's firmware version. */
    public StandInRobotBle(StandInRobot robot, Map<String, String> networks) {
        this(robot, "TALDABEX-" + robot.getDeviceId().substring(0, 4),
                "5047,TALDABEX,258,LBPVCN1,1.0," + robot.getFirmwareVersion(), networks);
    }

    public StandInRobotBle(StandInRobot robot, String name, String deviceData, Map<String, String> networks) {
        this.robot = robot;
        this.name = name;
        this.deviceData = deviceData;
        this.networks = new LinkedHashMap<>(networks);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** The last credentials written, by TLV type: 1 SSID, 2 password, 4 UTC time, 5 country, 6 region, 7 time zone. */
    public Map<Integer, String> getCredentials() {
        return new LinkedHashMap<>(credentials);
    }

    /** Starts advertising: a scan the app runs, now or later, finds the robot. */
    public StandInRobotBle advertise() {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) throw new IllegalStateException("Bluetooth is off");
        UUID id = UUID.fromString(robot.getDeviceId());
        byte[] low = ByteBuffer.allocate(8).putLong(id.getLeastSignificantBits()).array();
        device = adapter.getRemoteDevice(String.format("02:5A:%02X:%02X:%02X:%02X", low[4], low[5], low[6], low[7]));
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onGattConnection);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -50, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner shadowScanner = shadowOf(scanner);
        shadowScanner.addScanResult(result);
        for (ShadowBluetoothLeScanner.ScanParams scan : shadowScanner.getActiveScans()) {
            if (scan.scanCallback() == null) continue;
            for (ScanFilter filter : scan.scanFilters()) {
                if (filter.matches(result)) {
                    scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                    break;
                }
            }
        }
        return this;
    }

    // Flags, the 16-bit service 0x1848, the complete local name.
    private byte[] advertisement() {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(ScanRecord.DATA_TYPE_FLAGS);
        out.write(0x06);
        out.write(3);
        out.write(ScanRecord.DATA_TYPE_SERVICE_UUIDS_16_BIT_COMPLETE);
        out.write(0x48);
        out.write(0x18);
        out.write(nameBytes.length + 1);
        out.write(ScanRecord.DATA_TYPE_LOCAL_NAME_COMPLETE);
        out.write(nameBytes, 0, nameBytes.length);
        return out.toByteArray();
    }

    private BluetoothGattService service() {
        UUID id = UUID.fromString(robot.getDeviceId());
        JSONArray ssids = new JSONArray();
        for (String ssid : networks.keySet()) ssids.put(ssid);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(readable(DEVICE_ID,
                ByteBuffer.allocate(16).putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits()).array()));
        service.addCharacteristic(readable(DEVICE_DATA, deviceData.getBytes(StandardCharsets.UTF_8)));
        service.addCharacteristic(readable(WIFI_LIST, ssids.toString().getBytes(StandardCharsets.UTF_8)));
        service.addCharacteristic(new BluetoothGattCharacteristic(WIFI_AUTH,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic result = new BluetoothGattCharacteristic(RESULT,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        result.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(result);
        return service;
    }

    private static BluetoothGattCharacteristic readable(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(value);
        return characteristic;
    }

    // The phone opens a connection: the robot serves its service and accepts it.
    private void onGattConnection(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service());
        shadow.setGattCallback(new Firmware(shadow.getGattCallback()));
        main.post(gatt::connect);
    }

    // Credentials written: [total length] then type, length, value entries.
    private void onCredentials(BluetoothGatt gatt, BluetoothGattCallback app, byte[] written) {
        credentials.clear();
        for (int i = 1; written != null && i + 1 < written.length; ) {
            int type = written[i];
            int length = written[i + 1] & 0xFF;
            int end = Math.min(written.length, i + 2 + length);
            credentials.put(type, new String(Arrays.copyOfRange(written, i + 2, end), StandardCharsets.UTF_8));
            i = end;
        }
        String ssid = credentials.get(1);
        String password = credentials.containsKey(2) ? credentials.get(2) : "";
        int code;
        if (ssid == null || !networks.containsKey(ssid)) {
            code = 1;
        } else if (!networks.get(ssid).equals(password)) {
            code = 2;
        } else {
            code = 0;
        }
        BluetoothGattCharacteristic result = gatt.getService(SERVICE).getCharacteristic(RESULT);
        BluetoothGattDescriptor config = result.getDescriptor(CLIENT_CONFIG);
        if (config.getValue() != null && Arrays.equals(config.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            byte[] value = {(byte) code};
            result.setValue(value);
            app.onCharacteristicChanged(gatt, result, value);
        }
        if (code == 0) {
            robot.setWifiSsid(ssid);
            // On the network, the robot comes online on its broker; a broker that can't be
            // reached leaves it offline, and the app's bind times out.
            try {
                if (!robot.isConnected()) robot.connect();
            } catch (Exception e) {
                System.err.println("StandInRobotBle: the robot can't reach its broker: " + e);
            }
        }
    }

    /** The robot's side of the link: what the phone's calls do reach the app's callback, and a credentials write reaches the robot. */
    private class Firmware extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Firmware(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            app.onCharacteristicRead(gatt, characteristic, value, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] written = characteristic.getValue();
            app.onCharacteristicWrite(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS && WIFI_AUTH.equals(characteristic.getUuid())) {
                // Joining the network takes the robot a moment.
                main.postDelayed(() -> onCredentials(gatt, app, written), 500);
            }
        }
    }
}
