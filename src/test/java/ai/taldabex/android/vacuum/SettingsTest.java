/*
 * Drives the robot's settings screens end to end under Robolectric, against the main cloud, the EU
 * cloud and the robot that AppTest provides. Each test starts signed out with a fresh robot, signs
 * in through the login form, and reaches DeviceSettingActivity through openSettings, which goes
 * from Home to VacuumActivity and then through a toolbar icon. Screen changes are never followed
 * automatically. started() takes the next started intent off the application shadow and builds
 * that activity by hand, so helpers must be called in the order the app starts screens. Effects
 * that arrive later are awaited with Screens.idleUntil and then asserted.
 */
package ai.taldabex.android.vacuum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.taldabex.android.app.views.device.vacuum.VacuumActivity;
import ai.taldabex.android.app.views.home.HomeActivity;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.mqtt.model.RobotStatus;
import standinrobot.StandInRobot;
import app.ui.widget.GenericCell;
import app.ui.widget.GenericCell.CellType;
import com.dorrinia.android.robohome.views.device_trial.DeviceTrialListActivity;
import com.dorrinia.android.robohome.views.help.HelpActivity;
import com.dorrinia.android.robohome.views.launch.LaunchActivity;
import com.dorrinia.android.robohome.views.login.LoginActivity;
import com.dorrinia.android.robohome.views.settings.DeviceSettingActivity;
import com.dorrinia.android.robohome.views.settings.device_info.DeviceInfoActivity;
import com.dorrinia.android.robohome.views.settings.do_not_disturb.DoNotDisturbActivity;
import com.dorrinia.android.robohome.views.settings.firmware_update.FirmwareUpdateActivity;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The robot's settings list (rename, find me, clear map, report a bug, help, remove), device info, firmware update, do not disturb; trial robots refused. */
public class SettingsTest extends AppTest {
    /**
     * Shared by every account this class creates, on both clouds.
     */
    private static final String PASSWORD = "secret12";
    /**
     * Set by openSettings and read by sweepButton, so the robot's screen can be driven while a
     * later screen is open; null until openSettings has run.
     */
    private Activity robotScreen;

    @Before
    public void signedOutWithARobot() {
        // Runs before each test, so each begins signed out with a new robot named "EA robot" whose
        // account uses PASSWORD.
        signedOutWithANewRobot("ea-", "EA robot", PASSWORD);
    }

    @Test
    public void theSettingsListRenamesFindsClearsTheMapHelpsReportsAndRemovesTheRobot() {
        Activity settings = openSettings(signIn());
        tapRow(settings, CellType.DEVICE_NAME);
        // The rename dialog opened by the tap; the name is typed straight into its input field.
        Dialog rename = latestDialog(2000);
        ((EditText) rename.findViewById(R.id.input_name)).setText("EA robot with a long name");
        // The long name is refused with the length warning, which must be dismissed before trying
        // again.
        press(rename, DialogInterface.BUTTON_POSITIVE);
        press(dialogWith(settings.getString(R.string.activity_device_center_warning_device_name_length_invalid), 2000), DialogInterface.BUTTON_POSITIVE);
        // The dialog is looked up again rather than reusing the first reference, so the retry
        // types into whichever rename dialog is now the latest.
        rename = latestDialog(2000);
        ((EditText) rename.findViewById(R.id.input_name)).setText("EA kitchen");
        press(rename, DialogInterface.BUTTON_POSITIVE);
        // Waits for both sides: the cloud holds the new name, and the settings list shows it.
        Screens.idleUntil(() -> "EA kitchen".equals(cloud.deviceName(deviceId)) && rowTexts(settings).contains("EA kitchen"), 5000);
        assertEquals("EA kitchen", cloud.deviceName(deviceId));
        assertTrue(rowTexts(settings).contains("EA kitchen"));

        // tapRow returns the tapped cell, so its description view can be watched for the finding
        // text.
        TextView finding = tapRow(settings, CellType.FIND_ME).findViewById(R.id.generic_cell_description);
        String detail = settings.getString(R.string.activity_device_setting_item_detail_finding);
        Screens.idleUntil(() -> robot.getFindMeCount() == 1 && finding.isShown() && detail.equals(finding.getText().toString()), 5000);
        assertEquals(1, robot.getFindMeCount());
        assertTrue(finding.isShown());
        assertEquals(detail, finding.getText().toString());
        // Find me must not have sent command 54; its arrival below shows the effect of the
        // clear-map confirmation alone.
        assertFalse(robot.getCommandsReceived().contains(54));

        tapRow(settings, CellType.CLEAR_MAP);
        press(dialogWith(settings.getString(R.string.activity_device_setting_warning_confirm_clear_map), 2000), DialogInterface.BUTTON_POSITIVE);
        Screens.idleUntil(() -> robot.getCommandsReceived().contains(54), 5000);
        assertTrue(robot.getCommandsReceived().contains(54));

        tapRow(settings, CellType.HELP);
        // The Help intent is only recorded, not followed, so it is read here and the screen is
        // built from it below.
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("VACUUM_DEVICE_HELP", help.getStringExtra("com.dorrinia.android.robohome.intent.help_type"));
        Activity helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        // The help type in the intent decides the page, and for VACUUM_DEVICE_HELP the web view
        // loads a URL ending in /device_guide.
        assertTrue(shadowOf((android.webkit.WebView) helpScreen.findViewById(R.id.webview_help)).getLastLoadedUrl().endsWith("/device_guide"));
        assertFalse(helpScreen.findViewById(R.id.btn_not_found).isShown());

        // This brand's list has no bug-report row (only the Tesla brand's has): its handler runs as that row calls it.
        ((DeviceSettingActivity) settings).onCellClick(CellType.REPORT_BUG);
        // The handler wraps a send intent in a chooser, so the mail intent is read from the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail body carries the robot's id.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(deviceId));

        tapRow(settings, CellType.UNBIND);
        press(latestDialog(2000), DialogInterface.BUTTON_POSITIVE);
        // Unbinding both removes every device from the account on the cloud and closes the
        // settings screen.
        Screens.idleUntil(() -> cloud.deviceIdsOf(account).isEmpty() && settings.isFinishing(), 5000);
        assertTrue(cloud.deviceIdsOf(account).isEmpty());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void deviceInfoShowsTheRobotsNumbersAndNetworkAndALongPressCopiesOne() {
        // Set before the settings open, so device info reads these values when it loads.
        cloud.setDeviceProperty(deviceId, "assembly_sn", "EA-SN-0042");
        cloud.setDeviceProperty(deviceId, "rplidar_sn", "EA-LIDAR-7");
        Activity settings = openSettings(signIn());
        tapRow(settings, CellType.DEVICE_INFO);
        Activity info = started(DeviceInfoActivity.class);
        RecyclerView list = info.findViewById(R.id.device_info_recycler_view);
        // The network name is used as the sign that the list has loaded.
        Screens.idleUntil(() -> rowTexts(list).contains("Home WiFi"), 5000);
        List<String> rows = rowTexts(list);
        // Values expected somewhere in the rows; the id is shown without dashes and in upper case,
        // so "ab-12" would appear as "AB12".
        for (String value : List.of("EA-SN-0042", "4.1.0", "Home WiFi", "127.0.0.1", "EA-LIDAR-7", deviceId.replace("-", "").toUpperCase())) {
            assertTrue(value + " in " + rows, rows.contains(value));
        }
        // Long-pressing the first row puts its value, the assembly serial, on the clipboard.
        item(list, 0).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("EA-SN-0042", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theCloudsNewerFirmwareIsInstalledWithProgressAndTheRobotReportsItsNewVersion() {
        // Signed in on both clouds, the app takes the robot's firmware list from the EU cloud, where the robot stands too.
        euCloud.addAccount(account, PASSWORD);
        // The robot is registered on the EU cloud under the same account, at firmware 4.1.0.
        euCloud.addDevice(account, deviceId, "EA robot", 258, 5047, "LBPVCN1", "TALDABEX", "4.1.0");
        euCloud.addFirmware(258, 5047, "4.1.5", new byte[] {1, 2}, "Older");
        // Of the two firmwares offered, the screen must show 4.2.0 and its note, never 4.1.5.
        euCloud.addFirmware(258, 5047, "4.2.0", new byte[] {1, 2, 3}, "Quieter brushes");
        // Points the robot at the EU cloud, so the app asks that cloud for firmware.
        cloud.setDeviceProperty(deviceId, "preferred_end_point", "eu");
        Activity settings = openSettings(signIn());
        tapRow(settings, CellType.FIRMWARE_UPDATE);
        Activity update = started(FirmwareUpdateActivity.class);
        View panel = update.findViewById(R.id.layout_update);
        Screens.idleUntil(() -> panel.getVisibility() == View.VISIBLE && "4.2.0".equals(text(update, R.id.text_firmware_version)), 5000);
        assertEquals("4.2.0", text(update, R.id.text_firmware_version));
        assertEquals("Quieter brushes", text(update, R.id.text_update_note));
        // While the robot cleans, the update is refused; paused, it may go ahead.
        sweepButton(update.getString(R.string.device_status_cleaning));
        click(update, R.id.button_update);
        press(dialogWith(update.getString(R.string.activity_firmware_update_warning_wrong_device_status), 2000), DialogInterface.BUTTON_POSITIVE);
        // The refused update leaves the robot cleaning.
        assertEquals(RobotStatus.SWEEPING, robot.getStatus());
        // A second tap pauses the robot, a state in which the update is allowed.
        sweepButton(update.getString(R.string.device_status_cleaning_paused));
        click(update, R.id.button_update);
        String updating = update.getString(R.string.activity_firmware_update_button_updating);
        Screens.idleUntil(() -> robot.getStatus() == RobotStatus.FIRMWARE_UPDATING && updating.equals(text(update, R.id.button_update))
                && update.findViewById(R.id.progress_firmware).getVisibility() == View.VISIBLE, 5000);
        assertEquals(updating, text(update, R.id.button_update));
        assertEquals(View.VISIBLE, update.findViewById(R.id.progress_firmware).getVisibility());
        // The robot downloads, verifies, installs and reboots (about 15 s of its own time, moved on here).
        int asked = java.util.Collections.frequency(robot.getCommandsReceived(), 34);
        // 16000 ms moves the robot's clock past its roughly 15 s update.
        robot.advance(16000);
        // The success dialog's text is the robot's name, ": ", then the success message.
        String done = "EA robot: " + update.getString(R.string.activity_firmware_update_warning_upgrade_success);
        assertNotNull(dialogWith(done, 5000));
        assertEquals("4.2.0", robot.getFirmwareVersion());
        // After success the screen switches from the update panel to the no-update text.
        assertEquals(View.VISIBLE, update.findViewById(R.id.text_no_update).getVisibility());
        assertFalse(panel.getVisibility() == View.VISIBLE);
        // The app asks the rebooted robot for its version: device info shows the new one.
        Screens.idleUntil(() -> java.util.Collections.frequency(robot.getCommandsReceived(), 34) > asked, 5000);
        // Closes the update screen before tapping the settings row again.
        update.finish();
        tapRow(settings, CellType.DEVICE_INFO);
        RecyclerView rows = started(DeviceInfoActivity.class).findViewById(R.id.device_info_recycler_view);
        assertTrue(rowTexts(rows).contains("4.2.0"));
    }

    @Test
    public void anEmailAccountsUpdateAcross400JoinsTheEuBrokerFirst() {
        // Replaces the robot with one on a new broker at 3.9.0, so the offered 4.2.0 crosses from
        // 3.x to 4.x.
        robot.close();
        robot = new StandInRobot(startBroker(), deviceId, "3.9.0").connect();
        euCloud.addAccount(account, PASSWORD);
        euCloud.addDevice(account, deviceId, "EA robot", 258, 5047, "LBPVCN1", "TALDABEX", "3.9.0");
        euCloud.addFirmware(258, 5047, "4.2.0", new byte[] {1, 2, 3}, "Quieter brushes");
        cloud.setDeviceProperty(deviceId, "preferred_end_point", "eu");
        Activity settings = openSettings(signIn());
        tapRow(settings, CellType.FIRMWARE_UPDATE);
        Activity update = started(FirmwareUpdateActivity.class);
        Screens.idleUntil(() -> update.findViewById(R.id.layout_update).getVisibility() == View.VISIBLE, 5000);
        click(update, R.id.button_update);
        // The robot moves to the EU cloud with 4.x: the app warns, then, for an account signed in on both clouds,
        // marks the robot as moving and sends the update once its link to the EU broker is up.
        press(dialogWith(update.getString(R.string.activity_firmware_update_migrating_warning), 5000), DialogInterface.BUTTON_POSITIVE);
        // Waits longer than elsewhere, since the update is sent only after the link to the EU
        // broker is up.
        Screens.idleUntil(() -> robot.getStatus() == RobotStatus.FIRMWARE_UPDATING, 10000);
        assertEquals(RobotStatus.FIRMWARE_UPDATING, robot.getStatus());
        // The app's DeviceRepository singleton must list the robot among the devices being
        // updated.
        assertTrue(app.devices.DeviceRepository.Companion.getInstance().getUpdatingDeviceIds().contains(deviceId));
    }

    @Test
    public void doNotDisturbIsSwitchedOnAndItsStartTimeSetOnTheRobot() {
        Activity settings = openSettings(signIn());
        tapRow(settings, CellType.DO_NOT_DISTURB);
        Activity dnd = started(DoNotDisturbActivity.class);
        // The robot keeps its times in UTC (08:00 its end); the screen shows them in local time.
        String end = LocalTime.of(8, 0).atDate(LocalDate.of(1970, 1, 1)).atOffset(ZoneOffset.UTC)
                .atZoneSameInstant(ZoneId.systemDefault()).toLocalTime().toString();
        Screens.idleUntil(() -> end.equals(text(dnd, R.id.text_end_time)), 5000);
        assertEquals(end, text(dnd, R.id.text_end_time));
        // Switching on must reach the robot as "enable" true.
        click(dnd, R.id.switch_dnd);
        Screens.idleUntil(() -> robot.getDoNotDisturb().optBoolean("enable"), 5000);
        assertTrue(robot.getDoNotDisturb().optBoolean("enable"));
        click(dnd, R.id.text_start_time);
        // The start time opens a TimePickerDialog, set here to 23:15 local time.
        TimePickerDialog picker = (TimePickerDialog) latestDialog(2000);
        picker.updateTime(23, 15);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        // The reverse conversion, local 23:15 to UTC; in a UTC+2 zone "s" must become "21:15".
        String utc = LocalTime.of(23, 15).atDate(LocalDate.of(1970, 1, 1)).atZone(ZoneId.systemDefault())
                .withZoneSameInstant(ZoneOffset.UTC).toLocalTime().toString();
        Screens.idleUntil(() -> utc.equals(robot.getDoNotDisturb().optString("s")), 5000);
        assertEquals(utc, robot.getDoNotDisturb().optString("s"));
        assertTrue(robot.getDoNotDisturb().optBoolean("enable"));
        // The screen keeps showing the local time that was picked.
        assertEquals("23:15", text(dnd, R.id.text_start_time));
    }

    @Test
    public void aTrialRobotIsRefusedRenamingFindMeClearingTheMapAndDoNotDisturb() {
        // A second account owns the robot and lends it; the random part makes the address unique
        // each run.
        String lender = "ea-lender-" + UUID.randomUUID() + "@example.com";
        cloud.addAccount(lender, PASSWORD);
        cloud.addDevice(lender, deviceId, "EA lent robot", 258, 5047, "LBPVCN1", "TALDABEX", "4.1.0");
        // Offers the robot for trial with OPERATE, so that the signed-in account can start one.
        cloud.offerTrial(deviceId, "OPERATE", 5, 0, 1440, 30);
        signIn();
        // The trial list is opened with an empty "isTrial" list.
        Activity trials = Robolectric.buildActivity(DeviceTrialListActivity.class,
                new Intent().putStringArrayListExtra("isTrial", new ArrayList<>())).setup().get();
        RecyclerView grid = trials.findViewById(R.id.recyclerview_random_try);
        Screens.idleUntil(() -> rowTexts(grid).contains("EA lent robot"), 10000);
        // Every row is checked, and the one that shows the lent robot's name is tapped.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            if (Screens.visibleTexts(item(grid, i)).contains("EA lent robot")) item(grid, i).performClick();
        }
        press(latestDialog(2000), DialogInterface.BUTTON_POSITIVE);
        // The trial is started once the confirmation reaches the cloud.
        Screens.idleUntil(() -> cloud.trialsOf(account).contains(deviceId), 5000);
        // Relaunches the app to Home, so the robot is listed as a trial robot.
        Activity settings = openSettings(launchTo(HomeActivity.class));
        String refused = settings.getString(R.string.activity_random_try_warning_no_operate_permission);
        for (CellType row : List.of(CellType.DEVICE_NAME, CellType.FIND_ME, CellType.CLEAR_MAP)) {
            // Cleared before each tap, so the latest toast can only come from this row.
            ShadowToast.reset();
            tapRow(settings, row);
            assertEquals(row.toString(), refused, ShadowToast.getTextOfLatestToast());
        }
        // None of the refused actions reached the robot or the cloud.
        assertEquals(0, robot.getFindMeCount());
        assertFalse(robot.getCommandsReceived().contains(54));
        assertEquals("EA lent robot", cloud.deviceName(deviceId));
        tapRow(settings, CellType.DO_NOT_DISTURB);
        Activity dnd = started(DoNotDisturbActivity.class);
        click(dnd, R.id.switch_dnd);
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // The refused switch stays off, and command 63 never reaches the robot.
        assertFalse(((android.widget.Switch) dnd.findViewById(R.id.switch_dnd)).isChecked());
        assertFalse(robot.getCommandsReceived().contains(63));
    }

    /** From Home: opens the robot's screen, waits for its state, and opens its settings from the toolbar. */
    private Activity openSettings(Activity home) {
        RecyclerView list = home.findViewById(R.id.fragment_device_recyclerview);
        // Waits until the first robot's row is bound with its root view, because it is built only
        // after the device list loads.
        Screens.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fragment_device_root) != null, 10000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fragment_device_root).performClick();
        Activity screen = robotScreen = started(VacuumActivity.class);
        String charged = screen.getString(R.string.device_status_charging_finished);
        // "Charging finished" shows that the robot's state has reached the screen.
        Screens.idleUntil(() -> charged.equals(text(screen, R.id.text_device_status)), 10000);
        assertEquals(charged, text(screen, R.id.text_device_status));
        ViewGroup toolbar = screen.findViewById(R.id.toolbar);
        // Clicks the first ImageView of every LinearLayout in the toolbar. started() then requires
        // the next started screen to be DeviceSettingActivity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof LinearLayout && ((LinearLayout) toolbar.getChildAt(i)).getChildAt(0) instanceof ImageView) {
                ((LinearLayout) toolbar.getChildAt(i)).getChildAt(0).performClick();
            }
        }
        return started(DeviceSettingActivity.class);
    }

    /** From the launcher, logs in with the form and returns Home. */
    private Activity signIn() {
        Activity login = launchTo(LoginActivity.class);
        // The terms are accepted before the form is filled in.
        agreeToTerms();
        type(login, R.id.edit_username, account);
        type(login, R.id.edit_password, PASSWORD);
        click(login, R.id.button_login);
        return started(HomeActivity.class);
    }

    /** Starts the app from its launcher and returns the screen of that type that it goes to. */
    private static Activity launchTo(Class<? extends Activity> type) {
        // Takes every pending started intent off the queue, so started() sees only screens that
        // this launch starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // activities that earlier screens started are not the launch's
        }
        // Starts the launcher activity with the intent a home-screen launch would send.
        Robolectric.buildActivity(LaunchActivity.class, new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        return started(type);
    }

    /** The screen of that type that the app starts next (not following it further). */
    private static Activity started(Class<? extends Activity> type) {
        // A one-element array lets the lambda hand back the intent it took.
        Intent[] next = new Intent[1];
        Screens.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
        assertNotNull(type + " not started", next[0]);
        // A different screen started next fails here.
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views exist when it
        // returns.
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** Back on the robot's screen, taps its clean/pause button and waits for the status it then shows. */
    private void sweepButton(String status) {
        // The button's tap goes to the robot, and the status text follows the robot's report.
        click(robotScreen, R.id.button_sweep);
        Screens.idleUntil(() -> status.equals(text(robotScreen, R.id.text_device_status)), 5000);
        assertEquals(status, text(robotScreen, R.id.text_device_status));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Scrolls the settings list to the row of that type and taps it; returns the row. */
    private static GenericCell tapRow(Activity settings, CellType type) {
        RecyclerView list = settings.findViewById(R.id.recycler_settings);
        // Walks every adapter position through item, which scrolls, so rows off-screen are found
        // too.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            GenericCell cell = (GenericCell) item(list, i);
            if (cell.getCellType() == type) {
                cell.findViewById(R.id.generic_cell_parent).performClick();
                // With a condition that is never true, this only idles for 200 ms, letting the
                // tap's effects run.
                Screens.idleUntil(() -> false, 200);
                return cell;
            }
        }
        // A missing row type fails the test instead of returning null.
        throw new AssertionError(type + " not in the settings list");
    }

    private static List<String> rowTexts(Activity settings) {
        return rowTexts((RecyclerView) settings.findViewById(R.id.recycler_settings));
    }

    /** The texts shown in each row of the list, scrolling through it. */
    private static List<String> rowTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Each row is scrolled into view before its texts are read, because only bound rows have
        // views.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) texts.addAll(Screens.visibleTexts(item(list, i)));
        return texts;
    }

    /** The row at that position, scrolled into view. */
    private static View item(RecyclerView list, int position) {
        // RecyclerView binds holders only near the visible area, so
        // findViewHolderForAdapterPosition returns null until the position has been scrolled to.
        list.scrollToPosition(position);
        Screens.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
