/*
 * Drives the visit-card screens under Robolectric: the add form with its category dialog and image
 * slot, the per-category lists, the card popup with sharing, and edit and delete. pickImage
 * replays the external image picker and the crop screen by writing a JPEG and relaying results
 * between the activities. Each saved card's image is a file in the app's databases folder named by
 * the card's databaseFileName; the tests check that this file appears on save, is replaced on edit
 * and is removed on delete, alongside the CardDatabase row.
 */
package com.norsavan.book.accounting.visitcard;

import static com.norsavan.book.accounting.Screens.laidOut;
import static com.norsavan.book.accounting.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.accounting.visitcard.activity.Add_visit_card;
import com.norsavan.book.accounting.visitcard.activity.List_of_Visits;
import com.norsavan.book.accounting.visitcard.adapter.VisitCard;
import com.norsavan.book.accounting.visitcard.database.CardDatabase;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Visit cards as the accounting hub opens them. */
@RunWith(RobolectricTestRunner.class)
public class VisitCardsTest {

    /** FileProvider keeps the folders of the first test that used it; each test has its own. */
    @Before
    public void forgetFileProviderRoots() {
        // sCache is a private static map inside FileProvider; clearing it by reflection makes the
        // provider rebuild its roots from this test's app folders.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * Depth-first search of the view tree for the first Button whose text equals the given text;
     * returns null if none matches, and the caller then fails on the click.
     */
    static Button button(View root, String text) {
        if (root instanceof Button && text.contentEquals(((Button) root).getText())) return (Button) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Picks a photo for the first image slot: the picker returns it, the crop screen crops it. */
    static void pickImage(Add_visit_card add) throws Exception {
        // A 320 by 180 blue JPEG is written to the cache folder so the picker result points at a
        // real file that can be decoded.
        File photo = new File(add.getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        add.findViewById(R.id.img1_btn).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(add).getNextStartedActivityForResult();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        // The picker's result is fed back with the path list under its result extra; the form then
        // starts the crop screen for a result.
        shadowOf(add).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("imagepicker.result.paths", paths));

        ShadowActivity.IntentForResult cropRequest = shadowOf(add).getNextStartedActivityForResult();
        // The crop request is built into a real CropImageActivity; pressing its crop button sets
        // its result code and intent, which are relayed to the form as if the crop screen had
        // returned.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest.intent).setup().get();
        button(crop.getWindow().getDecorView(), "برش").performClick();
        shadowOf(add).receiveResult(cropRequest.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    @Test
    public void cardIsAddedListedInItsCategorySharedAndDeleted() throws Exception {
        Activity hub = Robolectric.buildActivity(com.norsavan.book.accounting.MainActivity.class).setup().get();
        hub.findViewById(R.id.l_l_visit).performClick();
        ActivityController<MainActivity> screen = next(hub, MainActivity.class);
        MainActivity main = screen.get();

        // l_l_btn1 opens an empty add form; btn1 in the category dialog picks the category the
        // card is later listed under.
        main.findViewById(R.id.l_l_btn1).performClick();
        Add_visit_card add = next(main, Add_visit_card.class).get();
        ((EditText) add.findViewById(R.id.edit_title)).setText("Dr. Ahmadi");
        add.findViewById(R.id.edit_userrowid).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
        pickImage(add);
        assertEquals(View.VISIBLE, add.findViewById(R.id.show_box1).getVisibility());
        add.findViewById(R.id.insert_bank).performClick();
        assertTrue(add.isFinishing());
        // The first saved card has id 1; its image file is named by the row's databaseFileName and
        // must exist under the databases folder.
        VisitCard saved = new CardDatabase(G.appContext).getCardById("1");
        File image = new File(G.appContext.getApplicationInfo().dataDir + "/databases/" + saved.databaseFileName);
        assertTrue(image.exists());

        // The card appears in the l_l_btn3 list only; the l_l_btn4 list is empty, so each list
        // shows one category.
        main.findViewById(R.id.l_l_btn4).performClick();
        List_of_Visits other = next(main, List_of_Visits.class).get();
        assertEquals(0, laidOut(other.findViewById(R.id.recycle)).getAdapter().getItemCount());
        main.findViewById(R.id.l_l_btn3).performClick();
        List_of_Visits list = next(main, List_of_Visits.class).get();
        RecyclerView cards = laidOut(list.findViewById(R.id.recycle));
        assertEquals(1, cards.getAdapter().getItemCount());
        assertEquals("Dr. Ahmadi", ((TextView) cards.getChildAt(0).findViewById(R.id.title)).getText().toString());

        cards.getChildAt(0).findViewById(R.id.card_row).performClick();
        // Tapping the row opens a popup titled with the card's title.
        View popup = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Dr. Ahmadi", ((TextView) popup.findViewById(R.id.title_dialog)).getText().toString());
        // The dialog's window is laid out as a device would before the share draws it.
        popup.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        popup.layout(0, 0, 1080, 1920);
        popup.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(list).getNextStartedActivity();
        // Share starts a chooser wrapping an ACTION_SEND whose stream is a content URI from the
        // app's FileProvider authority rather than a file path.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertEquals("com.norsavan.book.provider", shared.getAuthority());
        ShadowDialog.getLatestDialog().dismiss();

        // Long-press reveals delete_btn; after the confirmation's ok the card is gone from the
        // adapter and the database, and its image file is deleted.
        cards.getChildAt(0).findViewById(R.id.card_row).performLongClick();
        cards.getChildAt(0).findViewById(R.id.delete_btn).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertEquals(0, cards.getAdapter().getItemCount());
        assertEquals(0, new CardDatabase(G.appContext).listCards("", "0", 0).size());
        assertFalse(image.exists());
    }

    @Test
    public void saveNeedsTitleCategoryAndImageAndEditingReplacesTheStoredImage() throws Exception {
        // This test builds the visit-card screen directly, without going through the hub.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        main.findViewById(R.id.l_l_btn1).performClick();
        Add_visit_card add = next(main, Add_visit_card.class).get();
        ((EditText) add.findViewById(R.id.edit_title)).setText("Bakery");
        // Save is refused twice, first with only a title and then with a title and category but no
        // image; it succeeds once an image is picked.
        add.findViewById(R.id.insert_bank).performClick();
        assertFalse(add.isFinishing());
        add.findViewById(R.id.edit_userrowid).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn3).performClick();
        add.findViewById(R.id.insert_bank).performClick();
        assertFalse(add.isFinishing());
        pickImage(add);
        add.findViewById(R.id.insert_bank).performClick();
        assertTrue(add.isFinishing());
        CardDatabase db = new CardDatabase(G.appContext);
        File first = new File(G.appContext.getApplicationInfo().dataDir + "/databases/" + db.getCardById("1").databaseFileName);
        assertTrue(first.exists());

        // The card saved with category btn3 is listed under l_l_btn2.
        main.findViewById(R.id.l_l_btn2).performClick();
        List_of_Visits list = next(main, List_of_Visits.class).get();
        RecyclerView cards = laidOut(list.findViewById(R.id.recycle));
        // Long-press then edit_btn opens the form already filled from the stored card.
        cards.getChildAt(0).findViewById(R.id.card_row).performLongClick();
        cards.getChildAt(0).findViewById(R.id.edit_btn).performClick();
        Add_visit_card edit = next(list, Add_visit_card.class).get();
        assertEquals("Bakery", ((EditText) edit.findViewById(R.id.edit_title)).getText().toString());
        // Pauses briefly before the second pick; the checks below need the replacement image
        // stored under a different file name from the first.
        Thread.sleep(5);
        pickImage(edit);
        edit.findViewById(R.id.insert_bank).performClick();
        assertTrue(edit.isFinishing());
        // Editing keeps card id 1 but points it at a new file, and the old file is deleted.
        File second = new File(G.appContext.getApplicationInfo().dataDir + "/databases/" + db.getCardById("1").databaseFileName);
        assertFalse(first.equals(second));
        assertTrue(second.exists());
        assertFalse(first.exists());
    }
}
