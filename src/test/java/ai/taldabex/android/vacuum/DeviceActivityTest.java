package ai.taldabex.android.vacuum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.mqtt.model.FanMode;
import app.mqtt.model.RobotStatus;
import com.dorrinia.android.robohome.views.controls.map_view.MapView;
import com.dorrinia.android.robohome.views.device.DeviceActivity;
import com.dorrinia.android.robohome.views.settings.DeviceSettingActivity;
import com.dorrinia.android.robohome.views.settings.firmware_update.FirmwareUpdateActivity;
import com.dorrinia.android.robohome.views.share.ShareActivity;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

// A phone's screen: Robolectric's default is too short for the screen's widgets and the map.
@Config(qualifiers = "w411dp-h891dp")
/** DeviceActivity opened with its device extra, as the other brands' device centre opens it, and Load map's return to it. */
public class DeviceActivityTest extends AppTest {
    /**
     * The password each test's new account is made with and later logs in with.
     */
    private static final String PASSWORD = "secret12";
    /**
     * Kept in a field so a test can deliver a new intent to this same screen instance, not a newly
     * built one.
     */
    private ActivityController<DeviceActivity> device;

    @Before
    public void signedOutWithARobot() {
        signedOutWithANewRobot("d-", "D robot", PASSWORD);
    }

    /** Logs in, waits until Home lists the robot, then opens DeviceActivity as the device centre does. */
    private Activity openDevice() {
        // launch lands on the login screen because the @Before signed out; logIn then waits up to
        // 10 s for Home.
        Activity home = logIn(launch(), account, PASSWORD);
        RecyclerView list = home.findViewById(R.id.fragment_device_recyclerview);
        // A first bound row means Home has fetched the device list, so the app already knows this
        // robot when DeviceActivity looks it up by id.
        Screens.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 10000);
        // setup() drives the screen through create, start and resume; the screen finds its device
        // from this extra key.
        device = Robolectric.buildActivity(DeviceActivity.class, new Intent(RuntimeEnvironment.getApplication(), DeviceActivity.class)
                .putExtra("INTENT.INTENT_DEVICE_ID", deviceId)).setup();
        return device.get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void assertStatus(Activity screen, RobotStatus robotStatus, int status) {
        String expected = screen.getString(status);
        // Both conditions are polled together for up to 10 s, because the label only changes after
        // the robot's status report reaches the app. The two asserts after the wait give a
        // readable failure if it timed out.
        Screens.idleUntil(() -> robot.getStatus() == robotStatus && expected.equals(text(screen, R.id.text_status)), 10000);
        assertEquals(robotStatus, robot.getStatus());
        assertEquals(expected, text(screen, R.id.text_status));
    }

    /** The operation buttons take touches, as a finger gives them. */
    private static void touch(Activity screen, int id) {
        View view = screen.findViewById(id);
        long now = android.os.SystemClock.uptimeMillis();
        // A down and an up at (1,1) with the same timestamp make one tap. They are dispatched
        // straight to the view so that its touch handling runs as it would for a finger.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // A condition that is never true just runs the main looper for 200 ms, which gives the
        // command time to go out.
        Screens.idleUntil(() -> false, 200);
    }

    /** The title bar's right icons (0 share, 1 settings) sit in its one LinearLayout. */
    private static void clickTitleIcon(Activity screen, int index) {
        ViewGroup toolbar = screen.findViewById(R.id.toolbar);
        // Each LinearLayout child of the toolbar gets its child at index clicked. If there is no
        // LinearLayout, nothing is clicked, and the test fails later on the missing activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof LinearLayout) ((ViewGroup) toolbar.getChildAt(i)).getChildAt(index).performClick();
        }
        Screens.idleUntil(() -> false, 200);
    }

    @Test
    public void theScreenShowsTheLiveMapAndItsOwnWidgetsCleanSetTheFanAndSendTheRobotHome() {
        Activity screen = openDevice();
        assertStatus(screen, RobotStatus.BATTERY_FULL, R.string.device_status_charging_finished);
        MapView map = screen.findViewById(R.id.map_view);
        String off = screen.getString(R.string.activity_device_disinfection_status_off);
        // Waits for a map of non-zero width and for the disinfection label to read off, since both
        // arrive from the robot separately.
        Screens.idleUntil(() -> map.getMapData() != null && map.getMapData().get().getSize().x > 0 && off.equals(text(screen, R.id.text_status_sumec)), 5000);
        assertTrue(map.getMapData().get().getSize().x > 0);
        // The disinfection status shows for one model only.
        assertEquals(View.GONE, screen.findViewById(R.id.widget_device_sweeping).getVisibility());
        assertEquals(off, text(screen, R.id.text_status_sumec));
        // The first touch starts cleaning and a second touch on the same button pauses it, as the
        // two status checks show.
        touch(screen, R.id.button_sweep);
        assertStatus(screen, RobotStatus.SWEEPING, R.string.device_status_cleaning);
        assertEquals(screen.getString(R.string.activity_device_disinfection_status_on), text(screen, R.id.text_status_sumec));
        touch(screen, R.id.button_sweep);
        assertStatus(screen, RobotStatus.SWEEPING_PAUSED, R.string.device_status_cleaning_paused);
        click(screen, R.id.image_fan_mode);
        click(screen, R.id.text_fan_mode_3);
        Screens.idleUntil(() -> robot.getFanMode() == FanMode.HIGH, 5000);
        assertEquals(FanMode.HIGH, robot.getFanMode());
        click(screen, R.id.text_back_home);
        Screens.idleUntil(robot::isDocked, 10000);
        assertTrue(robot.isDocked());
    }

    @Test
    public void aFavouriteMapIsLoadedFromTheMapButtonAndTheTitleBarSharesTheMapAndOpensSettings() {
        // The favourite-map properties on the cloud are what the Load map menu lists; the name is
        // the text dialogWith looks for.
        cloud.setDeviceProperty(deviceId, "fav_map_1_id", "d-map-1");
        cloud.setDeviceProperty(deviceId, "fav_map_1_name", "D upstairs");
        Activity screen = openDevice();
        assertStatus(screen, RobotStatus.BATTERY_FULL, R.string.device_status_charging_finished);
        click(screen, R.id.image_load_map);
        View guide = screen.findViewById(R.id.btn_guide_ok);
        // A first-use guide may cover the screen. It is closed only if it is shown, so the step
        // works whether or not the guide was already seen.
        if (guide.isShown()) click(screen, R.id.btn_guide_ok);
        Dialog menu = dialogWith("D upstairs", 5000);
        assertNotNull(menu);
        ListView items = ((androidx.appcompat.app.AlertDialog) menu).getListView();
        // Clicks the first item, relying on this robot's only favourite being listed first.
        items.performItemClick(items.getChildAt(0), 0, 0);
        // Choosing a map brings up a confirmation, and its positive button makes the app tell the
        // robot to load d-map-1.
        press(dialogWith(screen.getString(R.string.fragment_load_map_warning_load_map_confirm), 2000), DialogInterface.BUTTON_POSITIVE);
        Screens.idleUntil(() -> "d-map-1".equals(robot.getMapId()), 5000);
        assertEquals("d-map-1", robot.getMapId());
        // Load map's return (CLEAR_TOP onto this singleTop screen) resets it: the robot is asked for its whole map again.
        long asked = robot.getCommandsReceived().stream().filter(c -> c == 42).count();
        // newIntent on the controller delivers the intent to the running instance, as CLEAR_TOP
        // onto a singleTop activity would.
        device.newIntent(new Intent(screen, DeviceActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("LOAD_MAP_SUCCESS_AND_CLEAR_MAP", "LOAD_MAP_SUCCESS_AND_CLEAR_MAP"));
        Screens.idleUntil(() -> robot.getCommandsReceived().stream().filter(c -> c == 42).count() > asked, 3000);
        assertTrue(robot.getCommandsReceived().stream().filter(c -> c == 42).count() > asked);

        // The map image is shared once the robot's map is back after the reset.
        Intent[] shared = new Intent[1];
        // The share icon is clicked again on each poll, because the share starts only once the map
        // is back. Each poll also takes the next started activity.
        Screens.idleUntil(() -> {
            clickTitleIcon(screen, 0);
            return (shared[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
        }, 5000);
        Intent share = shared[0];
        assertNotNull(share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(deviceId, share.getStringExtra("INTENT.INTENT_DEVICE_ID"));
        // The settings icon starts its screen at once, so the next started activity is read
        // without a wait.
        clickTitleIcon(screen, 1);
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DeviceSettingActivity.class.getName(), settings.getComponent().getClassName());
    }

    @Test
    public void theMorePanelAddsAVirtualWallAndCleansATappedSpot() {
        Activity screen = openDevice();
        assertStatus(screen, RobotStatus.BATTERY_FULL, R.string.device_status_charging_finished);
        moreCell(screen, R.string.activity_device_title_editing_vwall);
        click(screen, R.id.image_add);
        click(screen, R.id.button_ok);
        Screens.idleUntil(() -> robot.getWalls().size() == 1, 5000);
        assertEquals(1, robot.getWalls().size());
        moreCell(screen, R.string.activity_device_title_edit_spot_clean);
        View map = screen.findViewById(R.id.map_view);
        long now = android.os.SystemClock.uptimeMillis();
        // A tap at the map's centre picks the spot. The map has a size because setup laid the
        // screen out at the configured w411dp-h891dp.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        click(screen, R.id.button_ok);
        assertStatus(screen, RobotStatus.SWEEP_SPOT, R.string.device_status_sweep_spot);
    }

    /** Opens the "more" panel and taps its cell showing {@code title}; a first-use guide on top is closed (true then). */
    private static boolean moreCell(Activity screen, int title) {
        click(screen, R.id.text_more_func);
        RecyclerView cells = screen.findViewById(R.id.widget_vacuum_more_recyclerview);
        // Only the RecyclerView's laid-out children are searched, so a cell scrolled out of view
        // would not be found and nothing would be clicked.
        for (int i = 0; i < cells.getChildCount(); i++) {
            if (Screens.visibleTexts(cells.getChildAt(i)).contains(screen.getString(title))) {
                cells.getChildAt(i).findViewById(R.id.vacuum_more_item_constraint).performClick();
            }
        }
        // Runs the looper for 200 ms so that the panel's screen and any guide have come up before
        // the guide is checked.
        Screens.idleUntil(() -> false, 200);
        boolean guide = screen.findViewById(R.id.btn_guide_ok).isShown();
        if (guide) click(screen, R.id.btn_guide_ok);
        return guide;
    }

    @Test
    public void theDrawGuideShowsOnFirstUseOnlyAndAPathFromAPhotoGoesToTheRobot() throws Exception {
        Activity screen = openDevice();
        assertStatus(screen, RobotStatus.BATTERY_FULL, R.string.device_status_charging_finished);
        MapView map = screen.findViewById(R.id.map_view);
        Screens.idleUntil(() -> map.getMapData() != null && map.getMapData().get().getSize().x > 0, 5000);
        // The first entry into drawing shows the guide, so moreCell returns true; the two cancels
        // back out before the second entry.
        assertTrue(moreCell(screen, R.string.activity_device_title_drawing_sweep));
        click(screen, R.id.button_cancel);
        click(screen, R.id.button_cancel);
        // The second entry shows no guide, which is what proves it appears on first use only.
        assertFalse(moreCell(screen, R.string.activity_device_title_drawing_sweep));
        assertTrue(screen.findViewById(R.id.image_upload_picture).isShown());
        click(screen, R.id.image_upload_picture);
        // The upload button starts a picker for a result. Its request is kept so the result can be
        // paired with it.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A picture of one dark stroke on white.
        BufferedImage picture = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D pen = picture.createGraphics();
        pen.setColor(Color.WHITE);
        pen.fillRect(0, 0, 64, 64);
        pen.setColor(Color.BLACK);
        pen.fillRect(8, 28, 48, 8);
        // The file goes in the screen's cache dir so that the app can open it by file Uri.
        File png = new File(screen.getCacheDir(), "p-path.png");
        ImageIO.write(picture, "png", png);
        // receiveResult pairs the result with the pick request, as if the user had chosen this
        // file.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        click(screen, R.id.button_ok);
        Screens.idleUntil(() -> robot.getCommandsReceived().contains(70), 5000);
        assertTrue(robot.getCommandsReceived().contains(70));
    }

    @Test
    public void aNewerFirmwareIsOfferedToTheOwnerWhenTheScreenOpens() {
        // A model of its own (272), so the newer firmware reaches no other test's robot.
        cloud.addDevice(account, deviceId, "D robot", 272, 5047, "LBPVCN1_JDJX", "TALDABEX", "4.1.0");
        // Firmware 4.3.0 for the same model and 5047 value is newer than the robot's 4.1.0, so an
        // update is due.
        cloud.addFirmware(272, 5047, "4.3.0", new byte[] {1, 2, 3});
        // Signed in on both clouds, the app reads the firmware list from the EU cloud (DeviceRepository.fetchFirmwares).
        euCloud.addAccount(account, PASSWORD);
        euCloud.addDevice(account, deviceId, "D robot", 272, 5047, "LBPVCN1_JDJX", "TALDABEX", "4.1.0");
        euCloud.addFirmware(272, 5047, "4.3.0", new byte[] {1, 2, 3});
        // Without a preferred end point the app withdraws targets from 4.0.0 on (DeviceController.checkFirmwareUpdate).
        cloud.setDeviceProperty(deviceId, "preferred_end_point", "eu");
        Activity screen = openDevice();
        // The owner's prompt comes up as the screen opens; 10 s allows time for the firmware list
        // to come from the EU cloud.
        Dialog prompt = dialogWith(screen.getString(R.string.warning_firmware_update_owner), 10000);
        assertNotNull(prompt);
        // The positive button starts FirmwareUpdateActivity for this device, which is read as the
        // next started activity.
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FirmwareUpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals(deviceId, update.getStringExtra("INTENT.INTENT_DEVICE_ID"));
    }
}
