package com.ixnezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.ExpandableListView;
import android.widget.Scroller;

/**
 * 可左滑显示行右侧按钮的 ExpandableListView。
 * <p>
 * A row is a view wider than the list (its visible part followed by the buttons); swiping it left
 * scrolls the row view so that the buttons come into sight. How far each row may slide is set per
 * flat list position (headers included) with {@link #setSlideWidth(int, int)}; rows from
 * {@link #setUnScrollPos(int)} on never slide. At most one row is open at a time: a touch on any
 * other place closes it first.
 */
public class SwipeListView extends ExpandableListView {

    public interface SwipeListner {
        /**
         * Called whenever a row is slid, with the row view and its scroll offset.
         */
        void onSwipeListner(View currentView, int x, int y);
    }

    private static final int DEF_ANIM_DURATION = 250;
    private static final int DEF_ANIM_INTERVAL = 16;

    private final SparseIntArray slideWidths = new SparseIntArray();
    private int unScrollPos = Integer.MAX_VALUE;
    private SwipeListner swipeListner;

    /** Position of the open (or opening) row, INVALID_POSITION when none. */
    private int swipedPos = INVALID_POSITION;
    /** Position of the row under the last touch down. */
    private int touchPos = INVALID_POSITION;

    private final int touchSlop;
    private float downX;
    private float downY;
    private int startScrollX;
    private long handledDownTime = -1;
    private boolean isDragging;
    private boolean consumeGesture;

    private boolean autoScrollEnable = true;
    private int animDuration = DEF_ANIM_DURATION;
    private int animInterval = DEF_ANIM_INTERVAL;
    private final Scroller scroller;
    private int animPos = INVALID_POSITION;

    private final Runnable animStep = new Runnable() {
        @Override
        public void run() {
            if (animPos == INVALID_POSITION) {
                return;
            }
            boolean more = scroller.computeScrollOffset();
            View row = getRowView(animPos);
            if (row != null) {
                scrollRow(row, scroller.getCurrX());
            }
            if (more) {
                postDelayed(this, animInterval);
            } else {
                animPos = INVALID_POSITION;
            }
        }
    };

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.expandableListViewStyle);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context, new DecelerateInterpolator());
    }

    public void setOnSwipeListner(SwipeListner listner) {
        this.swipeListner = listner;
    }

    /**
     * Sets how far (px) the row at the flat list position pos may slide; 0 turns sliding off for
     * it. A row already open further than that is closed.
     */
    public void setSlideWidth(int pos, int width) {
        if (width < 0) {
            width = 0;
        }
        slideWidths.put(pos, width);
        if (pos == swipedPos && width == 0) {
            cancelSwipe();
        }
    }

    /**
     * Rows at this flat list position and after it never slide.
     */
    public void setUnScrollPos(int pos) {
        unScrollPos = pos;
        if (swipedPos != INVALID_POSITION && swipedPos >= pos) {
            cancelSwipe();
        }
    }

    /**
     * Programmatic opening and closing animate over duration ms, a frame every interval ms, when
     * enabled; otherwise they jump.
     */
    public void setAutoScrollEnable(boolean enable, int duration, int interval) {
        autoScrollEnable = enable;
        if (duration > 0) {
            animDuration = duration;
        }
        if (interval > 0) {
            animInterval = interval;
        }
    }

    /**
     * True while a row is open or opening.
     */
    public boolean isSwiped() {
        return swipedPos != INVALID_POSITION;
    }

    /**
     * Opens the row last touched (e.g. the row whose arrow was tapped).
     */
    public void showRight() {
        if (touchPos == INVALID_POSITION) {
            return;
        }
        View row = getRowView(touchPos);
        showRight(row == null ? 0 : row.getScrollX(), row == null ? 0 : row.getScrollY(), touchPos);
    }

    /**
     * Opens the row at the flat list position pos, starting from the scroll offset (x, y). Any
     * other open row is closed first. Rows that may not slide stay as they are.
     */
    public void showRight(int x, int y, int pos) {
        int width = getSlideWidth(pos);
        if (width <= 0) {
            return;
        }
        if (swipedPos != INVALID_POSITION && swipedPos != pos) {
            cancelSwipe();
        }
        View row = getRowView(pos);
        swipedPos = pos;
        if (row == null) {
            return;
        }
        row.scrollTo(x, y);
        animateRow(pos, row, width);
    }

    /**
     * Closes the open row, animated when auto scroll is on.
     */
    public void hideRight() {
        if (swipedPos == INVALID_POSITION) {
            return;
        }
        int pos = swipedPos;
        swipedPos = INVALID_POSITION;
        View row = getRowView(pos);
        if (row != null) {
            animateRow(pos, row, 0);
        }
    }

    /**
     * Closes the open row at once.
     */
    public void cancelSwipe() {
        stopAnimation();
        int pos = swipedPos;
        swipedPos = INVALID_POSITION;
        isDragging = false;
        if (pos != INVALID_POSITION) {
            View row = getRowView(pos);
            if (row != null) {
                scrollRow(row, 0);
            }
        }
    }

    private int getSlideWidth(int pos) {
        if (pos == INVALID_POSITION || pos >= unScrollPos) {
            return 0;
        }
        return slideWidths.get(pos, 0);
    }

    private View getRowView(int pos) {
        if (pos == INVALID_POSITION) {
            return null;
        }
        int idx = pos - getFirstVisiblePosition();
        if (idx < 0 || idx >= getChildCount()) {
            return null;
        }
        return getChildAt(idx);
    }

    private void scrollRow(View row, int x) {
        if (row.getScrollX() == x) {
            return;
        }
        row.scrollTo(x, row.getScrollY());
        if (swipeListner != null) {
            swipeListner.onSwipeListner(row, x, row.getScrollY());
        }
    }

    private void animateRow(int pos, View row, int toX) {
        stopAnimation();
        int fromX = row.getScrollX();
        if (!autoScrollEnable || fromX == toX) {
            scrollRow(row, toX);
            return;
        }
        animPos = pos;
        scroller.startScroll(fromX, 0, toX - fromX, 0, animDuration);
        post(animStep);
    }

    private void stopAnimation() {
        if (animPos != INVALID_POSITION) {
            removeCallbacks(animStep);
            scroller.forceFinished(true);
            View row = getRowView(animPos);
            animPos = INVALID_POSITION;
            if (row != null) {
                scrollRow(row, scroller.getFinalX());
            }
        }
    }

    /**
     * Recycled row views follow their new position: only the open row keeps its offset.
     */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            int pos = first + i;
            if (pos == animPos) {
                continue;
            }
            View child = getChildAt(i);
            if (pos == swipedPos) {
                int width = getSlideWidth(pos);
                if (!isDragging && child.getScrollX() != width) {
                    child.scrollTo(width, child.getScrollY());
                }
            } else if (!(isDragging && pos == touchPos) && child.getScrollX() != 0) {
                child.scrollTo(0, child.getScrollY());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (trackSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (trackSwipe(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Follows one gesture; returns true while the list takes the events for itself (a row being
     * dragged, or a gesture that only closes the open row).
     */
    private boolean trackSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (ev.getDownTime() == handledDownTime) {
                    // Seen already by onInterceptTouchEvent.
                    return consumeGesture;
                }
                handledDownTime = ev.getDownTime();
                isDragging = false;
                consumeGesture = false;
                downX = ev.getX();
                downY = ev.getY();
                touchPos = pointToPosition((int) downX, (int) downY);
                if (swipedPos != INVALID_POSITION) {
                    View open = getRowView(swipedPos);
                    boolean onButtons = touchPos == swipedPos && open != null
                            && downX >= open.getWidth() - open.getScrollX();
                    if (!onButtons) {
                        // A touch outside the open row's buttons only closes it.
                        hideRight();
                        consumeGesture = true;
                    }
                }
                return consumeGesture;
            case MotionEvent.ACTION_MOVE:
                if (consumeGesture) {
                    return true;
                }
                if (!isDragging) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
                            && getSlideWidth(touchPos) > 0) {
                        View row = getRowView(touchPos);
                        if (row == null) {
                            return false;
                        }
                        stopAnimation();
                        isDragging = true;
                        startScrollX = row.getScrollX();
                        downX = ev.getX();
                        getParent().requestDisallowInterceptTouchEvent(true);
                        // The list's own press and long-press handling stop here.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    } else {
                        return false;
                    }
                }
                View row = getRowView(touchPos);
                if (row != null) {
                    int width = getSlideWidth(touchPos);
                    int x = startScrollX + (int) (downX - ev.getX());
                    scrollRow(row, Math.max(0, Math.min(width, x)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (consumeGesture) {
                    consumeGesture = false;
                    return true;
                }
                if (isDragging) {
                    isDragging = false;
                    View dragged = getRowView(touchPos);
                    int width = getSlideWidth(touchPos);
                    if (dragged != null) {
                        if (dragged.getScrollX() > width / 2) {
                            swipedPos = touchPos;
                            animateRow(touchPos, dragged, width);
                        } else {
                            if (swipedPos == touchPos) {
                                swipedPos = INVALID_POSITION;
                            }
                            animateRow(touchPos, dragged, 0);
                        }
                    }
                    return true;
                }
                return false;
            default:
                return consumeGesture || isDragging;
        }
    }
}
