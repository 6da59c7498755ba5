/*
 * NumberPicker subclass that styles its internal text field. Each child added through the three
 * addView overloads is checked, and an EditText child gets the nyekan font from assets, text size
 * 40 and white text; other children are left as they are.
 */
package com.norsavan.book;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public class NumberPicker extends android.widget.NumberPicker {
    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/nazanin.ttf");
    }

    private void applyTypeface(View parent) {
        // The font is loaded from assets again on every addView call, including for children that
        // are not EditText.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/nyekan.ttf");
        if (parent instanceof EditText) {
            EditText et = (EditText) parent;
            et.setTypeface(tf);
            // The single-argument setTextSize uses scaled pixels, so 40 follows the user's font
            // scale.
            et.setTextSize(40);
            et.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void addView(View child) {
        // The superclass adds the child first; styling follows, so each of the three overloads
        // leaves the child both added and styled.
        super.addView(child);
        applyTypeface(child);
    }

    @Override
    public void addView(View child, int index,
                        ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        applyTypeface(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        applyTypeface(child);
    }
}
