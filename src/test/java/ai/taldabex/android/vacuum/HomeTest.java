/*
 * Drives Home and the screens reached from it: robot list, message tabs, invitations, trials, app
 * update, notification permission, pushed alerts and the quiet-mode icon. Each test signs out,
 * then makes or reuses named accounts on both clouds. It seeds robots, messages, invitations,
 * trials or an app version on the cloud the app reads for that account, logs in through the login
 * screen and polls the UI. The private helpers read RecyclerView rows by scrolling to each
 * position and idling the main looper, so rows off screen are still found; text lookups and row
 * clicks are built on them. Each test uses its own fixed robot ids, while accounts live on in the
 * static clouds and are made once.
 */
package ai.taldabex.android.vacuum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.taldabex.android.app.views.home.HomeActivity;
import ai.taldabex.android.app.views.home.message.invitationlist.InvitationListActivity;
import ai.taldabex.android.app.views.home.message.messagecontent.MessageDetailActivity;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.dorrinia.android.robohome.views.device_trial.DeviceTrialListActivity;
import com.dorrinia.android.robohome.views.settings.do_not_disturb.DoNotDisturbActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Home tabs, the robot list, the unread dot, messages, invitations, app update, notification
 * permission, device-event alert (pushed), trial robots.
 */
public class HomeTest extends AppTest {
    private static final String PASSWORD = "secret12";
    /**
     * The model and brand values addDevice takes for a robot the app lists as a vacuum. The first
     * test shows that a device added without them is left out.
     */
    private static final int TALDABEX = 5047, VACUUM_MODEL = 258;

    @Before
    public void signedOut() {
        // Only signs out: each test makes its own accounts and robots, and unlike
        // DeviceActivityTest it has no shared robot.
        signOut();
    }

    /** A robot id of this test class (robots' ids are UUIDs). */
    private static String robot(int n) {
        // n is zero-padded to 12 digits as the last group, e.g. robot(7) ends in 000000000007, so
        // distinct numbers give distinct ids.
        return String.format("48000000-0000-4000-8000-%012d", n);
    }

    private static String account(String name) {
        String account = name + "@example.com";
        // An account is added to each cloud only when missing, so a name used by several tests
        // (h-lender in both trial tests) is reused.
        if (cloud.userId(account) == null) cloud.addAccount(account, PASSWORD);
        if (euCloud.userId(account) == null) euCloud.addAccount(account, PASSWORD);
        return account;
    }

    @Test
    public void homeListsMyRobotsOverSeveralPagesNamesTheUnnamedAndSwitchesTabs() {
        String me = account("h-list");
        // Adds 21 vacuums, robot(100) with no name, and one device without model values that Home
        // should not show.
        for (int i = 0; i < 21; i++) cloud.addDevice(me, robot(100 + i), i == 0 ? null : "Robot " + i, VACUUM_MODEL, TALDABEX);
        cloud.addDevice(me, robot(199), "Not a vacuum");
        Activity home = logIn(launch(), me, PASSWORD);
        assertEquals(HomeActivity.class, home.getClass());
        RecyclerView list = home.findViewById(R.id.fragment_device_recyclerview);
        // Waits for 22 adapter items, so the list must have loaded past its first page.
        Screens.idleUntil(() -> list.getAdapter().getItemCount() == 22, 10000);
        List<String> rows = rowTexts(list);
        // The unnamed robot appears under the app's default vacuum name.
        assertTrue(rows.contains(home.getString(R.string.activity_device_center_default_vacuum_name)));
        // Robot 20 is the last one added, so its row shows later pages were read; rowTexts scrolls
        // through every position to find it.
        assertTrue(rows.contains("Robot 20"));
        assertFalse(rows.contains("Not a vacuum"));
        assertEquals(22, list.getAdapter().getItemCount());

        // Each tab is taken as shown once its own list view can be found.
        click(home, R.id.bottom_message);
        assertNotNull(home.findViewById(R.id.fragment_message_recyclerview));
        click(home, R.id.bottom_profile);
        assertNotNull(home.findViewById(R.id.fragment_profile_recyclerview));
    }

    @Test
    public void unreadDotGoesOnceTheMessagesAreReadFromTheOverview() {
        String me = account("h-dot");
        // An e-mail account is migrated (signed in on both clouds): its messages are on the EU cloud.
        euCloud.addDevice(me, robot(200), "Hall robot", VACUUM_MODEL, TALDABEX);
        euCloud.addDeviceMessage(me, robot(200), "Dust bin full");
        euCloud.addBroadcast("H spring news", "text", "New brushes are in");
        Activity home = logIn(launch(), me, PASSWORD);
        // The dot is the message tab's icon built from the red selector drawable. It is polled
        // because the unread state arrives from a background fetch.
        Screens.idleUntil(() -> hasUnreadIcon(home), 10000);
        assertTrue(hasUnreadIcon(home));

        click(home, R.id.bottom_message);
        RecyclerView overview = home.findViewById(R.id.fragment_message_recyclerview);
        Screens.idleUntil(() -> rowTexts(overview).contains("Dust bin full"), 10000);
        // Opening one message shows it in MessageDetailActivity. Finishing that activity returns
        // to Home without pressing back.
        clickInRow(overview, "Dust bin full", R.id.view_message_root);
        Activity detail = next(5000);
        assertEquals(MessageDetailActivity.class, detail.getClass());
        assertTrue(Screens.visibleTexts(detail).contains("Dust bin full"));
        detail.finish();

        // The notification group's all-read control marks the messages read, and only then does
        // the dot go.
        clickInRow(overview, home.getString(R.string.fragment_message_notification_title), R.id.view_message_all_read);
        Screens.idleUntil(() -> !hasUnreadIcon(home), 10000);
        assertFalse(hasUnreadIcon(home));
    }

    @Test
    public void aPhoneAccountsHomeReadsItsRobotsAndMessagesOnThePrimaryCloud() {
        String phone = "13900000201";
        // A phone account is made with the four-argument addAccount, only on the primary cloud, so
        // its robots and messages are seeded there.
        if (cloud.userId(phone) == null) cloud.addAccount(phone, PASSWORD, true, phone);
        cloud.addDevice(phone, robot(250), "Phone robot", VACUUM_MODEL, TALDABEX);
        cloud.addDeviceMessage(phone, robot(250), "Phone robot docked");
        Activity home = logIn(launch(), phone, PASSWORD);
        RecyclerView list = home.findViewById(R.id.fragment_device_recyclerview);
        Screens.idleUntil(() -> rowTexts(list).contains("Phone robot"), 10000);
        assertTrue(rowTexts(list).contains("Phone robot"));
        click(home, R.id.bottom_message);
        RecyclerView overview = home.findViewById(R.id.fragment_message_recyclerview);
        Screens.idleUntil(() -> rowTexts(overview).contains("Phone robot docked"), 10000);
        assertTrue(rowTexts(overview).contains("Phone robot docked"));
    }

    @Test
    public void invitationsAreAcceptedFromTheirDetailAndAcceptedOrDeclinedInTheirList() {
        String owner = account("h-owner"), me = account("h-guest");
        Activity home = logIn(launch(), me, PASSWORD);
        // An e-mail account is migrated (signed in on both clouds): its invitations are on the EU cloud.
        String[] names = {"Shared robot", "Declined robot", "Detail robot", "Welcome robot", "Refused robot"};
        for (int i = 0; i < names.length; i++) {
            euCloud.addDevice(owner, robot(301 + i), names[i], VACUUM_MODEL, TALDABEX);
            euCloud.invite(robot(301 + i), me);
            // The 5 ms idle gives each invitation a later creation time than the one before, so
            // the order is fixed.
            Screens.idleUntil(() -> false, 5); // newest first: the overview shows the last three
        }
        click(home, R.id.bottom_message);
        RecyclerView overview = home.findViewById(R.id.fragment_message_recyclerview);
        Screens.idleUntil(() -> rowTexts(overview).contains("Refused robot") && rowTexts(overview).contains("Welcome robot"), 10000);
        // Accept and decline are pressed straight from the overview's rows. The cloud's status is
        // polled because each answer goes out in the background.
        clickInRow(overview, "Welcome robot", R.id.view_invitation_item_accept);
        Screens.idleUntil(() -> "ACCEPTED".equals(euCloud.invitationStatus(robot(304), me)), 5000);
        clickInRow(overview, "Refused robot", R.id.view_invitation_item_decline);
        Screens.idleUntil(() -> "REJECTED".equals(euCloud.invitationStatus(robot(305), me)), 5000);
        // After those two have gone, the overview must still show Detail robot before its row is
        // opened.
        Screens.idleUntil(() -> rowTexts(overview).contains("Detail robot"), 10000);
        clickInRow(overview, "Detail robot", R.id.view_invitation_root);
        Activity detail = next(5000);
        assertTrue(Screens.visibleTexts(detail).contains("Detail robot"));
        click(detail, R.id.fragment_device_invitation_content_accept_btn);
        // Accepting from the detail screen finishes it; the cloud's status is checked only after
        // that.
        Screens.idleUntil(detail::isFinishing, 5000);
        assertEquals("ACCEPTED", euCloud.invitationStatus(robot(303), me));

        // Tapping the invitations group title opens the full list, where the two older invitations
        // are still pending.
        clickInRow(overview, home.getString(R.string.fragment_invitation_messages_title), R.id.view_message_type_title);
        Activity invitations = next(5000);
        assertEquals(InvitationListActivity.class, invitations.getClass());
        RecyclerView list = invitations.findViewById(R.id.invitation_list_recyclerview);
        Screens.idleUntil(() -> rowTexts(list).contains("Declined robot"), 10000);
        clickInRow(list, "Shared robot", R.id.view_invitation_item_accept);
        Screens.idleUntil(() -> "ACCEPTED".equals(euCloud.invitationStatus(robot(301), me)), 5000);
        clickInRow(list, "Declined robot", R.id.view_invitation_item_decline);
        Screens.idleUntil(() -> "REJECTED".equals(euCloud.invitationStatus(robot(302), me)), 5000);
        // The account holds robots 301, 303 and 304 in that order; the declined 302 and 305 are
        // absent.
        assertEquals(List.of(robot(301), robot(303), robot(304)), euCloud.deviceIdsOf(me));
        // Home lists the accepted robots.
        invitations.finish();
        // Back on the device tab, the list must show all three accepted robots.
        click(home, R.id.bottom_device);
        RecyclerView robots = home.findViewById(R.id.fragment_device_recyclerview);
        Screens.idleUntil(() -> rowTexts(robots).containsAll(List.of("Shared robot", "Detail robot", "Welcome robot")), 10000);
        assertTrue(rowTexts(robots).containsAll(List.of("Shared robot", "Detail robot", "Welcome robot")));
    }

    @Test
    public void trialRobotsAreTriedFromTheirListAndAnExpiredOneLeavesHome() {
        String owner = account("h-lender"), me = account("h-trier");
        cloud.addDevice(owner, robot(401), "Lent robot", VACUUM_MODEL, TALDABEX);
        cloud.addDevice(owner, robot(402), "Expired robot", VACUUM_MODEL, TALDABEX);
        // The offers differ only in their last argument, 30 against 0. The window from minute 0 to
        // 1440 spans the whole day in the minutes-of-day terms the next test computes.
        cloud.offerTrial(robot(401), "OPERATE", 5, 0, 1440, 30);
        cloud.offerTrial(robot(402), "OPERATE", 5, 0, 1440, 0);
        logIn(launch(), me, PASSWORD);
        // tapTrial returns a finishing screen when a trial is taken, so both are taken, and the
        // cloud records both for the account.
        assertTrue(tapTrial("Lent robot").isFinishing());
        assertTrue(tapTrial("Expired robot").isFinishing());
        assertEquals(List.of(robot(401), robot(402)), cloud.trialsOf(me));

        // A new launch, still signed in, goes to Home. There the expired trial is dropped: the
        // cloud's list shrinks to one and only Lent robot shows.
        Activity home = launch();
        RecyclerView list = home.findViewById(R.id.fragment_device_recyclerview);
        Screens.idleUntil(() -> cloud.trialsOf(me).size() == 1 && rowTexts(list).contains("Lent robot"), 10000);
        assertEquals(List.of(robot(401)), cloud.trialsOf(me));
        assertFalse(rowTexts(list).contains("Expired robot"));
    }

    @Test
    public void aTrialOutsideItsHoursShowsTheAppsMessageAndTheListStays() {
        String owner = account("h-lender"), me = account("h-late");
        cloud.addDevice(owner, robot(403), "Night robot", VACUUM_MODEL, TALDABEX);
        java.util.Calendar now = java.util.Calendar.getInstance();
        // The minute of the day 12 hours from now, wrapped at 1440. At 09:30 it is 570 + 720 =
        // 1290, a window from 21:30 to 21:31; at 13:00 it is 1500 % 1440 = 60, i.e. 01:00. Either
        // way the current time is outside the window.
        int start = (now.get(java.util.Calendar.HOUR_OF_DAY) * 60 + now.get(java.util.Calendar.MINUTE) + 720) % 1440;
        cloud.offerTrial(robot(403), "OPERATE", 5, start, start + 1, 30);
        Activity login = launch();
        logIn(login, me, PASSWORD);
        Activity trials = tapTrial("Night robot");
        // dialogShowing fails the test unless the app's not-allowed-now message is showing.
        dialogShowing(login.getString(R.string.activity_random_try_warning_not_allowed_now));
        // The refused trial leaves the list screen open and records nothing on the cloud.
        assertFalse(trials.isFinishing());
        assertTrue(cloud.trialsOf(me).isEmpty());
    }

    /** Opens the trial robots as the device centre does, taps the robot and confirms; returns the screen. */
    private static Activity tapTrial(String name) {
        // Built directly with an empty isTrial list, as the device centre opens it.
        Activity trials = Robolectric.buildActivity(DeviceTrialListActivity.class,
                new Intent().putStringArrayListExtra("isTrial", new ArrayList<>())).setup().get();
        RecyclerView grid = trials.findViewById(R.id.recyclerview_random_try);
        Screens.idleUntil(() -> rowTexts(grid).contains(name), 10000);
        clickInRow(grid, name, 0);
        // The positive button confirms. The wait lets the screen finish, which callers read to
        // tell a taken trial from a refused one.
        press(latestDialog(2000), DialogInterface.BUTTON_POSITIVE);
        Screens.idleUntil(trials::isFinishing, 3000);
        return trials;
    }

    @Test
    public void messageListsDeleteAndClearAndTheDetailShowsHtmlAndLinks() {
        String me = account("h-msgs");
        Activity home = logIn(launch(), me, PASSWORD);
        // An e-mail account is migrated: the overview and the lists read its messages on the EU cloud.
        euCloud.addDeviceMessage(me, robot(500), "Side brush stuck");
        euCloud.addDeviceMessage(me, robot(500), "Cleaning finished");
        euCloud.addBroadcast("H html news", "html", "<p>Half price</p>");
        euCloud.addBroadcast("H link news", "link", "https://shop.example/brushes");
        click(home, R.id.bottom_message);
        RecyclerView overview = home.findViewById(R.id.fragment_message_recyclerview);
        Screens.idleUntil(() -> rowTexts(overview).contains("Side brush stuck"), 10000);

        clickInRow(overview, home.getString(R.string.fragment_messages_devices_title), R.id.view_message_type_title);
        Activity devices = next(5000);
        RecyclerView list = devices.findViewById(R.id.activity_device_message_recyclerview);
        Screens.idleUntil(() -> rowTexts(list).contains("Side brush stuck"), 5000);
        // The delete control removes one message, and textsOf shows that only the other
        // description is left.
        clickInRow(list, "Side brush stuck", R.id.view_message_item_delete);
        Screens.idleUntil(() -> !rowTexts(list).contains("Side brush stuck"), 5000);
        assertEquals(List.of("Cleaning finished"), textsOf(list, R.id.view_message_item_desc));
        // Clear empties the list: the empty-state view appears and the RecyclerView is hidden.
        click(devices, R.id.message_list_clear);
        Screens.idleUntil(() -> devices.findViewById(R.id.message_list_empty_constraint).isShown(), 5000);
        assertTrue(devices.findViewById(R.id.message_list_empty_constraint).isShown());
        assertFalse(list.isShown());
        assertTrue(Screens.visibleTexts(devices).contains(devices.getString(R.string.activity_message_list_text_empty)));
        devices.finish();
        // Back on Home, the overview no longer shows the cleared messages.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        Screens.idleUntil(() -> !rowTexts(overview).contains("Cleaning finished"), 10000);
        assertFalse(rowTexts(overview).contains("Cleaning finished"));

        clickInRow(overview, home.getString(R.string.fragment_message_notification_title), R.id.view_message_type_title);
        Activity broadcasts = next(5000);
        RecyclerView news = broadcasts.findViewById(R.id.activity_device_message_recyclerview);
        Screens.idleUntil(() -> rowTexts(news).contains("H link news"), 5000);
        clickInRow(news, "H html news", R.id.view_message_root);
        android.webkit.WebView page = next(5000).findViewById(R.id.content_web);
        // An html broadcast's body is loaded into the WebView as data, while a link broadcast
        // loads its URL.
        assertEquals("<p>Half price</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
        clickInRow(news, "H link news", R.id.view_message_root);
        page = next(5000).findViewById(R.id.content_web);
        assertEquals("https://shop.example/brushes", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aNewerAppIsOfferedOnceADayThenDownloadedAndInstalled() {
        String me = account("h-update");
        logIn(launch(), me, PASSWORD);
        // The version is added after the first login so the offer appears on a later launch. It is
        // removed in finally so other tests' launches see no update.
        cloud.addAppVersion("Taldabex", "9.0.0", 90000, "H new apk".getBytes());
        try {
            Activity home = launch();
            // Accepting the offer and then the install-permission request leaves exactly one
            // package installer session.
            press(dialogShowing(home.getString(R.string.warning_new_app_version)), DialogInterface.BUTTON_POSITIVE);
            press(dialogShowing(home.getString(R.string.warning_ask_permission_of_installing_update)), DialogInterface.BUTTON_POSITIVE);
            android.content.pm.PackageInstaller installer = home.getPackageManager().getPackageInstaller();
            assertEquals(1, installer.getAllSessions().size());

            // A second launch the same day, idled for a second, must not be showing the offer
            // again.
            launch();
            Screens.idleUntil(() -> false, 1000);
            android.app.Dialog last = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertFalse(last.isShowing() && dialogTexts(last).contains(home.getString(R.string.warning_new_app_version)));
        } finally {
            cloud.removeAppVersions("Taldabex");
        }
    }

    @Test
    public void homeAsksForNotificationsAndExplainsWhyWhenDue() {
        String me = account("h-notify");
        String permission = android.Manifest.permission.POST_NOTIFICATIONS;
        Activity home = logIn(launch(), me, PASSWORD);
        // The first Home asks for the notification permission directly.
        assertTrue(List.of(shadowOf(home).getLastRequestedPermission().requestedPermissions).contains(permission));

        // With a rationale due, the next launch first shows the app's explanation, and its
        // positive button requests the permission again on the new Home.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        Activity again = launch();
        press(dialogShowing(home.getString(R.string.app2_permission_request_notification)), DialogInterface.BUTTON_POSITIVE);
        assertTrue(List.of(shadowOf(again).getLastRequestedPermission().requestedPermissions).contains(permission));
    }

    @Test
    public void aRobotEventPushedWhileHomeIsOpenShowsItsAlert() {
        String me = account("h-alert");
        cloud.addDevice(me, robot(600), "Garage robot", VACUUM_MODEL, TALDABEX);
        Activity home = logIn(launch(), me, PASSWORD);
        RecyclerView list = home.findViewById(R.id.fragment_device_recyclerview);
        Screens.idleUntil(() -> rowTexts(list).contains("Garage robot"), 10000);
        android.os.Bundle extra = new android.os.Bundle();
        extra.putString("device_id", robot(600));
        extra.putString("alert_key", "device.dustbox.error");
        extra.putString("created_time", "2026-12-16 10:00:00+0000");
        // The extras are sent with the push action to the app's own package, so the app's receiver
        // gets them while Home is open.
        home.sendBroadcast(new Intent("com.alibaba.sdk.android.push.RECEIVE").setPackage(home.getPackageName())
                .putExtra("type", "notification").putExtra("title", "Garage robot").putExtra("extra_map", extra));
        // The alert for the dustbox error key must show, and it names the robot from the pushed
        // title.
        android.app.Dialog alert = dialogShowing(home.getString(R.string.warning_system_event_dustbox_error));
        assertTrue(dialogTexts(alert).contains("Garage robot"));
    }

    @Test
    public void theRobotCardShowsTheQuietModeIconOnceQuietHoursAreOnNow() {
        String me = account("h-quiet");
        robot = robotOf(me, robot(700), "Quiet robot");
        Activity home = logIn(launch(), me, PASSWORD);
        RecyclerView list = home.findViewById(R.id.fragment_device_recyclerview);
        // Home asks the linked robot for its quiet hours: they are off, and the card hides the icon.
        Screens.idleUntil(() -> robot.getCommandsReceived().contains(62) && row(list, 0) != null
                && row(list, 0).findViewById(R.id.device_item_dnd_iv).getVisibility() == View.GONE, 10000);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.device_item_dnd_iv).getVisibility());
        // On the robot's quiet-mode screen (as its settings open it), quiet hours go on, from an hour ago to an hour on.
        Activity dnd = Robolectric.buildActivity(DoNotDisturbActivity.class,
                new Intent().putExtra("INTENT.INTENT_DEVICE_ID", robot(700))).setup().get();
        // The quiet-mode screen sends command 62 again, so a count above one means it has asked
        // before the switch is pressed.
        Screens.idleUntil(() -> java.util.Collections.frequency(robot.getCommandsReceived(), 62) > 1, 5000);
        click(dnd, R.id.switch_dnd);
        Screens.idleUntil(() -> robot.getDoNotDisturb().optBoolean("enable"), 5000);
        // Each pair is a time field and a minute offset: start at now minus 60, end at now plus
        // 60, so the current time is inside. Near midnight the window wraps, e.g. at 00:30 it runs
        // from 23:30 to 01:30.
        for (int[] pick : new int[][] {{R.id.text_start_time, -60}, {R.id.text_end_time, 60}}) {
            // Each pick waits for the robot's settings to differ from this snapshot, so the second
            // pick does not overlap the first.
            String before = robot.getDoNotDisturb().toString();
            click(dnd, pick[0]);
            android.app.TimePickerDialog picker = (android.app.TimePickerDialog) latestDialog(2000);
            java.time.LocalTime at = java.time.LocalTime.now().plusMinutes(pick[1]);
            picker.updateTime(at.getHour(), at.getMinute());
            press(picker, DialogInterface.BUTTON_POSITIVE);
            Screens.idleUntil(() -> !before.equals(robot.getDoNotDisturb().toString()), 5000);
        }
        dnd.finish();
        // After the quiet-mode screen finishes, the card shows the icon once Home learns that
        // quiet hours are on.
        Screens.idleUntil(() -> row(list, 0).findViewById(R.id.device_item_dnd_iv).getVisibility() == View.VISIBLE, 10000);
        assertTrue(robot.getDoNotDisturb().optBoolean("enable"));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.device_item_dnd_iv).getVisibility());
    }

    /** The dialog showing {@code text}, once background work has brought it up. */
    private static android.app.Dialog dialogShowing(String text) {
        android.app.Dialog[] shown = new android.app.Dialog[1];
        Screens.idleUntil(() -> (shown[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog()) != null
                && shown[0].isShowing() && dialogTexts(shown[0]).contains(text), 10000);
        // Repeats the wait's condition with the text as the failure message, so a timeout reports
        // which dialog never appeared.
        assertTrue(text, shown[0] != null && shown[0].isShowing() && dialogTexts(shown[0]).contains(text));
        return shown[0];
    }

    /** The texts of view {@code id} in every row of a list. */
    private static List<String> textsOf(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Scrolls to every position. Unbound rows give null and are skipped, and only TextViews
        // count.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            View view = row == null ? null : row.findViewById(id);
            if (view instanceof android.widget.TextView) texts.add(((android.widget.TextView) view).getText().toString());
        }
        return texts;
    }

    private static boolean hasUnreadIcon(Activity home) {
        com.google.android.material.bottomnavigation.BottomNavigationView menu = home.findViewById(R.id.home_bottom_menu);
        // The unread state is read from the resource the message tab's icon was created from.
        return shadowOf(menu.getMenu().findItem(R.id.bottom_message).getIcon()).getCreatedFromResId()
                == R.drawable.bottom_selector_message_red;
    }

    /** Every text in a list's rows, scrolling it row by row. */
    private static List<String> rowTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (row != null) texts.addAll(Screens.visibleTexts(row));
        }
        return texts;
    }

    /** Clicks the view {@code id} (0: the row itself) in the row that shows {@code text}. */
    private static void clickInRow(RecyclerView list, String text, int id) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (row != null && Screens.visibleTexts(row).contains(text)) {
                // With id 0, or when the row's own id is the one asked for, the row itself is
                // clicked; otherwise a view inside it is clicked. Only the first matching row is
                // used.
                View target = id == 0 || row.getId() == id ? row : row.findViewById(id);
                assertNotNull(target);
                target.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no row's texts include the text.
        throw new AssertionError("no row shows " + text);
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling and idling the main looper lay the row out; findViewHolderForAdapterPosition
        // still gives null if the row is not bound.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }
}
