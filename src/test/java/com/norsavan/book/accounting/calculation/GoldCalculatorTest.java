/*
 * Tests the gold price calculator against a LocalServer that supplies the price of a gram. Each
 * test waits for that price to appear, then fills the weight, wage, profit and tax fields. It
 * presses calculate and reads the result lines.
 */
package com.norsavan.book.accounting.calculation;

import static com.norsavan.book.accounting.Screens.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.norsavan.book.R;
import com.norsavan.book.accounting.calculation.activity.glod;
import com.norsavan.book.testing.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class GoldCalculatorTest {
    LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void totalFromTheServersGramPrice() {
        glod screen = Robolectric.buildActivity(glod.class).setup().get();
        // The gram price arrives in the background, so the test polls until its label is no longer
        // empty.
        TestSupport.waitFor(() -> text(screen, R.id.price_gold).length() > 0);
        assertEquals("36,500,000", text(screen, R.id.price_gold));

        ((EditText) screen.findViewById(R.id.weight01)).setText("2");
        ((EditText) screen.findViewById(R.id.weight02)).setText("5");
        ((EditText) screen.findViewById(R.id.wage)).setText("7");
        ((EditText) screen.findViewById(R.id.profit)).setText("7");
        ((EditText) screen.findViewById(R.id.tax)).setText("9");
        screen.findViewById(R.id.calc_btn).performClick();

        // gold 2.5 g x 36,500,000 = 91,250,000; wage 2,555,000 a gram x 2.5 = 6,387,500;
        // profit 7% of 97,637,500 = 6,834,625; tax 9% of 104,472,125 = 9,402,491
        assertEquals("طلا 91,250,000 ریال", text(screen, R.id.p_01));
        assertEquals("کارمزد 6,387,500 ریال", text(screen, R.id.p_03));
        assertEquals("سود فروشنده 6,834,625 ریال", text(screen, R.id.p_04));
        assertEquals("مالیات 9,402,491 ریال", text(screen, R.id.p_02));
        // The total is the sum of the four lines: 91,250,000 + 6,387,500 + 6,834,625 + 9,402,491 =
        // 113,874,616.
        assertEquals("قیمت کلی طلا: 113,874,616 ریال", text(screen, R.id.price_all_show));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.share_btn).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.chart_v).getVisibility());
    }

    @Test
    public void emptyFieldsCountAsZero() {
        glod screen = Robolectric.buildActivity(glod.class).setup().get();
        TestSupport.waitFor(() -> text(screen, R.id.price_gold).length() > 0);
        ((EditText) screen.findViewById(R.id.weight01)).setText("1");
        screen.findViewById(R.id.calc_btn).performClick();
        // Calculating writes "0" into the empty wage field.
        assertEquals("0", text(screen, R.id.wage));
        // With 1 g and no wage, profit or tax, the total equals the gram price.
        assertEquals("قیمت کلی طلا: 36,500,000 ریال", text(screen, R.id.price_all_show));
    }
}
