/*
 * Returns the first shown dialog still showing that holds every given view id, or null; with no
 * ids, any showing dialog matches.
 */
package com.norsavan.book.start;

import android.app.Dialog;

import org.robolectric.shadows.ShadowDialog;

/** Finds the showing dialog that holds all the given views (several dialogs may be open at once). */
final class Dialogs {
    private Dialogs() {}

    static Dialog showing(int... viewIds) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing()) continue;
            boolean all = true;
            for (int id : viewIds) all &= d.findViewById(id) != null;
            if (all) return d;
        }
        return null;
    }
}
