/*
 * Robolectric tests that profile edits made by a logged-in user reach the local server. setUp
 * creates an account on the server and stores it as the current user with Accounts.loggedIn. Each
 * test then opens an edit screen, submits changes and reads the account back with
 * Accounts.account. The last test points the user id at an account the server does not have, to
 * see the edit refused and the stored name kept.
 */
package com.norsavan.book.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.norsavan.book.EditMovafaghiat;
import com.norsavan.book.G;
import com.norsavan.book.MainFromActivity;
import com.norsavan.book.R;
import com.norsavan.book.settings.User_info;
import com.norsavan.book.testing.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private static final String PHONE = "09127770000";
    private LocalServer server;
    /**
     * Server id of the account made in setUp. Assertions read that account's server record by this
     * id.
     */
    private int id;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        id = Accounts.make(server, PHONE, "علی");
        Accounts.loggedIn(id, PHONE, "علی");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void editProfileFromTheDrawerSendsNameBioAndAvatar() throws Exception {
        // Writes an 8x8 JPEG at databases/profileavatar.jpg under the app data directory, so the
        // edit screen has an avatar file to send. mkdirs creates the directory first.
        File avatar = new File(G.appContext.getApplicationInfo().dataDir + "/databases/profileavatar.jpg");
        avatar.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        MainFromActivity home = HomeTest.launch();
        home.findViewById(R.id.nav_editprofile_btn).performClick();
        // The drawer button only starts EditMovafaghiat. The test builds that activity itself from
        // the captured intent.
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(EditMovafaghiat.class.getName(), edit.getComponent().getClassName());

        EditMovafaghiat screen = Robolectric.buildActivity(EditMovafaghiat.class, edit).setup().get();
        ((EditText) screen.findViewById(R.id.namefamily)).setText("علی رضایی");
        ((EditText) screen.findViewById(R.id.bio)).setText("هر روز بهتر");
        screen.findViewById(R.id.btn_next_step_name).performClick();
        TestSupport.waitFor(screen::isFinishing);

        assertEquals("علی رضایی", G.preferences.getString("namefamily", ""));
        assertEquals("علی رضایی", Accounts.account(server, id).getString("namefamily"));
        assertEquals("هر روز بهتر", Accounts.account(server, id).getString("bio"));
        // The avatar may reach the server after the screen has closed, so the test polls the
        // record until its "avatar" field is non-empty. Lookup exceptions are rethrown as
        // AssertionError because a BooleanSupplier cannot throw checked exceptions.
        TestSupport.waitFor(() -> {
            try {
                return !Accounts.account(server, id).getString("avatar").isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void userInfoEditsTheAccountOnTheServer() throws Exception {
        MainFromActivity home = HomeTest.launch();
        home.findViewById(R.id.user_info_top_all).performClick();
        User_info info = Robolectric.buildActivity(User_info.class, shadowOf(home).getNextStartedActivity()).setup().get();

        info.findViewById(R.id.edit_profile_btn).performClick();
        // The edit dialog is picked out by its card number field and its save button.
        Dialog dialog = Dialogs.showing(R.id.cardnum, R.id.btn_save);
        ((EditText) dialog.findViewById(R.id.namefamily)).setText("علی احمدی");
        ((EditText) dialog.findViewById(R.id.card_name)).setText("علی احمدی");
        dialog.findViewById(R.id.btn_save).performClick();
        TestSupport.waitFor(() -> !dialog.isShowing());

        assertEquals("علی احمدی", Accounts.account(server, id).getString("namefamily"));
        assertEquals("علی احمدی", Accounts.account(server, id).getString("card_name"));
        // After the dialog closes, User_info shows the new name without being rebuilt.
        assertEquals("علی احمدی", ((TextView) info.findViewById(R.id.namefamily)).getText().toString());
    }

    @Test
    public void aProfileEditOfAnUnknownAccountIsRefusedAndKeptLocally() throws Exception {
        // Both the stored "userid" and G.userId are pointed at 999999, an id with no account on
        // the local server.
        G.preferences.edit().putInt("userid", 999999).commit();
        G.userId = 999999;
        EditMovafaghiat screen = Robolectric.buildActivity(EditMovafaghiat.class).setup().get();
        ((EditText) screen.findViewById(R.id.namefamily)).setText("دیگری");
        screen.findViewById(R.id.btn_next_step_name).performClick();
        // Any toast marks the server's refusal. The screen stays open, and the stored name is
        // still the one set in setUp.
        TestSupport.waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);

        assertFalse(screen.isFinishing());
        assertEquals("علی", G.preferences.getString("namefamily", ""));
    }
}
