/*
 * Reuses the parent's login dialog as a screen of its own and ends the screen when no dialog was
 * created or when the dialog is dismissed.
 */
package com.norsavan.book;

import android.os.Bundle;

/**
 * The login screen that purchase, market, media and link screens open for a logged-out user
 * (extra callback=1, not read). It is the home screen's own login flow (showLoginDialog with
 * LoginClickListener, LoginResponseHandler and dialog_login); the screen closes with the dialog,
 * that is once the login is done or the user leaves it.
 */
public class EditProfile extends MainFromActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (loginDialog == null) {
            // Already logged in: nothing to do here.
            finish();
            return;
        }
        // Any dismissal finishes the screen, whether it follows a login or a cancel.
        loginDialog.setOnDismissListener(dialog -> finish());
    }
}
