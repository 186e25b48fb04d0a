package ai.taldabex.android.vacuum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.taldabex.android.app.views.device.vacuum.VacuumActivity;
import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.mqtt.model.Command;
import app.mqtt.model.FanMode;
import app.mqtt.model.FanSpeed;
import app.mqtt.model.SweepDirection;
import com.dorrinia.android.robohome.views.controls.map_view.MapView;
import com.dorrinia.android.robohome.views.device.manual_control.ManualControlActivity;
import com.dorrinia.android.robohome.views.settings.adatpive_floor_detection.AdaptiveFloorDetectionActivity;
import com.dorrinia.android.robohome.views.settings.do_not_disturb.DoNotDisturbActivity;
import com.dorrinia.android.robohome.views.settings.load_map.LoadMapActivity;
import com.dorrinia.android.robohome.views.settings.schedule.ScheduleSweepActivity;
import com.dorrinia.android.robohome.views.settings.sweep_partition.SweepPartitionActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.choice.ImageTextView;
import app.mqtt.model.RobotStatus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The robot screen's live state and map, start, pause, resume, home, fan, mop, direction, spot, no-go zone and wall, rooms, drawn path, manual drive, edge sweep, explore, first-use guide, find me and the rest of the "more" panel. */
public class VacuumScreenTest extends AppTest {
    private static final String PASSWORD = "secret12";

    /**
     * Runs before each test, so every test starts signed out with a freshly made robot bound to
     * the account, with the prefix and name given as they stand.
     */
    @Before
    public void signedOutWithARobot() {
        signedOutWithANewRobot("v-", "V robot", PASSWORD);
    }

    /** Logs in, waits for the robot's card and opens the robot from the Home list. */
    private Activity openRobot() {
        // logIn is given the screen that launch() lands on and returns Home, whose list
        // fragment_device_recyclerview holds the robot cards.
        Activity home = logIn(launch(), account, PASSWORD);
        RecyclerView list = home.findViewById(R.id.fragment_device_recyclerview);
        // The first wait only needs card 0 to be laid out with its root view; the docked check
        // below can only read the status text once the card exists.
        Screens.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fragment_device_root) != null, 10000);
        // As a user would, the card is tapped once it shows the robot docked: Home has its list by then, and no
        // later binding of the card takes the robot's reports from the robot screen.
        String docked = home.getString(R.string.device_status_charging_finished);
        // Checking hasPendingAdapterUpdates as well makes sure the view holder that is read is the
        // one the click below lands on, not one about to be rebound.
        Screens.idleUntil(() -> !list.hasPendingAdapterUpdates() && list.findViewHolderForAdapterPosition(0) != null
                && docked.equals(text(list.findViewHolderForAdapterPosition(0).itemView, R.id.fragment_device_recyclerview_item_device_status_text)), 10000);
        // The click goes to the card's root view, which is the view the assert in the wait above
        // required to exist.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fragment_device_root).performClick();
        // next takes the activity the click started, waiting up to 5 s; the assert fails the test
        // at once if the card opened some other screen.
        Activity screen = next(5000);
        assertEquals(VacuumActivity.class, screen.getClass());
        return screen;
    }

    /**
     * Searches the whole window's decor view, not just the content view, so the id is found
     * wherever it sits in the screen.
     */
    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * The cast assumes the id names a TextView; an id that is missing makes findViewById return
     * null, and getText then throws.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Waits up to 10 s until the robot's own status and the screen's status text both match, then
     * asserts each on its own, so a timeout shows which side lagged. For example, after the first
     * sweep click it waits for SWEEPING together with the device_status_cleaning string.
     */
    private void assertStatus(Activity screen, RobotStatus robotStatus, int status) {
        String expected = screen.getString(status);
        Screens.idleUntil(() -> robot.getStatus() == robotStatus && expected.equals(text(screen, R.id.text_device_status)), 10000);
        assertEquals(robotStatus, robot.getStatus());
        assertEquals(expected, text(screen, R.id.text_device_status));
    }

    /**
     * The one sweep button cycles: the first click starts cleaning and relabels it Pause, the
     * second pauses, the third resumes; image_home then sends the robot to its dock.
     */
    @Test
    public void theRobotScreenShowsTheLiveStateAndItsButtonsStartPauseResumeAndSendHome() {
        Activity screen = openRobot();
        assertStatus(screen, RobotStatus.BATTERY_FULL, R.string.device_status_charging_finished);
        Screens.idleUntil(() -> "100%".equals(text(screen, R.id.text_battery_data)), 5000);
        assertEquals("100%", text(screen, R.id.text_battery_data));
        MapView map = screen.findViewById(R.id.mapview);
        // A map width above zero shows that the map data has reached the MapView; before that its
        // size is still empty.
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
        // Next to its dock the robot is back within moments; the screen shows it docked from the robot's next status report.
        assertStatus(screen, RobotStatus.BATTERY_FULL, R.string.device_status_charging_finished);
        assertTrue(robot.isDocked());
    }

    /**
     * Each pair passed to choose is the label the panel button shows now and the label of the
     * choice to take; the robot side is checked through its own enums, so the grid choice is NET
     * on the robot.
     */
    @Test
    public void fanMopAndDirectionAreChosenFromThePanelAndShowWhatTheRobotReports() {
        Activity screen = openRobot();
        assertStatus(screen, RobotStatus.BATTERY_FULL, R.string.device_status_charging_finished);
        openPanel(screen);
        choose(screen, R.string.activity_device_button_mode_normal, R.string.activity_device_button_mode_high);
        // The robot and the button label must agree before the asserts run, so the app has both
        // sent the command and shown the reported value.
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

    /**
     * The mop button keeps its disabled look while no water box is mounted; mounting one should
     * swap in the normal mop icon.
     */
    @Test
    public void theMopButtonLosesItsDisabledLookOnceTheWaterBoxIsIn() {
        Activity screen = openRobot();
        assertStatus(screen, RobotStatus.BATTERY_FULL, R.string.device_status_charging_finished);
        openPanel(screen);
        // The fan button reads "Normal" too: the mop button is the one for the mop mode.
        java.util.ArrayList<View> named = new java.util.ArrayList<>();
        // Collects every view whose text is the normal mop label; the fan button can show the same
        // word, which is why the list is filtered below.
        screen.getWindow().getDecorView().findViewsWithText(named, screen.getString(R.string.activity_device_button_mop_mode_normal), View.FIND_VIEWS_WITH_TEXT);
        // Each match is walked up its parents to the ImageTextView that holds it, since the text
        // sits inside that button.
        android.widget.ImageView icon = named.stream().map(v -> {
            while (!(v instanceof ImageTextView)) v = (View) v.getParent();
            return (ImageTextView) v;
        }).filter(b -> b.getButtonType().get() == app.device.config.ControlMapItem.MopModeMapItem.INSTANCE).findFirst().get().getImageContent();
        // Reads the resource id the icon's current drawable was created from, so the check follows
        // the icon as the screen swaps it.
        java.util.function.IntSupplier shown = () -> shadowOf(icon.getDrawable()).getCreatedFromResId();
        robot.mountWaterBox(true);
        Screens.idleUntil(() -> shown.getAsInt() == R.mipmap.activity_device_mop_mode_normal_icon, 5000);
        assertEquals(R.mipmap.activity_device_mop_mode_normal_icon, shown.getAsInt());
    }

    /**
     * Find me is counted on the robot, while edge sweep and explore are checked through the status
     * on both sides.
     */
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
        // Auto explore asks for confirmation first; the positive button of the newest dialog,
        // waited for up to 2 s, sends the command.
        press(latestDialog(2000), android.content.DialogInterface.BUTTON_POSITIVE);
        assertStatus(screen, RobotStatus.AUTO_EXPLORING, R.string.device_status_auto_exploring);
    }

    @Test
    public void scheduleMapsAndTheSettingSwitchesOfThePanelOpenTheirScreensForThisRobot() {
        Activity screen = openRobot();
        assertStatus(screen, RobotStatus.BATTERY_FULL, R.string.device_status_charging_finished);
        openPanel(screen);
        // Each row pairs a panel label with the activity that tapping it must start.
        Object[][] jobs = {{R.string.fragment_schedule_task_title, ScheduleSweepActivity.class},
                {R.string.activity_device_setting_item_load_map, LoadMapActivity.class},
                {R.string.activity_do_not_disturb_title, DoNotDisturbActivity.class},
                {R.string.activity_sweep_partition_title, SweepPartitionActivity.class},
                {R.string.activity_adaptive_floor_detection_title, AdaptiveFloorDetectionActivity.class}};
        for (Object[] job : jobs) {
            tap(screen, (Integer) job[0]);
            // A one-element array lets the lambda keep the intent it found, since a lambda cannot
            // assign a local variable.
            Intent[] opened = new Intent[1];
            // getNextStartedActivity takes the intent off the shadow application's queue, so each
            // row sees only the activity that its own tap started.
            Screens.idleUntil(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000);
            assertEquals(((Class<?>) job[1]).getName(), opened[0].getComponent().getClassName());
            // Every one of these screens must receive this robot's id under the intent's device id
            // extra.
            assertEquals(deviceId, opened[0].getStringExtra("INTENT.INTENT_DEVICE_ID"));
        }
    }

    @Test
    public void aSpotTappedOnTheMapIsCleaned() {
        Activity screen = openRobot();
        assertStatus(screen, RobotStatus.BATTERY_FULL, R.string.device_status_charging_finished);
        openPanel(screen);
        tap(screen, R.string.activity_device_control_button_spot_clean);
        // Starting before a point is chosen is refused with a toast, which is checked as the first
        // step.
        tap(screen, R.string.activity_device_button_start_clean);
        assertEquals(screen.getString(R.string.activity_device_warning_choose_point_to_start_spot_clean),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        View map = screen.findViewById(R.id.mapview);
        // Tapping the middle of the map picks the spot; the second start then sends the spot
        // clean.
        touch(map, map.getWidth() / 2f, map.getHeight() / 2f);
        tap(screen, R.string.activity_device_button_start_clean);
        assertStatus(screen, RobotStatus.SWEEP_SPOT, R.string.device_status_sweep_spot);
    }

    @Test
    public void aSlowDragPansTheMap() {
        Activity screen = openRobot();
        assertStatus(screen, RobotStatus.BATTERY_FULL, R.string.device_status_charging_finished);
        MapView map = screen.findViewById(R.id.mapview);
        Screens.idleUntil(() -> map.getMapData().get().getSize().x > 0, 5000);
        // Only the horizontal map translation is recorded, because the drag below moves along x
        // alone.
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f, before = map.getScrollMapView().getMapTranslation().getXCoordinate();
        long now = android.os.SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty steps of 5 px each, as a finger moving slowly gives them.
        for (int step = 1; step <= 20; step++) {
            // Each move is 5 px further right and 16 ms later, so after twenty moves the finger is
            // 100 px from where it started.
            map.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 16, MotionEvent.ACTION_MOVE, x + step * 5, y, 0));
        }
        // The finger lifts at x + 100; the assert allows 80 px, a margin below the 100 px dragged.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 21 * 16, MotionEvent.ACTION_UP, x + 100, y, 0));
        assertTrue(map.getScrollMapView().getMapTranslation().getXCoordinate() - before >= 80);
    }

    @Test
    public void theSteeringWheelDrivesTheRobotAndBackLeavesTheDriveScreen() {
        Activity screen = openRobot();
        assertStatus(screen, RobotStatus.BATTERY_FULL, R.string.device_status_charging_finished);
        // The pose is kept so that any movement in x or y shows the robot has been driven.
        double[] start = robot.getPose();
        openPanel(screen);
        tap(screen, R.string.activity_device_manual_control_title);
        View wheel = screen.findViewById(R.id.widget_manual_control);
        long now = android.os.SystemClock.uptimeMillis();
        // The knob pushed to the right drives forward.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, wheel.getWidth(), wheel.getHeight() / 2f, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, wheel.getWidth(), wheel.getHeight() / 2f, 0));
        Screens.idleUntil(() -> robot.getStatus() == RobotStatus.MANUAL_MOVE && (robot.getPose()[0] != start[0] || robot.getPose()[1] != start[1]), 5000);
        assertEquals(RobotStatus.MANUAL_MOVE, robot.getStatus());
        assertTrue(robot.getPose()[0] != start[0] || robot.getPose()[1] != start[1]);
        // Leaving the drive screen does not stop manual mode: the status stays MANUAL_MOVE and the
        // screen keeps showing manual sweep.
        screen.onBackPressed();
        assertStatus(screen, RobotStatus.MANUAL_MOVE, R.string.device_status_manual_sweep);
    }

    /** The drive screen of its own, opened as the robot screen opens it where the flavour has one. */
    @Test
    public void anArrowWhoseTouchIsCancelledStopsDrivingTheRobot() {
        Activity screen = openRobot();
        assertStatus(screen, RobotStatus.BATTERY_FULL, R.string.device_status_charging_finished);
        // The drive screen is built directly with the robot's id in its intent.
        Activity drive = org.robolectric.Robolectric.buildActivity(ManualControlActivity.class,
                new Intent(screen, ManualControlActivity.class).putExtra("INTENT.INTENT_DEVICE_ID", deviceId)).setup().get();
        View up = drive.findViewById(R.id.manual_control_up);
        // Counts how many FORWARD command codes the robot has received so far.
        java.util.function.IntSupplier forwards = () -> java.util.Collections.frequency(robot.getCommandsReceived(), Command.FORWARD.getCode());
        long now = android.os.SystemClock.uptimeMillis();
        // Held, the arrow drives forward every 200 ms.
        up.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Screens.idleUntil(() -> forwards.getAsInt() >= 2, 5000);
        assertTrue(forwards.getAsInt() >= 2);
        // The screen takes the gesture over: the arrow's touch is cancelled, not released.
        up.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        // The count at the cancel is the baseline; one more that was already sent is allowed.
        int sent = forwards.getAsInt();
        // This wait is expected to run its full 1.5 s; it ends early only if driving goes on, and
        // the assert below then fails.
        Screens.idleUntil(() -> forwards.getAsInt() > sent + 1, 1500);
        // At most the one already on its way reaches the robot.
        assertTrue(forwards.getAsInt() + " forward commands after " + sent, forwards.getAsInt() <= sent + 1);
    }

    @Test
    public void aNoGoZoneMovedOffTheRobotReachesItAndTheMapShowsIt() {
        Activity screen = openRobot();
        assertStatus(screen, RobotStatus.BATTERY_FULL, R.string.device_status_charging_finished);
        openPanel(screen);
        tap(screen, R.string.activity_device_button_restricted_area);
        tap(screen, R.string.activity_device_add_forbidden_region);
        // The new zone sits in the middle of the map, on the robot that the map centres: the app refuses it there.
        tap(screen, R.string.activity_device_button_save);
        // The rejected save shows the forbid area limit toast and sends nothing, so the robot
        // still has no regions.
        assertEquals(screen.getString(R.string.activity_device_warning_forbid_area_save_limit), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(0, robot.getRegions().size());
        View edit = screen.findViewById(R.id.mapview);
        float w = edit.getWidth(), h = edit.getHeight();
        // Drags the zone from the map's centre a third of the width right and 10 px down, off the
        // robot.
        drag(edit, w / 2, h / 2, w / 2 + w / 3, h / 2 + 10);
        tap(screen, R.string.activity_device_button_save);
        Screens.idleUntil(() -> robot.getRegions().size() == 1, 5000);
        assertEquals(1, robot.getRegions().size());
        // Type 1 is the type the robot gives a region saved from this no-go editor.
        assertEquals(1, robot.getRegions().get(0).getType());
        // The map must show the saved region by its label, which proves the robot's reply came
        // back to the screen.
        String label = robot.getRegions().get(0).getLabel();
        Screens.idleUntil(() -> ((MapView) screen.findViewById(R.id.mapview)).hasRegionName(label), 5000);
        assertTrue(((MapView) screen.findViewById(R.id.mapview)).hasRegionName(label));
    }

    @Test
    public void aVirtualWallMovedOffTheRobotReachesItAndTheMapShowsIt() {
        Activity screen = openRobot();
        assertStatus(screen, RobotStatus.BATTERY_FULL, R.string.device_status_charging_finished);
        // The map's size is read before the panel opens, and these values place the drags below.
        View edit = screen.findViewById(R.id.mapview);
        float w = edit.getWidth(), h = edit.getHeight();
        openPanel(screen);
        tap(screen, R.string.activity_device_button_virtual_wall);
        tap(screen, R.string.activity_device_add_vwall);
        // Both ends of the new wall, across the robot, dragged a quarter of the map up, into the room.
        View walls = screen.findViewById(R.id.mapview);
        drag(walls, w / 3, h / 2, w / 3, h / 4);
        drag(walls, w * 2 / 3, h / 2, w * 2 / 3, h / 4);
        tap(screen, R.string.activity_device_button_save);
        // The robot must end up with exactly one wall, and the map must then show that one wall
        // too.
        Screens.idleUntil(() -> robot.getWalls().size() == 1, 5000);
        assertEquals(1, robot.getWalls().size());
        Screens.idleUntil(() -> ((MapView) screen.findViewById(R.id.mapview)).getCurrentVirtualWalls().size() == 1, 5000);
        assertEquals(1, ((MapView) screen.findViewById(R.id.mapview)).getCurrentVirtualWalls().size());
    }

    @Test
    public void aRoomGetsItsOwnFanLevelAndAChosenRoomIsCleaned() {
        Activity screen = openRobot();
        assertStatus(screen, RobotStatus.BATTERY_FULL, R.string.device_status_charging_finished);
        openPanel(screen);
        tap(screen, R.string.activity_device_title_smart_partition);
        tap(screen, R.string.activity_device_smart_partition_edit_property);
        // The edit property label disappears once the property editor has opened; the room editor
        // can take up to 14 s.
        Screens.idleUntil(() -> !shows(screen, R.string.activity_device_smart_partition_edit_property), 14000);
        // Room 2 is the lower right room of the stand-in's house.
        tapRoom(screen, 1.125f, -0.825f);
        choose(screen, R.string.activity_device_button_mode_normal, R.string.activity_device_button_mode_high);
        tap(screen, R.string.activity_device_button_save);
        // The room's sweep mode is compared as the FanMode code, since rooms store it as a number.
        Screens.idleUntil(() -> robot.getRooms().get(1).getSweepMode() == FanMode.HIGH.getCode(), 5000);
        assertEquals(FanMode.HIGH.getCode(), robot.getRooms().get(1).getSweepMode());
        // Room 0 must keep INHERIT, which shows only the tapped room was changed.
        assertEquals(FanMode.INHERIT.getCode(), robot.getRooms().get(0).getSweepMode());
        // The label coming back means the editor has closed and the room screen is shown again;
        // the same room is then tapped to select it for cleaning.
        Screens.idleUntil(() -> shows(screen, R.string.activity_device_smart_partition_edit_property), 14000);
        tapRoom(screen, 1.125f, -0.825f);
        tap(screen, R.string.activity_device_button_start_clean);
        assertStatus(screen, RobotStatus.SMART_SWEEP, R.string.device_status_smart_sweep_cleaning);
    }

    @Test
    public void aDoorAddedBetweenRoomsReachesTheRobot() {
        Activity screen = openRobot();
        assertStatus(screen, RobotStatus.BATTERY_FULL, R.string.device_status_charging_finished);
        int doors = robot.getDoors().size();
        openPanel(screen);
        tap(screen, R.string.activity_device_title_smart_partition);
        tap(screen, R.string.activity_device_smart_partition_edit);
        // The add button shows only once the partition editor is open.
        Screens.idleUntil(() -> shows(screen, R.string.activity_device_smart_partition_add), 14000);
        tap(screen, R.string.activity_device_smart_partition_add);
        tap(screen, R.string.activity_device_button_save);
        Screens.idleUntil(() -> robot.getDoors().size() == doors + 1, 5000);
        // The robot keeps its doors and the new one: the editor sends all it holds.
        assertEquals(doors + 1, robot.getDoors().size());
    }

    @Test
    public void aPathDrawnOnTheMapIsFollowed() {
        Activity screen = openRobot();
        assertStatus(screen, RobotStatus.BATTERY_FULL, R.string.device_status_charging_finished);
        openPanel(screen);
        tap(screen, R.string.activity_device_button_drawing_sweep);
        tap(screen, R.string.activity_device_add_draw_sweep);
        View map = screen.findViewById(R.id.mapview);
        float w = map.getWidth(), h = map.getHeight();
        // A stroke from beside the robot (the map's centre) up and to the right, into the room it stands in.
        long now = android.os.SystemClock.uptimeMillis();
        // The stroke starts 10 px right and 10 px up from the centre, where the robot stands.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, w / 2 + 10, h / 2 - 10, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, each 5 px right and 5 px up, 20 ms apart, end 60 px from the centre on
            // both axes, where the finger lifts.
            map.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, w / 2 + 10 + i * 5, h / 2 - 10 - i * 5, 0));
        }
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, w / 2 + 60, h / 2 - 60, 0));
        tap(screen, R.string.activity_device_button_save);
        // The path is saved first, then started; the drawing sweep status confirms the robot got
        // the path.
        tap(screen, R.string.activity_device_button_start_clean);
        assertStatus(screen, RobotStatus.DRAWING_SWEEP, R.string.device_status_drawing_cleaning);
    }

    /** The first-use guides live on the older robot screen (DeviceActivity), opened as the device centre opens it. */
    @Test
    public void theFirstUseGuideIsPagedThroughOnceOnTheOlderRobotScreen() {
        Activity home = logIn(launch(), account, PASSWORD);
        RecyclerView list = home.findViewById(R.id.fragment_device_recyclerview);
        Screens.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 10000);
        // Built with the same device id extra as the other screens get.
        android.content.Intent open = new android.content.Intent(home, com.dorrinia.android.robohome.views.device.DeviceActivity.class)
                .putExtra("INTENT.INTENT_DEVICE_ID", deviceId);
        Activity screen = org.robolectric.Robolectric.buildActivity(com.dorrinia.android.robohome.views.device.DeviceActivity.class, open).setup().get();
        View guide = screen.findViewById(R.id.widget_guide);
        android.webkit.WebView page = guide.findViewById(R.id.guide_guide_webview);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // The guide opens on its first page and one OK click moves it to the second.
        assertEquals("file:///android_asset/taldabex_en/step1.html", org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl());
        guide.findViewById(R.id.btn_guide_ok).performClick();
        assertEquals("file:///android_asset/taldabex_en/step2.html", org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl());
        // Clicks OK at most five more times and stops once the guide is hidden.
        for (int i = 0; i < 5 && guide.getVisibility() == View.VISIBLE; i++) guide.findViewById(R.id.btn_guide_ok).performClick();
        assertEquals(View.GONE, guide.getVisibility());
        // Finishing the guide clears the first-guide flag, so a second screen built below does not
        // show it.
        assertFalse(alexa.GuideSettings.Companion.getInstance().shouldShowFirstGuide());
        Activity again = org.robolectric.Robolectric.buildActivity(com.dorrinia.android.robohome.views.device.DeviceActivity.class, open).setup().get();
        assertTrue(again.findViewById(R.id.widget_guide).getVisibility() != View.VISIBLE);
    }

    /** Taps the map where world point (x, y) shows. */
    private static void tapRoom(Activity screen, float x, float y) {
        // Keeps the last MapAreaView child of the map; that view converts world points into layout
        // points.
        ViewGroup map = screen.findViewById(R.id.mapview);
        com.dorrinia.android.robohome.views.controls.map_view.MapAreaView rooms = null;
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i) instanceof com.dorrinia.android.robohome.views.controls.map_view.MapAreaView) {
                rooms = (com.dorrinia.android.robohome.views.controls.map_view.MapAreaView) map.getChildAt(i);
            }
        }
        // locationToLayout turns the world point into view coordinates, which touch then taps;
        // rooms is null if the map has no MapAreaView child.
        app.map2.MapPoint at = rooms.locationToLayout(new app.map2.MapPoint(x, y));
        touch(map, at.getX(), at.getY());
    }

    /**
     * One move straight to the end point, with down, move and up 50 ms apart, then a 200 ms idle
     * so the editor can react.
     */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x1, y1, 0));
        // The condition never holds, so only the time limit ends the wait; it just lets the
        // loopers run.
        Screens.idleUntil(() -> false, 200);
    }

    /**
     * Down and up at the same time and place make a tap.
     */
    private static void touch(View view, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        Screens.idleUntil(() -> false, 200);
    }

    /** The "more" icon shows the panel, its arrow opens all of it. */
    private static void openPanel(Activity screen) {
        // After an editor saves, the robot screen comes back once the app has the robot's answer.
        Screens.idleUntil(() -> screen.findViewById(R.id.image_more) != null && screen.findViewById(R.id.image_more).isShown(), 10000);
        // The more icon shows the panel; the first child of widget_vacuum_control_func is the
        // arrow that opens the whole panel.
        click(screen, R.id.image_more);
        ((ViewGroup) screen.findViewById(R.id.widget_vacuum_control_func)).getChildAt(0).performClick();
        Screens.idleUntil(() -> false, 300);
    }

    private static boolean shows(Activity screen, int text) {
        // The match is exact against the list of visible texts, so hidden views or partial text do
        // not count.
        return Screens.visibleTexts(screen).contains(screen.getString(text));
    }

    /** Taps the panel button showing {@code current}, then the choice {@code choice} and OK. */
    private static void choose(Activity screen, int current, int choice) {
        // Each tap idles 200 ms, which gives the dialog time to open before the choice and OK.
        tap(screen, current);
        tap(screen, choice);
        tap(screen, android.R.string.ok);
    }

    /** Taps what shows {@code text} as a user would: the panel's buttons take touches, the rest clicks. */
    private static void tap(Activity screen, int text) {
        View view = find(screen.getWindow().getDecorView(), screen.getString(text));
        assertNotNull(screen.getString(text) + " in " + Screens.visibleTexts(screen), view);
        while (!(view instanceof ImageTextView) && !view.hasOnClickListeners()) view = (View) view.getParent();
        // ImageTextView buttons react to touches rather than clicks, so they get a tap at (1, 1)
        // inside their bounds.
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
