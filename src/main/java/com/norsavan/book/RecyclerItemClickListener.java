/*
 * Runs each intercepted touch through a GestureDetector over the RecyclerView and maps the row
 * under the touch to its adapter position before calling the listener. Taps are found in
 * onInterceptTouchEvent and long presses in the detector's callback. The RecyclerView keeps
 * handling every touch, so scrolling still works.
 */
package com.norsavan.book;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports taps and long presses on the rows of a RecyclerView with the row's view and adapter
 * position. The rows' own click listeners, if any, still run.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        // Screens override one of the two long-press names; both are called.
        default void onItemLongClick(View view, int position) {
        }

        default void onLongItemClick(View view, int position) {
        }
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // Returning true makes the detector report the up event of a tap, which is the signal
            // onInterceptTouchEvent waits for.
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && RecyclerItemClickListener.this.listener != null) {
                    // The position can be RecyclerView.NO_POSITION for a row that is being
                    // removed, and it is passed on unchecked.
                    int position = recyclerView.getChildAdapterPosition(child);
                    RecyclerItemClickListener.this.listener.onItemLongClick(child, position);
                    RecyclerItemClickListener.this.listener.onLongItemClick(child, position);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // The row is looked up under the current event, so a tap reports the row under the finger
        // when it lifts. A touch between rows finds no child and reports nothing.
        if (gestureDetector.onTouchEvent(e) && child != null && listener != null) {
            listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
        }
        // Returning false leaves the gesture with the RecyclerView, so this class's onTouchEvent
        // is never called.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
