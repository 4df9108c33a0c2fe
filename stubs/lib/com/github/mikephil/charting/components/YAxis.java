/*
 * Stand-in for the MPAndroidChart 2.x chart library, which no registry serves: the members
 * GraphActivity uses, with that version's signatures, kept plain.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

/**
 * A y axis. Its range is the data's (from 0) unless a minimum or maximum is set.
 */
public class YAxis extends AxisBase {
    private YAxisValueFormatter mYAxisValueFormatter;
    private float mAxisMinValue = Float.NaN;
    private float mAxisMaxValue = Float.NaN;

    public void setValueFormatter(YAxisValueFormatter f) {
        mYAxisValueFormatter = f;
    }

    public YAxisValueFormatter getValueFormatter() {
        return mYAxisValueFormatter;
    }

    public void setAxisMinValue(float min) {
        mAxisMinValue = min;
    }

    /**
     * NaN when no minimum was set.
     */
    public float getAxisMinValue() {
        return mAxisMinValue;
    }

    public void setAxisMaxValue(float max) {
        mAxisMaxValue = max;
    }

    /**
     * NaN when no maximum was set.
     */
    public float getAxisMaxValue() {
        return mAxisMaxValue;
    }
}
