package ai.taldabex.android.vacuum;

import android.app.Activity;
import com.dorrinia.android.robohome.views.login.LoginActivity;
import org.junit.Test;
import standinrobot.StandInRobot;

/**
 * The start example, no test: run with
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * It starts the stand-ins (the local clouds, the MQTT broker and a stand-in robot of the seeded account
 * demo@example.com, password demo1234), lets Robolectric create BaseApplication from the manifest, starts
 * LaunchActivity, follows each activity that the app starts, and prints the screen it lands on; from the login
 * screen it logs in with the seeded account and prints Home, with the robot's card and its live state.
 */
public class StartApp extends AppTest {
    static final String ACCOUNT = "demo@example.com";
    static final String PASSWORD = "demo1234";
    static final String ROBOT_ID = "5e0c4b1a-7d2f-4c3e-9a61-0b8d2f6e4c10";

    @Test
    public void start() {
        if (cloud.userId(ACCOUNT) == null) {
            cloud.addAccount(ACCOUNT, PASSWORD);
            // The robot is bound to the account through the local cloud's own state (AddRobotTest adds one through the app).
            cloud.addDevice(ACCOUNT, ROBOT_ID, "Demo robot", 258, 5047, "LBPVCN1", "TALDABEX", "4.1.0");
        }
        StandInRobot robot = new StandInRobot(startBroker(), ROBOT_ID).connect();
        Activity screen = launch();
        print(screen);
        if (screen instanceof LoginActivity && (screen = logIn(screen, ACCOUNT, PASSWORD)) != null) {
            Screens.idleUntil(() -> false, 5000);
            print(screen);
        }
        robot.close();
    }

    private static void print(Activity screen) {
        System.out.println("StartApp: landed on " + screen.getClass().getName());
        for (String text : Screens.visibleTexts(screen)) System.out.println("StartApp:   " + text);
    }
}
