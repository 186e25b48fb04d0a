/*
 * Tests the device centre and the message centre against the local clouds `cloud` and `euCloud`.
 * Each test puts accounts, robots, messages, broadcasts or invitations on the clouds, logs in from
 * the launch screen, and starts the screen under test directly with `Screens.follow`. It then
 * drives that screen by view id or by shown text. Lookups by text walk the view tree depth first
 * and skip hidden views. Waits poll `Screens.idleUntil` until a text shows or time runs out, then
 * assert separately so that a failure lists every visible text.
 */
package ai.taldabex.android.vacuum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dorrinia.android.robohome.views.center.DeviceCenterActivity;
import com.dorrinia.android.robohome.views.device.DeviceActivity;
import com.dorrinia.android.robohome.views.message_center.MessageCenterActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The message centre and the device centre of the other brands, started directly after logging in. */
public class OtherBrandsTest extends AppTest {
    /**
     * Every account this class adds gets this password, on both clouds.
     */
    private static final String PASSWORD = "secret12";
    /**
     * Both values go into each `addDevice` call here as the two numbers after the robot's name, in
     * this order: model, then brand.
     */
    private static final int TALDABEX = 5047, VACUUM_MODEL = 258;

    @Before
    public void signedOut() {
        // Each test logs in by itself, so a session left over from an earlier test is ended first.
        signOut();
    }

    private static String account(String name) {
        String account = "o-" + name + "@example.com";
        // An account is only added where `userId` finds none, so calling this twice with one name
        // reuses the account on each cloud instead of adding it again.
        if (cloud.userId(account) == null) cloud.addAccount(account, PASSWORD);
        if (euCloud.userId(account) == null) euCloud.addAccount(account, PASSWORD);
        return account;
    }

    private static String robot(int n) {
        // The number is zero-padded to 12 digits, so `robot(2)` is
        // "0f000000-0000-4000-8000-000000000002". Different small numbers give different ids of
        // the same shape.
        return String.format("0f000000-0000-4000-8000-%012d", n);
    }

    private static Activity start(Class<? extends Activity> screen) {
        // Follows each activity the screen starts in turn, waiting up to 3000 ms for the next one,
        // and returns the last screen reached.
        return Screens.follow(new Intent(RuntimeEnvironment.getApplication(), screen), 3000);
    }

    /** Clicks the shown view whose text is {@code text} (toolbar texts have no ids). */
    private static void clickText(View root, String text) {
        View view = find(root, text);
        // The failure message lists the texts that were shown, so a missing label can be seen at
        // once.
        assertNotNull("no " + text + " in " + Screens.visibleTexts(root), view);
        view.performClick();
        // The condition never holds, so the main looper runs for the full 100 ms and the click's
        // posted work gets done.
        Screens.idleUntil(() -> false, 100);
    }

    private static View find(View view, String text) {
        // A hidden view hides its whole subtree, so the search prunes here and a hidden copy of
        // the text is never clicked.
        if (!view.isShown()) return null;
        // `contentEquals` compares characters, so styled (non-String) text also matches. The first
        // match in depth-first layout order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean shows(Activity screen, String text) {
        // Matches a whole entry only. `Screens.collect` records a hint as "[hint]", so an empty
        // field's hint never matches plain text.
        return Screens.visibleTexts(screen).contains(text);
    }

    private static void waitFor(Activity screen, String text) {
        // Polls for up to 10 s and then asserts on its own, so a timeout fails with the visible
        // texts instead of passing silently.
        Screens.idleUntil(() -> shows(screen, text), 10000);
        assertTrue(text + " not in " + Screens.visibleTexts(screen), shows(screen, text));
    }

    // The robot pages get the height left under the buttons and above the area/time/battery block:
    // none on Robolectric's default 470dp screen, some on a phone of today.
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void deviceCenterPagesMyRobotsRenamesOneAndOpensIt() {
        String me = account("center");
        cloud.addDevice(me, robot(1), "O hall robot", VACUUM_MODEL, TALDABEX);
        logIn(launch(), me, PASSWORD);
        Activity center = start(DeviceCenterActivity.class);
        // The robot list arrives from the cloud after the screen starts, so the name is awaited
        // before the list is inspected.
        waitFor(center, "O hall robot");
        RecyclerView pages = center.findViewById(R.id.recycler_devices);
        assertEquals(2, pages.getAdapter().getItemCount());

        click(center, R.id.image_edit_device_name);
        // The rename dialog's text field is found below by its current text, which must be the
        // robot's name.
        android.app.Dialog rename = latestDialog(2000);
        ((android.widget.EditText) find(rename.getWindow().getDecorView(), "O hall robot")).setText("O kitchen robot");
        press(rename, DialogInterface.BUTTON_POSITIVE);
        // A new screen instance is started after finishing this one, so the new name has to come
        // from a fresh load, not from the old screen's views.
        center.finish();
        Activity again = start(DeviceCenterActivity.class);
        waitFor(again, "O kitchen robot");

        RecyclerView list = again.findViewById(R.id.recycler_devices);
        // Position 0 is the only robot's page; tapping it must open `DeviceActivity` for that
        // robot.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity device = next(5000);
        assertEquals(DeviceActivity.class, device.getClass());
        // The robot id reaches the device screen under the extra "INTENT.INTENT_DEVICE_ID".
        assertEquals(robot(1), device.getIntent().getStringExtra("INTENT.INTENT_DEVICE_ID"));
    }

    /** Rows of the summary: device messages, invitations, broadcasts. */
    private static void openSummaryRow(Activity centre, int row) {
        RecyclerView summary = centre.findViewById(R.id.recycler_view_message_center);
        // The summary fills in asynchronously, so the row's holder is awaited for up to 2 s. It
        // stays null until that position is laid out.
        Screens.idleUntil(() -> summary.findViewHolderForAdapterPosition(row) != null, 2000);
        summary.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    @Test
    public void messageCenterListsOpensDeletesAndAcceptsInvitations() {
        // `owner` holds the robot that is shared with `me`, which gives `me` an invitation to
        // accept.
        String me = account("messages"), owner = account("owner");
        // Once signed in on both clouds, the message centre reads the EU cloud (the app's rule).
        for (localcloud.LocalCloud c : java.util.List.of(cloud, euCloud)) {
            c.addDevice(me, robot(2), "O stair robot", VACUUM_MODEL, TALDABEX);
            // Twenty older messages and one newer one make 21, one more than the first page of 20.
            // "O dust bin full" is added last and is awaited as the one shown.
            for (int i = 0; i < 20; i++) c.addDeviceMessage(me, robot(2), "O older event " + i);
            c.addDeviceMessage(me, robot(2), "O dust bin full");
            c.addBroadcast("O autumn news", "text", "O new brushes are in");
            c.addDevice(owner, robot(3), "O shared robot", VACUUM_MODEL, TALDABEX);
            c.invite(robot(3), me);
        }
        logIn(launch(), me, PASSWORD);
        Activity centre = start(MessageCenterActivity.class);
        // The summary shows the latest device message, which marks that the cloud data has loaded.
        waitFor(centre, "O dust bin full");

        // Device messages: page, open one, then delete all in edit mode.
        openSummaryRow(centre, 0);
        waitFor(centre, "O dust bin full");
        RecyclerView openList = centre.findViewById(R.id.recycler_view_device_message);
        openList.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The delete label appears only in the message's detail view, so it marks that the detail
        // has opened.
        waitFor(centre, centre.getString(R.string.fragment_content_delete));
        assertTrue(shows(centre, "O dust bin full"));
        centre.onBackPressed();
        // Scrolling to the end of the first page of 20 loads the 21st message.
        RecyclerView deviceList = centre.findViewById(R.id.recycler_view_device_message);
        // Only the first page of 20 is loaded at first. Scrolling to position 19, the last row,
        // must then fetch the 21st message.
        Screens.idleUntil(() -> deviceList.getAdapter().getItemCount() == 20, 5000);
        deviceList.smoothScrollToPosition(19);
        Screens.idleUntil(() -> deviceList.getAdapter().getItemCount() == 21, 10000);
        assertEquals(21, deviceList.getAdapter().getItemCount());
        // Toolbar texts have no ids, so edit and select-all are clicked by their shown labels.
        clickText(centre.getWindow().getDecorView(), centre.getString(R.string.activity_device_center_button_edit));
        clickText(centre.getWindow().getDecorView(), centre.getString(R.string.fragment_message_button_select_all));
        click(centre, R.id.btn_delete_device_message);
        // Deleting asks for confirmation; the positive button confirms it.
        press(latestDialog(2000), DialogInterface.BUTTON_POSITIVE);
        // The empty view shows only once every message, all 21, is gone.
        Screens.idleUntil(() -> centre.findViewById(R.id.device_message_empty).isShown(), 10000);
        assertTrue(centre.findViewById(R.id.device_message_empty).isShown());
        // Back leaves the device message list for the summary, where the broadcast row is opened
        // next.
        centre.onBackPressed();

        // Broadcasts: the list and the detail.
        openSummaryRow(centre, 2);
        waitFor(centre, "O autumn news");
        // A long press opens a broadcast (ItemEventListener: "long clicks replace clicks").
        RecyclerView broadcasts = centre.findViewById(R.id.recycler_view_notification_message);
        // Only rows that are laid out are children, so the broadcast must be on screen. It is
        // found by its title among each row's visible texts.
        for (int i = 0; i < broadcasts.getChildCount(); i++) {
            View row = broadcasts.getChildAt(i);
            if (Screens.visibleTexts(row).contains("O autumn news")) row.performLongClick();
        }
        // The body text shows only in the broadcast's detail.
        waitFor(centre, "O new brushes are in");
        centre.onBackPressed();
        // The first back closes the broadcast detail and the second leaves the broadcast list,
        // returning to the summary.
        centre.onBackPressed();

        // Invitations: accept.
        openSummaryRow(centre, 1);
        // `findViewById` gives null until the invitation view is built, so the wait is for the
        // view to exist.
        Screens.idleUntil(() -> centre.findViewById(R.id.button_share_message_agree) != null, 10000);
        click(centre, R.id.button_share_message_agree);
        // The status is read from `euCloud` because, once signed in on both clouds, the centre
        // answers on the EU cloud.
        Screens.idleUntil(() -> "ACCEPTED".equals(euCloud.invitationStatus(robot(3), me)), 10000);
        assertEquals("ACCEPTED", euCloud.invitationStatus(robot(3), me));
    }
}
