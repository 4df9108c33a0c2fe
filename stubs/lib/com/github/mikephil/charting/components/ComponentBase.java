/*
 * Stand-in for the MPAndroidChart 2.x chart library, which no registry serves: the members
 * GraphActivity uses, with that version's signatures, kept plain.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * What every part of a chart has: shown or not, text colour and text size (dp, 6 to 24).
 */
public abstract class ComponentBase {
    protected boolean mEnabled = true;
    protected float mTextSize = 10f;
    protected int mTextColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setTextSize(float size) {
        mTextSize = Math.max(6f, Math.min(24f, size));
    }

    public float getTextSize() {
        return mTextSize;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }
}
