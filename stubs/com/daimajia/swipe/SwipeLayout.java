// Stand-in for AndroidSwipeLayout (com.daimajia.swipe.SwipeLayout): the top child slides aside to show the view added with addDrag.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public enum DragEdge {
        Left, Top, Right, Bottom
    }

    public enum ShowMode {
        LayDown, PullOut
    }

    private DragEdge dragEdge = DragEdge.Right;
    private View bottomView;
    private ShowMode showMode = ShowMode.PullOut;
    private boolean open;
    private final int touchSlop;
    private float downX, downY, startOffset;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The view under the surface that a swipe from this edge reveals. */
    public void addDrag(DragEdge edge, View child) {
        // Only the edge and view from the latest call are kept here, unlike AndroidSwipeLayout,
        // which keeps one bottom view for each drag edge.
        dragEdge = edge;
        bottomView = child;
        place(open ? revealDistance() : 0);
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        place(open ? revealDistance() : 0);
    }

    public void open() {
        open = true;
        // The surface jumps straight to its place, unlike the library's open() and close(), which
        // animate the slide by default.
        place(revealDistance());
    }

    public void close() {
        open = false;
        place(0);
    }

    public void toggle() {
        if (open) close(); else open();
    }

    private View surface() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private boolean horizontal() {
        return dragEdge == DragEdge.Left || dragEdge == DragEdge.Right;
    }

    private int revealDistance() {
        if (bottomView == null) return 0;
        return horizontal() ? bottomView.getWidth() : bottomView.getHeight();
    }

    /** Shifts the surface by this much (0 = closed) toward the far side of the drag edge. */
    private void place(float offset) {
        View surface = surface();
        if (surface == null || bottomView == null || surface == bottomView) return;
        int sign = (dragEdge == DragEdge.Left || dragEdge == DragEdge.Top) ? 1 : -1;
        float size = revealDistance();
        float bottomShift = showMode == ShowMode.PullOut ? sign * (offset - size) : 0;
        if (horizontal()) {
            surface.setTranslationX(sign * offset);
            bottomView.setTranslationX(bottomShift);
        } else {
            surface.setTranslationY(sign * offset);
            bottomView.setTranslationY(bottomShift);
        }
        bottomView.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        place(open ? revealDistance() : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startOffset = open ? revealDistance() : 0;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float d = horizontal() ? ev.getX() - downX : ev.getY() - downY;
                float across = horizontal() ? ev.getY() - downY : ev.getX() - downX;
                if (Math.abs(d) > touchSlop && Math.abs(d) > Math.abs(across)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int sign = (dragEdge == DragEdge.Left || dragEdge == DragEdge.Top) ? 1 : -1;
        float d = sign * (horizontal() ? ev.getX() - downX : ev.getY() - downY);
        float offset = Math.max(0, Math.min(revealDistance(), startOffset + d));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return bottomView != null;
            case MotionEvent.ACTION_MOVE:
                place(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (offset > revealDistance() / 2f) open(); else close();
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
