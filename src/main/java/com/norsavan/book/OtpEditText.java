/*
 * EditText drawn as a row of underlined character slots for a one-time code, replacing the normal
 * background. initView converts the spacing and line width from density-independent units to
 * pixels. It also wraps click handling so that a tap always puts the cursor after the last
 * character. onDraw lays out the slots across the padded width and draws each typed character
 * above its line. Custom selection action modes are refused.
 */
package com.norsavan.book;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class OtpEditText extends EditText {
    private Paint paint;
    /**
     * Gap between slots; a negative value switches onDraw to gaps exactly one slot wide.
     */
    private float space = 15;
    private float numChars = 4;
    private float lineSpacing = 8;
    /**
     * Used only to set the slot count; this class adds no input filter of its own.
     */
    private int maxLength = 4;
    private View.OnClickListener clickListener;
    private float linePixel = 1;

    public OtpEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // On a density of 2, space becomes 30 px, lineSpacing 16 px and the line width 2 px.
        float multiplier = context.getResources().getDisplayMetrics().density;
        linePixel *= multiplier;

        // A copy of the text paint is used, so the line's stroke width and gray color do not
        // change how characters are drawn.
        paint = new Paint(getPaint());
        paint.setStrokeWidth(linePixel);
        paint.setColor(getResources().getColor(R.color.gray));
        // Removing the background drops the default EditText underline; only the slot lines drawn
        // in onDraw remain.
        setBackgroundResource(0);

// Space between the character slots
        space *= multiplier;    // convert to pixels for our density

// Amount of space between the bottom of the number and the line
        lineSpacing *= multiplier;    // convert to pixels for our density

        numChars = maxLength;

// Intercept calls to set the click listener and replace them so that we can make
// sure the cursor is at the end of the text when tapped
        super.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cursor is moved to the end before the caller's listener runs, so typing
                // always appends.
                setSelection(getText().length());

                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 300 px padded width with space 30 and 4 slots gives (300 - 90) / 4 = 52.5 px
        // per slot.
        int availableWidth = getWidth() - getPaddingRight() - getPaddingLeft();
        float mCharSize;
        if (space < 0) {
            // With negative space, slots and gaps share the width equally: 300 / 7 ≈ 42.9 px each.
            mCharSize = (availableWidth / (numChars * 2 - 1));
        } else {
            mCharSize = (availableWidth - (space * (numChars - 1))) / numChars;
        }

        int startX = getPaddingLeft();
        int bottom = getHeight() - getPaddingBottom();



        Editable text = getText();
        int textLength = text.length();

        float [] textWidths = new float[textLength];
        getPaint().getTextWidths(getText(), 0, textLength, textWidths);

        for (int i = 0; i < numChars; i++) {
            canvas.drawLine(startX, bottom, startX + mCharSize, bottom, paint);

            if (getText().length() > i) {
                // Each character is centered using half of the first character's width. For a slot
                // starting at 0, 52.5 px wide, with a 20 px first character, x is 26.25 - 10 =
                // 16.25.
                canvas.drawText(text, i, i + 1, startX + mCharSize / 2 - textWidths[0] / 2, bottom - lineSpacing, getPaint());
            }

            if (space < 0) {
                startX += mCharSize * 2;
            } else {
                startX += mCharSize + space;
            }
        }
    }

    @Override
    public void setCustomSelectionActionModeCallback(ActionMode.Callback actionModeCallback) {
        // Any attempt to install a custom selection callback throws.
        throw new RuntimeException("setCustomSelectionActionModeCallback() not supported.");
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Only stored here; the wrapper installed in initView calls it after moving the cursor.
        clickListener = l;
    }
}
