/*
 * Binds a list of Reminder records to swipeable item_rem rows in a RecyclerView. For each row,
 * onBindViewHolder parses the reminder's Jalali date and its "H:mm" time and converts them through
 * DateConverter into a Gregorian Calendar. It compares that with the current minute and shows the
 * time left until the next occurrence, stepping repeating reminders forward by their period, or
 * else a "now" label or a past label. The getLunarDate repeat code also picks the repeat label,
 * and other string fields index the offset labels and icon arrays. Edit opens add_reminder_page
 * with the reminder id, delete posts a KeyValue on the default EventBus, and the weekDay field is
 * shared between binds.
 */
package com.norsavan.book.reminder.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.TimeFormatter;
import com.norsavan.book.reminder.activity.add_reminder_page;
import com.norsavan.book.reminder.model.KeyValue;
import com.norsavan.book.reminder.model.Reminder;
import com.norsavan.book.util.DateConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class ReminderListAdapter extends RecyclerView.Adapter<ReminderListAdapter.ViewHolder> {

    private List<Reminder> reminders;
    private Context context;
    /**
     * Indexed by the category string, and only when the repeat code is "1"; the same category
     * values "1" and "2" drive the odd/even weekday shift in onBindViewHolder.
     */
    String weekdayFilterLabels[] ={"هرروز","فقط روز های فرد","فقط روز های زوج"};

    /**
     * Indexed directly by the repeat code, but only codes other than "-1", "0" and "1" reach it,
     * so in practice entries 2 to 4 are shown; a larger code throws inside the swallowed try
     * block.
     */
    String  repeatLabels[]={"ساعتی","روزانه","هفتگی","ماهانه","سالانه"};
    /**
     * Indexed by getType parsed as an int, so valid values are 0 to 4; this lookup sits outside
     * any try block.
     */
    String  dayOffsetLabels[]={"همان روز","یک روز قبل","دو روز قبل","سه روز قبل","چهار روز قبل"};
    /**
     * Both icon arrays are indexed by the same getRepeat value, so they must stay the same length
     * (values 0 to 3).
     */
    Integer situationIcons[]={R.drawable.ic_calendar_textview_rem,R.drawable.ic_meeting_item_rem,R.drawable.ic_gift_textview_rem,R.drawable.ic_cake_textview_rem};
    Integer titleIcons[]={R.drawable.ic_calendar_2_rem,R.drawable.ic_meeting_2_rem,R.drawable.ic_gift_2_rem,R.drawable.ic_cake_item_rem};

    /**
     * Keeps the given list itself; every bind and click reads from it at that moment.
     */
    public ReminderListAdapter(Context context, List<Reminder> list) {
        this.context = context;
        this.reminders = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout root's layout_* attributes are not applied
        // to the row.
        View view = LayoutInflater.from(context).inflate(R.layout.item_rem, null);

        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final ReminderListAdapter.ViewHolder holder, final int position) {
        holder.titleView.setText(reminders.get(position).getTitle());
        holder.dateView.setText(reminders.get(position).getDate());
        Calendar cal_reminder;
        Calendar cal_system=Calendar.getInstance();
        Calendar cal_target=Calendar.getInstance();
        // nw is now truncated to the minute, and cal_reminder is truncated the same way, so the
        // two match only during the reminder's own minute.
        Calendar nw=Calendar.getInstance();
        nw.set(Calendar.SECOND,0);
        nw.set(Calendar.MILLISECOND,0);
        nw.set(Calendar.MONTH,cal_system.get(Calendar.MONTH));

        // Today's date as a Jalali "y/m/d" string, read later for the monthly and yearly periods.
        String date_1 = DateConverter.toJalaliString(nw.get(Calendar.YEAR),(nw.get(Calendar.MONTH))+1,nw.get(Calendar.DAY_OF_MONTH),"/");
        cal_reminder=Calendar.getInstance();
        // getDate must be a numeric Jalali "y/m/d" string; a malformed value throws out of
        // onBindViewHolder uncaught.
        String date_2 = DateConverter.jalaliToGregorian(
                Integer.parseInt(reminders.get(position).getDate().split("/")[0]),
                Integer.parseInt(reminders.get(position).getDate().split("/")[1]),
                Integer.parseInt(reminders.get(position).getDate().split("/")[2]),"/");

        int month=Integer.parseInt(date_2.split("/")[1]);
        cal_reminder.set(Calendar.YEAR,Integer.parseInt(date_2.split("/")[0]));
        cal_reminder.set(Calendar.MONTH,Integer.parseInt(date_2.split("/")[1])-1);
        cal_reminder.set(Calendar.DAY_OF_MONTH,Integer.parseInt(date_2.split("/")[2]));
        // getTime must hold "H:mm" with numeric parts; the time of day is set on top of the
        // converted Gregorian date.
        cal_reminder.set(Calendar.HOUR_OF_DAY,Integer.parseInt(reminders.get(position).getTime().split(":")[0]));
        cal_reminder.set(Calendar.MINUTE,Integer.parseInt(reminders.get(position).getTime().split(":")[1]));
        cal_reminder.set(Calendar.SECOND,0);
        cal_reminder.set(Calendar.MILLISECOND,0);

        G.dpToPx(10);
        float scalefactor = context.getResources().getDisplayMetrics().density;
        // Converts dp to px with rounding: at density 2.0, 25 dp gives (int) 50.5 = 50 px.
        int value = (int) ((25 * scalefactor) + 0.5f);
        int value_last = (int) ((30 * scalefactor) + 0.5f);
        LinearLayout ly = holder.cardLayout;
        if(position==0) {
            ly.setPadding(0,value,0,0);
        }
        else {
            ly.setPadding(0,0,0,0);
        }
        // Only the last row, and only when it is at least the fourth, gets bottom padding;
        // setPadding replaces all four sides, so its top becomes 0.
        if(position==reminders.size()-1 && position>=3) {
            ly.setPadding(0,0,0,value_last);

        }
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());

        Log.i("calender",(""+cal_reminder.getTimeInMillis()));
        Log.i("calender",(""+nw.getTimeInMillis()));
        Log.i("calender",(nw.get(Calendar.YEAR)+"/"+nw.get(Calendar.MONTH)+"/"+nw.get(Calendar.DAY_OF_MONTH)+"/"+nw.get(Calendar.HOUR)+"/"+nw.get(Calendar.MINUTE)+"/"+nw.get(Calendar.SECOND)+"/"+nw.get(Calendar.MILLISECOND)));
        Log.i("calender",(cal_reminder.get(Calendar.YEAR)+"/"+cal_reminder.get(Calendar.MONTH)+"/"+cal_reminder.get(Calendar.DAY_OF_MONTH)+"/"+cal_reminder.get(Calendar.HOUR)+"/"+cal_reminder.get(Calendar.MINUTE)+"/"+cal_reminder.get(Calendar.SECOND)+"/"+cal_reminder.get(Calendar.MILLISECOND)));
        {
            // Positive means the reminder time has passed, negative means it is still ahead.
            Long def_millis = (nw.getTimeInMillis() - cal_reminder.getTimeInMillis());
            Log.i("calender","def_millis->"+def_millis);
            if (def_millis == 0) {
                holder.progressView.setText("هم اکنون");
            } else {
                // The period comes from the repeat code in getLunarDate: "0" uses getCategory as
                // hours ("3" gives 10,800,000 ms), and "1" to "4" are day, week, 30-day and
                // 365-day spans, the last two recomputed below. Any other code leaves diff at 0,
                // and only "-1" is kept away from the division below.
                Long diff = 0l;
                if (reminders.get(position).getLunarDate().equals("0")) {
                    diff = Long.parseLong(reminders.get(position).getCategory()) * 60 * 60 * 1000;
                } else if (reminders.get(position).getLunarDate().equals("1")) {
                    diff = 1L * 24 * 60 * 60 * 1000;
                } else if (reminders.get(position).getLunarDate().equals("2")) {
                    diff = 7L * 24 * 60 * 60 * 1000;
                } else if (reminders.get(position).getLunarDate().equals("3")) {
                    diff = 30L * 24 * 60 * 60 * 1000;
                } else if (reminders.get(position).getLunarDate().equals("4")) {
                    diff = 365L * 24 * 60 * 60 * 1000;
                }
                Long counter = 0L;
                Long last = 0L;
                // Moves a past repeating reminder forward to its next occurrence after now.
                if (def_millis > 0L && !reminders.get(position).getLunarDate().equals("-1")) {
                    if (reminders.get(position).getLunarDate().equals("3")) {
                        int year_end = Integer.parseInt(date_1.split("/")[0]);
                        int month_end = Integer.parseInt(date_1.split("/")[1]);
                        int year_start = Integer.parseInt(reminders.get(position).getDate().split("/")[0]);
                        int month_start = Integer.parseInt(reminders.get(position).getDate().split("/")[1]);
                        // total is the count of Jalali months from the start month to today's
                        // month, less one when today's day is before the start day. The loop then
                        // counts total + 1 months from month_start. Example: total 2 and
                        // month_start 5 count months 5, 6 and 7, so the period is 31 + 31 + 30 =
                        // 92 days.
                        int total = (year_end - year_start) * 12 + (month_end - month_start);
                        int day_end = Integer.parseInt(date_1.split("/")[2]);
                        int day_start = Integer.parseInt(reminders.get(position).getDate().split("/")[2]);
                        if (day_end < day_start) total--;
                        int month_last_one = 0;
                        int month_last_tow = 0;
                        int month_last_tree = 0;
                        // months 1-6 have 31 days, 7-11 have 30 and the last month 29
                        for (int i = month_start; i <= month_start + total; i++) {
                            // The modulo wraps month numbers past 12: month_start 11 with total 2
                            // counts 11, 12 (as 0, 29 days) and 1, giving 30 + 29 + 31 = 90 days.
                            int monthOfYear = i % 12;
                            if (monthOfYear >= 1 && monthOfYear <= 6) month_last_one++;
                            if (monthOfYear >= 7 && monthOfYear <= 11) month_last_tow++;
                            if (monthOfYear == 0) month_last_tree++;
                        }
                        diff = 31L * month_last_one * 24 * 60 * 60 * 1000 + 30L * month_last_tow * 24 * 60 * 60 * 1000 + 29L * month_last_tree * 24 * 60 * 60 * 1000;
                        Log.i("calender","Month last one->"+month_last_one);
                        Log.i("calender","Month last tow->"+month_last_tow);
                        Log.i("calender","Month last tree->"+month_last_tree);
                    }
                    if (reminders.get(position).getLunarDate().equals("4")) {
                        // The period runs to the same Jalali date a whole number of years after
                        // the start, the first one after now.
                        int year_start = Integer.parseInt(reminders.get(position).getDate().split("/")[0]);
                        // c_y starts equal to cal_reminder, which is not after now here, so the
                        // loop runs at least once. It keeps the time of day and jumps to later
                        // Jalali years until it lands after now. diff then ends larger than
                        // def_millis, so counter is 0 and the result is c_y minus now.
                        Calendar c_y = (Calendar) cal_reminder.clone();
                        for (int y = Math.max(Integer.parseInt(date_1.split("/")[0]), year_start + 1); c_y.getTimeInMillis() <= nw.getTimeInMillis(); y++) {
                            String dy = DateConverter.jalaliToGregorian(y, Integer.parseInt(reminders.get(position).getDate().split("/")[1]), Integer.parseInt(reminders.get(position).getDate().split("/")[2]), "/");
                            c_y.set(Calendar.YEAR, Integer.parseInt(dy.split("/")[0]));
                            c_y.set(Calendar.MONTH, Integer.parseInt(dy.split("/")[1]) - 1);
                            c_y.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dy.split("/")[2]));
                        }
                        diff = c_y.getTimeInMillis() - cal_reminder.getTimeInMillis();
                    }
                    // Daily example: started 2.5 days ago, diff is 1 day, counter is 2 and last is
                    // 3 days, so the remainder is start + 3 days - now = 12 hours.
                    counter = def_millis / diff;
                    Log.i("calender","counter_def->"+counter);
                    last = (counter + 1) * diff;
                    Long last2 = last;
                    def_millis = ((cal_reminder.getTimeInMillis() + last2) - nw.getTimeInMillis());
                    try {
                        cal_target.setTimeInMillis(cal_reminder.getTimeInMillis() + def_millis);
                        // weekDay is the DAY_OF_WEEK read back after formatting the current time
                        // as a weekday name and parsing it; on a ParseException the previous value
                        // stays.
                        cal_system.setTime(dayFormat.parse(dayFormat.format(cal_system.getTime())));
                        weekDay = cal_system.get(Calendar.DAY_OF_WEEK);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // For daily repeats, category "1" adds one day (86,400,000 ms) when weekDay is
                    // even and category "2" adds one when it is odd; Calendar numbers Sunday 1
                    // through Saturday 7.
                    if (reminders.get(position).getLunarDate().equals("1")) {
                        if (reminders.get(position).getCategory().equals("1")) {
                            if (weekDay % 2 == 0) {
                                def_millis += 86400000;
                            }
                        } else if (reminders.get(position).getCategory().equals("2")) {
                            if (weekDay % 2 == 1) {
                                def_millis += 86400000;
                            }
                        }
                    }
                } else if (def_millis >= 0) {
                    def_millis = 0l;
                } else {
                    // Future reminder: negating gives the time left, e.g. -5,400,000 becomes
                    // 5,400,000, shown as 1 hour 30 minutes.
                    def_millis=Long.valueOf(def_millis)*-1L;
                    try {
                        cal_target.setTimeInMillis(def_millis);
                        cal_system.setTime(dayFormat.parse(dayFormat.format(cal_system.getTime())));
                        weekDay = cal_system.get(Calendar.DAY_OF_WEEK);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Same odd/even day shift as in the repeating branch, applied to the remaining
                    // time.
                    if (reminders.get(position).getLunarDate().equals("1")) {
                        if (reminders.get(position).getCategory().equals("1")) {
                            if (weekDay % 2 == 0) {
                                def_millis += 86400000;
                            }
                        } else if (reminders.get(position).getCategory().equals("2")) {
                            if (weekDay % 2 == 1) {
                                def_millis += 86400000;
                            }
                        }
                    }
                }
                // Breaks the time left into whole days, hours and minutes: 90,061,000 ms gives 1
                // day, then 25 - 24 = 1 hour, then 1501 - 1500 = 1 minute.
                if (def_millis > 0L) {
                    long different = def_millis;

                    long elapsedDays = TimeUnit.MILLISECONDS.toDays(different);
                    long elapsedHours = TimeUnit.MILLISECONDS.toHours(different) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(different));
                    long elapsedMinutes = TimeUnit.MILLISECONDS.toMinutes(different) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(different));
                    TimeUnit.MILLISECONDS.toSeconds(different);
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(different));
                    TimeUnit.MILLISECONDS.toMillis(different);
                    TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(different));
                    // Leading zero units are dropped, so under an hour only minutes show; under a
                    // minute shows 0 minutes.
                    if (elapsedDays > 0) {
                        holder.progressView.setText("" + elapsedDays + " روز و " + elapsedHours + " ساعت و " + elapsedMinutes + " دقیقه مانده");
                    } else if (elapsedHours > 0) {
                        holder.progressView.setText("" + elapsedHours + " ساعت و " + elapsedMinutes + " دقیقه مانده");
                    } else {
                        holder.progressView.setText("" + elapsedMinutes + " دقیقه مانده");
                    }
                } else {
                    holder.progressView.setText("گذشته");
                }
            }
        }
        // Any exception here, such as a non-numeric category or an out-of-range index, is
        // swallowed, leaving whatever text the recycled view already had.
        try{
            if(reminders.get(position).getLunarDate().equals("-1")) {
                holder.repeatView.setText("بدون تکرار");
            } else if(reminders.get(position).getLunarDate().equals("0")) {
                // For hourly repeats the category holds the hour count, which is shown as is.
                holder.repeatView.setText("هر " + reminders.get(position).getCategory() + " ساعت");
            }
            else if(reminders.get(position).getLunarDate().equals("1")) {
                holder.repeatView.setText("" + weekdayFilterLabels[Integer.parseInt(reminders.get(position).getCategory())]);
            }else
            holder.repeatView.setText(""+repeatLabels[Integer.parseInt(reminders.get(position).getLunarDate())]);
        }catch (Exception e){}
        holder.shortView.setText(dayOffsetLabels[Integer.parseInt(reminders.get(position).getType())]+" ساعت " + TimeFormatter.formatTime(reminders.get(position).getTime()));
        // getRepeat must parse to 0 to 3 for both icon arrays; this runs outside the try block.
        holder.situationImageView.setImageResource(situationIcons[Integer.parseInt(reminders.get(position).getRepeat())]);
        holder.titleImageView.setImageResource(titleIcons[Integer.parseInt(reminders.get(position).getRepeat())]);
        // The click handlers capture the bind-time position and read the list only when clicked.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event carries the id as a string and the note; deletion itself is left to
                // whatever subscribes to KeyValue.
                EventBus.getDefault().post(new KeyValue(""+reminders.get(position).getReminderId(), reminders.get(position).getNote()));
            }
        });
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor receives the id as a string extra under "id".
                context.startActivity(new Intent(context, add_reminder_page.class).putExtra("id",""+reminders.get(position).getReminderId()));
            }
        });
        holder.frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row body opens or closes the swipe layout.
                holder.swipeLayout.toggle();
            }
        });

    }
    /**
     * Written during a bind and read later in that same bind; because it is a field, a failed
     * parse leaves the last row's value.
     */
    Integer weekDay = 0;

    @Override
    public int getItemCount() {
        return reminders.size();
    }

    /**
     * Caches the row's views once per inflated layout so binds only set values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
    TextView titleView,progressView,repeatView,shortView, dateView;
    ImageView situationImageView,titleImageView;
    LinearLayout deleteButton, editButton, frameLayout,cardLayout;
    SwipeLayout swipeLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView =  itemView.findViewById(R.id.title);
            titleImageView = itemView.findViewById(R.id.title_image);
            progressView =  itemView.findViewById(R.id.progress_txt);
            // The progress, repeat and short images are looked up but not kept.
            ImageView image1 = itemView.findViewById(R.id.progress_img);
            repeatView =  itemView.findViewById(R.id.repit_txt);
            ImageView image2 = itemView.findViewById(R.id.repit_img);
            shortView =  itemView.findViewById(R.id.chort_txt);
            ImageView image3 = itemView.findViewById(R.id.chort_img);
            dateView =  itemView.findViewById(R.id.txt_date);
            situationImageView =  itemView.findViewById(R.id.situ_image);
            editButton = itemView.findViewById(R.id.edit);
            deleteButton = itemView.findViewById(R.id.delete);
            frameLayout = itemView.findViewById(R.id.frm_lyout);
            cardLayout = itemView.findViewById(R.id.frm_cardview);
            swipeLayout = itemView.findViewById(R.id.sw);
            // Registers bottom_wrapper as the view revealed by dragging from the left edge.
            swipeLayout.addDrag(SwipeLayout.DragEdge.Left, itemView.findViewById(R.id.bottom_wrapper));

        }
    }

}
