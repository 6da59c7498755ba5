/*
 * Follows a cheque's front photo from the edit form to the full-screen viewer. The form starts the
 * gallery picker, whose result is relayed back by hand, and then the cropper. The cropper leaves a
 * file in the app's databases directory and puts that file's name on the image view's tag. Saving
 * stores the name in the cheque's serial field, and the manager's row dialog passes the same name
 * on. The steps must run in this order, since each getNextStartedActivity consumes the intent that
 * the step before started.
 */
package com.norsavan.book.accounting.cheque;

import static com.norsavan.book.accounting.Screens.dialog;
import static com.norsavan.book.accounting.Screens.idle;
import static com.norsavan.book.accounting.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.esafirm.imagepicker.features.ImagePickerActivity;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.accounting.cheque.activity.Add_cheque;
import com.norsavan.book.accounting.cheque.activity.ImageViewFullScreen;
import com.norsavan.book.accounting.cheque.database.ChequeDatabase;
import com.norsavan.book.testing.TestSupport;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class ChequePhotoTest {

    /**
     * Depth-first search for the first Button whose text equals label exactly, returning null when
     * none does; the cropper's confirm button is found this way, by its shown label rather than by
     * an id.
     */
    static Button button(View root, String label) {
        if (root instanceof Button && ((Button) root).getText().toString().equals(label)) return (Button) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button b = button(((ViewGroup) root).getChildAt(i), label);
                if (b != null) return b;
            }
        }
        return null;
    }

    @Test
    public void frontPhotoIsPickedCroppedCompressedSavedAndShown() throws Exception {
        TestSupport.payAccounting();
        // Seeds a cheque due in three days and keeps its row id, which is passed to the form and
        // later used to read the row back.
        long rowid = ChequeManagerTest.seed(0, "سارا", "900000", LocalDate.now().plusDays(3), 0);
        File photo = new File(G.appContext.getCacheDir(), "gallery.jpg");
        // A real 60 by 30 JPEG is written so the picked URI points at an image that can be
        // decoded; the stream is closed before the URI is used.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        Intent edit = new Intent(G.appContext, Add_cheque.class).putExtra("id", "" + rowid);
        Add_cheque form = Robolectric.buildActivity(Add_cheque.class, edit).setup().get();
        form.findViewById(R.id.btn_img).performClick();
        // The same intent object is handed back to receiveResult, so the form gets the result for
        // the request it made.
        Intent pick = shadowOf(form).getNextStartedActivity();
        ImagePickerActivity gallery = Robolectric.buildActivity(ImagePickerActivity.class, pick).setup().get();
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        // Answering the chooser makes the picker set its own result, which is then relayed to the
        // form as if the picker had finished.
        shadowOf(gallery).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(form).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());

        Intent crop = shadowOf(form).getNextStartedActivity();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        button(cropper.getWindow().getDecorView(), "برش").performClick();
        shadowOf(form).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The tag holds a bare file name that resolves under the databases directory, not a full
        // path.
        String saved = form.findViewById(R.id.img_img).getTag().toString();
        assertTrue(new File(form.getApplicationInfo().dataDir + "/databases/" + saved).isFile());

        form.findViewById(R.id.insert_bank).performClick();
        assertTrue(form.isFinishing());
        // The photo's file name ends up in the serial field of the cheque row.
        assertEquals(saved, new ChequeDatabase(G.appContext).getCheque("" + rowid).serial);

        MainActivity manager = ChequeManagerTest.manager().get();
        rows(manager.findViewById(R.id.recycle)).get(0).findViewById(R.id.btn_type).performClick();
        // Idling lets the row dialog show before its image block is checked.
        idle();
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.check_image).getVisibility());
        dialog().findViewById(R.id.img).performClick();
        Intent full = shadowOf(manager).getNextStartedActivity();
        assertEquals(ImageViewFullScreen.class.getName(), full.getComponent().getClassName());
        assertEquals(saved, full.getStringExtra("FileName"));
        // Building the viewer from the passed intent checks that it starts without throwing.
        Robolectric.buildActivity(ImageViewFullScreen.class, full).setup();
    }
}
