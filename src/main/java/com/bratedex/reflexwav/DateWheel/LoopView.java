/*
 * Draws a list of strings as a vertical wheel whose whole position is one pixel offset,
 * totalScrollY, and the selected row is that offset rounded to a row. A drag moves the offset
 * directly on the UI thread. Snaps, taps and flings instead schedule a repeating step on one timer
 * thread, and each new schedule cancels the last, so at most one of these steps is active at a
 * time. The offset is clamped to the current list where it is set, and getSelectedItem clamps its
 * index as well. Detaching the view shuts the timer thread down.
 */
package com.bratedex.reflexwav.DateWheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A wheel of text rows; the row in the middle, between the two lines, is the selection. Fling and
 * snap steps run every 10 ms on a timer thread and reach the UI through MessageHandler: 1000
 * redraws, 2000 snaps to the nearest row once a fling has run out, 3000 reports the row to
 * loopListener.
 */
public class LoopView extends View {

    /**
     * Number of rows the view asks for in height; onMeasure multiplies it by itemHeight.
     */
    private static final int ITEMS_VISIBLE = 5;
    /** A row is this many times the text size tall. */
    private static final float LINE_SPACING = 1.8f;
    /**
     * Period of the timer steps; the distance a fling moves in each step is scaled by it.
     */
    private static final int STEP_MS = 10;
    /** A fling ends below this speed, in pixels a second. */
    private static final float MIN_VELOCITY = 100f;

    /**
     * Package-private so that the static helpers can read them; a null list behaves as an empty
     * one.
     */
    LoopListener loopListener;
    ArrayList<String> arrayList;

    private final Handler handler;
    private final GestureDetector gestureDetector;
    private final Paint paintCenterText;
    private final Paint paintOuterText;
    private final Paint paintDivider;
    /**
     * Distance the finger must travel before a touch counts as a drag rather than a tap.
     */
    private final int touchSlop;
    /**
     * The executor is created on the first schedule and shut down on detach; it and mFuture are
     * guarded by this object's lock.
     */
    private ScheduledExecutorService executor;
    private ScheduledFuture<?> mFuture;

    /** Offset in pixels: row i is in the middle when this equals i * itemHeight. */
    private volatile float totalScrollY;
    /**
     * Pixel height of one row, 1.8 times the centre text size; it is 0 until the constructor calls
     * setTextSize.
     */
    private float itemHeight;
    /**
     * Raw screen y at touch down and at the last move, used for the slop test and for drag
     * distances.
     */
    private float downY, lastY;
    private boolean moved;

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new MessageHandler(this);
        gestureDetector = new GestureDetector(context, new LoopViewGestureListener(this));
        gestureDetector.setIsLongpressEnabled(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        paintCenterText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCenterText.setColor(Color.parseColor("#212121"));
        paintCenterText.setTextAlign(Paint.Align.CENTER);
        paintOuterText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintOuterText.setColor(Color.parseColor("#9E9E9E"));
        paintOuterText.setTextAlign(Paint.Align.CENTER);
        paintDivider = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintDivider.setColor(Color.parseColor("#D0D0D0"));
        paintDivider.setStrokeWidth(2f);
        // Called last, because it sets the paint sizes and itemHeight and so needs the paints to
        // exist; 20 sp is the starting size.
        setTextSize(20);
    }

    public void setLoopListener(LoopListener listener) {
        loopListener = listener;
    }

    /**
     * Keeps the selected index where the new list allows it.
     */
    public void setArrayList(ArrayList<String> list) {
        arrayList = list;
        // Keeps the current offset but pulls it back inside the new list, so a wheel on row 30
        // given 28 rows moves to row 27. A running scroll is not cancelled.
        totalScrollY = clamp(totalScrollY);
        invalidate();
    }

    public void setInitPosition(int position) {
        // Stops any running snap or fling so that it cannot move the wheel away from the new row.
        // The position is clamped, so -10 gives row 0, and no listener is told of the change.
        cancelFuture();
        totalScrollY = clamp(position * itemHeight);
        invalidate();
    }

    /**
     * Size in scaled pixels; the selected index stays the same.
     */
    public void setTextSize(float size) {
        // The row index is read before itemHeight changes; the guard avoids dividing by zero on
        // the first call from the constructor.
        int item = itemHeight > 0 ? Math.round(totalScrollY / itemHeight) : 0;
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        paintCenterText.setTextSize(px);
        // Rows away from the centre are drawn at 85 percent of the centre size.
        paintOuterText.setTextSize(px * 0.85f);
        itemHeight = px * LINE_SPACING;
        totalScrollY = clamp(item * itemHeight);
        // onMeasure's height depends on itemHeight, so a new layout is needed.
        requestLayout();
        invalidate();
    }

    static int getSelectedItem(LoopView loopView) {
        if (loopView.arrayList == null || loopView.arrayList.isEmpty())
            return 0;
        // Rounds to the nearest row: with itemHeight 90, an offset of 140 gives round(1.56) = 2.
        int item = Math.round(loopView.totalScrollY / loopView.itemHeight);
        return Math.max(0, Math.min(item, loopView.arrayList.size() - 1));
    }

    /**
     * Snaps to the row nearest to the middle.
     */
    static void smoothScroll(LoopView loopView) {
        // Runs as timer steps through scrollToItem, so it ends by sending messages 1000 and 3000.
        loopView.scrollToItem(getSelectedItem(loopView));
    }

    /**
     * Fling: the wheel runs on at the finger's speed, slowing each step, then snaps. A positive
     * velocity (finger moving down) brings the earlier rows in.
     */
    void smoothScroll(final float velocityY) {
        schedule(new Runnable() {
            float velocity = velocityY;

            @Override
            public void run() {
                // Each step moves velocity * 10 / 1000 px (20 px at 2000 px/s), and the velocity
                // then drops by 4 percent. From 2000 px/s it takes about 74 steps to fall under
                // 100 px/s, covering about 475 px.
                float next = totalScrollY - velocity * STEP_MS / 1000f;
                float clamped = clamp(next);
                totalScrollY = clamped;
                velocity *= 0.96f;
                // The fling also stops when clamping changed the value, that is, when the wheel
                // reached the first or last row.
                if (Math.abs(velocity) < MIN_VELOCITY || clamped != next) {
                    // Message 2000 is sent only if this step was not cancelled in the meantime.
                    if (endStep())
                        handler.sendEmptyMessage(2000);
                    return;
                }
                handler.sendEmptyMessage(1000);
            }
        });
    }

    synchronized void cancelFuture() {
        if (mFuture != null && !mFuture.isCancelled()) {
            // cancel(true) interrupts the timer thread if the step is running, and endStep reads
            // that interrupt.
            mFuture.cancel(true);
            mFuture = null;
        }
    }

    /**
     * Hands the settled row to loopListener on the UI thread.
     */
    void itemSelected() {
        if (loopListener != null) {
            handler.post(new LoopRunnable(this));
        }
    }

    private void scrollToItem(int item) {
        // The target is clamped, so a tap below the last row scrolls to the last row.
        final float target = clamp(item * itemHeight);
        schedule(new Runnable() {
            @Override
            public void run() {
                float offset = target - totalScrollY;
                if (Math.abs(offset) <= 1f) {
                    if (endStep()) {
                        totalScrollY = target;
                        // Redraws first and then reports the settled row.
                        handler.sendEmptyMessage(1000);
                        handler.sendEmptyMessage(3000);
                    }
                    return;
                }
                // Each step covers 20 percent of the remaining distance and at least 1 px: 100 px
                // away moves 20 px, and 4 px away moves 1 px. Within 1 px, the offset is set
                // exactly to the target.
                float step = offset * 0.2f;
                if (Math.abs(step) < 1f)
                    step = offset > 0 ? 1f : -1f;
                totalScrollY += step;
                handler.sendEmptyMessage(1000);
            }
        });
    }

    private synchronized void schedule(Runnable step) {
        // Any step already scheduled is cancelled first.
        cancelFuture();
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "LoopView");
                    // A daemon thread does not keep the process from exiting.
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        // A delay of 0 runs the first step at once; each later step starts 10 ms after the
        // previous one ended.
        mFuture = executor.scheduleWithFixedDelay(step, 0, STEP_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Called by a step that has finished. False when a touch or a newer scroll cancelled this one
     * while the step ran (cancelFuture interrupts the timer thread).
     */
    private synchronized boolean endStep() {
        // isInterrupted does not clear the flag. The lock keeps this check and the cancel from
        // interleaving with schedule.
        if (Thread.currentThread().isInterrupted())
            return false;
        // Cancels this step's own future so that it stops repeating.
        cancelFuture();
        return true;
    }

    private float clamp(float scrollY) {
        if (arrayList == null || arrayList.isEmpty())
            return 0;
        // The last row is centred at (size - 1) * itemHeight, so with 12 rows of 90 px the range
        // is 0 to 990.
        float max = (arrayList.size() - 1) * itemHeight;
        return Math.max(0, Math.min(scrollY, max));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An empty wheel returns false so the touch is not consumed.
        if (arrayList == null || arrayList.isEmpty())
            return false;
        // The detector sees every event first; a true result marks an up event that ended in a
        // fling.
        boolean flung = gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getRawY();
                moved = false;
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getRawY() - downY) > touchSlop)
                    moved = true;
                // Moving the finger up lowers rawY and raises the offset, which brings later rows
                // in.
                totalScrollY = clamp(totalScrollY + lastY - event.getRawY());
                lastY = event.getRawY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!flung) {
                    // A drag or a cancelled gesture snaps to the nearest row. A touch that stayed
                    // within touchSlop is a tap: on a 450 px view, a tap at y = 400 with offset
                    // 180 and itemHeight 90 picks round((180 + 400 - 225) / 90) = round(3.94) =
                    // row 4.
                    if (moved || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        smoothScroll(this);
                    } else {
                        // a tap brings the tapped row to the middle
                        scrollToItem(Math.round((totalScrollY + event.getY() - getHeight() / 2f) / itemHeight));
                    }
                }
                break;
        }
        // Always true, so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is five rows unless the parent's spec limits it; width takes the default size.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight * ITEMS_VISIBLE), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // The two dividers frame the centre row and are drawn even when there is no list.
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paintDivider);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paintDivider);
        if (arrayList == null || arrayList.isEmpty())
            return;
        // Read once so that every row uses the same offset while the timer thread may be changing
        // the field.
        float scrollY = totalScrollY;
        // Only rows that can be seen are drawn: with height 450, itemHeight 90 and offset 180,
        // first = max(0, floor(-0.5)) = 0 and last = ceil(4.5) = 5.
        int first = Math.max(0, (int) Math.floor((scrollY - centerY) / itemHeight));
        int last = Math.min(arrayList.size() - 1, (int) Math.ceil((scrollY + centerY) / itemHeight));
        for (int i = first; i <= last; i++) {
            float y = centerY + i * itemHeight - scrollY;
            // A row within half a row of the centre uses the dark centre paint; at offset 180, row
            // 2 sits exactly at centreY.
            Paint paint = Math.abs(y - centerY) < itemHeight / 2 ? paintCenterText : paintOuterText;
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Shifting by half of ascent plus descent centres the glyphs vertically on y.
            canvas.drawText(arrayList.get(i), centerX, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Shuts the thread down and clears the field, so a later schedule creates a new executor
        // if the view is attached again.
        cancelFuture();
        synchronized (this) {
            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
        }
        super.onDetachedFromWindow();
    }
}
