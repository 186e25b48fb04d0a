package ai.taldabex.android.vacuum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.device3.BrokerConnectionManager;
import app.device3.DeviceController;
import app.device3.DeviceManager;
import app.mqtt.model.RobotStatus;
import com.dorrinia.android.robohome.views.launch.LaunchActivity;
import io.moquette.broker.Server;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowToast;

/** Cloud link and live state, the robot card, launcher shortcuts, device events, the LAN link. */
public class RobotLinkTest extends AppTest {
    private static final String PASSWORD = "secret12";
    /**
     * The robot's name, which the jam warning in `aDeviceEventFromTheRobotIsShownOnTheHomeScreen`
     * has formatted into it.
     */
    private static final String NAME = "RL robot";

    @Before
    public void signedOutWithARobot() {
        // Runs before each test, so every test starts signed out with a robot set up from the
        // prefix "rl-", `NAME` and `PASSWORD`.
        signedOutWithANewRobot("rl-", NAME, PASSWORD);
    }

    @Test
    public void theCardShowsTheRobotsLiveStateAndItsButtonStartsAndPausesIt() {
        Activity home = logIn(launch(), account, PASSWORD);
        // A robot that has just connected must read as charging finished, with the button offering
        // to start cleaning.
        assertCard(home, R.string.device_status_charging_finished, R.string.activity_device_button_start_clean);
        // The battery value comes to the card's view model asynchronously, so it is awaited until
        // it equals what the robot reports.
        Screens.idleUntil(() -> holder(home).getViewModel().getBatteryValue().getValue() == robot.getBattery(), 5000);
        assertEquals(robot.getBattery(), (int) holder(home).getViewModel().getBatteryValue().getValue());
        // One button drives the sequence start, then pause, then resume. Each label change is
        // checked after the robot's status changes.
        click(home, R.id.fragment_device_recyclerview_item_btn);
        Screens.idleUntil(() -> robot.getStatus() == RobotStatus.SWEEPING, 5000);
        assertEquals(RobotStatus.SWEEPING, robot.getStatus());
        assertCard(home, R.string.device_status_cleaning, R.string.activity_device_control_button_pause);
        click(home, R.id.fragment_device_recyclerview_item_btn);
        Screens.idleUntil(() -> robot.getStatus() == RobotStatus.SWEEPING_PAUSED, 5000);
        assertEquals(RobotStatus.SWEEPING_PAUSED, robot.getStatus());
        assertCard(home, R.string.device_status_cleaning_paused, R.string.activity_device_control_button_resume);
    }

    @Test
    public void theWatchdogMarksARobotThatFallsSilentOffline() {
        Activity home = logIn(launch(), account, PASSWORD);
        assertCard(home, R.string.device_status_charging_finished, R.string.activity_device_button_start_clean);
        // The robot goes silent, but the app's link is not restarted until `reconnectAll`.
        robot.close();
        // The watchdog's clock (Rx computation) runs on a test scheduler from the link's next start on.
        TestScheduler clock = new TestScheduler();
        // Set before the link restarts, so timers created from then on run on `clock`. Every
        // scheduler asked for is replaced by it.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            // What the app does when it goes to the background and comes back.
            DeviceManager.Companion.getInstance().setForeground(false);
            DeviceManager.Companion.getInstance().reconnectAll();
            assertCard(home, R.string.device_status_connecting, R.string.activity_device_button_start_clean);
            String offline = home.getString(R.string.device_status_offline);
            // Moves virtual time on in 5 s steps, for at most 60 steps (300 s), and stops as soon
            // as "offline" shows. The 50 ms idle after each step lets the main-thread work from
            // that tick run.
            for (int i = 0; i < 60 && !offline.equals(cardText(home, R.id.fragment_device_recyclerview_item_device_status_text)); i++) {
                clock.advanceTimeBy(5, TimeUnit.SECONDS);
                Screens.idleUntil(() -> false, 50);
            }
            assertCard(home, R.string.device_status_offline, R.string.activity_device_button_start_clean);
        } finally {
            // Clearing the handler restores the real computation scheduler even when an assertion
            // above fails.
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    @Test
    public void aSilentRobotsCardSaysSoAndItsButtonWarnsThatItIsOffline() {
        // The robot is closed before login, so it never reports its state.
        robot.close();
        Activity home = logIn(launch(), account, PASSWORD);
        assertCard(home, R.string.device_status_connecting, R.string.activity_device_button_start_clean);
        // The link to the broker is up, the robot doesn't answer.
        Screens.idleUntil(() -> holder(home).getViewModel().getDeviceRef().get().isConnected(), 20000);
        click(home, R.id.fragment_device_recyclerview_item_btn);
        assertEquals(home.getString(R.string.warning_device_is_offline), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLauncherShortcutStartsTheRobotOnceTheAppReachesIt() {
        // The shortcut extra has the form "<deviceId>:START", the same id shape that
        // `SettingScreensTest` expects for the added shortcuts.
        Intent shortcut = new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class)
                .setAction(Intent.ACTION_MAIN)
                .putExtra("ai.taldabex.android.vacuum.shortcuts.intent.extra.key", deviceId + ":START");
        // Not signed in, so the chain of started screens ends at the screen that `logIn` then
        // drives.
        Activity login = Screens.follow(shortcut, 5000);
        logIn(login, account, PASSWORD);
        // The start command can only be sent after login reaches the robot, so this waits up to 15
        // s.
        Screens.idleUntil(() -> robot.getStatus() == RobotStatus.SWEEPING, 15000);
        assertEquals(RobotStatus.SWEEPING, robot.getStatus());
    }

    @Test
    public void aDeviceEventFromTheRobotIsShownOnTheHomeScreen() {
        Activity home = logIn(launch(), account, PASSWORD);
        assertCard(home, R.string.device_status_charging_finished, R.string.activity_device_button_start_clean);
        // The card's view model holds the controller; it is used here as the drive screen would
        // use it.
        DeviceController controller = holder(home).getViewModel().getDeviceRef().get();
        // Driven by hand (as the drive screen does) backwards into the wall behind its dock, the robot reports a jam.
        String expected = String.format(home.getString(R.string.warning_system_event_motion_jam), NAME);
        // Up to 20 tries, each sending `setSpotTarget(null, null)` and waiting 500 ms. The loop
        // stops as soon as the alert shows.
        for (int i = 0; i < 20 && !alertShows(expected); i++) {
            controller.setSpotTarget(null, null);
            Screens.idleUntil(() -> alertShows(expected), 500);
        }
        assertTrue(alertShows(expected));
    }

    @Test
    public void aRobotAnnouncedOnTheLanIsReachedThroughItsOwnBroker() throws Exception {
        Activity home = logIn(launch(), account, PASSWORD);
        assertCard(home, R.string.device_status_charging_finished, R.string.activity_device_button_start_clean);
        // A second broker, on a free port, stands for the robot's own LAN broker.
        int lanPort = freePort();
        Server lan = moquette(lanPort);
        try {
            // The robot moves to the LAN broker and the cloud broker stops, so only the LAN path
            // can reach it.
            robot.connectTo("tcp://127.0.0.1:" + lanPort);
            broker.stopServer();
            // Discovery input is given only once the app has seen the cloud link go down.
            Screens.idleUntil(() -> !BrokerConnectionManager.Companion.isConnected(), 10000);
            ShadowNsdManager nsd = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(NsdManager.class));
            // The found service is delivered only after the app has registered a discovery
            // listener for this service type.
            Screens.idleUntil(() -> !nsd.getDiscoveryListeners("_taldabex._tcp").isEmpty(), 5000);
            NsdServiceInfo found = new NsdServiceInfo();
            // The robot announces its id without dashes as the last of five "_" parts.
            found.setServiceName("taldabex_vacuum_lan_robot_" + deviceId.replace("-", ""));
            found.setServiceType("_taldabex._tcp");
            // The found service goes to the app's first discovery listener. The app's resolve
            // listener for that service then gets the resolved address.
            nsd.getDiscoveryListeners("_taldabex._tcp").get(0).onServiceFound(found);
            NsdServiceInfo resolved = new NsdServiceInfo();
            resolved.setServiceName(found.getServiceName());
            resolved.setServiceType("_taldabex._tcp");
            // The resolved host and port point at the LAN broker started above.
            resolved.setHost(InetAddress.getByName("127.0.0.1"));
            resolved.setPort(lanPort);
            nsd.getResolveListeners(found).get(0).onServiceResolved(resolved);
            DeviceController controller = holder(home).getViewModel().getDeviceRef().get();
            Screens.idleUntil(controller::isConnected, 10000);
            // The card shows the robot's state again once the controller has connected over the
            // LAN.
            assertCard(home, R.string.device_status_charging_finished, R.string.activity_device_button_start_clean);
            click(home, R.id.fragment_device_recyclerview_item_btn);
            Screens.idleUntil(() -> robot.getStatus() == RobotStatus.SWEEPING, 5000);
            assertEquals(RobotStatus.SWEEPING, robot.getStatus());
        } finally {
            // Closes the robot and the LAN broker, then restarts `broker` on `brokerPort` to
            // replace the broker stopped above.
            robot.close();
            lan.stopServer();
            broker = moquette(brokerPort);
        }
    }

    private static app.device2.DeviceViewHolder holder(Activity home) {
        RecyclerView list = home.findViewById(R.id.fragment_device_recyclerview);
        // Gives null when the list is absent or position 0 is not laid out. The cast expects the
        // home list's holders to be `DeviceViewHolder`.
        return list == null ? null : (app.device2.DeviceViewHolder) list.findViewHolderForAdapterPosition(0);
    }

    private static String cardText(Activity home, int id) {
        app.device2.DeviceViewHolder holder = holder(home);
        View view = holder == null ? null : holder.itemView.findViewById(id);
        // Null when there is no card or view yet, so the comparisons in `assertCard` fail and
        // polling goes on.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** Waits until the first robot card shows the status and the button label given, then checks both. */
    private static void assertCard(Activity home, int status, int button) {
        String statusText = home.getString(status);
        String buttonText = home.getString(button);
        // Both texts must match at the same poll, which rules out a status from one state paired
        // with a button from another. The wait is up to 15 s.
        Screens.idleUntil(() -> statusText.equals(cardText(home, R.id.fragment_device_recyclerview_item_device_status_text))
                && buttonText.equals(cardText(home, R.id.fragment_device_recyclerview_item_btn)), 15000);
        assertEquals(statusText, cardText(home, R.id.fragment_device_recyclerview_item_device_status_text));
        assertEquals(buttonText, cardText(home, R.id.fragment_device_recyclerview_item_btn));
    }

    private static boolean alertShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, and only while it shows, so a dismissed alert does
        // not count.
        return dialog != null && dialog.isShowing() && dialogTexts(dialog).contains(text);
    }
}
