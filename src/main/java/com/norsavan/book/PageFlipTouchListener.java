/*
 * Feeds every touch into a GestureDetector and turns its taps and flings into seven callbacks,
 * which do nothing unless a subclass overrides them. onTouch records the touched view first,
 * because the tap handler needs that view's width to pick a third. A fling gives at most one
 * swipe, along the axis it moved most.
 */
package com.norsavan.book;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touches on a page into swipes (up, down, left, right) and taps on its left, centre or
 * right third. Screens override the ones they need. A view that handles touches itself (links,
 * text selection, clicks) still gets every touch: this listener only watches.
 */
public class PageFlipTouchListener implements View.OnTouchListener {

    /**
     * Both thresholds are in pixels: the distance between the fling's first and last points, and
     * the velocity in pixels per second as the detector reports it.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector gestureDetector;
    /**
     * Set in onTouch before the detector sees the event, so it is the current view when a tap is
     * decided.
     */
    private View touchedView;

    public PageFlipTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int width = touchedView == null ? 0 : touchedView.getWidth();
                // With a width of 900, an x below 300 is a left tap, an x above 600 is a right
                // tap, and anything from 300 to 600 is a centre tap.
                if (e.getX() < width / 3f) {
                    onLeftTap();
                } else if (e.getX() > width * 2 / 3f) {
                    onRightTap();
                } else {
                    onCenterTap();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The first event can be null; no swipe is reported then.
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Only the dominant axis is tested. For example, dx 150 and dy -40 with velocityX
                // 500 give a right swipe, while dx 80 and dy 20 is too short and returns false
                // without the vertical axis being tried.
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (Math.abs(dx) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                        if (dx > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        return true;
                    }
                } else if (Math.abs(dy) > SWIPE_DISTANCE && Math.abs(velocityY) > SWIPE_VELOCITY) {
                    if (dy > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        touchedView = v;
        gestureDetector.onTouchEvent(event);
        // A clickable view (a TextView with links or selectable text, a button) receives the whole
        // gesture anyway, so its taps and selection are left to it. A plain layout would drop the
        // rest of the gesture unless the first touch is taken here.
        return !(v.isClickable() || v.isLongClickable());
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    public void onLeftTap() {
    }

    public void onRightTap() {
    }

    public void onCenterTap() {
    }
}
