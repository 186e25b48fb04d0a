/*
 * Drives the account screens end to end on Robolectric, from the app's launch, against the cloud
 * held in the `cloud` and `euCloud` fields. Each test starts signed out, with the shared ACCOUNT
 * present on the cloud. It reaches screens through the login form, the profile tab's rows (by
 * adapter position) or intents that are delivered directly. It checks the result on the cloud's
 * stored profile or in the views, dialogs, toasts and notifications shown. Helpers wait for
 * background work with bounded polls. Where the app ends the process, a temporary SecurityManager
 * turns the exit into a status that the test can read.
 */
package ai.taldabex.android.vacuum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.taldabex.android.app.views.home.HomeActivity;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.robot.LocaleManager;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.dorrinia.android.robohome.views.login.LoginActivity;
import com.dorrinia.android.robohome.wechat.WXEntryActivity;
import com.dorrinia.android.robohome.wechat.WechatRegisterActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import java.security.Permission;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account screens, each from the app's start through its screens against the local cloud. */
public class AccountJobsTest extends AppTest {
    /**
     * This shared account is created once and then reused by every test that logs in through
     * home().
     */
    private static final String ACCOUNT = "s-helper@example.com";
    private static final String PASSWORD = "s-secret1";
    /** The WeChat app's public signing certificate, which the WeChat SDK checks before it calls the app installed. */
    private static final String WECHAT_CERTIFICATE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b3009060355040613023836311230100603"
            + "55040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e742054656368"
            + "6e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e67"
            + "7a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e"
            + "170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813"
            + "094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f"
            + "6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f75"
            + "20526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06"
            + "092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8e"
            + "db0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abe"
            + "b68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101"
            + "050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad"
            + "341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389"
            + "a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /**
     * Runs before every test and again in the middle of the WeChat test. An account is added only
     * when the cloud lacks it, so repeated runs reuse the same account.
     */
    @Before
    public void signedOut() {
        signOut();
        if (cloud.userId(ACCOUNT) == null) cloud.addAccount(ACCOUNT, PASSWORD);
    }

    /** Puts the WeChat app on the phone, as the SDK recognises it. */
    private static void installWechat() {
        // The SDK sees the WeChat app as installed only if both the package name and the signature
        // match. The signature is built from the certificate bytes held in the constant.
        android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new android.content.pm.Signature[] {new android.content.pm.Signature(WECHAT_CERTIFICATE)};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** Runs {@code action}, which ends the process in the app; the exit is caught, and its status returned. */
    private static int exitStatusOf(Runnable action) {
        // The status is kept in an array so that the anonymous SecurityManager can write to it. It
        // stays -1 when the action never calls exit.
        int[] status = {-1};
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check is allowed, so only exit is intercepted.
            @Override public void checkPermission(Permission perm) {}
            // Throwing stops the exit from ending the test JVM, and the exception is caught just
            // below.
            @Override public void checkExit(int code) { status[0] = code; throw new SecurityException("exit " + code); }
        });
        try {
            action.run();
        } catch (SecurityException expected) {
        } finally {
            // The previous manager is restored even when the action throws something else.
            System.setSecurityManager(before);
        }
        return status[0];
    }

    /** The alert shown last (not a loading dialog), once background work has brought it up. */
    private static Dialog showing() {
        Dialog[] shown = new Dialog[1];
        // The predicate records the latest dialog as it checks it. Only a showing AlertDialog, of
        // either the platform or the AppCompat kind, counts. The wait gives up after 5000 ms, and
        // the dialog last seen is then returned, which can be null or not showing.
        Screens.idleUntil(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0].isShowing()
                && (shown[0] instanceof androidx.appcompat.app.AlertDialog || shown[0] instanceof android.app.AlertDialog), 5000);
        return shown[0];
    }

    /** Checks the alert's text and closes it with its positive button. */
    private static void closeShowing(String text) {
        Dialog alert = showing();
        assertShows(alert, text);
        press(alert, DialogInterface.BUTTON_POSITIVE);
    }

    private static String message(Dialog dialog) {
        // Joining every text of the dialog with "|" lets a single contains check match the title,
        // the message or a button.
        return String.join("|", dialogTexts(dialog));
    }

    private static void assertShows(Dialog dialog, String text) {
        assertTrue(message(dialog) + " lacks " + text, message(dialog).contains(text));
    }

    private static Activity home() {
        // Logs ACCOUNT in from a fresh launch and requires the home screen, then opens the profile
        // tab that profileRow and tapProfileRow work on.
        Activity home = logIn(launch(), ACCOUNT, PASSWORD);
        assertEquals(HomeActivity.class, home.getClass());
        click(home, R.id.bottom_profile);
        return home;
    }

    /** On the profile tab, taps the row at {@code position} and returns the screen it opens, if any. */
    private static Activity profileRow(Activity home, int position) {
        // Returns whatever screen starts within 3000 ms. Rows that open a dialog instead are
        // tapped with tapProfileRow.
        tapProfileRow(home, position);
        return next(3000);
    }

    private static void tapProfileRow(Activity home, int position) {
        RecyclerView list = home.findViewById(R.id.fragment_profile_recyclerview);
        // A row outside the visible window has no view holder until the list has scrolled to it
        // and the main looper has laid it out. Without this, the lookup below returns null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.generic_cell_parent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void consentAsksForTermsThenPrivacyThenOffersWechatAndIsKept() {
        installWechat();
        // On a first launch, the WeChat login stays hidden until the terms and then a second,
        // separate privacy dialog are both accepted.
        Activity login = launch();
        View wechat = login.findViewById(R.id.text_wechat_login);
        assertFalse(wechat.isShown());
        Dialog terms = showing();
        press(terms, DialogInterface.BUTTON_POSITIVE);
        Dialog privacy = showing();
        assertTrue(privacy != terms);
        press(privacy, DialogInterface.BUTTON_POSITIVE);
        assertFalse(privacy.isShowing());
        assertTrue(wechat.isShown());
        // The dialog record is cleared so that the assertNull below sees only dialogs from the
        // second launch. No dialog there, together with a visible WeChat button, shows that the
        // consent was kept.
        ShadowDialog.reset();
        assertTrue(launch().findViewById(R.id.text_wechat_login).isShown());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void decliningTheTermsQuits() {
        launch();
        Dialog terms = showing();
        // Declining the terms ends the process with status 0.
        assertEquals(0, exitStatusOf(() -> press(terms, DialogInterface.BUTTON_NEGATIVE)));
    }

    @Test
    public void registerByPhoneWithTheSmsCodeGoesHome() {
        String phone = "13900000101";
        Activity login = launch();
        agreeToTerms();
        click(login, R.id.button_register);
        Activity register = next(3000);
        type(register, R.id.input_phone, phone);
        click(register, R.id.btn_get_code);
        Screens.idleUntil(() -> cloud.lastSmsCode(phone) != null, 5000);
        // Any code other than the one sent is typed first. If "000000" was sent, "111111" is typed
        // instead. Either way the app must reject it with its wrong-code warning before the real
        // code is tried.
        type(register, R.id.input_code, "000000".equals(cloud.lastSmsCode(phone)) ? "111111" : "000000");
        type(register, R.id.phone_input_password, "s-pass12");
        ((android.widget.CheckBox) register.findViewById(R.id.phone_register_checkbox)).setChecked(true);
        click(register, R.id.phone_btn_register);
        closeShowing(register.getString(R.string.warning_wrong_verify_code));
        type(register, R.id.input_code, cloud.lastSmsCode(phone));
        click(register, R.id.phone_btn_register);
        assertEquals(HomeActivity.class, next(10000).getClass());
        assertNotNull(cloud.userId(phone));
    }

    // An e-mail account that is not activated yet, activated with the code from the mail.
    @Test
    public void disabledEmailAccountIsActivatedWithTheMailedCode() {
        // The account is created inactive, so logging in leads to the e-mail activation form
        // rather than home.
        String account = "s-inactive@example.com";
        if (cloud.userId(account) == null) cloud.addAccount(account, PASSWORD, false);
        Activity login = launch();
        // For the inactive account the test expects no next screen. The alert's positive button
        // then starts the activation, which mails a code.
        assertNull(logIn(login, account, PASSWORD));
        press(showing(), DialogInterface.BUTTON_POSITIVE);
        Screens.idleUntil(() -> cloud.lastEmailCode(account) != null, 5000);
        android.widget.TextView code = login.findViewById(R.id.fragment_activate_email_edit);
        assertEquals(login.getString(R.string.fragment_activate_email_hint_code), code.getHint().toString());
        assertEquals(login.getString(R.string.fragment_activate_email_button_activate),
                ((android.widget.TextView) login.findViewById(R.id.fragment_activate_email_btn)).getText().toString());
        // A leading 9 makes the typed code one digit longer than the one mailed, so it can never
        // match.
        type(login, R.id.fragment_activate_email_edit, "9" + cloud.lastEmailCode(account));
        click(login, R.id.fragment_activate_email_btn);
        closeShowing(login.getString(R.string.warning_wrong_verify_code));
        type(login, R.id.fragment_activate_email_edit, cloud.lastEmailCode(account));
        click(login, R.id.fragment_activate_email_btn);
        Dialog done = showing();
        assertShows(done, login.getString(R.string.fragment_activate_success_tip));
        press(done, DialogInterface.BUTTON_POSITIVE);
        assertEquals(HomeActivity.class, next(10000).getClass());
    }

    @Test
    public void backOnTheActivationScreenAfterItIsRecreatedReturnsToTheOneLoginForm() {
        String account = "s-inactive-back@example.com";
        if (cloud.userId(account) == null) cloud.addAccount(account, PASSWORD, false);
        Activity login = launch();
        assertNull(logIn(login, account, PASSWORD));
        press(showing(), DialogInterface.BUTTON_POSITIVE);
        // The test waits for the activation form before recreating, so the recreated activity must
        // restore that state.
        Screens.idleUntil(() -> login.findViewById(R.id.fragment_activate_email_edit) != null, 5000);
        login.recreate();
        Activity[] again = new Activity[1];
        // Recreation gives a new LoginActivity instance. The lifecycle monitor is polled for a
        // resumed one that is not the old object.
        Screens.idleUntil(() -> (again[0] = androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED).stream()
                .filter(a -> a instanceof LoginActivity && a != login).findFirst().orElse(null)) != null, 5000);
        again[0].onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back on the restored activation form must not close the activity. It must leave exactly
        // one LoginFragment, with the username field visible, and no stacked duplicate.
        assertFalse(again[0].isFinishing());
        assertEquals(1, ((LoginActivity) again[0]).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof app.account.LoginFragment).count());
        assertTrue(again[0].findViewById(R.id.edit_username).isShown());
    }

    @Test
    public void resetPasswordBySmsCodeThenLogInWithTheNewOne() {
        String phone = "13900000102";
        // The phone number serves both as the account name and as its phone, so the reset code
        // goes out by SMS.
        if (cloud.userId(phone) == null) cloud.addAccount(phone, PASSWORD, true, phone);
        resetPasswordAndLogIn(phone, () -> cloud.lastSmsCode(phone));
    }

    @Test
    public void resetPasswordByMailedCodeThenLogInWithTheNewOne() {
        String account = "s-reset@example.com";
        if (cloud.userId(account) == null) cloud.addAccount(account, PASSWORD);
        resetPasswordAndLogIn(account, () -> cloud.lastEmailCode(account));
    }

    /** From login: asks for a code, gives a wrong one (the app's message), then the sent one, and logs in anew. */
    private static void resetPasswordAndLogIn(String account, java.util.function.Supplier<String> sentCode) {
        Activity login = launch();
        agreeToTerms();
        click(login, R.id.button_reset_password);
        Activity reset = next(3000);
        type(reset, R.id.edit_account, account);
        click(reset, R.id.button_get_code);
        // The new-password fields appear only after a code has been requested, so they are waited
        // for before typing.
        Screens.idleUntil(() -> reset.findViewById(R.id.edit_new_pwd) != null && reset.findViewById(R.id.edit_new_pwd).isShown(), 5000);
        type(reset, R.id.edit_new_pwd, "s-new-pw1");
        type(reset, R.id.edit_confirm_pwd, "s-new-pw1");
        type(reset, R.id.edit_code, "9" + sentCode.get());
        click(reset, R.id.button_done);
        closeShowing(reset.getString(R.string.warning_wrong_verify_code));
        type(reset, R.id.edit_code, sentCode.get());
        click(reset, R.id.button_done);
        // A successful reset sends the user back to login, where only the new password is then
        // accepted.
        closeShowing(reset.getString(R.string.fragment_reset_pwd_warning_password_reset_relogin));
        Activity again = next(3000);
        assertEquals(LoginActivity.class, again.getClass());
        assertEquals(HomeActivity.class, logIn(again, account, "s-new-pw1").getClass());
    }

    /** The reply intent that the WeChat app sends back for an authorization with {@code code}. */
    private static Intent wechatReply(String code) {
        // Builds the response as the WeChat SDK would see it. The state must be the one the app
        // sent with its request, and the code is the one registered on the cloud for this login.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "example_android";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        int version = 0x27000D00;
        // The response is addressed to WXEntryActivity, and the extras carry the reply fields
        // under the keys the SDK reads, together with the checksum it checks.
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", version)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, version, "com.tencent.mm"));
    }

    @Test
    public void newWechatUserBindsAPhoneAndTheNextWechatLoginGoesHome() {
        String phone = "13900000103";
        installWechat();
        Activity login = launch();
        agreeToTerms();
        click(login, R.id.text_wechat_login);
        // Tapping WeChat login starts an activity in the WeChat package, which shows the app
        // handed off to WeChat.
        Intent toWechat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWechat.getComponent().getPackageName());
        // The cloud links the code to a union id. A union id with no account yet leads the app to
        // the bind-phone screen.
        cloud.addWechatCode("s-wx-1", "s-union-1", "S Wechat");
        Activity bind = Screens.follow(wechatReply("s-wx-1"), 5000);
        assertEquals(WechatRegisterActivity.class, bind.getClass());
        type(bind, R.id.input_phone, phone);
        click(bind, R.id.button_code);
        Screens.idleUntil(() -> cloud.lastSmsCode(phone) != null, 5000);
        click(bind, R.id.image_check);
        type(bind, R.id.input_code, cloud.lastSmsCode(phone));
        type(bind, R.id.input_password, "s-wx-pw1");
        click(bind, R.id.button_bind_account);
        assertEquals(HomeActivity.class, next(10000).getClass());
        // The user signs out, and a new code for the same union id must now lead straight home,
        // because the bind created the account.
        signedOut();
        cloud.addWechatCode("s-wx-2", "s-union-1", "S Wechat");
        assertEquals(HomeActivity.class, Screens.follow(wechatReply("s-wx-2"), 10000).getClass());
    }

    @Test
    public void deleteAccountNeedsTheAccountTypedAndDeletesItOnBothClouds() {
        String account = "s-delete@example.com";
        if (cloud.userId(account) == null) cloud.addAccount(account, PASSWORD);
        Activity home = logIn(launch(), account, PASSWORD);
        click(home, R.id.bottom_profile);
        // Row 5 of the profile list opens the delete-account screen.
        Activity delete = profileRow(home, 5);
        click(delete, R.id.btn_delete_account);
        Dialog ask = showing();
        ((EditText) ask.findViewById(R.id.input_name)).setText("someone-else@example.com");
        press(ask, DialogInterface.BUTTON_POSITIVE);
        // A name that differs from the account only shows a toast, and nothing is deleted.
        assertEquals(delete.getString(R.string.activity_delete_account_input_account_invalid_tip), ShadowToast.getTextOfLatestToast());
        click(delete, R.id.btn_delete_account);
        Dialog again = showing();
        ((EditText) again.findViewById(R.id.input_name)).setText(account);
        press(again, DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class, next(10000).getClass());
        // The account must be gone from both clouds, not only from the one the app logged into.
        assertNull(cloud.userId(account));
        assertNull(euCloud.userId(account));
    }

    @Test
    public void languageChoiceIsStoredAndTheAppRestarts() {
        LocaleManager locales = LocaleManager.Companion.getInstance(RuntimeEnvironment.getApplication());
        LocaleManager.Language before = locales.getLanguage();
        try {
            chooseGermanAndRestart();
        } finally {
            // The language is stored for the app, so it is restored even when an assertion fails,
            // keeping other tests in the original language.
            locales.setLanguage(before);
        }
    }

    private static void chooseGermanAndRestart() {
        Activity languages = profileRow(home(), 6);
        RecyclerView list = languages.findViewById(R.id.language_recycler_view);
        // Row 5 of the language list is the one the assertion below expects to be German. It is
        // scrolled into view so that it has a view holder.
        list.scrollToPosition(5);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        ((com.dorrinia.android.robohome.views.controls.CenterToolbar) languages.findViewById(R.id.tool_bar_language)).getRightButtonText().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog restart = showing();
        assertShows(restart, languages.getString(R.string.warning_restart_app_change_language));
        assertEquals(LocaleManager.Language.GERMAN, LocaleManager.Companion.getInstance(languages).getLanguage());
        // Confirming the restart ends the process with status 0. The activity started just before
        // the exit must clear the task.
        assertEquals(0, exitStatusOf(() -> press(restart, DialogInterface.BUTTON_POSITIVE)));
        Intent restartIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Masking with FLAG_ACTIVITY_CLEAR_TASK checks that this one flag is set, whatever other
        // flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restartIntent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Activity login = launch();
        // A fresh launch must come up with its configuration set to German.
        assertEquals("de", login.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void helpTermsAndContactPagesOpenFromTheProfileTab() {
        Activity home = home();
        // Rows 10, 12 and 11 open help, terms and contact. Help loads a remote https page, while
        // the terms are loaded from inline data.
        Activity help = profileRow(home, 10);
        WebView helpView = help.findViewById(R.id.webview_help);
        assertTrue(shadowOf(helpView).getLastLoadedUrl().startsWith("https://"));
        Activity terms = profileRow(home, 12);
        WebView termsView = terms.findViewById(R.id.user_term_webView);
        assertTrue(shadowOf(termsView).getLastLoadDataWithBaseURL().data.length() > 0);
        Activity contact = profileRow(home, 11);
        assertFalse(Screens.visibleTexts(contact).isEmpty());
    }

    @Test
    public void pushRegistersAfterLoginAndANotificationIsShown() {
        home();
        // Registering for push after login is background work, so the test waits until the cloud
        // holds a token for ACCOUNT.
        Screens.idleUntil(() -> !cloud.pushTokens(ACCOUNT).isEmpty(), 5000);
        assertFalse(cloud.pushTokens(ACCOUNT).isEmpty());
        Context app = RuntimeEnvironment.getApplication();
        // A broadcast of the push SDK's receive action, limited to this package, stands for a
        // message arriving from the push service.
        Intent push = new Intent(MessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra("type", "notification").putExtra("title", "S title").putExtra("summary", "S body");
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals("S title", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle());
        // A robot event while the app is open goes to the app, not to the notification shade.
        Bundle event = new Bundle();
        // The device id is a name-based UUID, so the same robot name always gives the same id.
        event.putString("device_id", java.util.UUID.nameUUIDFromBytes("s-robot-1".getBytes()).toString());
        event.putString("alert_key", "device.vacuum.error");
        event.putString("created_time", "2026-01-02 03:04:05+0000");
        app.sendBroadcast(new Intent(push).putExtra("title", "S event").putExtra("extra_map", event));
        shadowOf(Looper.getMainLooper()).idle();
        // The count stays at one, so the robot event posted no notification of its own.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    private static void saveFromToolbar(Activity screen, int toolbar) {
        ((com.dorrinia.android.robohome.views.controls.CenterToolbar) screen.findViewById(toolbar)).getRightButtonText().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String birthdayShown(RecyclerView list) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        // Returns null while row 1 is not laid out, so the wait below simply polls again.
        return row == null ? null : ((TextView) row.itemView.findViewById(R.id.generic_cell_description)).getText().toString();
    }

    /** A field of the account's profile on the cloud ("" when absent). */
    private static String profile(localcloud.LocalCloud on, String account, String field) {
        try {
            String json = on.userJson(account);
            // A missing account, or a missing field, both give "", because optString returns ""
            // for an absent key. A malformed body fails the test instead.
            return json == null ? "" : new org.json.JSONObject(json).optString(field);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void profileTabUploadsAnAvatarFromTheGallery() throws Exception {
        Activity home = home();
        RecyclerView list = home.findViewById(R.id.fragment_profile_recyclerview);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fragment_profile_portrait_iv).performClick();
        ((View) ShadowDialog.getLatestDialog().findViewById(R.id.text_from_album)).performClick();
        // The gallery choice is started for a result, and the pick is answered with a 40×40 PNG
        // written to a temporary file.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        java.io.File image = java.io.File.createTempFile("s-avatar", ".png");
        android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(image));
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(image)));
        Screens.idleUntil(() -> !profile(euCloud, ACCOUNT, "icon").isEmpty(), 5000);
        Dialog after = ShadowDialog.getLatestDialog();
        // If no icon was stored, the failure message shows the text of the dialog still open, so
        // an upload error is visible.
        assertFalse(after.isShowing() ? message(after) : "no upload", profile(euCloud, ACCOUNT, "icon").isEmpty());
    }

    @Test
    public void profileTabUploadsAnAvatarTakenWithTheCamera() throws Exception {
        Activity home = home();
        // The camera path is tested with the camera and both storage permissions granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tapAvatarWithACameraApp(home);
        ((View) ShadowDialog.getLatestDialog().findViewById(R.id.text_from_camera)).performClick();
        Intent shot = shadowOf(home).getNextStartedActivityForResult().intent;
        // The camera app writes the photo through the app's FileProvider.
        android.net.Uri output = shot.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (java.io.OutputStream photo = home.getContentResolver().openOutputStream(output)) {
            android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, photo);
        }
        shadowOf(home).receiveResult(shot, Activity.RESULT_OK, new Intent());
        Screens.idleUntil(() -> !profile(euCloud, ACCOUNT, "icon").isEmpty(), 5000);
        assertFalse(profile(euCloud, ACCOUNT, "icon").isEmpty());
    }

    /** Gives the phone a camera app and taps the profile's avatar, which offers the camera. */
    private static void tapAvatarWithACameraApp(Activity home) {
        org.robolectric.shadows.ShadowPackageManager packages = shadowOf(home.getPackageManager());
        // The camera option needs a camera feature and an activity that resolves
        // ACTION_IMAGE_CAPTURE. The fake camera app provides both.
        packages.setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true);
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Camera";
        packages.addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
        RecyclerView list = home.findViewById(R.id.fragment_profile_recyclerview);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fragment_profile_portrait_iv).performClick();
    }

    /** FileProvider keeps the roots it first read for the whole run, but each test's files lie in a folder of its own. */
    private static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // The static cache is reached through reflection and emptied, so the next FileProvider use
        // reads the roots again for this test's folders.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void profileTabOpensTheCameraWithOnlyTheCameraPermission() throws Exception {
        Activity home = home();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        tapAvatarWithACameraApp(home);
        // The cache is cleared both before the tap and in finally, so neither earlier nor later
        // tests see roots from another test's folder.
        forgetFileProviderRoots();
        try {
            ((View) ShadowDialog.getLatestDialog().findViewById(R.id.text_from_camera)).performClick();
            Screens.idleUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null, 5000);
            org.robolectric.shadows.ShadowActivity.IntentForResult shot = shadowOf(home).getNextStartedActivityForResult();
            // With only CAMERA granted, the capture intent must still start and still carry an
            // output Uri.
            assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shot == null ? null : shot.intent.getAction());
            assertNotNull(shot.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT));
        } finally {
            forgetFileProviderRoots();
        }
    }

    @Test
    public void profileTabShowsTheGuidesAgainAndFindsTheAppUpToDate() {
        alexa.GuideSettings guides = alexa.GuideSettings.Companion.getInstance();
        guides.setFirstGuide(true);
        guides.setManualControlGuide(true);
        Activity home = home();
        tapProfileRow(home, 9);
        // Confirming the row 9 dialog must make both guides due again.
        press(latestDialog(2000), DialogInterface.BUTTON_POSITIVE);
        assertTrue(guides.shouldShowFirstGuide());
        assertTrue(guides.shouldShowManualControlGuide());

        tapProfileRow(home, 14);
        // While the cloud lists no app version, row 14 reports that there is no update.
        assertNotNull(dialogWith(home.getString(R.string.warnning_app_no_update_tip), 5000));
        // The listed version has the same name and code that the about screen shows at the end of
        // the file, so the app must report that it is already the latest. The version is removed
        // in finally, so other tests again see none.
        cloud.addAppVersion("Taldabex", "2.1.0", 10130, "S same apk".getBytes());
        try {
            tapProfileRow(home, 14);
            assertNotNull(dialogWith(home.getString(R.string.warning_using_latest_app), 5000));
        } finally {
            cloud.removeAppVersions("Taldabex");
        }
    }

    @Test
    public void profileTabSetsTheBirthdayAndSwitchesPushOff() {
        Activity home = home();
        RecyclerView list = home.findViewById(R.id.fragment_profile_recyclerview);
        tapProfileRow(home, 1);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) latestDialog(2000);
        // DatePicker months count from zero, so (1991, 2, 4) is 4 March 1991. It is stored and
        // shown as "1991-3-4", without zero padding.
        picker.updateDate(1991, 2, 4);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        // An e-mail account is migrated: its profile is kept on the EU cloud, and the row shows what was saved there.
        Screens.idleUntil(() -> "1991-3-4".equals(profile(euCloud, ACCOUNT, "birthday")) && "1991-3-4".equals(birthdayShown(list)), 5000);
        assertEquals("1991-3-4", profile(euCloud, ACCOUNT, "birthday"));
        assertEquals("1991-3-4", birthdayShown(list));

        list.scrollToPosition(8);
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.CompoundButton push = list.findViewHolderForAdapterPosition(8).itemView.findViewById(R.id.switch_button);
        // The push switch on row 8 starts on, and unchecking it must turn off the app's
        // message-notification setting at once.
        assertTrue(push.isChecked());
        push.setChecked(false);
        assertFalse(alexa.GuideSettings.Companion.getInstance().isMessageNotificationOpen());
    }

    @Test
    public void profileTabSavesNicknameGenderAndAreaUnit() {
        Activity home = home();
        RecyclerView list = home.findViewById(R.id.fragment_profile_recyclerview);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fragment_profile_nickname_tv).performClick();
        Activity nickname = next(3000);
        type(nickname, R.id.nickname_edit, "S Nick");
        saveFromToolbar(nickname, R.id.nickname_toolbar);
        // These screens edit an e-mail account on the EU cloud once it is migrated there.
        Screens.idleUntil(() -> "S Nick".equals(profile(euCloud, ACCOUNT, "display_name")), 5000);
        assertEquals("S Nick", profile(euCloud, ACCOUNT, "display_name"));

        Activity gender = profileRow(home, 2);
        click(gender, R.id.constraint_gender_female);
        saveFromToolbar(gender, R.id.gender_toolbar);
        Screens.idleUntil(() -> "FEMALE".equals(profile(euCloud, ACCOUNT, "gender")), 5000);
        assertEquals("FEMALE", profile(euCloud, ACCOUNT, "gender"));

        Activity unit = profileRow(home, 7);
        click(unit, R.id.constraint_feet);
        saveFromToolbar(unit, R.id.activity_area_unit_toolbar);
        // The area unit is stored on the phone, so it is checked in the app's settings rather than
        // on the cloud.
        assertEquals(alexa.AreaUnit.UNIT_FEET, alexa.GuideSettings.Companion.getInstance().getAreaUnit());
    }

    @Test
    public void otherBrandsAccountScreenRenamesAndShowsAbout() {
        home();
        // The account screen is opened directly by intent after logging in, rather than through a
        // profile row.
        Activity account = Screens.follow(new Intent(RuntimeEnvironment.getApplication(),
                com.dorrinia.android.robohome.views.account.AccountActivity.class), 3000);
        RecyclerView list = account.findViewById(R.id.account_recycleView);
        Screens.idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null, 2000);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.generic_cell_parent).performClick();
        Dialog rename = showing();
        ((EditText) rename.findViewById(R.id.input_name)).setText("S Other");
        press(rename, DialogInterface.BUTTON_POSITIVE);
        // An e-mail account lives on the EU cloud once migrated, and this screen edits it there.
        Screens.idleUntil(() -> "S Other".equals(profile(euCloud, ACCOUNT, "display_name")), 5000);
        assertEquals("S Other", profile(euCloud, ACCOUNT, "display_name"));
        list.scrollToPosition(12);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(12).itemView.findViewById(R.id.generic_cell_parent).performClick();
        Activity about = next(3000);
        // The about screen opened from row 12 must show the version name followed by its code in
        // parentheses.
        assertTrue(String.join("|", Screens.visibleTexts(about)).contains("2.1.0(10130)"));
    }
}
