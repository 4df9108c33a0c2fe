/*
 * Holds four label rows and four value rows and fills them in two calls: setStaticData picks the
 * labels for steps or sleep mode, and setDynamicData formats four numbers into the value rows.
 * Both calls write to views looked up in onCreateView, so they only work once the fragment's view
 * has been created.
 */
package com.bratedex.reflexwav;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratedex.reflexwav.utility.CommonDataArea;

/**
 * The four totals under GraphActivity's chart: steps, calories, distance and walk time, or in
 * sleep mode total, deep, light and awake time. Times are minutes.
 */
public class DayTextFragment extends Fragment {

    /**
     * Index i holds row i + 1 of the layout; both arrays hold nulls until onCreateView runs.
     */
    TextView[] mLabels = new TextView[4];
    TextView[] mValues = new TextView[4];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_day_text, container, false);
        mLabels[0] = (TextView) view.findViewById(R.id.day_text_label1);
        mLabels[1] = (TextView) view.findViewById(R.id.day_text_label2);
        mLabels[2] = (TextView) view.findViewById(R.id.day_text_label3);
        mLabels[3] = (TextView) view.findViewById(R.id.day_text_label4);
        mValues[0] = (TextView) view.findViewById(R.id.day_text_value1);
        mValues[1] = (TextView) view.findViewById(R.id.day_text_value2);
        mValues[2] = (TextView) view.findViewById(R.id.day_text_value3);
        mValues[3] = (TextView) view.findViewById(R.id.day_text_value4);
        return view;
    }

    public void setStaticData(boolean sleepMode) {
        if (sleepMode) {
            mLabels[0].setText(R.string.graph_label_total_sleep);
            mLabels[1].setText(R.string.graph_label_deep_sleep);
            mLabels[2].setText(R.string.graph_label_light_sleep);
            mLabels[3].setText(R.string.graph_label_awake);
        } else {
            mLabels[0].setText(R.string.graph_label_steps);
            mLabels[1].setText(R.string.graph_label_calories);
            mLabels[2].setText(R.string.graph_label_distance);
            mLabels[3].setText(R.string.graph_label_walk_time);
        }
    }

    /**
     * Steps: steps, calories, distance, walk minutes. Sleep: total, deep, light, awake minutes.
     */
    public void setDynamicData(boolean sleepMode, float value1, float value2, float value3,
                               float value4) {
        if (sleepMode) {
            mValues[0].setText(timeText(value1));
            mValues[1].setText(timeText(value2));
            mValues[2].setText(timeText(value3));
            mValues[3].setText(timeText(value4));
        } else {
            // Steps and calories are truncated to whole numbers, so 1234.9 shows as 1234.
            mValues[0].setText(String.valueOf((int) value1));
            mValues[1].setText(getString(R.string.graph_calories_value, (int) value2));
            // GraphActivity has already turned the distance into km when that is the setting.
            if (CommonDataArea.distanceFormate.equalsIgnoreCase("KM")) {
                mValues[2].setText(getString(R.string.graph_distance_km, value3));
            } else {
                // Any setting other than KM, compared ignoring case, shows miles.
                mValues[2].setText(getString(R.string.graph_distance_miles, value3));
            }
            mValues[3].setText(timeText(value4));
        }
    }

    private String timeText(float minutes) {
        // Truncates to whole minutes and splits them for the format: 135.7 becomes 135, passed as
        // 2 hours and 15 minutes.
        int total = (int) minutes;
        return getString(R.string.graph_hours_minutes, total / 60, total % 60);
    }
}
