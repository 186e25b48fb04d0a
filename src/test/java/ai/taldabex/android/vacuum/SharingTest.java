/*
 * Tests sharing a robot with other accounts: inviting, cancelling an invitation and removing a
 * shared user, including one whose share sits on the EU cloud. It also sends a map image to WeChat
 * Moments or Weibo, and refuses to share a trial robot's map. Sign-in, opening a setting and the
 * password come from MapsAndSchedulesTest. The install helper registers packages in Robolectric's
 * package manager, which makes the app see those apps as present. startedBy and
 * getNextStartedActivity then check which package the app handed an intent to.
 */
package ai.taldabex.android.vacuum;

import static ai.taldabex.android.vacuum.MapsAndSchedulesTest.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import androidx.recyclerview.widget.RecyclerView;
import app.activity.ExtraStore;
import app.ui.widget.GenericCell.CellType;
import com.dorrinia.android.robohome.views.settings.share_device.ShareDeviceActivity;
import com.dorrinia.android.robohome.views.share.ShareActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import java.util.UUID;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Sharing the robot with other accounts, sharing a map image. */
public class SharingTest extends AppTest {

    @Before
    public void signedOutWithARobot() {
        // Runs before each test, so each begins signed out with a new robot named "M robot".
        signedOutWithANewRobot("m-", "M robot", PASSWORD);
    }

    @Test
    public void theRobotIsSharedWithAnAccountThenTheInvitationCancelledAndASharedUserRemoved() {
        // Random suffixes keep both accounts unique each run.
        String friend = "m-friend-" + UUID.randomUUID() + "@example.com";
        String sharer = "m-sharer-" + UUID.randomUUID() + "@example.com";
        cloud.addAccount(friend, PASSWORD);
        cloud.addAccount(sharer, PASSWORD);
        // The sharer already shares the robot, so the share menu starts at one user.
        cloud.share(deviceId, sharer);
        // Signs in as the owner and opens the share setting from the robot's settings list.
        Activity screen = MapsAndSchedulesTest.openSetting(account, robot, CellType.SHARE_DEVICE);
        assertEquals(ShareDeviceActivity.class, screen.getClass());
        RecyclerView menu = screen.findViewById(R.id.recycler_view_share_device);
        // The user-count text is built from the app's format string with a count of 1.
        String oneUser = String.format(screen.getString(R.string.fragment_device_share_text_share_user_count), 1);
        Screens.idleUntil(() -> Screens.visibleTexts(screen).contains(oneUser), 5000);
        assertTrue(Screens.visibleTexts(screen).contains(oneUser));
        // The second menu row opens the form for adding an account.
        row(menu, 1).performClick();
        Screens.idleUntil(() -> screen.findViewById(R.id.fragment_add_share_account_edit) != null, 2000);
        // An account that nobody has: the app's message.
        type(screen, R.id.fragment_add_share_account_edit, "m-nobody-" + UUID.randomUUID() + "@example.com");
        click(screen, R.id.fragment_add_share_btn_ok);
        press(dialogWith(screen.getString(R.string.warning_account_not_exist), 5000), DialogInterface.BUTTON_POSITIVE);
        type(screen, R.id.fragment_add_share_account_edit, friend);
        click(screen, R.id.fragment_add_share_btn_ok);
        // The confirm button shows only after the friend's account has been found.
        Screens.idleUntil(() -> screen.findViewById(R.id.fragment_add_share_btn_sure).isShown(), 5000);
        click(screen, R.id.fragment_add_share_btn_sure);
        press(dialogWith(screen.getString(R.string.fragment_device_share_text_invitation_sent), 5000), DialogInterface.BUTTON_POSITIVE);
        // The invitation is recorded on the cloud as INVITED.
        assertEquals("INVITED", cloud.invitationStatus(deviceId, friend));
        // The owner's shares: the invitation first, then the user; each is cancelled from its row.
        Screens.idleUntil(() -> screen.findViewById(R.id.recycler_view_share_device) != null, 2000);
        // The first menu row opens the list of current shares.
        row(screen.findViewById(R.id.recycler_view_share_device), 0).performClick();
        RecyclerView[] shares = new RecyclerView[1];
        // Waits for both entries, the invitation and the sharer, with the second bound, before any
        // is cancelled.
        Screens.idleUntil(() -> (shares[0] = screen.findViewById(R.id.recycler_view_share_manager)) != null
                && shares[0].getAdapter().getItemCount() == 2 && shares[0].findViewHolderForAdapterPosition(1) != null, 5000);
        assertEquals(2, shares[0].getAdapter().getItemCount());
        // Cancels the first row, the invitation, which the cloud then marks as DISMISSED.
        cancelRow(screen, shares[0]);
        Screens.idleUntil(() -> "DISMISSED".equals(cloud.invitationStatus(deviceId, friend)) && shares[0].getAdapter().getItemCount() == 1, 10000);
        assertEquals("DISMISSED", cloud.invitationStatus(deviceId, friend));
        // The account is migrated once the app has signed in on both clouds: a user leaves the robot on the EU
        // cloud (as the app's rules say), so the robot is shared there too.
        euCloud.addAccount(sharer, PASSWORD, true, null, null, null, cloud.userId(sharer));
        euCloud.addDevice(account, deviceId, "M robot", 258, 5047, "LBPVCN1", "TALDABEX", "4.1.0");
        euCloud.share(deviceId, sharer);
        // The row left is the sharer; cancelling it must remove the robot from the sharer's
        // devices on the EU cloud.
        cancelRow(screen, shares[0]);
        Screens.idleUntil(() -> !euCloud.deviceIdsOf(sharer).contains(deviceId), 10000);
        assertFalse(euCloud.deviceIdsOf(sharer).contains(deviceId));
    }

    @Test
    public void theMapImageGoesToWeChatMomentsOrToWeiboOnceTheAppIsThere() {
        Activity share = openShare(account);
        // Neither app is installed yet, so each tile shows its tip instead of sharing.
        click(share, R.id.wechat_constraint);
        press(dialogWith(share.getString(R.string.activity_share_wechat_tip), 2000), DialogInterface.BUTTON_POSITIVE);
        click(share, R.id.sina_constraint);
        press(dialogWith(share.getString(R.string.activity_share_weibo_tip), 2000), DialogInterface.BUTTON_POSITIVE);
        // WeChat is registered with its signing certificate; Weibo needs none here.
        install("com.tencent.mm", new Signature(WECHAT_SIGNATURE));
        install("com.sina.weibo", null);
        // (A chat share carries a thumbnail that Robolectric's uncompressed PNG makes too big for the SDK's check.)
        click(share, R.id.moment_constraint);
        Intent moments = startedBy("com.tencent.mm");
        // The Moments tile sends a WeChat request whose scene is the timeline.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        click(share, R.id.sina_constraint);
        Intent weibo = startedBy("com.sina.weibo");
        assertEquals(Intent.ACTION_SEND, weibo.getAction());
        // The Weibo intent carries the image bytes, which must not be empty.
        assertTrue(weibo.getByteArrayExtra("com.sina.weibo.sdk.imageData").length > 0);
    }

    @Test
    public void aTriedRobotsMapIsNotShared() {
        String tester = "m-tester-" + UUID.randomUUID() + "@example.com";
        cloud.addAccount(tester, PASSWORD);
        // The tester uses the robot on a trial, not as owner or shared user.
        cloud.offerTrial(deviceId, "OPERATE", 5, 0, 1440, 30);
        cloud.startTrial(deviceId, tester);
        // With WeChat installed, the dialog seen can only be the trial refusal, not the
        // missing-app tip.
        install("com.tencent.mm", new Signature(WECHAT_SIGNATURE));
        Activity share = openShare(tester);
        for (int tile : new int[] {R.id.wechat_constraint, R.id.moment_constraint, R.id.sina_constraint}) {
            click(share, tile);
            press(dialogWith(share.getString(R.string.activity_random_try_warning_no_operate_permission), 2000), DialogInterface.BUTTON_POSITIVE);
        }
        // No tile started any activity.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** WeChat's signing certificate, which the WeChat SDK checks before it hands anything to the app. */
    private static final String WECHAT_SIGNATURE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /**
     * Logs in and, once Home lists the robot, opens the share screen as the robot screen's share icon does: the map
     * image through ExtraStore, the area, the duration and the robot's id.
     */
    private Activity openShare(String user) {
        // Waits for Home to list a robot before the share screen is opened.
        Activity home = MapsAndSchedulesTest.signIn(user);
        RecyclerView list = home.findViewById(R.id.fragment_device_recyclerview);
        Screens.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 10000);
        // A blank 240 by 320 bitmap stands in for the map image the robot screen would store.
        ExtraStore.INSTANCE.put("SHARE_BITMAP", Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888));
        Activity share = Screens.follow(new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("INTENT.INTENT_DEVICE_ID", deviceId).putExtra("AREA", "12").putExtra("DURATION", "30"), 500);
        assertEquals(ShareActivity.class, share.getClass());
        return share;
    }

    /**
     * Builds a bare PackageInfo and installs it in the shadow package manager, so lookups by
     * package name find it.
     */
    private static void install(String packageName, Signature signature) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        // Signatures are set only when given, so a package without one reports none.
        if (signature != null) app.signatures = new Signature[] {signature};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    /** The intent that the app last handed to {@code packageName}. */
    private static Intent startedBy(String packageName) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        // The package is read from the component when the intent names one, otherwise from its set
        // package.
        assertEquals(packageName, started.getComponent() != null ? started.getComponent().getPackageName() : started.getPackage());
        return started;
    }

    /** Cancels the share in the first row, confirming. */
    private static void cancelRow(Activity screen, RecyclerView shares) {
        // Waits for the first row to be bound, since rows are replaced as shares are cancelled.
        Screens.idleUntil(() -> shares.findViewHolderForAdapterPosition(0) != null, 2000);
        row(shares, 0).findViewById(R.id.share_manager_cancel_btn).performClick();
        press(dialogWith(screen.getString(R.string.fragment_device_share_warning_cancel_share), 2000), DialogInterface.BUTTON_POSITIVE);
    }

    private static android.view.View row(RecyclerView list, int position) {
        // Waits up to 2 seconds for the row to be bound before returning its view.
        Screens.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
