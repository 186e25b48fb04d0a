package ai.taldabex.android.vacuum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import org.robolectric.RuntimeEnvironment;
import com.dorrinia.android.robohome.views.launch.LaunchActivity;
import com.dorrinia.android.robohome.views.login.LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** S1: a fresh install (no stored account) goes from the launch screen to the login form. */
    @Test
    public void freshInstallLandsOnTheLoginForm() {
        Activity screen = Screens.follow(new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class), 5000);
        assertEquals(LoginActivity.class, screen.getClass());
        View password = screen.findViewById(R.id.edit_password);
        assertTrue(password != null && password.isShown());
    }
}
