/*
 * Reformats the numeric text of an EditText as the user types, adding grouping separators and
 * keeping the caret near where it was. onTextChanged records whether a decimal separator is
 * present and how many zeros end the fraction. afterTextChanged reads those two fields, strips the
 * grouping separators, parses the number, and writes it back. It uses the pattern format when a
 * separator was typed and a plain grouped integer format otherwise. The watcher detaches itself
 * while rewriting and reattaches afterwards.
 */
package com.norsavan.book.accounting.cheque;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.ParseException;

public class CurrencyTextWatcher implements TextWatcher {
    private final EditText editText;
    private final DecimalFormat decimalFormat;
    private final DecimalFormat integerFormat;
    /**
     * Set by onTextChanged and read by the following afterTextChanged, so the two callbacks must
     * run in that order for each edit.
     */
    private boolean decimalShown;
    private int trailingZeros;
    public CurrencyTextWatcher(EditText editText, String pattern) {
        this.decimalFormat = new DecimalFormat(pattern);
        // Keeps the separator even with no fraction digits, so a freshly typed "12." survives the
        // rewrite instead of collapsing to "12".
        this.decimalFormat.setDecimalSeparatorAlwaysShown(true);
        // Used when no decimal separator is present, grouping by thousands, e.g. 1234567 becomes
        // "1,234,567".
        this.integerFormat = new DecimalFormat("#,###");
        this.editText = editText;
        decimalShown = false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
       // Looks up the locale's decimal separator from the pattern format; the result is -1 when
       // the text has none.
       int indexOfDecimalSeparator = s.toString().indexOf(String.valueOf(decimalFormat.getDecimalFormatSymbols().getDecimalSeparator()));
        // Count the zeros typed after the decimal separator so formatting does not drop them.
        trailingZeros = 0;
        if (indexOfDecimalSeparator > -1) {
            for(int i = indexOfDecimalSeparator+1;i <s.length(); i++) {
                if (s.charAt(i) == '0') {
                    trailingZeros++;
                } else {
                    // Any non-zero digit resets the count, so only the zeros at the very end are
                    // counted: for "12.050" the count goes 1, 0, 1 and ends at 1.
                    trailingZeros = 0;
                }
            }

            decimalShown = true;
        } else {
            decimalShown = false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Detached so the setText calls below do not fire this watcher again and loop.
        editText.removeTextChangedListener(this);

        try {
            if (s != null && !s.toString().isEmpty()) {
                int inilen = editText.getText().length();
                // Grouping separators are removed before parsing, e.g. "1,234.5" becomes "1234.5".
                String v = s.toString().replace(String.valueOf(decimalFormat.getDecimalFormatSymbols().getGroupingSeparator()), "");
                // DecimalFormat.parse throws ParseException when the text does not start with a
                // number; that case is caught below.
                Number n = decimalFormat.parse(v);
                int cp = editText.getSelectionStart();
                if (decimalShown) {
                    StringBuilder appendable = new StringBuilder();

                    // The formatter drops trailing fraction zeros, so they are appended back by
                    // hand. The post-decrement leaves trailingZeros at -1 after the loop.
                    while (trailingZeros-- > 0) {
                        appendable.append('0');
                    }
                    editText.setText(decimalFormat.format(n) + appendable.toString());
                } else {
                    editText.setText(integerFormat.format(n));
                }
                editText.setText(editText.getText().toString());
                int endlen = editText.getText().length();
                // The caret is shifted by how much the text grew. For "1234" with the caret at 4,
                // the text becomes "1,234", so sel is 4 + (5 - 4) = 5.
                int sel = cp + (endlen - inilen);
                // Only a position strictly inside the text is kept. A position of 0, or one at or
                // past the end like the 5 in the example above, sends the caret to the end of the
                // text in both of the other branches.
                if (sel > 0 && sel < editText.getText().length()) {
                    editText.setSelection(sel);
                } else if (trailingZeros > -1) {
                    editText.setSelection(editText.getText().length());
                } else {
                    editText.setSelection(editText.getText().length() );
                }
            }
        }catch (NumberFormatException | ParseException e){
            // On a parse failure the text is left exactly as typed.
            e.printStackTrace();
        }

        // Reattached on every path, including after an exception, so later edits are still
        // formatted.
        editText.addTextChangedListener(this);

    }
}
