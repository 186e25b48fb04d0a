/*
 * Robolectric tests that drive the app's robot-settings screens end to end and check the effect on
 * the cloud data, on the StandInRobot, or on the shown views. Each test creates a fresh robot
 * account, then openSetting signs in, opens the robot from Home and then its settings, and taps
 * the cell of the wanted CellType. The tests then tap views, press dialogs and poll with
 * Screens.idleUntil until the cloud or robot state matches, before asserting. The helpers below
 * walk view trees to find shown views by text or by class, and follow each started activity intent
 * to the next screen.
 */
package ai.taldabex.android.vacuum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.taldabex.android.app.views.device.vacuum.VacuumActivity;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.ui.widget.GenericCell.CellType;
import com.dorrinia.android.robohome.views.controls.CenterToolbar;
import com.dorrinia.android.robohome.views.device.DeviceActivity;
import com.dorrinia.android.robohome.views.settings.DeviceSettingActivity;
import com.dorrinia.android.robohome.views.settings.load_map.LoadMapActivity;
import com.dorrinia.android.robohome.views.settings.schedule.ScheduleSweepActivity;
import com.dorrinia.android.robohome.views.settings.sweep_history.SweepHistoryActivity;
import com.dorrinia.android.robohome.views.settings.sweep_partition.SweepPartitionActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import java.util.UUID;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import standinrobot.StandInRobot;

/** Schedules, load and save maps, sweep partition, cleaning history: from the robot's settings. */
public class MapsAndSchedulesTest extends AppTest {
    /**
     * Used both when the robot account is created and when signIn types it on the login screen, so
     * the two must stay the same.
     */
    static final String PASSWORD = "secret12";

    /**
     * Runs before every test, so each one starts signed out with its own new robot and account.
     */
    @Before
    public void signedOutWithARobot() {
        signedOutWithANewRobot("m-", "M robot", PASSWORD);
    }

    /**
     * Walks one schedule through its whole life; the steps share state, so each relies on the
     * schedule left by the one before.
     */
    @Test
    public void schedulesAreAddedEditedToggledAndDeletedOnTheCloud() {
        Activity screen = openSetting(CellType.SCHEDULE);
        assertEquals(ScheduleSweepActivity.class, screen.getClass());
        click(screen, R.id.button_add_new_schedule);
        tapText(screen, screen.getString(R.string.activity_device_button_save));
        // Waits for three things at once: the cloud holds one schedule, the list shows one row,
        // and the robot has received command 31.
        Screens.idleUntil(() -> cloud.schedules(deviceId).size() == 1 && rows(screen) == 1 && robot.getCommandsReceived().contains(31), 10000);
        // The asserts check each part of the wait's condition on its own, so a failure names the
        // part that never came true.
        assertEquals(1, cloud.schedules(deviceId).size());
        assertEquals(1, rows(screen));
        assertTrue(robot.getCommandsReceived().contains(31));
        // A second one at the same time: the app asks first, then the cloud refuses the clash.
        click(screen, R.id.button_add_new_schedule);
        tapText(screen, screen.getString(R.string.activity_device_button_save));
        // The first press answers the app's own warning; the cloud's refusal then shows as a
        // second dialog, which is closed with latestDialog(0).
        press(dialogWith(screen.getString(R.string.fragment_schedule_task_warning_got_schedule_in_an_hour), 2000), DialogInterface.BUTTON_POSITIVE);
        assertNotNull(dialogWith(screen.getString(R.string.fragment_schedule_task_warning_update_confliect), 10000));
        press(latestDialog(0), DialogInterface.BUTTON_POSITIVE);
        // Leaves the add screen for the list, so that row() finds the existing schedule's switch.
        screen.onBackPressed();
        // Toggle it off from its switch.
        row(screen).findViewById(R.id.switch_schedule).performClick();
        Screens.idleUntil(() -> !cloud.schedules(deviceId).get(0).optBoolean("enabled"), 10000);
        assertEquals(false, cloud.schedules(deviceId).get(0).optBoolean("enabled"));
        // Edit it: every day.
        tapText(screen, screen.getString(R.string.activity_device_center_button_edit));
        // With the list in edit mode, tapping the row opens the schedule's edit screen instead of
        // toggling it.
        row(screen).performClick();
        Screens.idleUntil(() -> screen.findViewById(R.id.layout_repeat) != null, 2000);
        click(screen, R.id.layout_repeat);
        for (int day : new int[] {R.id.layout_sunday, R.id.layout_monday, R.id.layout_tuesday, R.id.layout_wednesday,
                R.id.layout_thursday, R.id.layout_friday, R.id.layout_saturday}) click(screen, day);
        tapText(screen, screen.getString(android.R.string.ok));
        tapText(screen, screen.getString(R.string.activity_device_button_save));
        // The cloud's repeat value is expected to be 127 after all seven day rows are selected.
        Screens.idleUntil(() -> cloud.schedules(deviceId).get(0).optInt("repeat") == 127, 10000);
        JSONObject edited = cloud.schedules(deviceId).get(0);
        assertEquals(127, edited.optInt("repeat"));
        // Saving the edit turns the schedule back on, although its switch had turned it off above.
        assertTrue(edited.optBoolean("enabled"));
        String everyday = screen.getString(R.string.fragment_schedule_task_text_everyday);
        Screens.idleUntil(() -> Screens.visibleTexts(screen).contains(everyday), 5000);
        assertTrue(Screens.visibleTexts(screen).contains(everyday));
        // Delete it in edit mode.
        tapText(screen, screen.getString(R.string.activity_device_center_button_edit));
        // Edit mode was turned on again above, so the row shows its delete button.
        row(screen).findViewById(R.id.button_delete).performClick();
        Screens.idleUntil(() -> cloud.schedules(deviceId).isEmpty() && rows(screen) == 0, 10000);
        assertTrue(cloud.schedules(deviceId).isEmpty());
        assertEquals(0, rows(screen));
    }

    /** The schedule list's rows (the list gets a new view each time it comes back). */
    private static int rows(Activity screen) {
        // Returns -1 rather than 0 when no list is shown, so a wait for 0 rows only ends once the
        // list is back and empty.
        RecyclerView list = screen.findViewById(R.id.recycler_schedule);
        return list == null ? -1 : list.getAdapter().getItemCount();
    }

    private static View row(Activity screen) {
        // Waits until the first row is bound, because the list is looked up again and may not be
        // laid out yet after a screen change.
        Screens.idleUntil(() -> screen.findViewById(R.id.recycler_schedule) != null
                && ((RecyclerView) screen.findViewById(R.id.recycler_schedule)).findViewHolderForAdapterPosition(0) != null, 5000);
        return ((RecyclerView) screen.findViewById(R.id.recycler_schedule)).findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void aHistoryMapIsSavedAsAPresetDeletedAndLoadedOnTheRobot() {
        // A random id keeps each test's map apart from any other map on the cloud.
        String mapId = "m-map-" + UUID.randomUUID();
        // The grid size 100 by 80 matches the byte array that room() builds.
        cloud.addMap(deviceId, mapId, 100, 80, 0.05f, -2.5f, -2f, room(), 0f, 0f);
        cloud.addTask(deviceId, 12.4, 30 * 60_000L, "SweepAction", "Finished", mapId, null);
        Activity screen = openSetting(CellType.LOAD_MAP);
        assertEquals(LoadMapActivity.class, screen.getClass());
        TabLayout tabs = screen.findViewById(R.id.activity_history_tab);
        // Tab 1 is the history tab and tab 0 the saved-map tab, as the steps below use them.
        tabs.getTabAt(1).view.performClick();
        Dialog sheet = sheetOfFirstRow(screen, R.id.fragment_history_recyclerview);
        sheet.findViewById(R.id.text_save_to_preset_map).performClick();
        Dialog name = latestDialog(2000);
        ((EditText) name.findViewById(R.id.input_name)).setText("M kitchen");
        press(name, DialogInterface.BUTTON_POSITIVE);
        // Saving as a preset writes the map id and the typed name into device properties under the
        // keys fav_map_1_id and fav_map_1_name.
        Screens.idleUntil(() -> mapId.equals(cloud.deviceProperties(deviceId).get("fav_map_1_id"))
                && "M kitchen".equals(cloud.deviceProperties(deviceId).get("fav_map_1_name")), 10000);
        assertEquals(mapId, cloud.deviceProperties(deviceId).get("fav_map_1_id"));
        assertEquals("M kitchen", cloud.deviceProperties(deviceId).get("fav_map_1_name"));
        // The saved tab lists it; deleting it there takes it off the cloud.
        tabs.getTabAt(0).view.performClick();
        sheetOfFirstRow(screen, R.id.fragment_preset_recyclerview).findViewById(R.id.text_delete_map).performClick();
        press(dialogWith(screen.getString(R.string.fragment_load_map_warning_confirm_delete_saved_map), 2000), DialogInterface.BUTTON_POSITIVE);
        Screens.idleUntil(() -> !cloud.deviceProperties(deviceId).containsKey("fav_map_1_id") && !cloud.deviceProperties(deviceId).containsKey("fav_map_1_name"), 10000);
        assertFalse(cloud.deviceProperties(deviceId).containsKey("fav_map_1_id") || cloud.deviceProperties(deviceId).containsKey("fav_map_1_name"));
        // Loading the history map puts it on the robot, and the app goes back to the robot screen.
        tabs.getTabAt(1).view.performClick();
        sheetOfFirstRow(screen, R.id.fragment_history_recyclerview).findViewById(R.id.text_load_map).performClick();
        press(dialogWith(screen.getString(R.string.fragment_load_map_warning_load_map_confirm), 2000), DialogInterface.BUTTON_POSITIVE);
        // A one-element array carries the intent out of the lambda, since a lambda can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes the intent off Robolectric's queue, so the short-circuit
        // keeps the first one found instead of asking again on later polls.
        Screens.idleUntil(() -> (started[0] != null || (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
                && mapId.equals(robot.getMapId()), 10000);
        assertEquals(mapId, robot.getMapId());
        assertEquals(DeviceActivity.class.getName(), started[0].getComponent().getClassName());
        // Loading a map both starts the robot screen and finishes the load-map screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theLoadMapScreenShowingAHistoryMapIsRecreated() {
        String mapId = "m-map-" + UUID.randomUUID();
        cloud.addMap(deviceId, mapId, 100, 80, 0.05f, -2.5f, -2f, room(), 0f, 0f);
        cloud.addTask(deviceId, 12.4, 30 * 60_000L, "SweepAction", "Finished", mapId, null);
        Activity screen = openSetting(CellType.LOAD_MAP);
        ((TabLayout) screen.findViewById(R.id.activity_history_tab)).getTabAt(1).view.performClick();
        // The supplier looks the row up again on every call, because the list and its holders can
        // be replaced while the page loads.
        java.util.function.Supplier<View> map = () -> {
            RecyclerView list = screen.findViewById(R.id.fragment_history_recyclerview);
            RecyclerView.ViewHolder row = list == null ? null : list.findViewHolderForAdapterPosition(0);
            return row == null ? null : row.itemView.findViewById(R.id.item_sweep_history_iv);
        };
        Screens.idleUntil(() -> map.get() != null && map.get().isShown(), 10000);
        map.get().performClick();
        // The condition is never true, so this just lets the main looper run for 300 ms after the
        // tap.
        Screens.idleUntil(() -> false, 300);
        screen.recreate();
        Activity[] again = new Activity[1];
        // After recreate() a new LoadMapActivity must reach RESUMED; the old instance is left out,
        // so the test fails if the screen cannot be rebuilt.
        Screens.idleUntil(() -> (again[0] = androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED).stream()
                .filter(a -> a instanceof LoadMapActivity && a != screen).findFirst().orElse(null)) != null, 5000);
        assertNotNull(again[0]);
    }

    @Test
    public void theHistoryShowsTotalsAndReplaysARecord() {
        // Areas in square metres (another test may have chosen feet: the setting outlives a test).
        alexa.GuideSettings.Companion.getInstance().updateAreaUnit(alexa.AreaUnit.UNIT_METER);
        String mapId = "m-map-" + UUID.randomUUID();
        cloud.addMap(deviceId, mapId, 100, 80, 0.05f, -2.5f, -2f, room(), 0f, 0f);
        // Two tasks: 20.0 over 45 minutes, and 12.4 over 30 minutes with a map and a four-point
        // path around a unit square.
        cloud.addTask(deviceId, 20.0, 45 * 60_000L);
        cloud.addTask(deviceId, 12.4, 30 * 60_000L, "SweepAction", "Finished", mapId,
                java.util.Arrays.asList(new float[] {0f, 0f}, new float[] {1f, 0f}, new float[] {1f, 1f}, new float[] {0f, 1f}));
        Activity screen = openSetting(CellType.SWEEP_RESULT);
        assertEquals(SweepHistoryActivity.class, screen.getClass());
        RecyclerView list = screen.findViewById(R.id.recycler_history);
        Screens.idleUntil(() -> "2".equals(text(screen, R.id.text_data_count)) && list.findViewHolderForAdapterPosition(1) != null, 5000);
        // The shown values are rounded up: 12.4 appears as 13 below, and 20 plus 13 gives the
        // total of 33; time is 45 plus 30 minutes, giving 75.
        assertEquals("33", text(screen, R.id.text_data_total_area));
        assertEquals("75", text(screen, R.id.text_data_total_time));
        assertEquals("2", text(screen, R.id.text_data_count));
        // Row 0 holds the task added last, the 12.4 one, as the detail's 13 shows.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sweep_history_cell).performClick();
        Screens.idleUntil(() -> screen.findViewById(R.id.text_data_area) != null && "13".equals(text(screen, R.id.text_data_area)), 5000);
        assertEquals("13", text(screen, R.id.text_data_area));
        assertEquals("30", text(screen, R.id.text_data_time));
        android.widget.SeekBar replay = screen.findViewById(R.id.sweep_history_detail_seek_bar);
        click(screen, R.id.button_play);
        // Progress above 0 shows the replay is moving along the task's path.
        Screens.idleUntil(() -> replay.getProgress() > 0, 3000);
        assertTrue(replay.getProgress() > 0);
    }

    @Test
    public void aReplayDraggedBackToTheStartPlaysOnFromThere() {
        String mapId = "m-map-" + UUID.randomUUID();
        cloud.addMap(deviceId, mapId, 100, 80, 0.05f, -2.5f, -2f, room(), 0f, 0f);
        cloud.addTask(deviceId, 12.4, 30 * 60_000L, "SweepAction", "Finished", mapId,
                java.util.Arrays.asList(new float[] {0f, 0f}, new float[] {1f, 0f}, new float[] {1f, 1f}, new float[] {0f, 1f}));
        Activity screen = openSetting(CellType.SWEEP_RESULT);
        RecyclerView list = screen.findViewById(R.id.recycler_history);
        Screens.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 5000);
        // Same setup as above, with only the task that has a path, so row 0 is that task.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sweep_history_cell).performClick();
        Screens.idleUntil(() -> screen.findViewById(R.id.text_data_area) != null && "13".equals(text(screen, R.id.text_data_area)), 5000);
        android.widget.SeekBar replay = screen.findViewById(R.id.sweep_history_detail_seek_bar);
        click(screen, R.id.button_play);
        Screens.idleUntil(() -> replay.getProgress() > 0, 3000);
        // While it plays, the user drags the bar to the very start and lets go.
        android.widget.SeekBar.OnSeekBarChangeListener drag = shadowOf(replay).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(replay);
        replay.setProgress(0);
        drag.onProgressChanged(replay, 0, true);
        drag.onStopTrackingTouch(replay);
        // The replay must carry on from the start, so its progress has to rise above 0 again after
        // being dragged back.
        Screens.idleUntil(() -> replay.getProgress() > 0, 3000);
        assertTrue(replay.getProgress() > 0);
    }

    @Test
    public void smartPartitionIsSwitchedOffAndThePartitionSizeSetOnTheRobot() {
        Activity screen = openSetting(CellType.SWEEP_PARTITION);
        assertEquals(SweepPartitionActivity.class, screen.getClass());
        CompoundButton smart = screen.findViewById(R.id.switch_smart_partition);
        // The switch shows what the robot reports: smart partition on.
        Screens.idleUntil(smart::isChecked, 3000);
        assertTrue(smart.isChecked());
        smart.performClick();
        String effect = screen.getString(R.string.activity_sweep_partition_warning_effect_in_next_clean);
        // Switching smart partition off must both reach the robot, whose rooms setting turns
        // false, and show the toast saying it takes effect on the next clean.
        Screens.idleUntil(() -> !robot.getRoomsEnabled() && effect.equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertTrue(!robot.getRoomsEnabled());
        assertEquals(effect, ShadowToast.getTextOfLatestToast());
        // Without smart partition the size is the user's: the middle of the bar is 4.50 m.
        android.widget.SeekBar size = screen.findViewById(R.id.seekbar_partition_size);
        // A touch needs the bar laid out; with width 0 the computed x below would be meaningless.
        Screens.idleUntil(() -> size.isShown() && size.getWidth() > 0, 2000);
        long now = android.os.SystemClock.uptimeMillis();
        // x is the middle of the track between the paddings; for example width 500 with 20 px
        // padding on each side gives 20 + 460 / 2 = 250.
        float x = size.getPaddingLeft() + (size.getWidth() - size.getPaddingLeft() - size.getPaddingRight()) / 2f;
        // A down and an up at the same spot and time make a tap, which moves the bar's thumb to
        // that point.
        size.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, size.getHeight() / 2f, 0));
        size.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, x, size.getHeight() / 2f, 0));
        Screens.idleUntil(() -> Math.abs(robot.getPartitionSize() - 4.5) < 0.02, 5000);
        assertEquals(4.5, robot.getPartitionSize(), 0.02);
    }

    /** A room of 100 x 80 cells: floor inside a wall. */
    private static byte[] room() {
        // Row-major grid: cell (x, y) sits at index y * 100 + x.
        byte[] grid = new byte[100 * 80];
        // A band 5 cells wide on each edge gets 255, which Java stores as byte -1; the inner 90 by
        // 70 cells get 1.
        for (int y = 0; y < 80; y++) for (int x = 0; x < 100; x++) grid[y * 100 + x] = (byte) (x < 5 || y < 5 || x > 94 || y > 74 ? 255 : 1);
        return grid;
    }

    private static String text(Activity screen, int id) {
        // Throws if the id is not in the screen's layout, because findViewById then returns null.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Taps the "more" icon of a map list's first row until the sheet it opens shows (a tap is ignored while the row's
     * map still loads), letting the screen's animations run meanwhile; returns the sheet.
     */
    private static Dialog sheetOfFirstRow(Activity screen, int listId) {
        Dialog[] sheet = new Dialog[1];
        // The ten-second limit is in wall-clock time, while each pass also advances the main
        // looper by 100 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !(sheet[0] instanceof BottomSheetDialog && sheet[0].isShowing())) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            RecyclerView list = screen.findViewById(listId);
            RecyclerView.ViewHolder row = list == null ? null : list.findViewHolderForAdapterPosition(0);
            // The more icon is tapped only when the row's loading text is hidden, since a tap
            // during loading is ignored.
            if (row != null && row.itemView.findViewById(R.id.item_sweep_history_loading_tv).getVisibility() != View.VISIBLE) {
                row.itemView.findViewById(R.id.item_sweep_history_more_iv).performClick();
            }
            // Keeps the latest dialog in the array, so the loop condition and the final assert see
            // it without looking it up again.
            Screens.idleUntil(() -> (sheet[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog()) instanceof BottomSheetDialog
                    && sheet[0].isShowing(), 300);
        }
        // The message shows which dialog, if any, was found when the time ran out.
        assertTrue(String.valueOf(sheet[0]), sheet[0] instanceof BottomSheetDialog && sheet[0].isShowing());
        return sheet[0];
    }

    private Activity openSetting(CellType type) {
        // Uses this test's account and robot.
        return openSetting(account, robot, type);
    }

    /** Logs in, opens the robot from the Home list, its settings, and the settings entry of {@code type}. */
    static Activity openSetting(String account, StandInRobot robot, CellType type) {
        Activity home = signIn(account);
        RecyclerView devices = home.findViewById(R.id.fragment_device_recyclerview);
        // The Home list fills in later, so the wait needs both the first holder and its clickable
        // root view.
        Screens.idleUntil(() -> devices.findViewHolderForAdapterPosition(0) != null
                && devices.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fragment_device_root) != null, 10000);
        devices.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fragment_device_root).performClick();
        Activity robotScreen = opened();
        assertEquals(VacuumActivity.class, robotScreen.getClass());
        // The robot screen's toolbar is tapped only after the robot has received more than two
        // commands.
        Screens.idleUntil(() -> robot.getCommandsReceived().size() > 2, 3000);
        CenterToolbar toolbar = robotScreen.findViewById(R.id.toolbar);
        // Settings are reached through the first shown ImageView inside a LinearLayout in the
        // toolbar that has a click listener.
        clickFirst(toolbar, ImageView.class, LinearLayout.class);
        Activity settings = opened();
        assertEquals(DeviceSettingActivity.class, settings.getClass());
        RecyclerView cells = settings.findViewById(R.id.recycler_settings);
        // Scrolls to each position in turn and idles 50 ms so that row is bound; a row still
        // unbound gives a null holder and is skipped.
        for (int i = 0; i < cells.getAdapter().getItemCount(); i++) {
            cells.scrollToPosition(i);
            Screens.idleUntil(() -> false, 50);
            RecyclerView.ViewHolder cell = cells.findViewHolderForAdapterPosition(i);
            // Every settings row view is cast to GenericCell to read its type; the first row of
            // the wanted type is tapped.
            if (cell != null && ((app.ui.widget.GenericCell) cell.itemView).getCellType() == type) {
                cell.itemView.findViewById(R.id.generic_cell_parent).performClick();
                return opened();
            }
        }
        // Reached when no bound row has the wanted type.
        throw new AssertionError("no setting " + type);
    }

    /** Starts the app and logs in from its login screen; returns Home. */
    static Activity signIn(String account) {
        Activity login = launch();
        // The terms have to be accepted before the login fields are used.
        agreeToTerms();
        type(login, R.id.edit_username, account);
        type(login, R.id.edit_password, PASSWORD);
        click(login, R.id.button_login);
        return opened();
    }

    /** The screen that the app starts next, without waiting for a further one. */
    private static Activity opened() {
        Intent[] next = new Intent[1];
        // The lambda stores each polled intent, so the last non-null one is what gets followed.
        Screens.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
        assertNotNull(next[0]);
        // Turns the intent into a running activity, with 200 as the extra argument to
        // Screens.follow.
        return Screens.follow(next[0], 200);
    }

    /** Clicks the first shown view of {@code type} whose parent is a {@code parent}. */
    private static void clickFirst(View view, Class<?> type, Class<?> parent) {
        View found = first(view, type, parent);
        assertNotNull(found);
        found.performClick();
        // Lets the main looper run for 100 ms so the click's effects happen before the caller goes
        // on.
        Screens.idleUntil(() -> false, 100);
    }

    /**
     * Depth-first search in child order; a hidden view cuts off its whole subtree, and a match
     * also needs a click listener.
     */
    private static View first(View view, Class<?> type, Class<?> parent) {
        if (!view.isShown()) return null;
        if (type.isInstance(view) && parent.isInstance(view.getParent()) && view.hasOnClickListeners()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), type, parent);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the shown text {@code text} (or the nearest clickable view around it). */
    static void tapText(Activity screen, String text) {
        // Searches the whole window from its decor view, so any shown text on the screen can
        // match.
        View view = find(screen.getWindow().getDecorView(), text);
        // On failure the message lists every visible text, to show what the screen held instead.
        assertNotNull(text + " in " + Screens.visibleTexts(screen), view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        Screens.idleUntil(() -> false, 200);
    }

    /**
     * Matches the whole text exactly; Buttons are TextViews, so their labels match as well, and
     * hidden subtrees are skipped.
     */
    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
