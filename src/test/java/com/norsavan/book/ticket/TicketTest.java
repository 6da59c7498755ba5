/*
 * Robolectric tests that drive the ticket screens end to end against a LocalServer started fresh
 * for each test: the list, the add form, the chat and its polling, the fingerprint lock, and an
 * image sent through the picker and cropper screens. Helpers seed a ticket by posting straight to
 * the server, open the list and a chat, tap picker dialog rows and force one chat refresh. Each
 * helper blocks with waitFor until the asynchronous answer has been applied. The chat opened by
 * openChat is kept in a field so tearDown can close it, and tearDown also restores G.siteUrl,
 * which one test points at the local server.
 */
package com.norsavan.book.ticket;

import static com.norsavan.book.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.testing.TestSupport;
import com.norsavan.book.ticket.newtheme.AddTicket_n;
import com.norsavan.book.ticket.newtheme.MainTicket_n;
import com.norsavan.book.ticket.newtheme.TicketSender_n;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class TicketTest {
    private LocalServer server;
    /**
     * Set only by openChat, so it stays null in tests that open no chat that way. The closed chat
     * in the unread test is built directly and closes itself.
     */
    private TicketSender_n chat;
    /**
     * Captured once when the class loads, so tearDown can put back the site address that the image
     * test replaces with server.url().
     */
    private static final String SITE = G.siteUrl;

    @Before
    public void setUp() throws Exception {
        // A new server per test starts with no tickets. The first test relies on this when it
        // waits for exactly one ticket, and the helpers rely on it when they take row 0.
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        if (chat != null) chat.findViewById(R.id.img_back).performClick();   // stops its poll timer
        server.stop();
        // Without this, the image test's redirect to the local server would carry into later
        // tests.
        G.siteUrl = SITE;
    }

    /** A ticket the user opened earlier (its id becomes the user's id, as AddTicket_n stores it). */
    private int existingTicket(String title, String text) throws Exception {
        // Sends the same fields the add form sends, with userrowid 0, category 2 and typesite 5,
        // directly to the server's add endpoint, without going through any screen.
        FormBody form = new FormBody.Builder().add("userrowid", "0").add("title", title).add("decription", text)
                .add("category", "2").add("typesite", "5").add("UUID", G.uuid).build();
        try (Response r = new OkHttpClient().newCall(new Request.Builder()
                .url(server.url() + "application/core/v1/Add_New_ticket.php").post(form).build()).execute()) {
            // The answer carries two ids. Id is kept as the user's id, and rowid is returned
            // because server.replyTicket takes it to address this ticket.
            JSONObject json = new JSONObject(r.body().string());
            // commit rather than apply writes synchronously, so an activity built right after this
            // call already reads the new userid.
            G.preferences.edit().putInt("userid", json.getInt("id")).commit();
            return json.getInt("rowid");
        }
    }

    private static MainTicket_n openList() {
        // Builds and fully starts the list, then blocks until its first load fills tickets.
        // Callers therefore seed a ticket with existingTicket first, or the condition never holds.
        MainTicket_n list = Robolectric.buildActivity(MainTicket_n.class,
                new Intent(RuntimeEnvironment.getApplication(), MainTicket_n.class)).setup().get();
        waitFor(() -> !list.tickets.isEmpty());
        return list;
    }

    /** Taps row i of the picker dialog that is showing. */
    private static void pick(int i) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(R.id.recsnooze);
        // The dialog is never laid out under Robolectric, so the RecyclerView is measured and laid
        // out by hand at 480 by 2000. Without that, no view holders are bound and
        // findViewHolderForAdapterPosition returns null. The 2000 height leaves room for every row
        // up to index 3.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 2000);
        rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txt_item_snooze).performClick();
    }

    /** Opens the chat of row i of the ticket list, as a tap on it does. */
    private TicketSender_n openChat(MainTicket_n list, int i) {
        ListView rows = list.findViewById(R.id.postslist_recycler_view);
        // performItemClick with a fresh view from getView runs the list's item listener, which
        // starts TicketSender_n. Robolectric only records that intent, so the chat is built from
        // it here.
        rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
        Intent open = shadowOf(list).getNextStartedActivity();
        // Kept in the field so tearDown can close it even when an assertion fails first.
        chat = Robolectric.buildActivity(TicketSender_n.class, open).setup().get();
        waitFor(() -> !chat.chatItems.isEmpty());
        return chat;
    }

    /** One tick of the chat's 30 s refresh timer; returns when its answer has been handled. */
    private static void poll(TicketSender_n chat) {
        View loading = chat.findViewById(R.id.frm_loading);
        // Waiting out the 30 s timer would stall the test, so loadChat is called by reflection
        // with "1" instead. The loader is made visible first, so its return to GONE marks that
        // this particular answer was handled.
        loading.setVisibility(View.VISIBLE);   // every answer hides it
        ReflectionHelpers.callInstanceMethod(chat, "loadChat", ReflectionHelpers.ClassParameter.from(String.class, "1"));
        waitFor(() -> loading.getVisibility() == View.GONE);
    }

    private static String shownText(TicketSender_n chat, int i) {
        ListView rows = chat.findViewById(R.id.postslist_recycler_view);
        // A fresh view from the adapter shows the current chatItems without any layout pass of the
        // ListView.
        return ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.msg)).getText().toString();
    }

    @Test
    public void aNewTicketIsCreatedListedAndOpened() {
        // Built directly rather than through openList, because there is no ticket yet to wait for.
        MainTicket_n list = Robolectric.buildActivity(MainTicket_n.class,
                new Intent(RuntimeEnvironment.getApplication(), MainTicket_n.class)).setup().get();
        list.findViewById(R.id.btn_float).performClick();
        // The floating button starts AddTicket_n for a result. The form is built from that same
        // intent so that the later receiveResult matches the request.
        IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(AddTicket_n.class.getName(), add.intent.getComponent().getClassName());

        AddTicket_n form = Robolectric.buildActivity(AddTicket_n.class, add.intent).setup().get();
        form.findViewById(R.id.lin_select_alarm).performClick();
        // Row 2 of the category picker and row 3 of the app picker. Each label assertion checks
        // that the tapped row reached the form.
        pick(2);
        assertEquals("پیشنهاد و انتقاد", ((TextView) form.findViewById(R.id.select_aarm_txt)).getText().toString());
        form.findViewById(R.id.lin_select_app).performClick();
        pick(3);
        assertEquals("قاب حسابداری", ((TextView) form.findViewById(R.id.select_app_txt)).getText().toString());
        ((EditText) form.findViewById(R.id.edt_title)).setText("پیشنهاد گزارش");
        ((EditText) form.findViewById(R.id.edt_desc)).setText("گزارش ماهانه هم باشد");
        form.findViewById(R.id.btn_next).performClick();
        // Sending is asynchronous and the form finishes only after the server answers. That answer
        // has also stored a positive userid.
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(G.preferences.getInt("userid", 0) > 0);

        // Hands the form's result back to the list as Android would. The list reloads to one
        // ticket and opens its chat by itself, passing the form's returned code as IdTk and "6" as
        // typesite.
        shadowOf(list).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        waitFor(() -> list.tickets.size() == 1);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(TicketSender_n.class.getName(), open.getComponent().getClassName());
        assertEquals(shadowOf(form).getResultIntent().getStringExtra("code"), open.getStringExtra("IdTk"));
        assertEquals("6", open.getStringExtra("typesite"));
        ListView rows = list.findViewById(R.id.postslist_recycler_view);
        // Row 0 shows the typed title, and the description appears as its last message.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("پیشنهاد گزارش", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("گزارش ماهانه هم باشد", ((TextView) row.findViewById(R.id.lastmessage)).getText().toString());
    }

    @Test
    public void aSentMessageShowsOnceAndASupportReplyArrivesWithTheNextPollOnce() throws Exception {
        // ticket is the server row id, used below to post a support reply.
        int ticket = existingTicket("مشکل ورود", "وارد نمی شود");
        TicketSender_n chat = openChat(openList(), 0);
        assertEquals(1, chat.chatItems.size());
        assertEquals("وارد نمی شود", shownText(chat, 0));

        ((EditText) chat.findViewById(R.id.txtmsg)).setText("هنوز \"درست\" نشده");
        chat.findViewById(R.id.btnsendmsg).performClick();
        // The sent message appears as one new row without any poll. A size of 2, not 3, shows it
        // was not added twice.
        waitFor(() -> chat.chatItems.size() == 2);
        assertEquals("هنوز \"درست\" نشده", shownText(chat, 1));

        // replyTicket adds a support answer on the server only. The chat sees it only at its next
        // poll.
        assertTrue(server.replyTicket(ticket, "بررسی شد"));
        poll(chat);
        assertEquals(3, chat.chatItems.size());
        assertEquals("بررسی شد", shownText(chat, 2));
        assertEquals("0", chat.chatItems.get(2).lastMessage);   // from support
        // A second poll with nothing new must not append the reply again, so the count stays 3.
        poll(chat);
        assertEquals(3, chat.chatItems.size());
    }

    @Test
    public void anUnreadTicketIsMarkedUntilOpenedAndAClosedOneHasNoComposer() throws Exception {
        int ticket = existingTicket("سوال", "سلام");
        // The support reply makes the ticket unread, so its row shows chat_new_alarm.
        server.replyTicket(ticket, "پاسخ");
        MainTicket_n list = openList();
        ListView rows = list.findViewById(R.id.postslist_recycler_view);
        assertEquals(View.VISIBLE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.chat_new_alarm).getVisibility());
        TicketSender_n chat = openChat(list, 0);
        // Opening the chat marks the ticket read, and a fresh row view from the adapter no longer
        // shows the marker.
        assertEquals(View.GONE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.chat_new_alarm).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.txtmsg).getVisibility());

        // The same intent with status "0" opens the ticket as closed. The footer is GONE, so
        // txtmsg is not shown even though its own visibility is not changed.
        Intent closed = new Intent(chat.getIntent()).putExtra("status", "0");
        TicketSender_n closedChat = Robolectric.buildActivity(TicketSender_n.class, closed).setup().get();
        assertEquals(View.GONE, closedChat.findViewById(R.id.footer).getVisibility());
        assertFalse(closedChat.findViewById(R.id.txtmsg).isShown());
        // Closed by hand, since tearDown only closes the chat held in the field.
        closedChat.findViewById(R.id.img_back).performClick();
    }

    @Test
    public void withTheFingerprintLockOnTheListClosesUnlessTheCheckPasses() {
        // With finger_ticket on, creating the list starts the lock screen for a result, with
        // request code 777 and type 10.
        G.preferences.edit().putBoolean("finger_ticket", true).commit();
        MainTicket_n list = Robolectric.buildActivity(MainTicket_n.class,
                new Intent(RuntimeEnvironment.getApplication(), MainTicket_n.class)).setup().get();
        IntentForResult lock = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(777, lock.requestCode);
        assertEquals(10, lock.intent.getIntExtra("type", 0));
        // Both answers go through the same request. A result of true leaves the list open, and a
        // result of false finishes it.
        shadowOf(list).receiveResult(lock.intent, Activity.RESULT_OK, new Intent().putExtra("result", true));
        assertFalse(list.isFinishing());
        shadowOf(list).receiveResult(lock.intent, Activity.RESULT_OK, new Intent().putExtra("result", false));
        assertTrue(list.isFinishing());
    }

    @Test
    public void aPickedImageIsCroppedCompressedUploadedAndItsRowOpensTheViewer() throws Exception {
        existingTicket("تصویر خطا", "تصویر را می فرستم");
        G.siteUrl = server.url();   // the viewer loads from the site, as the tests that look at images do
        TicketSender_n chat = openChat(openList(), 0);

        chat.findViewById(R.id.attach_btn).performClick();
        // The attach button opens a dialog, and its select_image_btn starts the picker screen with
        // request code 101.
        ShadowDialog.getLatestDialog().findViewById(R.id.select_image_btn).performClick();
        IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(101, picker.requestCode);

        // The picker and the cropper screens, as the user goes through them.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // The picker screen asks the system for an image. Answering with a file URI to a copy of
        // the placeholder image makes it finish with its own result, which is then forwarded to
        // the chat.
        Files.copy(Paths.get("stubs/server/files/placeholder/image.png"), photo.toPath());
        Activity pickerScreen = Robolectric.buildActivity(
                Class.forName(picker.intent.getComponent().getClassName()).asSubclass(Activity.class), picker.intent).setup().get();
        IntentForResult system = shadowOf(pickerScreen).getNextStartedActivityForResult();
        shadowOf(pickerScreen).receiveResult(system.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(chat).receiveResult(picker.intent, shadowOf(pickerScreen).getResultCode(), shadowOf(pickerScreen).getResultIntent());

        IntentForResult cropper = shadowOf(chat).getNextStartedActivityForResult();
        // After the picked image, the chat starts the cropper with request code 203.
        assertEquals(203, cropper.requestCode);
        Activity cropScreen = Robolectric.buildActivity(
                Class.forName(cropper.intent.getComponent().getClassName()).asSubclass(Activity.class), cropper.intent).setup().get();
        // The crop button is found by its text by walking the view tree, and clicking it makes the
        // crop screen finish with its result.
        clickText(cropScreen.getWindow().getDecorView(), "برش");
        waitFor(cropScreen::isFinishing);
        shadowOf(chat).receiveResult(cropper.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());

        waitFor(() -> chat.chatItems.size() == 2);
        // The crop result adds one image row whose status is "1" and whose title is the file name
        // used below.
        TicketItem row = chat.chatItems.get(1);
        assertEquals("1", row.status);
        Path uploads = server.dataDir().resolve("media/ticket/image");
        // The upload runs in the background, so the test waits for exactly one file in the
        // server's media/ticket/image folder.
        waitFor(() -> Files.isDirectory(uploads) && count(uploads) == 1);
        assertTrue(new File(chat.getExternalFilesDir(null), "ghab/" + row.title).isFile());   // the copy the row shows
        ListView rows = chat.findViewById(R.id.postslist_recycler_view);
        View shown = rows.getAdapter().getView(1, null, rows);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.image).getVisibility());

        // Tapping the image row opens imageview, passing the row's title as FileName.
        rows.performItemClick(shown, 1, 1);
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(imageview.class.getName(), viewer.getComponent().getClassName());
        assertEquals(row.title, viewer.getStringExtra("FileName"));
        imageview image = Robolectric.buildActivity(imageview.class, viewer).setup().get();
        assertNotNull(image.findViewById(R.id.fullscreen_content));
        // the image just sent opens at once: the server keeps it under the name the row has
        try (Response r = new OkHttpClient().newCall(new Request.Builder()
                .url((String) ReflectionHelpers.getField(image, "imageUrl")).build()).execute()) {
            assertEquals(200, r.code());
        }
    }

    /**
     * Returns -1 instead of throwing while the folder is missing or unreadable, so it can be
     * polled inside waitFor before the first upload creates the folder.
     */
    private static long count(Path dir) {
        try (Stream<Path> files = Files.list(dir)) {
            return files.count();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly, clicking it and
     * returning that click's result. A match whose performClick returns false yields false for
     * that branch, and the loop goes on with the next sibling. Returns false when nothing matches.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view.performClick();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (clickText(group.getChildAt(i), text)) return true;
        }
        return false;
    }
}
