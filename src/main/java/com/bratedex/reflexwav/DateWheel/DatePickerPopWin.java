/*
 * Builds a full-screen popup with year, month and day wheels from the options collected by
 * Builder, sets the wheels to a start date, and reports the chosen date on confirm. The
 * constructor fills the year and month wheels first, because the length of the day wheel is read
 * from the rows those two wheels show. After that, a settled row on the year or month wheel
 * rebuilds the day list through one shared listener. Year rows are indexed from minYear, so a
 * wheel index plus minYear gives the year. Cancel, confirm and a tap on the background all dismiss
 * the window.
 */
package com.bratedex.reflexwav.DateWheel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.bratedex.reflexwav.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker shown over the bottom of the screen: year, month and day wheels with cancel and
 * confirm. Confirm hands the date to OnDatePickedListener, month 1 to 12, and as "yyyy-MM-dd".
 */
public class DatePickerPopWin extends PopupWindow implements View.OnClickListener {

    /**
     * Receives the confirmed date; when it is null, confirm only dismisses the window.
     */
    private OnDatePickedListener mListener;
    private View contentView;
    private Button cancelBtn, confirmBtn;
    private LoopView yearLoopView, monthLoopView, dayLoopView;
    /**
     * Year at index 0 of the year wheel; selectedYear adds the wheel index to it.
     */
    private int minYear;

    public static class Builder {
        private Context context;
        private OnDatePickedListener listener;
        private String textCancel = "Cancel";
        private String textConfirm = "Confirm";
        /**
         * The default range runs from 1900 to the current year, both ends included.
         */
        private int minYear = 1900;
        private int maxYear = Calendar.getInstance().get(Calendar.YEAR);
        private String dateChose = "";
        private int colorCancel = Color.parseColor("#999999");
        private int colorConfirm = Color.parseColor("#FF7612");
        private int btnTextSize = 16;
        private int viewTextSize = 25;

        public Builder(Context context, OnDatePickedListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder textConfirm(String textConfirm) {
            this.textConfirm = textConfirm;
            return this;
        }

        public Builder textCancel(String textCancel) {
            this.textCancel = textCancel;
            return this;
        }

        public Builder btnTextSize(int btnTextSize) {
            this.btnTextSize = btnTextSize;
            return this;
        }

        public Builder viewTextSize(int viewTextSize) {
            this.viewTextSize = viewTextSize;
            return this;
        }

        public Builder colorCancel(int colorCancel) {
            this.colorCancel = colorCancel;
            return this;
        }

        public Builder colorConfirm(int colorConfirm) {
            this.colorConfirm = colorConfirm;
            return this;
        }

        public Builder minYear(int minYear) {
            this.minYear = minYear;
            return this;
        }

        public Builder maxYear(int maxYear) {
            this.maxYear = maxYear;
            return this;
        }

        /**
         * "yyyy-MM-dd"; anything else opens at today. A year outside min..max opens at the nearest
         * year in range.
         */
        public Builder dateChose(String dateChose) {
            this.dateChose = dateChose;
            return this;
        }

        /**
         * Rejects a year range with no years, which would leave the year wheel with no rows.
         */
        public DatePickerPopWin build() {
            if (minYear > maxYear)
                throw new IllegalArgumentException("minYear " + minYear + " > maxYear " + maxYear);
            return new DatePickerPopWin(this);
        }
    }

    private DatePickerPopWin(Builder builder) {
        mListener = builder.listener;
        minYear = builder.minYear;

        contentView = LayoutInflater.from(builder.context).inflate(R.layout.layout_date_picker, null);
        cancelBtn = (Button) contentView.findViewById(R.id.btn_cancel);
        confirmBtn = (Button) contentView.findViewById(R.id.btn_confirm);
        yearLoopView = (LoopView) contentView.findViewById(R.id.picker_year);
        monthLoopView = (LoopView) contentView.findViewById(R.id.picker_month);
        dayLoopView = (LoopView) contentView.findViewById(R.id.picker_day);

        cancelBtn.setText(builder.textCancel);
        cancelBtn.setTextColor(builder.colorCancel);
        cancelBtn.setTextSize(builder.btnTextSize);
        confirmBtn.setText(builder.textConfirm);
        confirmBtn.setTextColor(builder.colorConfirm);
        confirmBtn.setTextSize(builder.btnTextSize);
        yearLoopView.setTextSize(builder.viewTextSize);
        monthLoopView.setTextSize(builder.viewTextSize);
        dayLoopView.setTextSize(builder.viewTextSize);

        // Starts at today. A null or empty string keeps today, and so does any string that does
        // not parse strictly as yyyy-MM-dd: non-lenient parsing sends a string such as
        // "2023-02-30" to the catch.
        Calendar chosen = Calendar.getInstance();
        if (!TextUtils.isEmpty(builder.dateChose)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format.setLenient(false);
            try {
                chosen.setTime(format.parse(builder.dateChose));
            } catch (ParseException e) {
                chosen = Calendar.getInstance();
            }
        }

        ArrayList<String> years = new ArrayList<String>();
        for (int year = builder.minYear; year <= builder.maxYear; year++)
            years.add(String.valueOf(year));
        ArrayList<String> months = new ArrayList<String>();
        for (int month = 1; month <= 12; month++)
            months.add(String.format(Locale.US, "%02d", month));

        yearLoopView.setArrayList(years);
        // A year outside the range gives a negative or too large index, and LoopView clamps it to
        // the first or last row; for example 1890 with minYear 1900 gives -10 and opens at 1900.
        yearLoopView.setInitPosition(chosen.get(Calendar.YEAR) - minYear);
        monthLoopView.setArrayList(months);
        // Calendar.MONTH counts from 0, which matches the index of "01" to "12" on the month
        // wheel.
        monthLoopView.setInitPosition(chosen.get(Calendar.MONTH));
        // Must come after the year and month setup, because dayList reads the rows those wheels
        // now show.
        dayLoopView.setArrayList(dayList(selectedYear(), LoopView.getSelectedItem(monthLoopView)));
        dayLoopView.setInitPosition(chosen.get(Calendar.DAY_OF_MONTH) - 1);

        // the day wheel follows the length of the chosen month
        LoopListener refreshDays = new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                // The current day index is read before the list is swapped so that it can be kept.
                // Moving from 31 January to February 2023 takes index 30 to min(30, 27) = 27, the
                // 28th.
                int day = LoopView.getSelectedItem(dayLoopView);
                ArrayList<String> days = dayList(selectedYear(), LoopView.getSelectedItem(monthLoopView));
                dayLoopView.setArrayList(days);
                dayLoopView.setInitPosition(Math.min(day, days.size() - 1));
            }
        };
        // Both wheels share this listener; it ignores its item argument and reads the wheels
        // directly.
        yearLoopView.setLoopListener(refreshDays);
        monthLoopView.setLoopListener(refreshDays);

        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        // a tap on the dimmed area above the picker cancels
        contentView.setOnClickListener(this);

        setContentView(contentView);
        // The window fills the screen so that taps outside the picker land on contentView; the
        // transparent background lets the activity show through.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private int selectedYear() {
        return minYear + LoopView.getSelectedItem(yearLoopView);
    }

    /**
     * Clearing the calendar and setting day 1 keeps the date from rolling into the next month, so
     * getActualMaximum gives the month's length. For example, year 2024 with month0to11 1 gives 29
     * rows, "01" to "29".
     */
    private static ArrayList<String> dayList(int year, int month0to11) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month0to11, 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        ArrayList<String> list = new ArrayList<String>();
        for (int day = 1; day <= days; day++)
            list.add(String.format(Locale.US, "%02d", day));
        return list;
    }

    /**
     * Does nothing when activity is null; otherwise the popup is anchored to the bottom of the
     * decor view.
     */
    public void showPopWin(Activity activity) {
        if (activity != null) {
            showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == confirmBtn) {
            if (mListener != null) {
                int year = selectedYear();
                // Wheel index 0 to 11 becomes month 1 to 12 for the listener.
                int month = LoopView.getSelectedItem(monthLoopView) + 1;
                // the day wheel may not have caught up with a month that is still settling
                int day = Math.min(LoopView.getSelectedItem(dayLoopView) + 1, dayList(year, month - 1).size());
                // Zero-padded: February 2023 with the day wheel still on index 30 gives min(31,
                // 28) = 28, so dateDesc is "2023-02-28".
                String dateDesc = String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
                mListener.onDatePickCompleted(year, month, day, dateDesc);
            }
            // Dismisses whether or not a listener was set.
            dismiss();
        } else if (v == cancelBtn || v == contentView) {
            dismiss();
        }
    }

    public interface OnDatePickedListener {
        /**
         * month runs 1 to 12; dateDesc is "yyyy-MM-dd".
         */
        void onDatePickCompleted(int year, int month, int day, String dateDesc);
    }
}
