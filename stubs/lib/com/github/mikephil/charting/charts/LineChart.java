/*
 * Stand-in for the MPAndroidChart 2.x chart library, which no registry serves: the members
 * GraphActivity uses, with that version's signatures, kept plain.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Each data set as points joined by straight lines, filled below when asked, with its values
 * above the points and the highlighted point marked by lines.
 */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            LineDataSet set = mData.getDataSetByIndex(i);
            List<Entry> entries = set.getYVals();
            if (entries.isEmpty()) {
                continue;
            }
            Path line = new Path();
            for (int j = 0; j < entries.size(); j++) {
                Entry e = entries.get(j);
                if (j == 0) {
                    line.moveTo(getSlotCenterX(e.getXIndex()), getPixelY(e.getVal()));
                } else {
                    line.lineTo(getSlotCenterX(e.getXIndex()), getPixelY(e.getVal()));
                }
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(getSlotCenterX(entries.get(entries.size() - 1).getXIndex()), mViewPortHandler.contentBottom());
                fill.lineTo(getSlotCenterX(entries.get(0).getXIndex()), mViewPortHandler.contentBottom());
                fill.close();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(85);
                canvas.drawPath(fill, mPaint);
                mPaint.setAlpha(255);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(1f));
            mPaint.setColor(set.getColor(0));
            canvas.drawPath(line, mPaint);

            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(dp(set.getValueTextSize()));
            for (Entry e : entries) {
                float x = getSlotCenterX(e.getXIndex());
                float y = getPixelY(e.getVal());
                mPaint.setColor(set.getColor(0));
                // Each point gets a solid dot in the line's colour; by default the library draws
                // it in the set's circle colour, with a hole.
                canvas.drawCircle(x, y, dp(4f), mPaint);
                // Values show for any number of entries; by default the library stops drawing them
                // once the data holds 100 entries or more.
                if (set.isDrawValuesEnabled()) {
                    mPaint.setColor(set.getValueTextColor());
                    canvas.drawText(formatValue(set, e, i), x, y - dp(8f), mPaint);
                }
                if (isHighlighted(e.getXIndex(), i)) {
                    mPaint.setColor(set.getHighLightColor());
                    if (set.isVerticalHighlightIndicatorEnabled()) {
                        canvas.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mPaint);
                    }
                    if (set.isHorizontalHighlightIndicatorEnabled()) {
                        canvas.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mPaint);
                    }
                }
            }
        }
    }
}
