/*
 * Tests the robot settings screens against a `StandInRobot` on a fresh broker. Each test gets its
 * own random account and device on `cloud`. Tests reach a screen by logging in, opening the robot
 * from the Home list, opening settings from the toolbar, and tapping the settings row of a given
 * `CellType`. They check that changes made on a screen reach the robot, through its getters, and
 * that what the robot reports is shown back. Two clocks are moved by hand: the Rx computation
 * scheduler through a `TestScheduler`, and the robot's own clock through `advance`. The robot is
 * closed after each test.
 */
package ai.taldabex.android.vacuum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.taldabex.android.app.views.device.vacuum.VacuumActivity;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.recyclerview.widget.RecyclerView;
import app.ui.widget.GenericCell.CellType;
import app.ui.widget.GenericCell;
import com.dorrinia.android.robohome.views.settings.DeviceSettingActivity;
import com.dorrinia.android.robohome.views.settings.SettingOfflineActivity;
import com.dorrinia.android.robohome.views.settings.adatpive_floor_detection.AdaptiveFloorDetectionActivity;
import com.dorrinia.android.robohome.views.settings.consumable.ConsumableItemActivity;
import com.dorrinia.android.robohome.views.settings.device_voice.DeviceVoiceActivity;
import com.dorrinia.android.robohome.views.settings.google_assistant.GoogleAssistantActivity;
import com.dorrinia.android.robohome.views.settings.google_home.GoogleHomeServiceActivity;
import com.dorrinia.android.robohome.views.settings.kids_mode.KidsModeActivity;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import standinrobot.StandInRobot;

/**
 * Child lock, adaptive floor detection, voice and volume, Google Home and Google Assistant shortcuts,
 * consumables, the settings of an offline robot: from the robot screen's settings entry.
 */
public class SettingScreensTest extends AppTest {
    private static final String PASSWORD = "secret12";
    /**
     * `account`, `deviceId` and `robot` are replaced before each test, so no test sees another
     * test's data.
     */
    private String account;
    private String deviceId;
    private StandInRobot robot;

    @Before
    public void signedOutWithARobot() {
        signOut();
        // A random address keeps each test's account apart on the shared cloud fixture.
        account = "eb-" + UUID.randomUUID() + "@example.com";
        // The first two characters of a random UUID are replaced by "eb", so the id keeps a UUID's
        // 36-character shape. For example, "1234abcd-…" becomes "eb34abcd-…".
        deviceId = "eb" + UUID.randomUUID().toString().substring(2);
        cloud.addAccount(account, PASSWORD);
        cloud.addDevice(account, deviceId, "EB robot", 258, 5047, "LBPVCN1", "TALDABEX", "4.1.0");
        // The robot's clock runs only as the test moves it on.
        robot = new StandInRobot(startBroker(), deviceId, "4.1.0", 0L).connect();
    }

    @After
    public void robotOff() {
        // The robot is closed after every test, including tests that closed it already.
        robot.close();
    }

    /** Logs in, opens the robot from the Home list and its settings from the robot screen's toolbar. */
    private Activity openSettings() {
        // The robot screen must be open first: settings are opened from its toolbar.
        return settingsOf(openRobot());
    }

    private Activity openRobot() {
        Activity home = logIn(launch(), account, PASSWORD);
        RecyclerView list = home.findViewById(R.id.fragment_device_recyclerview);
        // Waits until the first card exists and shows "charging finished", which means the robot's
        // state has arrived before the card is tapped.
        Screens.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null
                && home.getString(R.string.device_status_charging_finished).equals(((TextView) list.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.fragment_device_recyclerview_item_device_status_text)).getText().toString()), 10000);
        // The tap goes to `fragment_device_root` inside the card.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fragment_device_root).performClick();
        Activity vacuum = next(500);
        assertEquals(VacuumActivity.class, vacuum.getClass());
        return vacuum;
    }

    private static Activity settingsOf(Activity vacuum) {
        ViewGroup toolbar = vacuum.findViewById(R.id.toolbar);
        // The settings icon is the first of the toolbar's right-hand icons.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.LinearLayout) {
                ((ViewGroup) toolbar.getChildAt(i)).getChildAt(0).performClick();
            }
        }
        Activity settings = next(500);
        assertEquals(DeviceSettingActivity.class, settings.getClass());
        return settings;
    }

    /** Taps the settings row of {@code type} and returns the screen it opens. */
    private static Activity openRow(Activity settings, CellType type) {
        RecyclerView rows = settings.findViewById(R.id.recycler_settings);
        // Rows are scrolled into view one at a time because RecyclerView only has holders for
        // positions that are laid out. The 20 ms idle lets layout run, and a still-null holder is
        // skipped.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            Screens.idleUntil(() -> false, 20);
            RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(i);
            if (row != null && ((GenericCell) row.itemView).getCellType() == type) {
                row.itemView.findViewById(R.id.generic_cell_parent).performClick();
                // Returns the screen the row starts, waiting up to 500 ms for it.
                return next(500);
            }
        }
        // Reached only when no bound row has the type, so a missing row fails with its name.
        throw new AssertionError(type + " is not in the settings list");
    }

    /** A touch on the view, as a finger gives it (down, then up). */
    private static void touch(View view) {
        // Sends a real down then up 50 ms later at (2, 2), so the touch goes through the view's
        // own touch handling, unlike `performClick`.
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 2, 2, 0));
        Screens.idleUntil(() -> false, 50);
    }

    private static String text(Activity screen, int id) {
        // The cast assumes the view with this id is a `TextView`.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theChildLockSwitchLocksTheRobotAndShowsWhatItReports() {
        Activity settings = openSettings();
        Activity lock = openRow(settings, CellType.CHILD_SAFETY_LOCK);
        assertEquals(KidsModeActivity.class, lock.getClass());
        CompoundButton button = lock.findViewById(R.id.switch_kids_mode);
        // The lock starts off on the new robot.
        assertFalse(button.isChecked());
        touch(button);
        Screens.idleUntil(robot::getChildLock, 5000);
        assertTrue(robot.getChildLock());
        assertTrue(button.isChecked());
        // The screen shows the lock the robot reports when it comes back.
        lock.finish();
        Activity again = openRow(settings, CellType.CHILD_SAFETY_LOCK);
        CompoundButton shown = again.findViewById(R.id.switch_kids_mode);
        Screens.idleUntil(shown::isChecked, 5000);
        assertTrue(shown.isChecked());
        // A robot that doesn't answer: after 15 s the switch shows what the robot last reported.
        robot.close();
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            touch(shown);
            // The switch turns off at once on touch, before any answer.
            assertFalse(shown.isChecked());
            clock.advanceTimeBy(15, TimeUnit.SECONDS);
            // After 15 s of virtual time the switch goes back to the robot's last reported lock,
            // which is on.
            Screens.idleUntil(shown::isChecked, 2000);
            assertTrue(shown.isChecked());
        } finally {
            // Clearing the handler restores the real scheduler even if an assertion above fails.
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    @Test
    public void adaptiveFloorDetectionIsSwitchedOnTheRobot() {
        Activity floor = openRow(openSettings(), CellType.SMART_PRESSURIZATION);
        assertEquals(AdaptiveFloorDetectionActivity.class, floor.getClass());
        CompoundButton button = floor.findViewById(R.id.switch_adaptive_floor_detection);
        assertFalse(button.isChecked());
        button.performClick();
        // Both the robot and the switch must turn on before the check, and both must turn off
        // after the second click.
        Screens.idleUntil(() -> robot.getSmartPressurization() && button.isChecked(), 5000);
        assertTrue(robot.getSmartPressurization());
        assertTrue(button.isChecked());
        button.performClick();
        Screens.idleUntil(() -> !robot.getSmartPressurization(), 5000);
        assertFalse(robot.getSmartPressurization());
        assertFalse(button.isChecked());
    }

    /** The shown row of the voice list that names {@code name}, once the list has come from the cloud; or null. */
    private static View voiceRow(Activity voices, String name) {
        // A one-element array carries the found row out of the lambda, whose captured locals must
        // be effectively final.
        View[] found = new View[1];
        Screens.idleUntil(() -> {
            RecyclerView list = voices.findViewById(R.id.recycler_voice);
            // `findViewById` can give null before the screen is laid out; that case counts as not
            // found yet.
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Only laid-out children are checked, so the row must be on screen.
                if (row.isShown() && name.equals(((TextView) row.findViewById(R.id.text_voice_name)).getText().toString())) {
                    found[0] = row;
                    return true;
                }
            }
            return false;
        }, 5000);
        // Null when no matching row shows within 5 s.
        return found[0];
    }

    @Test
    public void aVoiceFromTheCloudIsSetOnTheRobotAndTheVolumeSlidesToIt() {
        cloud.addVoice(258, 5047, "Anna", "en", new byte[] {1, 2, 3});
        // `addVoice` returns Bert's id, which the robot's voice id is compared with later.
        String bert = cloud.addVoice(258, 5047, "Bert", "en", new byte[] {4, 5, 6});
        Activity voices = openRow(openSettings(), CellType.DEVICE_VOICE);
        assertEquals(DeviceVoiceActivity.class, voices.getClass());
        View bertRow = voiceRow(voices, "Bert");
        assertNotNull(Screens.visibleTexts(voices).toString(), voiceRow(voices, "Anna"));
        bertRow.findViewById(R.id.button_use).performClick();
        // Choosing a voice asks for confirmation; the positive button confirms it.
        press(latestDialog(2000), DialogInterface.BUTTON_POSITIVE);
        // While the voice downloads, the robot reports `SPEECH_UPDATING`.
        Screens.idleUntil(() -> robot.getStatus() == app.mqtt.model.RobotStatus.SPEECH_UPDATING, 5000);
        // The robot's clock moves 1 s ten times, 10 s in all, with 100 ms of main-looper work
        // after each step, so the update can finish.
        for (int i = 0; i < 10; i++) {
            robot.advance(1000);
            Screens.idleUntil(() -> false, 100);
        }
        assertEquals(bert, robot.getVoiceId());
        // The "change finished" dialog is looked for by its text for up to 5 s.
        android.app.Dialog done = dialogWith(voices.getString(R.string.activity_device_voice_warning_change_finished), 5000);
        assertNotNull(done);
        press(done, DialogInterface.BUTTON_POSITIVE);
        // Back on the list: Bert is in use; the slider shows the robot's volume and sets it.
        assertEquals(View.VISIBLE, voiceRow(voices, "Bert").findViewById(R.id.text_in_use).getVisibility());
        assertEquals(View.VISIBLE, voiceRow(voices, "Anna").findViewById(R.id.button_use).getVisibility());
        SeekBar volume = voices.findViewById(R.id.seek_bar_volume);
        // 60 is the robot's volume at the start, as the slider shows it.
        assertEquals(60, volume.getProgress());
        long now = android.os.SystemClock.uptimeMillis();
        float y = volume.getHeight() / 2f;
        // Taps a quarter of the way along the slider, at half its height, so the progress moves
        // away from 60.
        volume.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, volume.getWidth() / 4f, y, 0));
        volume.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, volume.getWidth() / 4f, y, 0));
        // Read straight after the touch, so this is the value the slider itself chose.
        int chosen = volume.getProgress();
        Screens.idleUntil(() -> robot.getVolume() == chosen, 5000);
        // A tap that left 60 unchanged would make the robot check pass without any command, so the
        // change is asserted too.
        assertTrue(chosen != 60);
        assertEquals(chosen, robot.getVolume());
    }

    @Test
    public void aCleaningRobotKeepsItsVoice() {
        cloud.addVoice(258, 5047, "Anna", "en", new byte[] {1, 2, 3});
        Activity vacuum = openRobot();
        // The robot has to be cleaning before a voice is chosen, so that the change is refused.
        click(vacuum, R.id.button_sweep);
        Screens.idleUntil(() -> robot.getStatus() == app.mqtt.model.RobotStatus.SWEEPING, 5000);
        Activity voices = openRow(settingsOf(vacuum), CellType.DEVICE_VOICE);
        voiceRow(voices, "Anna").findViewById(R.id.button_use).performClick();
        assertNotNull(dialogWith(voices.getString(R.string.activity_device_voice_warning_device_not_idle), 2000));
        assertFalse(robot.getCommandsReceived().contains(79));
        // The robot keeps the "default" voice it started with.
        assertEquals("default", robot.getVoiceId());
    }

    @Test
    public void googleHomeIsLinkedOnTheCloudAndTheRobotAndAssistantShortcutsAreAdded() {
        Activity settings = openSettings();
        Activity google = openRow(settings, CellType.GOOGLE_HOME);
        assertEquals(GoogleHomeServiceActivity.class, google.getClass());
        CompoundButton button = google.findViewById(R.id.switch_google_home);
        assertFalse(button.isChecked());
        button.performClick();
        // The switch must reach the robot, and stay on, before the screen is reopened.
        Screens.idleUntil(robot::getGoogleHomeEnabled, 5000);
        assertTrue(robot.getGoogleHomeEnabled());
        assertTrue(button.isChecked());
        // The link is kept on the cloud: the screen shows it again.
        google.finish();
        Activity again = openRow(settings, CellType.GOOGLE_HOME);
        assertTrue(((CompoundButton) again.findViewById(R.id.switch_google_home)).isChecked());
        // The Assistant screen (another brand's settings row) with the extra the settings list passes.
        Activity assistant = Screens.follow(new Intent(RuntimeEnvironment.getApplication(), GoogleAssistantActivity.class)
                .putExtra("INTENT.INTENT_DEVICE_ID", deviceId), 1000);
        // The screen is started directly with the device id extra. The button must be enabled
        // before the shortcuts are added and disabled after.
        Button add = assistant.findViewById(R.id.button_add_shortcuts);
        assertTrue(add.isEnabled());
        add.performClick();
        Screens.idleUntil(() -> !add.isEnabled(), 5000);
        // Keeps only this robot's shortcuts, by the `deviceId` prefix, and sorts them so the
        // comparison does not depend on order.
        List<String> ids = ShortcutManagerCompat.getDynamicShortcuts(RuntimeEnvironment.getApplication()).stream()
                .map(ShortcutInfoCompat::getId).filter(id -> id.startsWith(deviceId)).sorted().collect(Collectors.toList());
        // Four shortcuts of the form "<id>:ACTION", in alphabetical order.
        assertEquals(List.of(deviceId + ":PAUSE", deviceId + ":RESUME", deviceId + ":START", deviceId + ":STOP"), ids);
        assertFalse(add.isEnabled());
    }

    @Test
    public void consumablesShowTheHoursLeftResetAndOpenTheShop() {
        // 125 hours of cleaning wear every part: the filter (150 h) has 30 h or less left.
        cloud.addTask(deviceId, 30.0, 125L * 3_600_000L);
        Activity parts = openRow(openSettings(), CellType.CONSUMABLE);
        assertEquals(ConsumableItemActivity.class, parts.getClass());
        String left = parts.getString(R.string.activity_consumable_status_text_time_remaining);
        // Waits for the filter text, which arrives with the cloud data.
        Screens.idleUntil(() -> String.format(left, 25).equals(text(parts, R.id.text_time_filter)), 5000);
        assertEquals(String.format(left, 25), text(parts, R.id.text_time_filter));
        assertEquals(String.format(left, 175), text(parts, R.id.text_time_brush_bar));
        assertEquals(String.format(left, 75), text(parts, R.id.text_time_side_brush));
        // The filter, at 25 h, shows a warning; the side brush, at 75 h, shows none.
        assertEquals(View.VISIBLE, parts.findViewById(R.id.iv_warning_filter).getVisibility());
        assertEquals(View.GONE, parts.findViewById(R.id.iv_warning_side_brush).getVisibility());
        // Reset asks for confirmation. Afterwards only the filter goes back to its full 150 h and
        // loses its warning.
        click(parts, R.id.button_reset_filter);
        press(latestDialog(2000), DialogInterface.BUTTON_POSITIVE);
        Screens.idleUntil(() -> String.format(left, 150).equals(text(parts, R.id.text_time_filter)), 5000);
        assertEquals(String.format(left, 150), text(parts, R.id.text_time_filter));
        assertEquals(String.format(left, 175), text(parts, R.id.text_time_brush_bar));
        assertEquals(View.GONE, parts.findViewById(R.id.iv_warning_filter).getVisibility());
        click(parts, R.id.button_buy_filter);
        // The buy dialog's `text_buy_jd` entry is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_buy_jd).performClick();
        // `getNextStartedActivity` takes the intent the tap started: a VIEW of the filter URL from
        // `ShopMall.JD`.
        Intent shop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals(app.shop.ShopMall.JD.getMallData().getWebFilterUrl(), shop.getDataString());
    }

    @Test
    public void aStartedHourOfUseCountsAgainstTheHoursLeft() {
        // 125.5 hours of cleaning: the filter (150 h) has 24 whole hours left, not 25.
        cloud.addTask(deviceId, 30.0, 125L * 3_600_000L + 1_800_000L);
        Activity parts = openRow(openSettings(), CellType.CONSUMABLE);
        String left = parts.getString(R.string.activity_consumable_status_text_time_remaining);
        // Waits only for some filter text to show, so that a wrong count fails the assertion below
        // instead of timing out.
        Screens.idleUntil(() -> !text(parts, R.id.text_time_filter).isEmpty(), 5000);
        assertEquals(String.format(left, 24), text(parts, R.id.text_time_filter));
        assertEquals(String.format(left, 174), text(parts, R.id.text_time_brush_bar));
        assertEquals(String.format(left, 74), text(parts, R.id.text_time_side_brush));
    }

    @Test
    public void aSilentRobotsSettingsOpenTheOfflineScreenInPlaceOfASubScreen() {
        // The robot is closed before login, so settings open for a robot that never answers.
        robot.close();
        Activity home = logIn(launch(), account, PASSWORD);
        RecyclerView list = home.findViewById(R.id.fragment_device_recyclerview);
        // Waits until the first card and its settings icon exist; no robot state is needed.
        Screens.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fragment_device_recyclerview_item_set_iv) != null, 10000);
        // The card's settings icon opens the robot's settings.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fragment_device_recyclerview_item_set_iv).performClick();
        Activity settings = next(500);
        assertEquals(DeviceSettingActivity.class, settings.getClass());
        // Each of these four rows must open the offline screen instead of its own screen.
        for (CellType type : List.of(CellType.CHILD_SAFETY_LOCK, CellType.DO_NOT_DISTURB, CellType.DEVICE_VOICE, CellType.SMART_PRESSURIZATION)) {
            Activity offline = openRow(settings, type);
            assertEquals(type.toString(), SettingOfflineActivity.class, offline.getClass());
            // Its toolbar's back icon closes it.
            ViewGroup toolbar = offline.findViewById(R.id.tool_bar);
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                // Every clickable `ImageView` in the toolbar is clicked; the back icon is one of
                // them.
                if (toolbar.getChildAt(i) instanceof android.widget.ImageView && toolbar.getChildAt(i).hasOnClickListeners()) {
                    toolbar.getChildAt(i).performClick();
                }
            }
            // `isFinishing` shows the offline screen closed itself, so the next row is tapped from
            // settings again.
            assertTrue(offline.isFinishing());
        }
    }
}
