/*
 * Stand-in for the MPAndroidChart 2.x chart library, which no registry serves: the members
 * GraphActivity uses, with that version's signatures, kept plain.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/**
 * A bar series; stacked segments take the colours in order.
 */
public class BarDataSet extends DataSet<BarEntry> {
    private float mBarSpace = 0.15f;
    private int mHighLightAlpha = 120;
    private String[] mStackLabels = new String[]{"Stack"};

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
        mHighLightColor = Color.rgb(0, 0, 0);
    }

    /**
     * Space between bars in percent of a bar's slot.
     */
    public void setBarSpacePercent(float percent) {
        mBarSpace = percent / 100f;
    }

    public float getBarSpace() {
        return mBarSpace;
    }

    public void setHighLightAlpha(int alpha) {
        mHighLightAlpha = alpha;
    }

    public int getHighLightAlpha() {
        return mHighLightAlpha;
    }

    /**
     * Names of the stack segments (the library shows them in the legend).
     */
    public void setStackLabels(String[] labels) {
        mStackLabels = labels;
    }
}
