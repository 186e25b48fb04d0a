package ai.taldabex.android.vacuum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ai.taldabex.android.app.views.device.vacuum.VacuumActivity;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.mqtt.model.FanMode;
import app.mqtt.model.FanSpeed;
import app.mqtt.model.SweepDirection;
import com.dorrinia.android.robohome.views.controls.map_view.MapView;
import androidx.recyclerview.widget.RecyclerView;
import app.choice.ImageTextView;
import app.context.UserRepository;
import app.device3.BrokerConnectionManager;
import app.device3.DeviceManager;
import app.mqtt.model.RobotStatus;
import java.util.UUID;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import standinrobot.StandInRobot;

/** V1 the robot screen's live state and map, V2 start, pause, resume, home, V3 fan, mop, direction, V4 spot, V8 manual drive, V9 edge sweep, explore, V11 find me. */
public class VacuumScreenTest extends AppTest {
    private static final String PASSWORD = "secret12";
    private String account;
    private String deviceId;
    private StandInRobot robot;

    @Before
    public void signedOutWithARobot() {
        UserRepository.Companion.getPrimaryRepository().clearSession();
        UserRepository.Companion.getSecondaryRepository().clearSession();
        DeviceManager.Companion.getInstance().disconnectAll();
        BrokerConnectionManager.Companion.disconnectAll();
        account = "v-" + UUID.randomUUID() + "@example.com";
        deviceId = UUID.randomUUID().toString();
        cloud.addAccount(account, PASSWORD);
        cloud.addDevice(account, deviceId, "V robot", 258, 5047, "LBPVCN1", "TALDABEX", "4.1.0");
        robot = new StandInRobot(startBroker(), deviceId).connect();
    }

    @After
    public void robotOff() {
        robot.close();
    }

    /** Logs in, waits for the robot's card and opens the robot from the Home list. */
    private Activity openRobot() {
        Activity home = logIn(launch(), account, PASSWORD);
        RecyclerView list = home.findViewById(R.id.fragment_device_recyclerview);
        Screens.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fragment_device_root) != null, 10000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fragment_device_root).performClick();
        Activity screen = next(5000);
        assertEquals(VacuumActivity.class, screen.getClass());
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void assertStatus(Activity screen, RobotStatus robotStatus, int status) {
        String expected = screen.getString(status);
        Screens.idleUntil(() -> robot.getStatus() == robotStatus && expected.equals(text(screen, R.id.text_device_status)), 10000);
        assertEquals(robotStatus, robot.getStatus());
        assertEquals(expected, text(screen, R.id.text_device_status));
    }

    @Test
    public void theRobotScreenShowsTheLiveStateAndItsButtonsStartPauseResumeAndSendHome() {
        Activity screen = openRobot();
        assertStatus(screen, RobotStatus.BATTERY_FULL, R.string.device_status_charging_finished);
        Screens.idleUntil(() -> "100%".equals(text(screen, R.id.text_battery_data)), 5000);
        assertEquals("100%", text(screen, R.id.text_battery_data));
        MapView map = screen.findViewById(R.id.mapview);
        Screens.idleUntil(() -> map.getMapData().get().getSize().x > 0, 5000);
        assertTrue(map.getMapData().get().getSize().x > 0);
        click(screen, R.id.button_sweep);
        assertStatus(screen, RobotStatus.SWEEPING, R.string.device_status_cleaning);
        assertEquals(screen.getString(R.string.activity_device_control_button_pause), text(screen, R.id.button_sweep));
        click(screen, R.id.button_sweep);
        assertStatus(screen, RobotStatus.SWEEPING_PAUSED, R.string.device_status_cleaning_paused);
        click(screen, R.id.button_sweep);
        assertStatus(screen, RobotStatus.SWEEPING, R.string.device_status_cleaning);
        click(screen, R.id.image_home);
        // Next to its dock the robot is back within moments: the screen follows it to the dock.
        Screens.idleUntil(() -> robot.isDocked() && !screen.getString(R.string.device_status_cleaning).equals(text(screen, R.id.text_device_status)), 10000);
        assertTrue(robot.isDocked());
        assertTrue(java.util.List.of(screen.getString(R.string.device_status_charging_finished), screen.getString(R.string.device_status_charging),
                screen.getString(R.string.device_status_back_home)).contains(text(screen, R.id.text_device_status)));
    }

    @Test
    public void fanMopAndDirectionAreChosenFromThePanelAndShowWhatTheRobotReports() {
        Activity screen = openRobot();
        assertStatus(screen, RobotStatus.BATTERY_FULL, R.string.device_status_charging_finished);
        openPanel(screen);
        choose(screen, R.string.activity_device_button_mode_normal, R.string.activity_device_button_mode_high);
        Screens.idleUntil(() -> robot.getFanMode() == FanMode.HIGH && shows(screen, R.string.activity_device_button_mode_high), 5000);
        assertEquals(FanMode.HIGH, robot.getFanMode());
        assertTrue(shows(screen, R.string.activity_device_button_mode_high));
        choose(screen, R.string.activity_device_button_mop_mode_normal, R.string.activity_device_button_mop_mode_fast);
        Screens.idleUntil(() -> robot.getMopMode() == FanSpeed.FAST && shows(screen, R.string.activity_device_button_mop_mode_fast), 5000);
        assertEquals(FanSpeed.FAST, robot.getMopMode());
        assertTrue(shows(screen, R.string.activity_device_button_mop_mode_fast));
        choose(screen, R.string.activity_device_button_direction_z, R.string.activity_device_button_direction_grid);
        Screens.idleUntil(() -> robot.getSweepDirection() == SweepDirection.NET && shows(screen, R.string.activity_device_button_direction_grid), 5000);
        assertEquals(SweepDirection.NET, robot.getSweepDirection());
        assertTrue(shows(screen, R.string.activity_device_button_direction_grid));
    }

    @Test
    public void edgeSweepExploreAndFindMeFromThePanelReachTheRobot() {
        Activity screen = openRobot();
        assertStatus(screen, RobotStatus.BATTERY_FULL, R.string.device_status_charging_finished);
        openPanel(screen);
        tap(screen, R.string.activity_device_setting_item_detail_find);
        Screens.idleUntil(() -> robot.getFindMeCount() == 1, 5000);
        assertEquals(1, robot.getFindMeCount());
        tap(screen, R.string.activity_device_title_edge_sweep);
        assertStatus(screen, RobotStatus.EDGE_SWEEPING, R.string.device_status_edge_sweeping);
        tap(screen, R.string.activity_device_title_auto_explore);
        press(latestDialog(2000), android.content.DialogInterface.BUTTON_POSITIVE);
        assertStatus(screen, RobotStatus.AUTO_EXPLORING, R.string.device_status_auto_exploring);
    }

    @Test
    public void aSpotTappedOnTheMapIsCleaned() {
        Activity screen = openRobot();
        assertStatus(screen, RobotStatus.BATTERY_FULL, R.string.device_status_charging_finished);
        openPanel(screen);
        tap(screen, R.string.activity_device_control_button_spot_clean);
        tap(screen, R.string.activity_device_button_start_clean);
        assertEquals(screen.getString(R.string.activity_device_warning_choose_point_to_start_spot_clean),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        View map = screen.findViewById(R.id.mapview);
        touch(map, map.getWidth() / 2f, map.getHeight() / 2f);
        tap(screen, R.string.activity_device_button_start_clean);
        assertStatus(screen, RobotStatus.SWEEP_SPOT, R.string.device_status_sweep_spot);
    }

    @Test
    public void theSteeringWheelDrivesTheRobotAndBackLeavesTheDriveScreen() {
        Activity screen = openRobot();
        assertStatus(screen, RobotStatus.BATTERY_FULL, R.string.device_status_charging_finished);
        double[] start = robot.getPose();
        openPanel(screen);
        tap(screen, R.string.activity_device_manual_control_title);
        View wheel = screen.findViewById(R.id.widget_manual_control);
        long now = android.os.SystemClock.uptimeMillis();
        // The knob pushed to the right drives forward.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, wheel.getWidth(), wheel.getHeight() / 2f, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, wheel.getWidth(), wheel.getHeight() / 2f, 0));
        Screens.idleUntil(() -> robot.getStatus() == RobotStatus.MANUAL_MOVE, 5000);
        assertEquals(RobotStatus.MANUAL_MOVE, robot.getStatus());
        assertTrue(robot.getPose()[0] != start[0] || robot.getPose()[1] != start[1]);
        screen.onBackPressed();
        assertStatus(screen, RobotStatus.MANUAL_MOVE, R.string.device_status_manual_sweep);
    }

    private static void touch(View view, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        Screens.idleUntil(() -> false, 200);
    }

    /** The "more" icon shows the panel, its arrow opens all of it. */
    private static void openPanel(Activity screen) {
        click(screen, R.id.image_more);
        ((ViewGroup) screen.findViewById(R.id.widget_vacuum_control_func)).getChildAt(0).performClick();
        Screens.idleUntil(() -> false, 300);
    }

    private static boolean shows(Activity screen, int text) {
        return Screens.visibleTexts(screen).contains(screen.getString(text));
    }

    /** Taps the panel button showing {@code current}, then the choice {@code choice} and OK. */
    private static void choose(Activity screen, int current, int choice) {
        tap(screen, current);
        tap(screen, choice);
        tap(screen, android.R.string.ok);
    }

    /** Taps what shows {@code text} as a user would: the panel's buttons take touches, the rest clicks. */
    private static void tap(Activity screen, int text) {
        View view = find(screen.getWindow().getDecorView(), screen.getString(text));
        assertNotNull(screen.getString(text) + " in " + Screens.visibleTexts(screen), view);
        while (!(view instanceof ImageTextView) && !view.hasOnClickListeners()) view = (View) view.getParent();
        if (view instanceof ImageTextView) touch(view, 1, 1);
        else view.performClick();
        Screens.idleUntil(() -> false, 200);
    }

    /** The first shown view that shows {@code text}. */
    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View inner = find(((ViewGroup) view).getChildAt(i), text);
            if (inner != null) return inner;
        }
        return null;
    }
}
