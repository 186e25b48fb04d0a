package ai.taldabex.android.vacuum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import ai.taldabex.android.app.views.home.HomeActivity;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import androidx.recyclerview.widget.RecyclerView;
import com.dorrinia.android.robohome.views.login.LoginActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Automatic sign-in, log in with account and password, log out and an expired session. */
public class AccountTest extends AppTest {
    private static final String ACCOUNT = "anna@example.com";
    private static final String PASSWORD = "secret12";

    @Before
    public void signedOutWithAnAccount() {
        signOut();
        // Adds the account only when the cloud has no user id for it, so later setups reuse it
        // rather than adding it twice.
        if (cloud.userId(ACCOUNT) == null) cloud.addAccount(ACCOUNT, PASSWORD);
    }

    @Test
    public void logInGoesHomeAndTheNextStartSignsInByItself() {
        Activity login = launch();
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals(HomeActivity.class, logIn(login, ACCOUNT, PASSWORD).getClass());
        // The second launch has no logIn call, so reaching Home shows the saved session signed in
        // by itself.
        assertEquals(HomeActivity.class, launch().getClass());
    }

    @Test
    public void wrongPasswordShowsTheLoginScreensMessage() {
        Activity login = launch();
        assertEquals(null, logIn(login, ACCOUNT, "wrong-password"));
        assertNotNull(dialogWith(login.getString(R.string.activity_login_warning_invalid_account_password), 5000));
    }

    @Test
    public void refusedRefreshTokenGoesToLoginWithTheReloginPrompt() {
        logIn(launch(), ACCOUNT, PASSWORD);
        // Expired after a real login, so the next launch's token refresh is refused.
        cloud.expireSession(ACCOUNT);
        Activity screen = launch();
        assertEquals(LoginActivity.class, screen.getClass());
        assertEquals(screen.getString(R.string.activity_login_warning_login_expired), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOutFromTheProfileTabEndsTheSession() {
        Activity home = logIn(launch(), ACCOUNT, PASSWORD);
        click(home, R.id.bottom_profile);
        RecyclerView list = home.findViewById(R.id.fragment_profile_recyclerview);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Screens.idleUntil(() -> home.findViewById(R.id.button_logout) != null, 2000);
        click(home, R.id.button_logout);
        assertEquals(LoginActivity.class, next(5000).getClass());
        // A fresh launch still lands on Login, so the session was not kept.
        assertEquals(LoginActivity.class, launch().getClass());
    }

    @Test
    public void anExpiredSessionAtHomeWarnsAndGoesBackToLogin() {
        Activity home = logIn(launch(), ACCOUNT, PASSWORD);
        click(home, R.id.bottom_profile);
        // An e-mail account's profile is saved on the EU cloud.
        euCloud.expireSession(ACCOUNT);
        RecyclerView list = home.findViewById(R.id.fragment_profile_recyclerview);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.generic_cell_parent).performClick();
        // Confirming this dialog leads to a request that meets the expired session, so the warning
        // is awaited for up to 10 s.
        press(latestDialog(2000), DialogInterface.BUTTON_POSITIVE);
        Dialog alert = dialogWith(home.getString(R.string.warning_login_expired), 10000);
        assertNotNull(alert);
        press(alert, DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class, next(5000).getClass());
    }
}
