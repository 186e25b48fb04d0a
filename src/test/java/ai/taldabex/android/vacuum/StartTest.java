package ai.taldabex.android.vacuum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import com.dorrinia.android.robohome.views.login.LoginActivity;
import org.junit.Test;

public class StartTest extends AppTest {
    /** A fresh install (no stored account) goes from the launch screen to the login form. */
    @Test
    public void freshInstallLandsOnTheLoginForm() {
        signOut();
        Activity screen = launch();
        assertEquals(LoginActivity.class, screen.getClass());
        View password = screen.findViewById(R.id.edit_password);
        assertTrue(password != null && password.isShown());
    }
}
