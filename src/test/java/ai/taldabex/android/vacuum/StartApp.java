package ai.taldabex.android.vacuum;

import android.app.Activity;
import android.content.Intent;
import org.robolectric.RuntimeEnvironment;
import com.dorrinia.android.robohome.views.launch.LaunchActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example, no test: run with
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Robolectric creates BaseApplication from the manifest; LaunchActivity starts, and each activity that the app
 * starts is followed; the screen it lands on is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Screens.follow(launch, 5000);
        System.out.println("StartApp: landed on " + screen.getClass().getName());
        for (String text : Screens.visibleTexts(screen)) System.out.println("StartApp:   " + text);
    }
}
