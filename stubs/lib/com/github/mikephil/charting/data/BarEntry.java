/*
 * Stand-in for the MPAndroidChart 2.x chart library, which no registry serves: the members
 * GraphActivity uses, with that version's signatures, kept plain.
 */
package com.github.mikephil.charting.data;

/**
 * A stacked bar: its segments bottom up; its value is their sum.
 */
public class BarEntry extends Entry {
    private float[] mVals;

    public BarEntry(float[] vals, int xIndex) {
        super(calcSum(vals), xIndex);
        mVals = vals;
    }

    public float[] getVals() {
        return mVals;
    }

    private static float calcSum(float[] vals) {
        float sum = 0f;
        for (float v : vals) {
            sum += v;
        }
        return sum;
    }
}
