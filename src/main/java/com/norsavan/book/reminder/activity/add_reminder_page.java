/*
 * Builds and saves one reminder from a form, either a new one or, when the launching intent
 * carries extras, a stored one looked up by its "id" extra. onCreate binds the views, sets the
 * date and time pickers to now, and wires each option row to one of the select methods. It then
 * applies defaults, and in edit mode loads the stored reminder over them. The select methods keep
 * the shared fields kind, repeatType, repeatIndex and dayOffset in step with which button is
 * highlighted, and selectKind can force or clear the repeat choice. saveReminder reads those
 * fields and the number pickers, turns them into an alarm time and a repeat interval in
 * milliseconds, and passes them to ReminderStore.
 */
package com.norsavan.book.reminder.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.norsavan.book.NumberPicker;
import com.norsavan.book.R;
import com.norsavan.book.reminder.model.Reminder;
import com.norsavan.book.util.DateConverter;
import com.norsavan.book.util.ReminderStore;
import com.suke.widget.SwitchButton;

import datepicker.lib.core.builder.DatePickerBuilder;
import datepicker.lib.core.listener.DateSetListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class add_reminder_page extends AppCompatActivity {

    /**
     * Bounds for the date dialog opened from yearView, running from the moment onCreate runs to
     * ten years later.
     */
    Calendar minDate;
    Calendar maxDate;

    /**
     * Index of the highlighted parityIds button; it is saved as the repeat value only when
     * repeatType is 1.
     */
    int repeatIndex = 0;
    /**
     * -1 means no repeat, 0 to 4 follow the order of repeatIds, and -2 comes from switching
     * alarmSwitch on, which highlights no repeat button.
     */
    int repeatType;
    /**
     * Index into layoutIds of the selected kind; kind 1 turns repeating off and disables the
     * switch, and kinds 2 and 3 lock repeating to yearly.
     */
    int kind;
    /**
     * Index into dayIds, and also the number of days the alarm is moved earlier than the chosen
     * date.
     */
    int dayOffset;
    RelativeLayout dailyLayout;
    LinearLayout hourlyLayout;
    RelativeLayout optionLayout;

    Button insertButton;
    EditText hourlyRepeatTime;
    ImageView backImage;
    TextView yearView;
    TextView monthView;
    TextView dayView;
    TextView timeView;
    TextView hiddenTimeView;
    TextView timeCancelView;
    TextView vibrateView;
    TextView soundView;
    EditText titleEdit;
    TimePicker timePicker;
    SwitchButton alarmSwitch;
    RelativeLayout repeatLayout;

    NumberPicker yearPicker;
    NumberPicker monthPicker;
    NumberPicker dayPicker;
    NumberPicker hourPicker;
    NumberPicker minutePicker;

    /**
     * Flipped by taps on vibrateView and soundView; edit mode overwrites both from the stored
     * reminder.
     */
    Boolean vibrateOn = true;
    Boolean soundOn = true;

    Reminder reminder;
    ReminderStore reminderStore;

    /**
     * Parallel arrays: entry i of each belongs to kind i, so they must keep the same length and
     * order, because selectKind indexes all of them with the loop counter over layoutIds.
     * iconResIds is drawn for the selected kind and iconTextResIds for the others.
     */
    int[] labelIds = new int[]{R.id.other_txt, R.id.meeting_txt, R.id.annivers_txt, R.id.birthday_txt};
    int[] layoutIds = new int[]{R.id.lin_other, R.id.lin_meeting, R.id.lin_annivers, R.id.lin_birthday};
    int[] iconViewIds = new int[]{R.id.ic_other_textView, R.id.ic_meeting_textView, R.id.ic_gift_textView, R.id.ic_birthday_textView};
    int[] iconResIds = new int[]{R.drawable.ic_calendar_rem, R.drawable.ic_meeting_rem, R.drawable.ic_gift_rem, R.drawable.ic_cake_rem};
    int[] iconTextResIds = new int[]{R.drawable.ic_calendar_textview_rem, R.drawable.ic_meeting_item_rem, R.drawable.ic_gift_textview_rem, R.drawable.ic_cake_textview_rem};
    /**
     * The positions of these buttons are the values stored in dayOffset, repeatType and
     * repeatIndex.
     */
    int[] dayIds = new int[]{R.id.same_day, R.id.first_day, R.id.sec_day, R.id.third_day, R.id.forth_day};
    int[] repeatIds = new int[]{R.id.hourly_rep, R.id.daily_rep, R.id.weekly_rep, R.id.monthly_rep, R.id.yearly_rep};
    int[] parityIds = new int[]{R.id.every_day, R.id.fard_day, R.id.zoj_day};

    /**
     * Latest hour:minute from timePicker, unpadded, such as "9:5"; it is copied to timeView only
     * when hiddenTimeView is tapped.
     */
    String timeString;

    /**
     * Stores the offset, then restyles all five buttons so that only the one at selectedDay looks
     * active; an index outside 0 to 4 leaves none active.
     */
    private void selectDay(int selectedDay) {
        dayOffset = selectedDay;

        for (int i = 0; i < dayIds.length; i++) {
            if (selectedDay == i) {
                findViewById(dayIds[i]).setBackground(getResources().getDrawable(R.drawable.border_add_reminder_linear_color_rem));
                ((TextView) findViewById(dayIds[i])).setTextColor(getResources().getColor(R.color.white));
            } else {
                findViewById(dayIds[i]).setBackground(getResources().getDrawable(R.drawable.border_add_reminder_anniv_rem));
                ((TextView) findViewById(dayIds[i])).setTextColor(getResources().getColor(R.color.color_1));
            }
        }
    }

    /**
     * Same pattern as selectDay, applied to the three parity buttons.
     */
    private void selectParity(int selectedParity) {
        repeatIndex = selectedParity;

        for (int i = 0; i < parityIds.length; i++) {
            if (selectedParity == i) {
                findViewById(parityIds[i]).setBackground(getResources().getDrawable(R.drawable.border_add_reminder_linear_color_rem));
                ((TextView) findViewById(parityIds[i])).setTextColor(getResources().getColor(R.color.white));
            } else {
                findViewById(parityIds[i]).setBackground(getResources().getDrawable(R.drawable.border_add_reminder_anniv_rem));
                ((TextView) findViewById(parityIds[i])).setTextColor(getResources().getColor(R.color.color_1));
            }
        }
    }

    /**
     * Handles both the repeat buttons and the alarm switch. Any value other than -1 shows
     * repeatLayout, and if the switch is off it is enabled and driven through setChecked and
     * toggle calls before the repeat choice itself is applied.
     */
    private void selectRepeat(int selectedRepeat) {
        // -1 turns repeating off and hides its options
        if (selectedRepeat == -1) {
            repeatLayout.setVisibility(View.GONE);
            repeatType = -1;
            return;
        } else {
            repeatLayout.setVisibility(View.VISIBLE);
            // Reached, for example, when kind 1 has unchecked and disabled the switch and the user
            // then picks kind 2, whose forced yearly repeat enables the switch again.
            if (!this.alarmSwitch.isChecked()) {
                alarmSwitch.setEnabled(true);
                alarmSwitch.setChecked(true);
                alarmSwitch.toggle();
                alarmSwitch.toggle(false);
                alarmSwitch.setShadowEffect(true);
            }
        }

        // kinds 2 and 3 only accept the yearly repeat
        if ((kind != 2 && kind != 3) || selectedRepeat == 4) {
            repeatType = selectedRepeat;

            // A value of -2 matches no index, so every repeat button is drawn inactive.
            for (int i = 0; i < repeatIds.length; i++) {
                if (selectedRepeat == i) {
                    ((TextView) findViewById(repeatIds[i])).setBackground(getResources().getDrawable(R.drawable.border_add_reminder_linear_color_rem));
                    ((TextView) findViewById(repeatIds[i])).setTextColor(getResources().getColor(R.color.white));
                } else {
                    ((TextView) findViewById(repeatIds[i])).setBackground(getResources().getDrawable(R.drawable.border_add_reminder_anniv_rem));
                    ((TextView) findViewById(repeatIds[i])).setTextColor(getResources().getColor(R.color.color_1));
                }
            }

            // Both option panels are hidden first. A value of 1 then shows hourlyLayout, 0 shows
            // dailyLayout, and any other value leaves both hidden.
            hourlyLayout.setVisibility(View.GONE);
            dailyLayout.setVisibility(View.GONE);
            if (selectedRepeat == 1) {
                hourlyLayout.setVisibility(View.VISIBLE);
            } else if (selectedRepeat == 0) {
                dailyLayout.setVisibility(View.VISIBLE);
            }
            // optionLayout shows for every other value that gets this far: 2 to 4 and -2.
            if (selectedRepeat == 0 || selectedRepeat == 1) {
                optionLayout.setVisibility(View.GONE);
            } else {
                optionLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Reached only for kind 2 or 3 with a repeat other than 4, including -2 from the
            // switch; the button highlighting and panels are left as they were.
            repeatType = -1;
        }
    }

    /**
     * Highlights the chosen kind, then applies that kind's repeat rules.
     */
    private void selectKind(int selectedKind) {
        kind = selectedKind;
        for (int i = 0; i < layoutIds.length; i++) {
            TextView labelTextView = findViewById(labelIds[i]);
            RelativeLayout layout = findViewById(layoutIds[i]);
            ImageView iconImage = findViewById(iconViewIds[i]);

            if (selectedKind == i) {
                labelTextView.setTextColor(getResources().getColor(R.color.white));
                layout.setBackground(getResources().getDrawable(R.drawable.border_add_reminder_linear_color_rem));
                iconImage.setImageDrawable(getResources().getDrawable(iconResIds[i]));
            } else {
                labelTextView.setTextColor(getResources().getColor(R.color.color_1));
                layout.setBackground(getResources().getDrawable(R.drawable.border_add_reminder_anniv_rem));
                iconImage.setImageDrawable(getResources().getDrawable(iconTextResIds[i]));
            }
        }

        // Kinds 2 and 3 force the yearly repeat. Kind 1 clears and disables the switch and turns
        // repeating off. Any other kind enables and checks the switch without itself calling
        // selectRepeat.
        if (kind == 2 || kind == 3) {
            hourlyLayout.setVisibility(View.GONE);
            dailyLayout.setVisibility(View.GONE);
            selectRepeat(4);
        } else if (kind == 1) {
            repeatLayout.setVisibility(View.GONE);
            alarmSwitch.setChecked(false);
            // setChecked does not call the switch's listener, so repeating is turned off here.
            selectRepeat(-1);
            alarmSwitch.setEnabled(false);
        } else {
            repeatLayout.setVisibility(View.VISIBLE);
            alarmSwitch.setEnabled(true);
            alarmSwitch.setChecked(true);
        }
    }

    /**
     * Checks the form, builds a new Reminder, then updates the stored reminder or inserts this
     * one. A failed check shows a toast and returns. A store failure shows a toast and keeps the
     * screen open. An exception thrown while converting or parsing, such as a non-numeric hourly
     * entry, is only printed, and no message is shown.
     */
    private void saveReminder() {
        if (titleEdit.getText().toString().length() == 0) {
            Toast.makeText(this, "عنوان را وارد کنید", Toast.LENGTH_SHORT).show();
            return;
        }
        // The hourly count is required only for repeat type 0, because that text becomes its
        // repeat value.
        if (repeatType == 0 && hourlyRepeatTime.getText().toString().length() == 0) {
            Toast.makeText(this, "تعداد ساعت تکرار را وارد کنید", Toast.LENGTH_SHORT).show();
            return;
        }

        Reminder targetReminder = new Reminder();

        // Type 1 saves the parity index and type 0 saves the hourly count text; other types leave
        // the repeat value unset.
        if (repeatType == 1) {
            targetReminder.setRepeatValue("" + repeatIndex);
        } else if (repeatType == 0) {
            targetReminder.setRepeatValue(hourlyRepeatTime.getText().toString() + "");
        }

        targetReminder.setTitle(titleEdit.getText().toString());
        // Date and time are stored unpadded from the number pickers: year 1403, month 1, day 5 at
        // 9:05 give "1403/1/5" and "9:5". Edit mode splits these same strings on "/" and ":".
        targetReminder.setDate(yearPicker.getValue() + "/" + monthPicker.getValue() + "/" + dayPicker.getValue());
        targetReminder.setTime(hourPicker.getValue() + ":" + minutePicker.getValue());
        // Numeric fields are stored as strings, so edit mode parses them back with
        // Integer.parseInt.
        targetReminder.setKind(kind + "");
        targetReminder.setVibrate(vibrateOn);
        targetReminder.setSound(soundOn);
        targetReminder.setRepeatType(repeatType + "");
        targetReminder.setDayOffset(dayOffset + "");

        try {
            // The picker date goes through DateConverter.jalaliToGregorian into a "y/m/d" string,
            // which is split to fill a Calendar. Calendar.MONTH is zero-based, which is why one is
            // subtracted below.
            String gregorianDate = DateConverter.jalaliToGregorian(Integer.parseInt(String.valueOf(yearPicker.getValue())), Integer.parseInt(String.valueOf(monthPicker.getValue())), Integer.parseInt(String.valueOf(dayPicker.getValue())), "/");

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, Integer.parseInt(gregorianDate.split("/")[0]));
            calendar.set(Calendar.MONTH, Integer.parseInt(gregorianDate.split("/")[1]) - 1);
            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(gregorianDate.split("/")[2]));
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(String.valueOf(hourPicker.getValue())));
            calendar.set(Calendar.MINUTE, Integer.parseInt(String.valueOf(minutePicker.getValue())));
            // Zeroing seconds and milliseconds makes the alarm time an exact minute instead of
            // carrying the current seconds from Calendar.getInstance().
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // the alarm goes off the chosen number of days before the date
            calendar.add(Calendar.DAY_OF_MONTH, (-1) * dayOffset);
            // Calendar.add normalizes the result, so an offset of 2 from the 1st of a month lands
            // in the previous month.
            targetReminder.setAlarmTime(calendar.getTimeInMillis() + "");

            // Stays null when repeatType is -1 or -2, so the store gets no interval.
            String repeatIntervalMs = null;
            if (repeatType == 0) {
                // Type 0 repeats every N hours, where N is the text saved from hourlyRepeatTime,
                // so 3 gives 10,800,000 ms. An empty entry was refused above.
                repeatIntervalMs = (Integer.parseInt(targetReminder.getRepeatValue()) * 60 * 60 * 1000) + "";
            } else if (repeatType == 1) {
                // Daily and weekly fit in int: a week is 604,800,000 ms.
                repeatIntervalMs = (1000 * 60 * 60 * 24) + "";
            } else if (repeatType == 2) {
                repeatIntervalMs = (1000 * 60 * 60 * 24 * 7) + "";
            } else if (repeatType == 3) {
                // A month is taken as 29 days, 2,505,600,000 ms. That exceeds the int maximum of
                // 2,147,483,647, so the 1000L literal makes the product long, and the 365-day year
                // of 31,536,000,000 ms needs the same.
                repeatIntervalMs = (1000L * 60 * 60 * 24 * 29) + "";
            } else if (repeatType == 4) {
                repeatIntervalMs = (1000L * 60 * 60 * 24 * 365) + "";
            }

            boolean success;
            // Extras mean edit mode, where onCreate has already loaded reminder; its id and alarm
            // id tell the store which entry and alarm to replace.
            if (getIntent().getExtras() != null) {
                success = reminderStore.updateReminder(reminder.getId() + "", targetReminder, calendar.getTimeInMillis() + "", reminder.getAlarmId(), repeatIntervalMs);
                if (success) {
                    Toast.makeText(this, "با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(this, "خطائی رخ داد", Toast.LENGTH_SHORT).show();
                }
            } else {
                // The insert path passes no id or alarm id; like the update path, it closes the
                // screen only on success.
                success = reminderStore.insertReminder(targetReminder, calendar.getTimeInMillis() + "", repeatIntervalMs);
                if (success) {
                    Toast.makeText(this, "با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(this, "خطائی رخ داد", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters here. All views are found before any select method runs, because those methods
     * use repeatLayout, the option panels and alarmSwitch, and the defaults are applied before
     * edit mode overwrites them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_reminder_page_rem);

        reminderStore = new ReminderStore(this);

        // Window.setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorAccent_rem));
        }

        hourlyLayout = findViewById(R.id.lin_txt5);
        dailyLayout = findViewById(R.id.relative_hourrepeate);
        // Both repeat panels start hidden until selectRepeat decides which one to show.
        hourlyLayout.setVisibility(View.GONE);
        dailyLayout.setVisibility(View.GONE);

        insertButton = findViewById(R.id.insert_target);
        titleEdit = findViewById(R.id.edt_title_target);
        vibrateView = findViewById(R.id.tv_vibreh);
        soundView = findViewById((R.id.tv_zang));
        yearView = findViewById(R.id.year_tv);
        monthView = findViewById(R.id.month_tv);
        dayView = findViewById((R.id.day_tv));
        timeView = findViewById(R.id.btn_Time);
        backImage = findViewById(R.id.img_back);
        hiddenTimeView = findViewById(R.id.time_txt_hide);
        timeCancelView = findViewById(R.id.time_txt_cancel);
        timePicker = findViewById(R.id.time);
        timePicker.setIs24HourView(true);

        hourlyRepeatTime = findViewById(R.id.hourly_rep_time);
        alarmSwitch = findViewById(R.id.switch_button);
        repeatLayout = findViewById(R.id.rep_relat);
        repeatLayout.setVisibility(View.GONE);

        yearPicker = findViewById(R.id.year_picker);
        monthPicker = findViewById(R.id.month_picker);
        dayPicker = findViewById(R.id.day_picker);
        hourPicker = findViewById(R.id.houre_picker);
        minutePicker = findViewById(R.id.min_picker);
        optionLayout = findViewById(R.id.lin_txt7);

        // Pads single digits, so 5 shows as "05"; it is set on every picker except the year.
        android.widget.NumberPicker.Formatter formatter = new android.widget.NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        };

        // The year range is fixed, so a date outside these years cannot be picked.
        yearPicker.setMinValue(1399);
        yearPicker.setMaxValue(1430);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setFormatter(formatter);
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(31);
        dayPicker.setFormatter(formatter);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setFormatter(formatter);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setFormatter(formatter);

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        // Today's date goes in with a one-based month, and the "y/m/d" result is split across the
        // three date pickers.
        String jalali = DateConverter.toJalaliString(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), "/");
        yearPicker.setValue(Integer.parseInt(jalali.split("/")[0]));
        monthPicker.setValue(Integer.parseInt(jalali.split("/")[1]));
        dayPicker.setValue(Integer.parseInt(jalali.split("/")[2]));
        DateConverter.limitDayPicker(yearPicker, monthPicker, dayPicker);

        // "HH-mm" gives, for example, "09-05", which is split into hour 9 and minute 5 for the
        // pickers that saveReminder reads.
        SimpleDateFormat now = new SimpleDateFormat("HH-mm");
        String currentTime = now.format(new Date());
        minutePicker.setValue(Integer.parseInt(currentTime.split("-")[1]));
        hourPicker.setValue(Integer.parseInt(currentTime.split("-")[0]));

        // Switching on passes -2, which shows the repeat options without selecting any repeat
        // button; switching off passes -1.
        alarmSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                selectRepeat(isChecked ? -2 : -1);
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        vibrateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateOn = !vibrateOn;
                if (vibrateOn) {
                    vibrateView.setBackground(getDrawable(R.drawable.border_add_reminder_linear_color_rem));
                    vibrateView.setTextColor(getResources().getColor(R.color.white));
                } else {
                    vibrateView.setBackground(getDrawable(R.drawable.border_add_reminder_anniv_rem));
                    vibrateView.setTextColor(getResources().getColor(R.color.gray));
                }
            }
        });

        soundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundOn = !soundOn;
                if (soundOn) {
                    soundView.setBackground(getDrawable(R.drawable.border_add_reminder_linear_color_rem));
                    soundView.setTextColor(getResources().getColor(R.color.white));
                } else {
                    soundView.setBackground(getDrawable(R.drawable.border_add_reminder_anniv_rem));
                    soundView.setTextColor(getResources().getColor(R.color.gray));
                }
            }
        });

        // TimePicker.getHour and getMinute exist only from API 23, so older versions use
        // getCurrentHour and getCurrentMinute.
        if (Build.VERSION.SDK_INT > 22) {
            // timePicker and timeView only display a time; saveReminder takes the hour and minute
            // from hourPicker and minutePicker.
            timeString = timePicker.getHour() + ":" + timePicker.getMinute();
        } else {
            timeString = timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute();
        }
        timeView.setText(timeString);

        // Cancel only hides the picker, so timeString keeps whatever was dialed and a later tap on
        // hiddenTimeView still copies it.
        timeCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePicker.setVisibility(View.INVISIBLE);
            }
        });

        hiddenTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeView.setText(timeString);
                timePicker.setVisibility(View.INVISIBLE);
            }
        });

        // Tapping the time label only reopens the picker; it never closes it.
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timePicker.getVisibility() == View.INVISIBLE) {
                    timePicker.setVisibility(View.VISIBLE);
                }
            }
        });

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                timeString = hour + ":" + minute;
            }
        });

        // The date dialog writes its result only into the three text views; the saved date still
        // comes from the number pickers.
        minDate = Calendar.getInstance();
        maxDate = Calendar.getInstance();
        maxDate.set(Calendar.YEAR, maxDate.get(Calendar.YEAR) + 10);
        minDate.set(Calendar.YEAR, minDate.get(Calendar.YEAR));

        yearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerBuilder cdp = new DatePickerBuilder();
                cdp.setId(1);
                cdp.setMinDate(minDate);
                cdp.setMaxDate(maxDate);
                cdp.setYearFirst(true);

                cdp.build(new DateSetListener() {
                    @Override
                    public void onDateSet(int id, Calendar c, int day, int month, int year) {
                        yearView.setText(year + "");
                        monthView.setText(month + "");
                        dayView.setText(day + "");
                    }
                }).show(getSupportFragmentManager(), "");
            }
        });

        // The month and day labels open the same dialog as the year label.
        monthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yearView.callOnClick();
            }
        });

        dayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yearView.callOnClick();
            }
        });

        // position copies i because the anonymous listener needs a final value; each button then
        // calls its select method with its own index.
        for (int i = 0; i < layoutIds.length; i++) {
            final int position = i;
            findViewById(layoutIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectKind(position);
                }
            });
        }

        for (int i = 0; i < repeatIds.length; i++) {
            final int position = i;
            findViewById(repeatIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectRepeat(position);
                }
            });
        }

        for (int i = 0; i < parityIds.length; i++) {
            final int position = i;
            findViewById(parityIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectParity(position);
                }
            });
        }

        for (int i = 0; i < dayIds.length; i++) {
            final int position = i;
            findViewById(dayIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectDay(position);
                }
            });
        }

        // Defaults are repeat 0, first parity, same-day offset and kind 0. selectKind runs last so
        // that the kind-0 rules enable and check the switch after the repeat setup.
        selectRepeat(0);
        selectParity(0);
        selectDay(0);
        selectKind(0);

        insertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveReminder();
            }
        });

        // editing an existing reminder
        if (getIntent().getExtras() != null) {
            // A reminder missing for the given "id" closes the screen at once.
            reminder = reminderStore.getReminderById(getIntent().getExtras().getString("id"));
            if (reminder == null) {
                finish();
                return;
            }

            titleEdit.setText(reminder.getTitle());
            // The kind is applied before the stored repeat type, so the selectRepeat call below
            // keeps or clears that type under the kind's rules; for example, kind 2 with stored
            // type 4 stays yearly, while kind 2 with type 2 becomes -1.
            selectKind(Integer.parseInt(reminder.getKind()));
            yearView.setText(reminder.getDate().split("/")[0]);
            monthView.setText(reminder.getDate().split("/")[1]);
            dayView.setText(reminder.getDate().split("/")[2]);
            yearPicker.setValue(Integer.parseInt(reminder.getDate().split("/")[0]));
            monthPicker.setValue(Integer.parseInt(reminder.getDate().split("/")[1]));
            // The day maximum is reset to 31 before the stored day is set, so a day such as 31 is
            // not limited by the range set earlier for today's month; the limit is then applied
            // again for the stored year and month.
            dayPicker.setMaxValue(31);
            dayPicker.setValue(Integer.parseInt(reminder.getDate().split("/")[2]));
            DateConverter.limitDayPicker(yearPicker, monthPicker, dayPicker);
            selectRepeat(Integer.parseInt(reminder.getRepeatType()));

            // The repeat value is an hour count for type 0 and a parity index for type 1, matching
            // how saveReminder wrote it.
            if (reminder.getRepeatType().equals("0")) {
                hourlyRepeatTime.setText(reminder.getRepeatValue());
            } else if (reminder.getRepeatType().equals("1")) {
                selectParity(Integer.parseInt(reminder.getRepeatValue()));
            }

            selectDay(Integer.parseInt(reminder.getDayOffset()));
            hourPicker.setValue(Integer.parseInt(reminder.getTime().split(":")[0]));
            minutePicker.setValue(Integer.parseInt(reminder.getTime().split(":")[1]));

            // Sound and vibrate styling is redrawn here because the click listeners restyle only
            // on a tap.
            soundOn = reminder.getSound();
            if (soundOn) {
                soundView.setBackground(getDrawable(R.drawable.border_add_reminder_linear_color_rem));
                soundView.setTextColor(getResources().getColor(R.color.white));
            } else {
                soundView.setBackground(getDrawable(R.drawable.border_add_reminder_anniv_rem));
                soundView.setTextColor(getResources().getColor(R.color.gray));
            }

            vibrateOn = reminder.getVibrate();
            if (vibrateOn) {
                vibrateView.setBackground(getDrawable(R.drawable.border_add_reminder_linear_color_rem));
                vibrateView.setTextColor(getResources().getColor(R.color.white));
            } else {
                vibrateView.setBackground(getDrawable(R.drawable.border_add_reminder_anniv_rem));
                vibrateView.setTextColor(getResources().getColor(R.color.gray));
            }

            // Only the label changes; saveReminder picks update over insert from the same extras
            // check.
            insertButton.setText("ثبت تغییرات");
        }
    }
}
