package ai.taldabex.android.vacuum;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Properties;
import com.dorrinia.android.robohome.views.launch.LaunchActivity;
import java.util.List;
import localcloud.LocalCloud;
import org.junit.After;
import org.junit.BeforeClass;
import java.util.UUID;
import app.context.UserRepository;
import app.device3.BrokerConnectionManager;
import app.device3.DeviceManager;
import standinrobot.StandInRobot;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the tests that run the app: both local clouds start once, before the first Application is created, and the
 * app is pointed at them. Users act through the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static LocalCloud cloud;
    protected static LocalCloud euCloud;

    @BeforeClass
    public static void startStandIns() {
        if (cloud == null) {
            cloud = LocalCloud.start();
            cloud.install("primary");
            euCloud = LocalCloud.start();
            euCloud.install("eu");
            System.setProperty("taldabex.sentry.dsn", "");
        }
        startBroker();
    }

    /**
     * Starts the cloud MQTT broker once (Moquette, in-process on 127.0.0.1) and points the app's broker URIs at it,
     * before CloudMqttClient first reads them; returns its URI.
     */
    protected static String startBroker() {
        if (brokerPort == 0) {
            brokerPort = freePort();
            broker = moquette(brokerPort);
            System.setProperty("taldabex.mqtt.cloud", "tcp://127.0.0.1:" + brokerPort);
            System.setProperty("taldabex.mqtt.cloud2", "tcp://127.0.0.1:" + brokerPort);
        }
        return "tcp://127.0.0.1:" + brokerPort;
    }

    protected static Server broker;
    protected static int brokerPort;

    protected static int freePort() {
        try (ServerSocket probe = new ServerSocket(0)) {
            return probe.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A Moquette broker on 127.0.0.1 at the port given. */
    protected static Server moquette(int port) {
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", Integer.toString(port));
        config.setProperty("persistence_enabled", "false");
        config.setProperty("allow_anonymous", "true");
        config.setProperty("telemetry_enabled", "false");
        config.setProperty("netty.mqtt.message_size", "131072");
        config.setProperty("data_path", "target/moquette-data/" + port + "/");
        Server server = new Server();
        try {
            server.startServer(new MemoryConfig(config));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    /** What logging out does: the sessions on both clouds, the robot controllers and the broker links end. */
    protected static void signOut() {
        // A broker connection still under way (an earlier test's) ends first, as it would before a user signs out.
        Screens.idleUntil(() -> !app.command.CloudMqttClient.Companion.primaryClient().isConnecting(), 5000);
        UserRepository.Companion.getPrimaryRepository().clearSession();
        UserRepository.Companion.getSecondaryRepository().clearSession();
        DeviceManager.Companion.getInstance().disconnectAll();
        BrokerConnectionManager.Companion.disconnectAll();
    }

    /** The account, the robot's id and the stand-in robot of a test that runs with a robot of its own. */
    protected String account;
    protected String deviceId;
    protected StandInRobot robot;

    /** Signs out, then makes a new account (its name begins with {@code prefix}) with a robot named {@code name}. */
    protected void signedOutWithANewRobot(String prefix, String name, String password) {
        signOut();
        account = prefix + UUID.randomUUID() + "@example.com";
        deviceId = UUID.randomUUID().toString();
        cloud.addAccount(account, password);
        robot = robotOf(account, deviceId, name);
    }

    @After
    public void robotOff() {
        if (robot != null) robot.close();
    }

    /** A new account's robot on the primary cloud, as the app's vacuum model, and the stand-in robot on the broker. */
    protected static StandInRobot robotOf(String account, String deviceId, String name) {
        cloud.addDevice(account, deviceId, name, 258, 5047, "LBPVCN1", "TALDABEX", "4.1.0");
        return new StandInRobot(startBroker(), deviceId).connect();
    }

    /** Starts the app from its launcher and follows it to the screen it settles on. */
    protected static Activity launch() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // activities that earlier screens started are not the launch's
        }
        return Screens.follow(new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 5000);
    }

    /** Follows the activity that the app starts next, if any, within the time given. */
    protected static Activity next(long millis) {
        return next(millis, null);
    }

    /** As {@link #next(long)}, but stops at the first activity of type {@code settled}. */
    protected static Activity next(long millis, Class<? extends Activity> settled) {
        Intent[] next = new Intent[1];
        Screens.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
        return next[0] == null ? null : Screens.follow(next[0], millis, settled);
    }

    /** The dialog shown last, once background work has had the time given to bring it up. */
    protected static Dialog latestDialog(long millis) {
        Dialog[] shown = new Dialog[1];
        Screens.idleUntil(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0].isShowing(), millis);
        return shown[0];
    }

    /** The dialog that shows {@code text}, once background work has had the time given to bring it up; or null. */
    protected static Dialog dialogWith(String text, long millis) {
        Dialog[] shown = new Dialog[1];
        Screens.idleUntil(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0].isShowing()
                && dialogTexts(shown[0]).contains(text), millis);
        return shown[0] != null && shown[0].isShowing() && dialogTexts(shown[0]).contains(text) ? shown[0] : null;
    }

    /** The texts of the dialog shown last. */
    protected static List<String> dialogTexts(Dialog dialog) {
        return Screens.visibleTexts(dialog.getWindow().getDecorView());
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, say) of an alert dialog. */
    protected static void press(Dialog dialog, int which) {
        Button button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        assertNotNull(field);
        field.setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** On the login screen: agrees to the terms and the privacy policy when the app asks for them. */
    protected static void agreeToTerms() {
        for (int i = 0; i < 2; i++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog == null || !dialog.isShowing()) return;
            press(dialog, DialogInterface.BUTTON_POSITIVE);
        }
    }

    /** From the login screen, logs in with the form and returns the screen the app goes to (Home, once there). */
    protected static Activity logIn(Activity login, String account, String password) {
        agreeToTerms();
        type(login, R.id.edit_username, account);
        type(login, R.id.edit_password, password);
        click(login, R.id.button_login);
        return next(10000, ai.taldabex.android.app.views.home.HomeActivity.class);
    }
}
