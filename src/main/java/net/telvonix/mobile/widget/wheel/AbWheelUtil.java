/*
 * Wires wheel views and two buttons into date, time and date-time pickers that write the chosen
 * value as text into a TextView. Each public init method builds an initial Calendar from its
 * default fields. When initStart is set, parseable text already in the box replaces that Calendar.
 * The method then loads the wheels through a helper class, and hooks OK to format the selection
 * and Cancel to only close the dialog. The helper classes keep dependent wheels in step: a year or
 * month change rebuilds the days, and a day or hour that reaches the limit moment trims the hours
 * or minutes. They rely on AbWheelView.setItems pulling a selected index back into range when a
 * list shrinks.
 */
package net.telvonix.mobile.widget.wheel;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.telvonix.mobile.activity.BaseActivity;

/**
 * 日期、时间滚轮选择器。滚轮放在 BaseActivity.showWheelDialog 弹出的对话框里；
 * 确定把选中值写入文本框并关闭对话框，取消只关闭。
 * 文本格式：日期 yyyy-MM-dd，时间 HH:mm，日期时间 yyyy-MM-dd HH:mm。
 */
public class AbWheelUtil {

    /**
     * Every pattern is fixed width and zero padded. Text written by a picker therefore parses back
     * in the same picker and sorts in time order as a plain string.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String TIME_PATTERN = "HH:mm";
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm";

    /**
     * 年月日选择，结果 yyyy-MM-dd 写入 textView。
     *
     * @param defaultYear   初始选中的年，defaultMonth 从 1 起
     * @param startYear     年滚轮的第一年
     * @param endYearOffset 年滚轮到 startYear + endYearOffset 为止
     * @param initStart     为 true 时，文本框里已有的日期优先于给定的初始值
     */
    public static void initWheelDefaultDatePicker(final Context context, final TextView textView,
            AbWheelView wheelViewY, AbWheelView wheelViewM, AbWheelView wheelViewD,
            Button okBtn, Button cancelBtn, int defaultYear, int defaultMonth, int defaultDay,
            int startYear, int endYearOffset, boolean initStart) {
        // Built first so that an empty or unparseable text box falls back to these defaults.
        Calendar start = dateOf(defaultYear, defaultMonth, defaultDay);
        if (initStart) {
            start = parse(textView, DATE_PATTERN, start);
        }
        final DateWheels wheels = new DateWheels(wheelViewY, wheelViewM, wheelViewD, startYear,
                endYearOffset, null);
        // Must follow the constructor. setDate selects the year first, then rebuilds months and
        // days for it, so the month and day indices land in lists of the right length.
        wheels.setDate(start);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getDate builds a fresh Calendar from the three indices. For example, year index
                // 4 with startYear 2020, month index 1 and day index 28 gives 2024-02-29.
                textView.setText(format(wheels.getDate(), DATE_PATTERN));
                dismiss(context);
            }
        });
        cancelBtn.setOnClickListener(dismissListener(context));
    }

    /**
     * 起止日期中的一个：type 为 0 时选的是起始日期，写入 startTextView，否则是结束日期，写入 endTextView。
     *
     * @param haveTimePickLimited 为 true 时只能选到今天
     * @param selectShift         大于 0 时另一个日期随之设为相隔 selectShift 天（结束在后）
     */
    public static void initWheelDefaultDatePicker(final Context context, final TextView startTextView,
            final TextView endTextView, AbWheelView wheelViewY, AbWheelView wheelViewM,
            AbWheelView wheelViewD, Button okBtn, Button cancelBtn, int defaultYear, int defaultMonth,
            int defaultDay, int startYear, int endYearOffset, boolean initStart,
            boolean haveTimePickLimited, final int type, final int selectShift) {
        // type 0 edits the start box and mirrors into the end box; any other value edits the end
        // box and mirrors into the start box.
        final TextView target = type == 0 ? startTextView : endTextView;
        final TextView other = type == 0 ? endTextView : startTextView;
        Calendar start = dateOf(defaultYear, defaultMonth, defaultDay);
        if (initStart) {
            // Only the edited box is parsed; the other box's text never seeds the wheels.
            start = parse(target, DATE_PATTERN, start);
        }
        final DateWheels wheels = new DateWheels(wheelViewY, wheelViewM, wheelViewD, startYear,
                endYearOffset, haveTimePickLimited ? Calendar.getInstance() : null);
        wheels.setDate(start);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar picked = wheels.getDate();
                // The target text is written before picked is shifted, because add changes this
                // same Calendar.
                target.setText(format(picked, DATE_PATTERN));
                if (selectShift > 0) {
                    // Start shifts forward and end shifts back. With type 0, 2024-03-10 and
                    // selectShift 7, the end becomes 2024-03-17; with type 1 and the same values,
                    // the start becomes 2024-03-03. Calendar.add carries across month and year
                    // ends.
                    picked.add(Calendar.DATE, type == 0 ? selectShift : -selectShift);
                    other.setText(format(picked, DATE_PATTERN));
                }
                dismiss(context);
            }
        });
        cancelBtn.setOnClickListener(dismissListener(context));
    }

    /**
     * 日期时间选择（月日、时、分三个滚轮，月日为 defaultYear 这一年的每一天），结果 yyyy-MM-dd HH:mm。
     *
     * @param initStart           为 true 时，文本框里已有的日期时间优先于给定的初始值
     * @param haveTimePickLimited 为 true 时只能选到当前时刻
     */
    public static void initWheelTimePicker(final Context context, final TextView textView,
            AbWheelView wheelViewMD, AbWheelView wheelViewHH, AbWheelView wheelViewMM,
            Button okBtn, Button cancelBtn, int defaultYear, int defaultMonth, int defaultDay,
            int defaultHour, int defaultMinute, boolean initStart, boolean haveTimePickLimited) {
        // The date-time wheels cover only the year of the initial value, so the written result
        // always carries that year.
        final DateTimeWheels wheels = initDateTimeWheels(textView, wheelViewMD, wheelViewHH,
                wheelViewMM, defaultYear, defaultMonth, defaultDay, defaultHour, defaultMinute,
                initStart, haveTimePickLimited);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textView.setText(format(wheels.getDateTime(), DATE_TIME_PATTERN));
                dismiss(context);
            }
        });
        cancelBtn.setOnClickListener(dismissListener(context));
    }

    /**
     * 同上，选的是起始时间，写入 startTextView；结束时间为空或早于它时一并设为它，保证结束不早于起始。
     */
    public static void initWheelTimePicker(final Context context, final TextView startTextView,
            final TextView endTextView, AbWheelView wheelViewMD, AbWheelView wheelViewHH,
            AbWheelView wheelViewMM, Button okBtn, Button cancelBtn, int defaultYear,
            int defaultMonth, int defaultDay, int defaultHour, int defaultMinute, boolean initStart,
            boolean haveTimePickLimited) {
        final DateTimeWheels wheels = initDateTimeWheels(startTextView, wheelViewMD, wheelViewHH,
                wheelViewMM, defaultYear, defaultMonth, defaultDay, defaultHour, defaultMinute,
                initStart, haveTimePickLimited);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 同一格式的文字按字符串比较即按时间先后
                String picked = format(wheels.getDateTime(), DATE_TIME_PATTERN);
                startTextView.setText(picked);
                String end = endTextView.getText().toString();
                // For example, picked 2024-05-01 09:30 against an end of 2024-04-30 18:00 compares
                // below zero, so the end becomes 2024-05-01 09:30. An end of 2024-05-01 10:00 is
                // kept.
                if (TextUtils.isEmpty(end) || end.compareTo(picked) < 0) {
                    endTextView.setText(picked);
                }
                dismiss(context);
            }
        });
        cancelBtn.setOnClickListener(dismissListener(context));
    }

    /**
     * 时、分选择，结果 HH:mm。
     *
     * @param initStart 为 true 时，文本框里已有的时间优先于给定的初始值
     */
    public static void initWheelTimePicker1(final Context context, final TextView textView,
            AbWheelView wheelViewHH, AbWheelView wheelViewMM, Button okBtn, Button cancelBtn,
            int defaultHour, int defaultMinute, boolean initStart) {
        // Starts from the current date. The date part never reaches the HH:mm text, so only hour
        // and minute matter.
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, defaultHour);
        start.set(Calendar.MINUTE, defaultMinute);
        if (initStart) {
            // A parsed HH:mm value has no date of its own, but only its hour and minute are read
            // below.
            start = parse(textView, TIME_PATTERN, start);
        }
        // These wheels get no limit, so the constructor fills hours 00 to 23 and minutes 00 to 59,
        // and each index equals its value.
        final TimeWheels wheels = new TimeWheels(wheelViewHH, wheelViewMM);
        wheels.setTime(start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE));
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheel indices are the hour and minute themselves, since both lists start at
                // 0.
                Calendar picked = Calendar.getInstance();
                picked.set(Calendar.HOUR_OF_DAY, wheels.getHour());
                picked.set(Calendar.MINUTE, wheels.getMinute());
                textView.setText(format(picked, TIME_PATTERN));
                dismiss(context);
            }
        });
        cancelBtn.setOnClickListener(dismissListener(context));
    }

    private static DateTimeWheels initDateTimeWheels(TextView textView, AbWheelView wheelViewMD,
            AbWheelView wheelViewHH, AbWheelView wheelViewMM, int defaultYear, int defaultMonth,
            int defaultDay, int defaultHour, int defaultMinute, boolean initStart,
            boolean haveTimePickLimited) {
        Calendar start = dateOf(defaultYear, defaultMonth, defaultDay);
        start.set(Calendar.HOUR_OF_DAY, defaultHour);
        start.set(Calendar.MINUTE, defaultMinute);
        if (initStart) {
            // Falls back to the whole default Calendar when the text is empty or not in yyyy-MM-dd
            // HH:mm form.
            start = parse(textView, DATE_TIME_PATTERN, start);
        }
        DateTimeWheels wheels = new DateTimeWheels(wheelViewMD, wheelViewHH, wheelViewMM,
                start.get(Calendar.YEAR), haveTimePickLimited ? Calendar.getInstance() : null);
        wheels.setDateTime(start);
        return wheels;
    }

    /**
     * 滚轮所在的对话框由 BaseActivity.showWheelDialog 建立。
     */
    private static void dismiss(Context context) {
        ((BaseActivity) context).mDialog.dismiss();
    }

    /**
     * Used for every Cancel button. The context must be the BaseActivity whose dialog holds the
     * wheels, because dismiss casts it.
     */
    private static View.OnClickListener dismissListener(final Context context) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(context);
            }
        };
    }

    /** month 从 1 起 */
    private static Calendar dateOf(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time of day, so the result is midnight of that date.
        c.clear();
        // Calendar months count from 0, hence month - 1. The calendar is lenient, so an
        // out-of-range day rolls over: month 2, day 30 of 2023 gives 2 March 2023.
        c.set(year, month - 1, day);
        return c;
    }

    /**
     * 文本框的文字按 pattern 解析成功时返回解析结果，否则返回 fallback。
     */
    private static Calendar parse(TextView textView, String pattern, Calendar fallback) {
        try {
            Calendar c = Calendar.getInstance();
            // The formatter uses the default locale and time zone. Empty or malformed text throws
            // ParseException, and the fallback is returned unchanged.
            c.setTime(new SimpleDateFormat(pattern).parse(textView.getText().toString()));
            return c;
        } catch (ParseException e) {
            return fallback;
        }
    }

    private static String format(Calendar c, String pattern) {
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    /** from 到 to 的数字（两位补零）加单位 */
    private static List<String> numbers(int from, int to, String unit) {
        List<String> list = new ArrayList<String>();
        for (int i = from; i <= to; i++) {
            // For example, numbers(1, 3, "月") gives 01月, 02月, 03月. A from greater than to gives an
            // empty list.
            list.add(String.format("%02d", i) + unit);
        }
        return list;
    }

    /**
     * 年、月、日三个滚轮：换年换月时重排后面滚轮的天数；有 limit 时不超过 limit 那一天。
     */
    private static class DateWheels {

        private AbWheelView wheelY;
        private AbWheelView wheelM;
        private AbWheelView wheelD;
        /**
         * Year wheel index 0 stands for startYear.
         */
        private int startYear;
        /**
         * Latest selectable date, or null for no limit.
         */
        private Calendar limit;

        DateWheels(AbWheelView wheelY, AbWheelView wheelM, AbWheelView wheelD, int startYear,
                int endYearOffset, Calendar limit) {
            this.wheelY = wheelY;
            this.wheelM = wheelM;
            this.wheelD = wheelD;
            this.startYear = startYear;
            this.limit = limit;
            // For example, startYear 2000 with endYearOffset 30 lists 2000 to 2030, cut to 2024
            // when the limit falls in 2024.
            int endYear = startYear + endYearOffset;
            if (limit != null) {
                endYear = Math.min(endYear, limit.get(Calendar.YEAR));
            }
            wheelY.setItems(numbers(startYear, endYear, "年"));
            // These listeners fire only when the user settles a wheel on a new item. Selection in
            // setDate does not trigger them, so setDate refreshes by hand.
            wheelY.setOnWheelChangedListener(new AbWheelView.OnWheelChangedListener() {
                @Override
                public void onChanged(AbWheelView wheel, int oldIndex, int newIndex) {
                    // A year change can alter the month count in the limit year and February's
                    // length, so months and then days are rebuilt.
                    refreshMonths();
                }
            });
            wheelM.setOnWheelChangedListener(new AbWheelView.OnWheelChangedListener() {
                @Override
                public void onChanged(AbWheelView wheel, int oldIndex, int newIndex) {
                    refreshDays();
                }
            });
        }

        void setDate(Calendar c) {
            // A year outside the wheel is pulled to its first or last item by setCurrentItem.
            wheelY.setCurrentItem(c.get(Calendar.YEAR) - startYear);
            refreshMonths();
            // Calendar.MONTH is 0-based, matching the month wheel whose index 0 is 01月.
            wheelM.setCurrentItem(c.get(Calendar.MONTH));
            refreshDays();
            // The day index is the day minus 1; a day past the month's item count is clamped to
            // the last item.
            wheelD.setCurrentItem(c.get(Calendar.DATE) - 1);
        }

        Calendar getDate() {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(getYear(), wheelM.getCurrentItem(), wheelD.getCurrentItem() + 1);
            return c;
        }

        private int getYear() {
            return startYear + wheelY.getCurrentItem();
        }

        private void refreshMonths() {
            int max = 12;
            if (limit != null && getYear() == limit.get(Calendar.YEAR)) {
                max = limit.get(Calendar.MONTH) + 1;
            }
            // If the selected month index is past the new list, setItems moves it to the last
            // month before the days are rebuilt.
            wheelM.setItems(numbers(1, max, "月"));
            refreshDays();
        }

        private void refreshDays() {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(getYear(), wheelM.getCurrentItem(), 1);
            // Days of the selected month in the selected year: 29 for February 2024, 28 for
            // February 2023. A selected 29 is then clamped to 28 by setItems.
            int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            if (limit != null && getYear() == limit.get(Calendar.YEAR)
                    && wheelM.getCurrentItem() == limit.get(Calendar.MONTH)) {
                // The limit cuts days only in its own month and year; a limit of 15 May lists 01日
                // to 15日 for that May.
                max = limit.get(Calendar.DATE);
            }
            wheelD.setItems(numbers(1, max, "日"));
        }
    }

    /**
     * 时、分两个滚轮；有 limit 时不超过 limit 的时刻。
     */
    private static class TimeWheels {

        private AbWheelView wheelH;
        private AbWheelView wheelM;
        /**
         * Latest selectable time of day, or null for the full day; only DateTimeWheels sets it.
         */
        private Calendar limit;

        TimeWheels(AbWheelView wheelH, AbWheelView wheelM) {
            this.wheelH = wheelH;
            this.wheelM = wheelM;
            wheelH.setOnWheelChangedListener(new AbWheelView.OnWheelChangedListener() {
                @Override
                public void onChanged(AbWheelView wheel, int oldIndex, int newIndex) {
                    refreshMinutes();
                }
            });
            // Fills both wheels, since refreshHours also rebuilds the minutes.
            refreshHours();
        }

        void setLimit(Calendar limit) {
            this.limit = limit;
            // Rebuilding trims or restores the hour and minute lists; setItems pulls a selection
            // past the new end back to the last item.
            refreshHours();
        }

        void setTime(int hour, int minute) {
            wheelH.setCurrentItem(hour);
            // Minutes are rebuilt for the new hour before the minute is set, so the minute is
            // clamped against the right list.
            refreshMinutes();
            wheelM.setCurrentItem(minute);
        }

        int getHour() {
            return wheelH.getCurrentItem();
        }

        int getMinute() {
            return wheelM.getCurrentItem();
        }

        private void refreshHours() {
            // For example, a limit of 14:25 lists hours 00 to 14.
            int max = limit != null ? limit.get(Calendar.HOUR_OF_DAY) : 23;
            wheelH.setItems(numbers(0, max, "时"));
            refreshMinutes();
        }

        private void refreshMinutes() {
            int max = 59;
            // Minutes are cut only in the limit hour. With a 14:25 limit, hour 14 lists 00 to 25
            // and hour 13 lists 00 to 59.
            if (limit != null && getHour() == limit.get(Calendar.HOUR_OF_DAY)) {
                max = limit.get(Calendar.MINUTE);
            }
            wheelM.setItems(numbers(0, max, "分"));
        }
    }

    /**
     * 月日、时、分三个滚轮，月日为 year 这一年的每一天；有 limit 时不超过 limit 的时刻。
     */
    private static class DateTimeWheels {

        /**
         * Index i stands for day-of-year i + 1 of year.
         */
        private AbWheelView wheelMD;
        private TimeWheels time;
        private int year;
        private Calendar limit;

        DateTimeWheels(AbWheelView wheelMD, AbWheelView wheelH, AbWheelView wheelM, int year,
                Calendar limit) {
            this.wheelMD = wheelMD;
            this.year = year;
            this.limit = limit;
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(Calendar.YEAR, year);
            // This gives 365 or 366 items, or fewer when the limit falls in this year; a limit of
            // 1 February cuts the list to 32 days.
            int days = c.getActualMaximum(Calendar.DAY_OF_YEAR);
            if (limit != null && year == limit.get(Calendar.YEAR)) {
                days = limit.get(Calendar.DAY_OF_YEAR);
            }
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
            List<String> items = new ArrayList<String>();
            for (int i = 1; i <= days; i++) {
                // Item i - 1 is labelled with day-of-year i; item 59 of 2024 reads 02月29日.
                c.set(Calendar.DAY_OF_YEAR, i);
                items.add(sdf.format(c.getTime()));
            }
            wheelMD.setItems(items);
            // Created after the day list. The time wheels start without a limit until setDateTime
            // or a day change applies it.
            time = new TimeWheels(wheelH, wheelM);
            wheelMD.setOnWheelChangedListener(new AbWheelView.OnWheelChangedListener() {
                @Override
                public void onChanged(AbWheelView wheel, int oldIndex, int newIndex) {
                    refreshTime();
                }
            });
        }

        void setDateTime(Calendar c) {
            // setCurrentItem fires no listener, so the time limit is applied by hand before the
            // time is set.
            wheelMD.setCurrentItem(c.get(Calendar.DAY_OF_YEAR) - 1);
            refreshTime();
            // Runs after the limit is applied, so an hour or minute past the limit is clamped.
            time.setTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        }

        Calendar getDateTime() {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(Calendar.YEAR, year);
            // The calendar was cleared, so day-of-year is the only date field set and alone
            // decides the month and day.
            c.set(Calendar.DAY_OF_YEAR, wheelMD.getCurrentItem() + 1);
            c.set(Calendar.HOUR_OF_DAY, time.getHour());
            c.set(Calendar.MINUTE, time.getMinute());
            return c;
        }

        /** 只有选中 limit 那一天时才限制时分 */
        private void refreshTime() {
            // With a limit of 2024-02-29 14:25, only item 59 of 2024 caps the time at 14:25; every
            // other day gets the full 00:00 to 23:59.
            boolean limitDay = limit != null && year == limit.get(Calendar.YEAR)
                    && wheelMD.getCurrentItem() + 1 == limit.get(Calendar.DAY_OF_YEAR);
            time.setLimit(limitDay ? limit : null);
        }
    }
}
