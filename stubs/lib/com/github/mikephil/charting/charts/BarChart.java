/*
 * Stand-in for the MPAndroidChart 2.x chart library, which no registry serves: the members
 * GraphActivity uses, with that version's signatures, kept plain.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * One bar per entry, its stack segments bottom up in the data set's colours, the value (the
 * sum) above it, and the highlighted bar covered in the highlight colour.
 */
public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            BarDataSet set = mData.getDataSetByIndex(i);
            float halfBar = getSlotWidth() * (1f - set.getBarSpace()) / 2f;
            for (BarEntry e : set.getYVals()) {
                float x = getSlotCenterX(e.getXIndex());
                float[] vals = e.getVals() != null ? e.getVals() : new float[]{e.getVal()};
                float bottom = 0f;
                for (int j = 0; j < vals.length; j++) {
                    mPaint.setColor(set.getColor(j));
                    canvas.drawRect(x - halfBar, getPixelY(bottom + vals[j]), x + halfBar, getPixelY(bottom), mPaint);
                    bottom += vals[j];
                }
                if (isHighlighted(e.getXIndex(), i)) {
                    mPaint.setColor(set.getHighLightColor());
                    mPaint.setAlpha(set.getHighLightAlpha());
                    canvas.drawRect(x - halfBar, getPixelY(e.getVal()), x + halfBar, getPixelY(0f), mPaint);
                    mPaint.setAlpha(255);
                }
                if (set.isDrawValuesEnabled()) {
                    mPaint.setColor(set.getValueTextColor());
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    mPaint.setTextSize(dp(set.getValueTextSize()));
                    canvas.drawText(formatValue(set, e, i), x, getPixelY(e.getVal()) - dp(4f), mPaint);
                }
            }
        }
    }
}
