/*
 * Drives LoginActivity and SignupActivity under Robolectric. Each test builds a fresh activity,
 * types into its EditText fields and clicks a button. It then uses TestSupport.waitFor to wait for
 * the asynchronous reply before checking the dialog, the SessionManager state or the next started
 * Intent. The helpers login, forgot and signup share the fill-and-click steps, and message waits
 * for an alert with a given title and returns its body. The signup tests also read
 * StandInServers.state() to see which users and resets reached the server.
 */
package com.mivilor.noveljuntion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.mivilor.noveljuntion.stubs.StandInServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Log in, forgot password, sign up from the login screen, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        TestSupport.serve();
        // Reset before every test so that a login flag left by an earlier test cannot change how
        // LoginActivity handles the next one.
        GlobalVar.mLoginCheck = 0;
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist before the
     * fields are filled; the helper returns right after the click and leaves the waiting to the
     * caller.
     */
    private static LoginActivity login(String user, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.input_username)).setText(user);
        ((EditText) activity.findViewById(R.id.input_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    /**
     * Expected titles and messages come from the string resources, so these tests follow any
     * change to the resource text.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Waits for the app's GlobalVar.showMessage dialog with this title and returns its message. */
    private static String message(String title) {
        // Matching the title as well as non-null matters because the latest alert can still be the
        // progress dialog; String.valueOf turns a missing title into "null", which never equals a
        // real title.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void goodLoginSavesSessionAndOpensStore() {
        LoginActivity activity = login("asha", "asha123");
        // LoginActivity finishes only once the reply is handled, so isFinishing marks the end of
        // the round trip.
        TestSupport.waitFor(activity::isFinishing);

        SessionManager session = new SessionManager(activity);
        assertEquals(1, session.checkLogin());
        assertEquals("1", session.getUserDetails().get("userid"));
        assertEquals("asha@example.com", session.getUserDetails().get("email"));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsLoginError() {
        LoginActivity activity = login("asha", "wrong");
        // Both title and body come from resources here; the wrong password leaves no session and
        // the activity stays open for another try.
        assertEquals(text(R.string.Login_Error_Message), message(text(R.string.Login_Error_Title)));
        assertEquals(0, new SessionManager(activity).checkLogin());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyFieldShowsFieldErrorsAndSendsNothing() throws Exception {
        // The empty password is caught before any request, so the field errors are already set
        // when the click returns.
        LoginActivity activity = login("asha", "");
        assertEquals("Enter your username or email.", activity.Login_username.getError().toString());
        assertEquals("Enter your password.", activity.Login_password.getError().toString());
        // The half-second sleep and a waitFor whose condition holds at once give a reply, if one
        // had been wrongly sent, the chance to appear before the checks.
        Thread.sleep(500);
        TestSupport.waitFor(() -> true);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // the dismissed progress, no reply
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Opens the forgot-password dialog, takes it as the latest dialog, types the id and presses
     * the positive button; the id is returned unchanged.
     */
    private static String forgot(String id) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.forgot_password).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.fb_user_id)).setText(id);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return id;
    }

    @Test
    public void forgotPasswordShowsServerMessage() {
        forgot("asha@example.com");
        assertEquals("A password reset link has been sent to asha@example.com.", message(text(R.string.Forget_Password_Success_Title)));
        // The first recorded reset carries UserId "1", the same id the good login stores for this
        // email.
        assertEquals("1", StandInServers.state().get("resets").get(0).get("UserId"));
    }

    @Test
    public void forgotPasswordUnknownUserShowsErrorTitle() {
        forgot("nobody");
        assertEquals("No account matches \"nobody\".", message(text(R.string.Forget_Password_Error_Title)));
    }

    /**
     * The sign-up click only yields an Intent, so SignupActivity is built from that Intent, and
     * any extras it holds carry through; arguments run name, email, mobile, password, confirm.
     */
    private static SignupActivity signup(String name, String email, String mobile, String password, String confirm) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.sign_up).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        SignupActivity activity = Robolectric.buildActivity(SignupActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.input_fullname_2)).setText(name);
        ((EditText) activity.findViewById(R.id.input_email_S)).setText(email);
        ((EditText) activity.findViewById(R.id.input_personal_mn)).setText(mobile);
        ((EditText) activity.findViewById(R.id.input_password_S)).setText(password);
        ((EditText) activity.findViewById(R.id.input_cpassword_S)).setText(confirm);
        activity.findViewById(R.id.btn_signup).performClick();
        return activity;
    }

    @Test
    public void signupRegistersAccountThatCanLogIn() {
        SignupActivity activity = signup("Kiran", "kiran@example.com", "9800000009", "open&sesame", "open&sesame");
        // The androidx AlertDialog becomes the latest dialog only when registration completes;
        // index 3 assumes the users list held three accounts before, so the new one is the fourth.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        androidx.appcompat.app.AlertDialog done = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        Map<String, String> user = StandInServers.state().get("users").get(3);
        assertEquals("kiran@example.com", user.get("EmailId"));

        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Logging in by email with the new password, which contains '&', shows the password
        // reached the server intact.
        LoginActivity again = login("kiran@example.com", "open&sesame");
        TestSupport.waitFor(again::isFinishing);
        assertEquals(user.get("UserId"), new SessionManager(again).getUserDetails().get("userid"));
    }

    @Test
    public void signupRefusesMissingMismatchedOrTakenFields() {
        // The count taken first proves that none of the three refused attempts adds a user.
        int users = StandInServers.state().get("users").size();
        signup("Kiran", "", "9800000009", "kiran9", "kiran9");
        assertEquals(text(R.string.Signup_Validate_Message), message(text(R.string.Signup_Validate)));

        signup("Kiran", "kiran@example.com", "9800000009", "kiran9", "kiran8");
        assertEquals(text(R.string.Signup_Validate_Message_2), message(text(R.string.Signup_Validate)));

        signup("Asha", "asha@example.com", "9800000009", "pw", "pw");
        // Unlike the two local checks above, the taken-email text comes from the server reply
        // under the Signup_Validate_G title.
        assertEquals("An account with this email already exists.", message(text(R.string.Signup_Validate_G)));
        assertEquals(users, StandInServers.state().get("users").size());
    }
}
