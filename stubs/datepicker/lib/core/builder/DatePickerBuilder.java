// Stand-in for the Jalali date picker (datepicker.lib.core): a plain dialog picking a Jalali year, month and day between two dates.
package datepicker.lib.core.builder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.norsavan.book.util.DateConverter;

import datepicker.lib.core.listener.DateSetListener;

import java.util.Calendar;

public class DatePickerBuilder {
    private int id;
    private Calendar minDate;
    private Calendar maxDate;
    private boolean yearFirst;

    public DatePickerBuilder setId(int id) {
        this.id = id;
        return this;
    }

    public DatePickerBuilder setMinDate(Calendar minDate) {
        this.minDate = minDate;
        return this;
    }

    public DatePickerBuilder setMaxDate(Calendar maxDate) {
        this.maxDate = maxDate;
        return this;
    }

    /** Puts the year column first (right-most in a right-to-left layout) instead of the day. */
    public DatePickerBuilder setYearFirst(boolean yearFirst) {
        this.yearFirst = yearFirst;
        return this;
    }

    public DatePickerDialog build(DateSetListener listener) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.id = id;
        dialog.min = minDate != null ? jalali(minDate, 0) : jalali(Calendar.getInstance(), 0);
        dialog.max = maxDate != null ? jalali(maxDate, 0) : jalali(Calendar.getInstance(), 10);
        dialog.yearFirst = yearFirst;
        dialog.listener = listener;
        return dialog;
    }

    /** {year, month, day} in the Jalali calendar, plus extraYears. */
    static int[] jalali(Calendar c, int extraYears) {
        String[] p = DateConverter.toJalaliString(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), "/").split("/");
        return new int[]{Integer.parseInt(p[0].trim()) + extraYears, Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim())};
    }

    static int daysInMonth(int year, int month) {
        if (month <= 6) return 31;
        if (month <= 11) return 30;
        // Esfand has 30 days in a leap year: the day after 1403/12/29 is then not 1404/1/1.
        String[] g = DateConverter.jalaliToGregorian(year, 12, 30, "/").split("/");
        String[] back = DateConverter.toJalaliString(Integer.parseInt(g[0].trim()),
                Integer.parseInt(g[1].trim()), Integer.parseInt(g[2].trim()), "/").split("/");
        return Integer.parseInt(back[1].trim()) == 12 ? 30 : 29;
    }

    public static class DatePickerDialog extends DialogFragment {
        int id;
        int[] min;
        int[] max;
        boolean yearFirst;
        DateSetListener listener;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (min == null) {
                Calendar now = Calendar.getInstance();
                min = jalali(now, 0);
                max = jalali(now, 10);
            }
            final int[] today = jalali(Calendar.getInstance(), 0);
            final NumberPicker year = new NumberPicker(requireContext());
            final NumberPicker month = new NumberPicker(requireContext());
            final NumberPicker day = new NumberPicker(requireContext());
            year.setMinValue(min[0]);
            year.setMaxValue(Math.max(min[0], max[0]));
            year.setValue(Math.max(min[0], Math.min(year.getMaxValue(), today[0])));
            month.setMinValue(1);
            month.setMaxValue(12);
            month.setValue(today[1]);
            day.setMinValue(1);
            day.setMaxValue(daysInMonth(year.getValue(), month.getValue()));
            day.setValue(Math.min(today[2], day.getMaxValue()));
            NumberPicker.OnValueChangeListener fixDays = new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    day.setMaxValue(daysInMonth(year.getValue(), month.getValue()));
                }
            };
            year.setOnValueChangedListener(fixDays);
            month.setOnValueChangedListener(fixDays);

            LinearLayout row = new LinearLayout(requireContext());
            row.setGravity(Gravity.CENTER);
            NumberPicker[] order = yearFirst ? new NumberPicker[]{year, month, day} : new NumberPicker[]{day, month, year};
            for (NumberPicker p : order) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                row.addView(p, lp);
            }
            return new AlertDialog.Builder(requireContext())
                    .setView(row)
                    .setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int y = year.getValue(), m = month.getValue(), d = day.getValue();
                            int[] chosen = clamp(new int[]{y, m, d});
                            if (listener != null) listener.onDateSet(id, gregorian(chosen), chosen[2], chosen[1], chosen[0]);
                        }
                    })
                    .setNegativeButton("انصراف", null)
                    .create();
        }

        private int[] clamp(int[] date) {
            if (compare(date, min) < 0) return min.clone();
            if (compare(date, max) > 0) return max.clone();
            return date;
        }

        private static int compare(int[] a, int[] b) {
            for (int i = 0; i < 3; i++) if (a[i] != b[i]) return Integer.compare(a[i], b[i]);
            return 0;
        }

        private static Calendar gregorian(int[] j) {
            String[] g = DateConverter.jalaliToGregorian(j[0], j[1], j[2], "/").split("/");
            Calendar c = Calendar.getInstance();
            c.set(Integer.parseInt(g[0].trim()), Integer.parseInt(g[1].trim()) - 1, Integer.parseInt(g[2].trim()));
            return c;
        }
    }
}
