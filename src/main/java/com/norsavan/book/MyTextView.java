/*
 * TextView that ignores every scrollTo request and re-applies its enabled flag when it is attached
 * to a window.
 */
package com.norsavan.book;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class MyTextView extends TextView {
    /**
     * Last value passed to this class's setEnabled; it stays false until that override is called.
     */
    private boolean enabledState;

    public MyTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override // android.widget.TextView, android.view.View
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Only when the remembered flag is true, enabled is toggled off and then back on, so
            // the enabled-state change runs again on attach.
            if (this.enabledState) {
                super.setEnabled(false);
                super.setEnabled(this.enabledState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // android.widget.TextView, android.view.View
    public void scrollTo(int x, int y) {
    }

    @Override // android.widget.TextView, android.view.View
    public void setEnabled(boolean enabled) {
        this.enabledState = enabled;
        super.setEnabled(enabled);
    }
}
