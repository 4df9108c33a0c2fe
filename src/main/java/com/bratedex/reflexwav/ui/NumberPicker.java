/*
 * Subclass of the platform number picker that blanks its selection divider and restyles its text
 * field. The constructor clears the platform's private divider field by reflection. Every addView
 * overload passes the newly added child to updateView, so the EditText the parent builds gets
 * 25-unit black text.
 */
package com.bratedex.reflexwav.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.lang.reflect.Field;

public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hide the selection divider through reflection
        Class<?> numberPickerClass = null;
        // Each reflection step runs only if the one before it succeeded; a missing class or field
        // is printed and the picker keeps its default divider.
        try {
            numberPickerClass = Class.forName("android.widget.NumberPicker");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Field selectionDivider = null;
        if (numberPickerClass != null) {
            try {
                selectionDivider = numberPickerClass.getDeclaredField("mSelectionDivider");
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        if (selectionDivider != null) {
            try {
                selectionDivider.setAccessible(true);
                // Setting the field to null on this instance leaves the picker with no divider
                // drawable to paint.
                selectionDivider.set(this, null);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Styling runs after the parent's addView, so the child is already attached when its text is
     * changed.
     */
    @Override
    public void addView(View child) {
        super.addView(child);
        updateView(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        updateView(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        updateView(child);
    }

    /**
     * The one-argument setTextSize uses scaled-pixel units, so 25 follows the user's font scale;
     * views other than EditText are left as they are.
     */
    @TargetApi(16)
    private void updateView(View view) {
        if (view instanceof EditText) {
            ((EditText) view).setTextSize(25);
            ((EditText) view).setTextColor(Color.parseColor("#000000"));
        }
    }
}
