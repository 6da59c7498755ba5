/*
 * Robolectric tests of the phone-and-code login dialog that the home activity and EditProfile show
 * when no login is stored, run against a local server started for each test. Each test finds the
 * showing dialog by two of its view ids and enters a phone number. It waits for the verify frame,
 * then types the code the server last issued for that number, read back through server.lastOtp.
 * New accounts go on to a name step and known ones to a finish frame. Server answers arrive on
 * other threads, so steps wait with TestSupport.waitFor instead of asserting at once.
 */
package com.norsavan.book.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norsavan.book.EditProfile;
import com.norsavan.book.G;
import com.norsavan.book.MainFromActivity;
import com.norsavan.book.R;
import com.norsavan.book.testing.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * An 11-digit number the dialog accepts. The shorter "0912123" in the refusal test is turned
     * down before any request is made.
     */
    private static final String PHONE = "09121234567";
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Only the intro flag is stored and no "login" flag, so the home activity opens the login
        // dialog.
        G.preferences.edit().putBoolean("intro_shown", true).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Dialog loginDialog() {
        // Dialogs.showing picks the open dialog that holds both the phone field and the code
        // field. The assertion makes a missing dialog fail here instead of with a null pointer
        // later.
        Dialog dialog = Dialogs.showing(R.id.telnumber, R.id.otp);
        assertNotNull(dialog);
        return dialog;
    }

    private static void askCode(Dialog login, String phone) {
        ((EditText) login.findViewById(R.id.telnumber)).setText(phone);
        login.findViewById(R.id.btn_next_step).performClick();
        // The verify frame appears only after the server has answered the code request.
        TestSupport.waitFor(() -> login.findViewById(R.id.frm_verify).getVisibility() == View.VISIBLE);
    }

    @Test
    public void newUserLogsInWithTheServersCodeAndTheHomeHeaderShowsTheName() throws Exception {
        ActivityController<MainFromActivity> controller = Robolectric.buildActivity(MainFromActivity.class).setup();
        Dialog login = loginDialog();

        askCode(login, PHONE);
        // The frame shown after the code request tells whether the server knows the number:
        // new_user here, last_user in the returning-user test.
        assertEquals(View.VISIBLE, login.findViewById(R.id.new_user).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.first_step).getVisibility());
        ((EditText) login.findViewById(R.id.otp)).setText(server.lastOtp(PHONE));
        TestSupport.waitFor(() -> login.findViewById(R.id.frm_name_avatar).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.namefamily)).setText("سارا رضایی");
        login.findViewById(R.id.btn_next_step_name).performClick();
        TestSupport.waitFor(() -> !login.isShowing());

        // A finished login leaves the "login" flag, the "mobile" number and the "userid" in
        // preferences. The id is then used to read the account back from the server.
        assertTrue(G.preferences.getBoolean("login", false));
        assertEquals(PHONE, G.preferences.getString("mobile", ""));
        int id = G.preferences.getInt("userid", 0);
        assertEquals("سارا رضایی", Accounts.account(server, id).getString("namefamily"));
        // Pausing and resuming makes home refresh its header from the stored name.
        controller.pause().resume();
        assertEquals("سارا رضایی", ((TextView) controller.get().findViewById(R.id.namefamily_top)).getText().toString());
    }

    @Test
    public void returningUserSeesAndKeepsTheNameTheServerHas() throws Exception {
        // Accounts.make registers the number on the server first, so the code request finds an
        // existing account and returns its name.
        int id = Accounts.make(server, PHONE, "علی");
        Robolectric.buildActivity(MainFromActivity.class).setup();
        Dialog login = loginDialog();

        askCode(login, PHONE);
        assertEquals(View.VISIBLE, login.findViewById(R.id.last_user).getVisibility());
        assertEquals("علی", ((TextView) login.findViewById(R.id.namefamily_lbl)).getText().toString());
        ((EditText) login.findViewById(R.id.otp)).setText(server.lastOtp(PHONE));
        TestSupport.waitFor(() -> login.findViewById(R.id.frm_finish).getVisibility() == View.VISIBLE);

        assertEquals("علی", ((TextView) login.findViewById(R.id.namefamily_lbl_finish)).getText().toString());
        assertEquals("علی", G.preferences.getString("namefamily", ""));
        assertEquals(id, G.preferences.getInt("userid", 0));
        login.findViewById(R.id.btn_next_step_finish).performClick();
        // The finish button closes the dialog synchronously, so no wait is needed before the
        // check.
        assertFalse(login.isShowing());
    }

    @Test
    public void aWrongPhoneOrCodeIsRefusedAndTheCodeCanBeAskedAgainAfterTheTimer() {
        Robolectric.buildActivity(MainFromActivity.class).setup();
        Dialog login = loginDialog();

        ((EditText) login.findViewById(R.id.telnumber)).setText("0912123");
        // The short number is refused locally. The toast is there right after the click without
        // any wait, and the first step stays visible.
        login.findViewById(R.id.btn_next_step).performClick();
        assertEquals("شماره موبایل صحیح وارد نمایید.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.first_step).getVisibility());

        askCode(login, PHONE);
        String code = server.lastOtp(PHONE);
        ((EditText) login.findViewById(R.id.otp)).setText(code.equals("1111") ? "2222" : "1111");
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("کد وارد شده صحیح نمی باشد"));
        assertFalse(G.preferences.getBoolean("login", false));

        assertEquals(View.VISIBLE, login.findViewById(R.id.frm_timer).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.btn_frm_reply).getVisibility());
        // Moves the main looper's clock 101 seconds ahead, past the resend timer, after which the
        // timer frame hides and the resend button shows.
        ShadowLooper.idleMainLooper(101, TimeUnit.SECONDS);
        assertEquals(View.GONE, login.findViewById(R.id.frm_timer).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_frm_reply).getVisibility());

        // Asking for the code again restarts the timer once the server answers, and the resend
        // button hides again.
        login.findViewById(R.id.frm_getagaincode).performClick();
        TestSupport.waitFor(() -> login.findViewById(R.id.frm_timer).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, login.findViewById(R.id.btn_frm_reply).getVisibility());
    }

    @Test
    public void aCodeRequestThatFailsLiftsTheWaitAndSaysSo() {
        Robolectric.buildActivity(MainFromActivity.class).setup();
        Dialog login = loginDialog();
        // Stopping the server before the request makes the request fail. The wait indicator must
        // then be hidden and the first step still shown.
        server.stop();
        ((EditText) login.findViewById(R.id.telnumber)).setText(PHONE);
        login.findViewById(R.id.btn_next_step).performClick();
        TestSupport.waitFor(() -> login.findViewById(R.id.loding_wait).getVisibility() == View.GONE);
        assertEquals("خطای نا مشخص در ثبت اطلاعات", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.first_step).getVisibility());
    }

    @Test
    public void editProfileIsTheLoginScreenAndClosesOnceLoggedIn() {
        // EditProfile is started with a "callback" extra and shows the same login dialog as home.
        // Completing the login finishes the screen.
        EditProfile screen = Robolectric.buildActivity(EditProfile.class,
                new android.content.Intent(G.appContext, EditProfile.class).putExtra("callback", "1")).setup().get();
        Dialog login = loginDialog();

        askCode(login, PHONE);
        ((EditText) login.findViewById(R.id.otp)).setText(server.lastOtp(PHONE));
        TestSupport.waitFor(() -> login.findViewById(R.id.frm_name_avatar).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.namefamily)).setText("مینا");
        login.findViewById(R.id.btn_next_step_name).performClick();
        TestSupport.waitFor(screen::isFinishing);

        assertTrue(G.preferences.getBoolean("login", false));
        assertEquals("مینا", G.preferences.getString("namefamily", ""));
        // Logged in, it has nothing to do and closes at once.
        assertTrue(Robolectric.buildActivity(EditProfile.class).setup().get().isFinishing());
    }
}
