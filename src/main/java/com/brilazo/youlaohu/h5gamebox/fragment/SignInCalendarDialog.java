/*
 * Shows a dialog with a sign-in summary title and a month calendar in which signed-in days are
 * highlighted. show packs the current time, the signed days, the streak length and today's coin
 * amount into arguments, and onCreate reads them back. onCreateDialog builds the title, the close
 * button and a seven-column grid. The inner CalendarAdapter fills 42 cells, six weeks of
 * Sunday-first days, from the month of the stored time, padding the grid with days from the
 * neighbouring months. It reads currentTime and days from the dialog, so it must be created after
 * onCreate.
 */
package com.brilazo.youlaohu.h5gamebox.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.ParallaxState;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.divider.MarginDecoration;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PagedListAdapter;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.holder.BaseParallaxViewHolder;
import com.brilazo.youlaohu.h5gamebox.holder.CalendarDateViewHolder;
import com.util.TextUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SignInCalendarDialog extends DialogFragment {
    private Activity activity;
    private int continuous;
    private int todayCoin;
    private long currentTime;
    /**
     * Day-of-month numbers that are signed in. onCreate replaces a missing or empty list with a
     * new empty one, so it is never null after that.
     */
    private ArrayList<Integer> days;
    
    class CalendarAdapter extends PagedListAdapter<Integer> {
        /**
         * One Calendar per grid cell in row order: index 0 is the first column of the first row.
         */
        Calendar cells[];
        /**
         * Zero-based month of the stored time, used to tell this month's cells from the padding
         * cells.
         */
        int currentMonth;
        Calendar previousMonth;
        Calendar nextMonth;

        public CalendarAdapter(Activity activity,
                RecyclerView recyclerView, View headerView, View footerView) {
            super(activity, recyclerView, headerView, footerView);
            System.currentTimeMillis();
            // six weeks of seven days, padded with days of the neighbouring months
            cells = new Calendar[42];
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(currentTime);
            currentMonth = calendar.get(Calendar.MONTH);
            previousMonth = getPreviousMonth(calendar);
            nextMonth = getNextMonth(calendar);
            // Number of days in the shown month, for example 30 for April.
            int actualMaximum = calendar.getActualMaximum(Calendar.DATE);
            int offset = 0;
            int pos = 0;
            for (int i = 1; i <= actualMaximum; i++) {
                Calendar day = Calendar.getInstance();
                day.setTimeInMillis(calendar.getTimeInMillis());
                day.set(Calendar.DATE, i);
                if (i == 1) {
                    // Counts the columns before day 1, with Sunday as column 0: a month starting
                    // on a Wednesday gives DAY_OF_WEEK 4 and an offset of 3.
                    offset = day.get(Calendar.DAY_OF_WEEK)  - 1;
                }
                // After the loop, pos is the cell of the last day; an offset of 3 with 31 days
                // gives 33.
                pos = offset + i - 1;
                cells[pos] = day;
            }
            if (offset > 0) {
                int previousMaxDate = previousMonth.getActualMaximum(Calendar.DATE);
                // Fills the leading cells backwards from the previous month's last day. With an
                // offset of 3 and a 30-day previous month, cells 0, 1 and 2 get days 28, 29 and
                // 30.
                for (int i = offset -1 ; i >= 0; i--) {
                    Calendar day = Calendar.getInstance();
                    day.setTimeInMillis(previousMonth.getTimeInMillis());
                    day.set(Calendar.DATE, previousMaxDate - (offset - i) + 1);
                    cells[i] = day;
                }
            }
            // Trailing cells count on from 1 in the next month, so with pos 33, cells 34 to 41 get
            // days 1 to 8.
            for (int i = pos + 1; i < cells.length; i++) {
                Calendar day = Calendar.getInstance();
                day.setTimeInMillis(nextMonth.getTimeInMillis());
                day.set(Calendar.DATE, i - pos);
                cells[i] = day;
            }
            new SimpleDateFormat("yyyy-MM-dd");
            for (int i = 0; i < cells.length; i++) {
            }
            System.currentTimeMillis();
        }

        @Override
        public int getItemViewType(int position) {
            return 4;
        }

        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent,
                ParallaxState lastState, int viewType) {
            BaseParallaxViewHolder viewHolder = new CalendarDateViewHolder(LayoutInflater.from(SignInCalendarDialog.this.activity), parent);
            int margin = AppUtils.dpToPx(SignInCalendarDialog.this.activity, 6.0F);
            viewHolder.setTopSpace(margin);
            viewHolder.setBottomSpace(margin);
            return viewHolder;
        }

        @Override
        public void onBindContentViewHolder(RecyclerView.ViewHolder holder,
                ParallaxState lastState, int position) {
            super.onBindContentViewHolder(holder, lastState, position);
            CalendarDateViewHolder holder1 = (CalendarDateViewHolder) holder;
            Calendar calendar = cells[position];
            holder1.getDateView().setText(calendar.get(Calendar.DATE) + "");
            // Padding cells from other months are grey and never selected, even if their day
            // number is in the signed list.
            if (calendar.get(Calendar.MONTH) == currentMonth) {
                holder1.getDateView().setTextColor(Color.parseColor("#212121"));
                // Days are matched by day-of-month number only, so the list is read as days of the
                // shown month.
                if (SignInCalendarDialog.this.days.contains(new Integer(calendar.get(Calendar.DATE)))) {
                    holder1.getDateView().setTextColor(Color.WHITE);
                    holder1.getDateView().setSelected(true);
                } else {
                    holder1.getDateView().setBackgroundColor(Color.WHITE);
                    holder1.getDateView().setSelected(false);
                }
            } else {
                holder1.getDateView().setTextColor(Color.parseColor("#b6b6b6"));
                holder1.getDateView().setSelected(false);
            }
        }

        @Override
        public int getItemCount() {
            // Always the full six-week grid, matching the size of cells.
            return 42;
        }
    }
    
    /**
     * Builds a calendar set to the last day of the month before the given calendar's month.
     */
    private Calendar getPreviousMonth(Calendar calendar) {
        Calendar prev = Calendar.getInstance();
        // Moving to day 1 first keeps the month change from spilling over. From 31 March, a plain
        // step back would land on 31 February and roll into March.
        prev.set(Calendar.DATE, 1);
        // For January this month value is -1, which rolls back into December of the previous year
        // because a Calendar is lenient by default.
        prev.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
        prev.set(Calendar.DATE, prev.getActualMaximum(Calendar.DATE));
        return prev;
    }
    private Calendar getNextMonth(Calendar calendar) {
        Calendar next = Calendar.getInstance();
        // Day 1 is set before the month change for the same reason as in getPreviousMonth; from 31
        // January, adding one month would otherwise roll past February.
        next.set(Calendar.DATE, 1);
        next.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
        next.set(Calendar.DATE, 1);
        return next;
    }
    
    /**
     * The days are copied into a fresh list and stored only when the list is non-empty; the dialog
     * treats a missing list as no signed days.
     */
    public static void show(FragmentManager fm, long currTime, ArrayList<Integer> days, int continuous, int todayCoin) {
        Bundle bundle = new Bundle();
        if (days != null && days.size() > 0) {
            ArrayList<Integer> ds = new ArrayList<Integer>();
            ds.addAll(days);
            bundle.putIntegerArrayList("days", ds);
        }
        bundle.putInt("continuous", continuous);
        bundle.putInt("today_coin", todayCoin);
        bundle.putLong("currtime", currTime);
        SignInCalendarDialog dialog = new SignInCalendarDialog();
        dialog.setArguments(bundle);
        dialog.show(fm, "calendar");
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Bundle bundle = getArguments();
        if (bundle == null) {
            // Without arguments, the calendar shows the month of the present time and no signed
            // days.
            currentTime = System.currentTimeMillis();
        } else {
            continuous = bundle.getInt("continuous", 0);
            todayCoin = bundle.getInt("today_coin", 0);
            currentTime = bundle.getLong("currtime");
            days = bundle.getIntegerArrayList("days");
        }
        if (days == null || days.size() <= 0 ) {
            days = new ArrayList<Integer>();
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SignInStrategyDialogStyle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.WinNotifyDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_sign_in_calendar_layout, null);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        // The streak length and today's coins are formatted as strings into the title resource,
        // and the text is then styled with the colour #fc3158.
        String text = activity.getResources().getString(R.string.dialog_sign_in_title, "" + continuous, "" + todayCoin);
        CharSequence cs = TextUtil.colorParenthesizedText(text, Color.parseColor("#fc3158"));
        titleView.setText(cs);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_close);
        int size = AppUtils.dpToPx(activity, 48.0F);
        PictureDrawables.setPictureToView(activity, iv , R.raw.ic_signin_close_48px, Color.BLACK, Color.parseColor("#ffda44"), size, size);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.calendar);
        // Seven columns make each grid row one week, so the 42 adapter cells form six rows.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 7));
        recyclerView.addItemDecoration(new MarginDecoration());
        
        // Created here with no header or footer views, after onCreate has set currentTime and
        // days, which the constructor and the binder read.
        CalendarAdapter adapter = new CalendarAdapter(activity, recyclerView, null, null);
        recyclerView.setAdapter(adapter);
        
        builder.setView(view);
        return builder.create();
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
}
