package ai.taldabex.android.vacuum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.dorrinia.android.robohome.views.add_new_device.AddNewDeviceActivity;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import standinrobot.StandInRobot;

/** Adding a robot from the Home list's add button over Bluetooth, and the error screen of a wrong Wi-Fi password. */
public class AddRobotTest extends AppTest {
    private static final String PASSWORD = "secret12", HOME_WIFI = "A home net", WIFI_PASSWORD = "wifi-pass1";
    private String account;
    private String deviceId;
    private StandInRobot robot;

    @Before
    public void signedOutWithAResetRobot() {
        signOut();
        account = "a-" + UUID.randomUUID() + "@example.com";
        deviceId = UUID.randomUUID().toString();
        cloud.addAccount(account, PASSWORD);
        // Registered with the cloud when it was made, bound to nobody; off the network until it gets Wi-Fi. Its
        // firmware is older than 4.0.0, so the app binds it on the primary cloud, which the Home list reads.
        cloud.addDevice(null, deviceId, null, 258, 5047, "LBPVCN1", "TALDABEX", "3.9.0");
        robot = new StandInRobot(startBroker(), deviceId, "3.9.0");
        new StandInRobotBle(robot, Map.of(HOME_WIFI, WIFI_PASSWORD)).advertise();
        // The phone has Bluetooth LE; the user has switched Bluetooth and location on.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void robotOff() {
        robot.close();
    }

    @Test
    public void aRobotAddedFromTheHomeListJoinsTheWifiIsBoundAndShowsInTheList() {
        Activity home = logIn(launch(), account, PASSWORD);
        Activity add = sendWifi(home, WIFI_PASSWORD);
        passTime(() -> shown(add.findViewById(R.id.text_bind_success)), 15000);
        assertTrue(shown(add.findViewById(R.id.text_bind_success)));
        assertTrue(robot.isConnected());
        assertTrue(cloud.deviceIdsOf(account).contains(deviceId));
        String name = home.getString(R.string.activity_device_center_default_vacuum_name);
        Screens.idleUntil(() -> name.equals(cloud.deviceName(deviceId)), 3000);
        assertEquals(name, cloud.deviceName(deviceId));
        click(add, R.id.button_next);
        assertTrue(add.isFinishing());

        // Back on Home, the list shows the robot.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        Screens.idleUntil(() -> Screens.visibleTexts(home).contains(name), 10000);
        assertTrue(Screens.visibleTexts(home).contains(name));
    }

    @Test
    public void aWrongWifiPasswordShowsTheErrorScreenAndUndoesTheBinding() {
        Activity add = sendWifi(logIn(launch(), account, PASSWORD), "not-the-password");
        String reason = add.getString(R.string.activity_add_new_device_text_fail_reason_five);
        passTime(() -> Screens.visibleTexts(add).contains(reason), 10000);
        assertTrue(Screens.visibleTexts(add).contains(reason));
        assertTrue(reason, reason.contains("password"));
        Screens.idleUntil(() -> !cloud.deviceIdsOf(account).contains(deviceId), 3000);
        assertFalse(cloud.deviceIdsOf(account).contains(deviceId));
        assertFalse(robot.isConnected());
    }

    /** From Home's add button: permissions, the guides, the scan, the robot's Wi-Fi list, then the credentials sent. */
    private static Activity sendWifi(Activity home, String wifiPassword) {
        Screens.idleUntil(() -> shown(home.findViewById(R.id.fragment_not_device_recyclerview_item_add_iv)), 10000);
        home.findViewById(R.id.fragment_not_device_recyclerview_item_add_iv).performClick();
        Activity add = next(500);
        assertEquals(AddNewDeviceActivity.class, add.getClass());
        // The system asks for Bluetooth and location; the user allows them.
        PermissionsRequest asked = shadowOf(add).getLastRequestedPermission();
        shadowOf(add.getApplication()).grantPermissions(asked.requestedPermissions);
        add.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        // Bluetooth and location on, the bind tip, the reset guide, the robot's light flashing.
        for (int i = 0; i < 4; i++) click(add, R.id.button_next);
        passTime(() -> ((RecyclerView) add.findViewById(R.id.recycler_devices)).getChildCount() > 0, 3000);
        ((RecyclerView) add.findViewById(R.id.recycler_devices)).getChildAt(0).performClick();
        passTime(() -> row(add.findViewById(R.id.recycler_wifi), HOME_WIFI) != null, 5000);
        row(add.findViewById(R.id.recycler_wifi), HOME_WIFI).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(add, R.id.input_wifi_pwd, wifiPassword);
        click(add, R.id.button_next);
        return add;
    }

    private static boolean shown(View view) {
        return view != null && view.isShown();
    }

    private static View row(RecyclerView list, String text) {
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (Screens.visibleTexts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** Lets time run on the main looper as on the phone (the Bluetooth steps are delayed posts) until done holds. */
    private static void passTime(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
