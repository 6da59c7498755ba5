/*
 * Sets each tile of activity_accounting_hub to start one accounting screen and sets the back arrow
 * to close the hub. The tiles are bound once in onCreate through open, which builds a fresh Intent
 * on every tap, so nothing is kept between taps.
 */
package com.norsavan.book.accounting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.accounting.calculation.activity.MainCalcVam;
import com.norsavan.book.accounting.calculation.activity.Sepordeh;
import com.norsavan.book.accounting.calculation.activity.glod;

/**
 * The accounting hub (home tile and the "30" shortcut): one tile per accounting section. The
 * sections keep their own gates.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounting_hub);
        G.initActivity(this);

        open(R.id.l_l_check, com.norsavan.book.accounting.cheque.MainActivity.class);
        open(R.id.l_l_debt, com.norsavan.book.accounting.debtor.MainActivity.class);
        open(R.id.l_l_installment, com.norsavan.book.accounting.installments.MainActivity.class);
        open(R.id.l_l_visit, com.norsavan.book.accounting.visitcard.MainActivity.class);
        open(R.id.l_l_user, com.norsavan.book.accounting.people.MainActivity.class);
        open(R.id.l_l_bank, com.norsavan.book.accounting.bank.MainActivity.class);
        open(R.id.l_l_loan, com.norsavan.book.accounting.loan.MainActivity.class);
        open(R.id.l_l_calc_vam, MainCalcVam.class);
        open(R.id.l_l_sepordeh, Sepordeh.class);
        open(R.id.l_l_gold, glod.class);

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Inside the anonymous listener, this refers to the listener, so MainActivity.this supplies
     * the Context. section is final so that the listener can capture it.
     */
    private void open(int tileId, final Class<?> section) {
        findViewById(tileId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, section));
            }
        });
    }
}
