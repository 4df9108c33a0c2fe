/*
 * Stand-in for the MPAndroidChart 2.x chart library, which no registry serves: the members
 * GraphActivity uses, with that version's signatures, kept plain.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.List;

/**
 * A chart with x labels and a left and right y axis. It keeps the data it is given and answers
 * with it; a tap (or highlightValue) highlights the entry of that x index and tells the
 * listener. Drawing is plain: axes labels, grid, limit lines, then the subclass's data, with no
 * animation, zoom or drag.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    protected T mData;
    protected Highlight[] mIndicesToHighlight;
    protected OnChartValueSelectedListener mSelectionListener;
    protected ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected XAxis mXAxis = new XAxis();
    protected YAxis mAxisLeft = new YAxis();
    protected YAxis mAxisRight = new YAxis();
    /**
     * Kept for getLegend only: onDraw draws no legend, whereas the library draws one below the
     * chart by default.
     */
    protected Legend mLegend = new Legend();
    protected String mDescription = "Description";
    protected int mDescriptionColor = Color.BLACK;
    protected boolean mDrawGridBackground = true;
    protected boolean mTouchEnabled = true;
    protected boolean mDragEnabled = true;
    protected boolean mScaleEnabled = true;
    protected boolean mPinchZoom = false;
    protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DecimalFormat mDefaultFormat = new DecimalFormat("###,###,##0.#");

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setDescription(String desc) {
        mDescription = desc != null ? desc : "";
    }

    public void setDescriptionColor(int color) {
        mDescriptionColor = color;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        // The drag, scale and pinch flags are only stored, and onTouchEvent reads none of them;
        // the library uses them to turn its drag and zoom gestures on or off.
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    /**
     * The stand-in draws the end state at once.
     */
    public void animateY(int durationMillis) {
        invalidate();
    }

    /**
     * Highlights the entry the highlight points at and tells the listener; a highlight that
     * points at no entry clears the highlight.
     */
    public void highlightValue(Highlight high) {
        Entry e = null;
        if (high != null && mData != null) {
            e = mData.getEntryForHighlight(high);
        }
        mIndicesToHighlight = e == null ? null : new Highlight[]{high};
        invalidate();
        if (mSelectionListener != null) {
            if (e == null) {
                mSelectionListener.onNothingSelected();
            } else {
                mSelectionListener.onValueSelected(e, high.getDataSetIndex(), high);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null || mData.getXValCount() == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Every lifted finger, even one ending a slide, highlights the slot under it in data
            // set 0. The library reacts to a tap only, picks the data set nearest the touch, and
            // clears the highlight when the same value is tapped again.
            int xIndex = (int) ((event.getX() - mViewPortHandler.contentLeft()) / getSlotWidth());
            xIndex = Math.max(0, Math.min(mData.getXValCount() - 1, xIndex));
            highlightValue(new Highlight(xIndex, 0));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setPathEffect(null);
        mPaint.setStyle(Paint.Style.FILL);
        if (mData == null) {
            mPaint.setColor(Color.rgb(247, 189, 51));
            mPaint.setTextSize(dp(12f));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        float labelSpace = dp(mXAxis.getTextSize()) + dp(6f);
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        mViewPortHandler.restrainViewPort(mAxisLeft.isEnabled() ? dp(40f) : dp(10f),
                mXAxis.getPosition() == XAxis.XAxisPosition.TOP ? labelSpace + dp(6f) : dp(15f),
                mAxisRight.isEnabled() ? dp(40f) : dp(10f),
                (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? labelSpace : 0f) + dp(15f));

        if (mDrawGridBackground) {
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mViewPortHandler.getContentRect(), mPaint);
        }
        drawYAxis(canvas, mAxisLeft, true);
        drawYAxis(canvas, mAxisRight, false);
        drawXAxis(canvas);
        drawData(canvas);
        drawLimitLines(canvas);

        if (mDescription.length() > 0) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mDescriptionColor);
            mPaint.setTextSize(dp(9f));
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - dp(10f), getHeight() - dp(5f), mPaint);
        }
    }

    /**
     * Draws the entries of every data set inside the content rectangle.
     */
    protected abstract void drawData(Canvas canvas);

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    protected float getSlotWidth() {
        return mViewPortHandler.contentWidth() / Math.max(1, mData.getXValCount());
    }

    protected float getSlotCenterX(int xIndex) {
        return mViewPortHandler.contentLeft() + (xIndex + 0.5f) * getSlotWidth();
    }

    /**
     * Both axes take the left axis's range, so a minimum or maximum set on the right axis is
     * ignored. The library gives each axis its own range and adds space above the largest value,
     * which this stub does not.
     */
    protected float getAxisMin() {
        float min = mAxisLeft.getAxisMinValue();
        return Float.isNaN(min) ? 0f : min;
    }

    protected float getAxisMax() {
        float max = mAxisLeft.getAxisMaxValue();
        if (Float.isNaN(max)) {
            max = mData.getYMax();
        }
        return max > getAxisMin() ? max : getAxisMin() + 1f;
    }

    protected float getPixelY(float value) {
        float min = getAxisMin();
        float fraction = (value - min) / (getAxisMax() - min);
        return mViewPortHandler.contentBottom() - fraction * mViewPortHandler.contentHeight();
    }

    protected boolean isHighlighted(int xIndex, int dataSetIndex) {
        if (mIndicesToHighlight == null || !mData.isHighlightEnabled()) {
            return false;
        }
        for (Highlight h : mIndicesToHighlight) {
            if (h.getXIndex() == xIndex && h.getDataSetIndex() == dataSetIndex) {
                return true;
            }
        }
        return false;
    }

    protected String formatValue(DataSet<? extends Entry> set, Entry e, int dataSetIndex) {
        if (set.getValueFormatter() != null) {
            return set.getValueFormatter().getFormattedValue(e.getVal(), e, dataSetIndex, mViewPortHandler);
        }
        return mDefaultFormat.format(e.getVal());
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        float min = getAxisMin();
        float max = getAxisMax();
        mPaint.setTextSize(dp(axis.getTextSize()));
        mPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float x = left ? mViewPortHandler.contentLeft() - dp(5f) : mViewPortHandler.contentRight() + dp(5f);
        for (int i = 0; i <= 4; i++) {
            float value = min + (max - min) * i / 4f;
            float y = getPixelY(value);
            // Only the left axis draws grid lines here; in the library, the right axis draws its
            // own as well when they are enabled.
            if (left && axis.isDrawGridLinesEnabled()) {
                mPaint.setColor(Color.GRAY);
                canvas.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mPaint);
            }
            String label = axis.getValueFormatter() != null
                    ? axis.getValueFormatter().getFormattedValue(value, axis) : mDefaultFormat.format(value);
            mPaint.setColor(axis.getTextColor());
            canvas.drawText(label, x, y + mPaint.getTextSize() / 3f, mPaint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        List<String> labels = mData.getXVals();
        mPaint.setTextSize(dp(mXAxis.getTextSize()));
        mPaint.setTextAlign(Paint.Align.CENTER);
        float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                ? mViewPortHandler.contentBottom() + mPaint.getTextSize() + dp(4f)
                : mViewPortHandler.contentTop() - dp(4f);
        for (int i = 0; i < labels.size(); i += mXAxis.getLabelsToSkip() + 1) {
            float x = getSlotCenterX(i);
            if (mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setColor(Color.GRAY);
                canvas.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mPaint);
            }
            mPaint.setColor(mXAxis.getTextColor());
            canvas.drawText(labels.get(i), x, y, mPaint);
        }
    }

    private void drawLimitLines(Canvas canvas) {
        // Only the left axis's limit lines are drawn; the library also draws those added to the
        // right axis.
        for (LimitLine l : mAxisLeft.getLimitLines()) {
            float y = getPixelY(l.getLimit());
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(l.getLineColor());
            mPaint.setStrokeWidth(dp(l.getLineWidth()));
            mPaint.setPathEffect(l.getDashPathEffect());
            canvas.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mPaint);
            mPaint.setPathEffect(null);
            mPaint.setStrokeWidth(0f);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(l.getTextColor());
            mPaint.setTextSize(dp(l.getTextSize()));
            boolean right = l.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP;
            mPaint.setTextAlign(right ? Paint.Align.RIGHT : Paint.Align.LEFT);
            canvas.drawText(l.getLabel(), right ? mViewPortHandler.contentRight() - dp(4f)
                    : mViewPortHandler.contentLeft() + dp(4f), y - dp(4f), mPaint);
        }
    }
}
