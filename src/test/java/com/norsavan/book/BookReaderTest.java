/*
 * Tests the chapter reader end to end: the chapter list picks a file and a demo flag, ActivityBook
 * paginates the file and turns pages by starting a new ActivityBook per page, highlights are
 * stored through BookmarkDao and reopen their page, and a reader without the plan sees the demo
 * and then the shop. The helpers build each screen with setup and visible and idle the main
 * looper, so pagination that depends on layout has run before labels are read. row and clickItem
 * are shared with other tests.
 */
package com.norsavan.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.testing.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BookReaderTest {

    /**
     * Measures and lays out the list at 1080 by 20000 px so enough rows exist to fetch a holder by
     * position; findViewHolderForAdapterPosition returns null for a row that was not laid out, so
     * a position beyond that height fails here.
     */
    static View row(RecyclerView rows, int position) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 20000);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private Intent openChapter(int position) {
        ActivityBookList list = Robolectric.buildActivity(ActivityBookList.class).setup().get();
        row(list.findViewById(R.id.audioList), position).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    private ActivityBook read(Intent intent) {
        // visible() attaches the window so the text view gets real dimensions, and the idle runs
        // work posted during layout.
        ActivityBook book = Robolectric.buildActivity(ActivityBook.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return book;
    }

    private static String pageLabel(ActivityBook book) {
        return ((TextView) book.findViewById(R.id.txtPageCount)).getText().toString();
    }

    @Test
    public void chapterOpensReaderAndVolumeKeysTurnPages() {
        TestSupport.payMotivation();
        Intent intent = openChapter(2);
        // Row 2 opens season_one as a full chapter, not a demo.
        assertEquals(R.raw.season_one, intent.getIntExtra("FILE_ID", 0));
        assertFalse(intent.getBooleanExtra("isDemo", true));

        ActivityBook book = read(intent);
        assertEquals("صفحه 1 از 2", pageLabel(book));
        TextView page = book.findViewById(R.id.mTextView);
        assertTrue(page.getText().toString().contains("season_one"));
        // The page's last line lies inside the view.
        assertTrue(page.getLayout().getLineBottom(page.getLayout().getLineForOffset(page.length() - 1)) <= page.getHeight() - page.getTotalPaddingTop() - page.getTotalPaddingBottom());

        // Volume down does not flip the page in place; it starts a new ActivityBook with
        // CurrentIndex 1, which the test then reads.
        book.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        Intent next = shadowOf(book).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("CurrentIndex", 0));
        ActivityBook second = read(next);
        assertEquals("صفحه 2 از 2", pageLabel(second));
        assertEquals(View.GONE, second.findViewById(R.id.controller).getVisibility());

        second.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals("صفحه 1 از 2", pageLabel(read(shadowOf(second).getNextStartedActivity())));

        // Left on page 2, the chapter reopens on page 2.
        Robolectric.buildActivity(ActivityBook.class, next).setup().visible().pause();
        assertEquals("صفحه 2 از 2", pageLabel(read(intent)));
    }

    @Test
    public void highlightIsSavedAndTheHighlightsDialogReopensItsPage() {
        TestSupport.payMotivation();
        Intent intent = openChapter(2);
        // CurrentIndex 1 opens page 2 directly, without turning pages.
        intent.putExtra("CurrentIndex", 1);
        ActivityBook book = read(intent);
        TextView page = book.findViewById(R.id.mTextView);
        long now = android.os.SystemClock.uptimeMillis();
        // A down event with no up, followed by a one-second idle, acts as a long press that
        // selects text at the centre of the page.
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, page.getWidth() / 2, page.getHeight() / 2, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(page.hasSelection());
        // Item 0 of the selection callback saves the selection as a highlight; NoActionMode
        // absorbs the callback's finish.
        page.getCustomSelectionActionModeCallback().onActionItemClicked(new NoActionMode(), new RoboMenuItem(0));

        Cursor saved = new BookmarkDao(book).queryBookmarks();
        assertEquals(1, saved.getCount());
        int start = saved.getInt(saved.getColumnIndex("startPoint"));
        assertTrue(start > 10);

        book.findViewById(R.id.imgBookmark).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        // A tap in the highlights list starts a reader whose Bookmark extra is the saved start,
        // and that offset places it on page 2.
        clickItem(list, row(list, 0));
        Intent reopen = shadowOf(book).getNextStartedActivity();
        assertEquals(start, reopen.getIntExtra("Bookmark", 0));
        assertEquals("صفحه 2 از 2", pageLabel(read(reopen)));
    }

    @Test
    public void tappingAHighlightAfterTheHighlightsDialogDeletesThatHighlightOnly() {
        TestSupport.payMotivation();
        BookmarkDao dao = new BookmarkDao(G.appContext);
        // Both highlights use the same range 20..30 in different files, so the span check shows
        // that only this chapter's highlight is drawn.
        dao.insertBookmark("other", R.raw.season_two, 20, 30);
        dao.insertBookmark("this", R.raw.season_one, 20, 30);
        ActivityBook book = read(openChapter(2));
        book.findViewById(R.id.imgBookmark).performClick();
        // The highlights dialog is opened and dismissed first because this test covers tapping a
        // highlight after that dialog has closed.
        ShadowDialog.getLatestDialog().dismiss();

        TextView page = book.findViewById(R.id.mTextView);
        ClickableSpan[] spans = ((Spanned) page.getText()).getSpans(20, 30, ClickableSpan.class);
        assertEquals(1, spans.length);
        // Clicking the span deletes its highlight and leaves the other file's row.
        spans[0].onClick(page);

        Cursor left = dao.queryBookmarks();
        assertEquals(1, left.getCount());
        assertEquals("other", left.getString(left.getColumnIndex("text")));
    }

    @Test
    public void highlightAtTheStartOfAChapterReopensItsFirstPage() {
        TestSupport.payMotivation();
        // Bookmark 0 wins over CurrentIndex 1: the reader opens on the page that holds offset 0.
        Intent intent = new Intent(G.appContext, ActivityBook.class)
                .putExtra("FILE_ID", R.raw.season_one).putExtra("CurrentIndex", 1).putExtra("Bookmark", 0);
        assertEquals("صفحه 1 از 2", pageLabel(read(intent)));
    }

    @Test
    public void withoutThePlanAChapterOpensItsDemoThenTheShop() {
        // Without payMotivation, row 1 opens its demo file with isDemo true.
        Intent intent = openChapter(1);
        assertEquals(R.raw.demo_pishgoftar, intent.getIntExtra("FILE_ID", 0));
        assertTrue(intent.getBooleanExtra("isDemo", false));
        ActivityBook demo = read(intent);
        // Strips everything up to the last "از " so only the total page count is left in the
        // label.
        int pages = Integer.parseInt(pageLabel(demo).replaceAll(".* از ", ""));
        intent.putExtra("CurrentIndex", pages - 1);
        ActivityBook last = read(intent);
        // Volume down on the demo's last page shows the shop dialog instead of starting another
        // page.
        last.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        Dialog shop = ShadowDialog.getLatestDialog();
        assertNotNull(shop.findViewById(R.id.btnActive));
        shop.findViewById(R.id.btnActive).performClick();
        assertEquals(ActivityShop.class.getName(), shadowOf(last).getNextStartedActivity().getComponent().getClassName());

        ActivityBookList list = Robolectric.buildActivity(ActivityBookList.class).setup().get();
        // Row 3 without the plan starts nothing and shows a dialog with btnMore.
        row(list.findViewById(R.id.audioList), 3).performClick();
        assertTrue(shadowOf(list).getNextStartedActivity() == null);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnMore));

        // A highlight saved in the demo opens the full chapter once the plan is bought.
        new BookmarkDao(demo).insertBookmark("demo", R.raw.demo_pishgoftar, 20, 30);
        // The plan is bought after the demo reader already exists, yet the highlight list opens
        // the full chapter, so the plan is checked at tap time.
        TestSupport.payMotivation();
        demo.findViewById(R.id.imgBookmark).performClick();
        RecyclerView highlights = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        clickItem(highlights, row(highlights, 0));
        assertEquals(R.raw.pishgoftar, shadowOf(demo).getNextStartedActivity().getIntExtra("FILE_ID", 0));
    }

    static void clickItem(RecyclerView list, View child) {
        // A down and up pair 50 ms apart, 5 px inside the row, goes through the list's own touch
        // dispatch, so it reaches handlers that watch list touches rather than row clicks.
        long now = android.os.SystemClock.uptimeMillis();
        float x = child.getLeft() + 5, y = child.getTop() + 5;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The selection mode the highlight item is clicked in; the reader only finishes it. */
    static class NoActionMode extends ActionMode {
        @Override public void setTitle(CharSequence title) {}
        @Override public void setTitle(int resId) {}
        @Override public void setSubtitle(CharSequence subtitle) {}
        @Override public void setSubtitle(int resId) {}
        @Override public void setCustomView(View view) {}
        @Override public void invalidate() {}
        @Override public void finish() {}
        @Override public Menu getMenu() { return null; }
        @Override public CharSequence getTitle() { return null; }
        @Override public CharSequence getSubtitle() { return null; }
        @Override public View getCustomView() { return null; }
        @Override public MenuInflater getMenuInflater() { return null; }
    }
}
