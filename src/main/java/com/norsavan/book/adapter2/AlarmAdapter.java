/*
 * Binds each AlarmRecord to a swipeable card showing its title, time, snooze label, active
 * weekdays, sound source, volume bars and time left until it next rings. The constructor loads the
 * application's Alarm list once. Each bind looks up the Alarm whose id equals the row id, so the
 * row's switch can update that Alarm and also store the new on/off state in AlarmDatabase. The
 * edit button opens AddNewClock with the row id, and the delete button posts a StringPair through
 * EventBus. Holders are recycled, so every bind resets colours, drawables, alpha and padding
 * before applying the row's own values.
 */
package com.norsavan.book.adapter2;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.TimeFormatter;
import com.norsavan.book.data.AlarmDatabase;
import com.norsavan.book.model2.AlarmRecord;
import com.norsavan.book.model2.StringPair;
import com.norsavan.book.alarmclock.Activity.AddNewClock;
import com.norsavan.book.alarmclock.Activity.alarm_reciver;
import com.norsavan.book.alarm.AlarmApp;
import com.norsavan.book.alarm.model.Alarm;
import com.suke.widget.SwitchButton;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class AlarmAdapter extends RecyclerView.Adapter<AlarmAdapter.AlarmViewHolder> implements AlarmApp.AlarmUpdateListener {
        Context context;
        /**
         * Rows shown by the list; every position passed to bind and to the click listeners indexes
         * this list, and its size is the item count.
         */
        List<AlarmRecord> alarms;
        AlarmDatabase alarmHelper;
        AlarmManager alarmManager;
        Intent alarmIntent;
        AudioManager audioManager;
        /**
         * Taken from AlarmApp once, in the constructor; a row whose id has no match here gets no
         * Alarm object, and its switch then only updates the database.
         */
        List<Alarm> clocks;
        /**
         * Scratch slot rewritten on every bind; listeners read the final local copy taken during
         * the bind, so a later bind cannot change which Alarm an earlier row's switch affects.
         */
        Alarm clock;
        AlarmApp app;
        /**
         * The default of 2 is replaced in the constructor by the music stream maximum; the volume
         * display splits this value into eight equal steps.
         */
        int maxVolume = 2;
        public AlarmAdapter(Context context, List<AlarmRecord> alarms) {
            alarmIntent=new Intent(context, alarm_reciver.class);
            this.context = context;
            this.alarms = alarms;
            alarmHelper = new AlarmDatabase(context);
            alarmManager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // The cast requires the application object to be an AlarmApp; any other application
            // class throws ClassCastException here.
            app=((AlarmApp)context.getApplicationContext());
            clocks=app.getAlarms();
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }


    @Override
    public AlarmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item, parent, false);
        return new AlarmViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return alarms.size();
    }

    @Override
    public void onAlarmsChanged()
    {

    }

    public class AlarmViewHolder extends RecyclerView.ViewHolder {
        public AlarmViewHolder(View itemView) {
            super(itemView);

            // Looks up every view once per inflated row, so binds only set values and listeners.
            title=(TextView)itemView.findViewById(R.id.title);
            typeText=(TextView)itemView.findViewById(R.id.random_txt);
            timeText=(TextView)itemView.findViewById(R.id.saatitem);
            repeatText=(TextView)itemView.findViewById(R.id.repit_txt);
            saturdayText=(TextView)itemView.findViewById(R.id.saturday);
            sundayText=(TextView)itemView.findViewById(R.id.sunday);
            mondayText=(TextView)itemView.findViewById(R.id.monday);
            tuesdayText=(TextView)itemView.findViewById(R.id.tusday);
            wednesdayText=(TextView)itemView.findViewById(R.id.wednesday);
            thursdayText=(TextView)itemView.findViewById(R.id.thursday);
            fridayText=(TextView)itemView.findViewById(R.id.friday);
            // Keeps each weekday label's colours as inflated, before any bind marks a day active,
            // so each bind can restore them on a recycled holder; index 0 is Saturday and index 6
            // is Friday.
            dayColors = new ColorStateList[]{saturdayText.getTextColors(), sundayText.getTextColors(), mondayText.getTextColors(),
                    tuesdayText.getTextColors(), wednesdayText.getTextColors(), thursdayText.getTextColors(), fridayText.getTextColors()};
            editButton=(LinearLayout)itemView.findViewById(R.id.editData);
            deleteButton=(LinearLayout)itemView.findViewById(R.id.delete);
            volumeBar1 = (ImageView) itemView.findViewById(R.id.img_12);
            volumeBar2 = (ImageView) itemView.findViewById(R.id.img_24);
            volumeBar3 = (ImageView) itemView.findViewById(R.id.img_36);
            volumeBar4 = (ImageView) itemView.findViewById(R.id.img_48);
            volumeBar5 = (ImageView) itemView.findViewById(R.id.img_60);
            volumeBar6 = (ImageView) itemView.findViewById(R.id.img_72);
            volumeBar7 = (ImageView) itemView.findViewById(R.id.img_84);
            volumeBar8 = (ImageView) itemView.findViewById(R.id.img_100);
            mainVolumeIcon = (ImageView) itemView.findViewById(R.id.main_volume);
            // Keeps the inflated drawable of each of the eight bars, so a bind can clear bars that
            // an earlier row had filled.
            volumeBarImages = new Drawable[]{volumeBar1.getDrawable(), volumeBar2.getDrawable(), volumeBar3.getDrawable(), volumeBar4.getDrawable(),
                    volumeBar5.getDrawable(), volumeBar6.getDrawable(), volumeBar7.getDrawable(), volumeBar8.getDrawable()};
            alarmSwitch=(SwitchButton)itemView.findViewById(R.id.switch_button);
            itemLayout=(LinearLayout)itemView.findViewById(R.id.frm_lyout);
            remainingText=(TextView)itemView.findViewById(R.id.saatmandeh);
            cardLayout=(LinearLayout) itemView.findViewById(R.id.frm_cardview);
            swipeLayout =(SwipeLayout)itemView.findViewById(R.id.sw);
            // Dragging from the left edge reveals the bottom_wrapper view, which holds the edit
            // and delete buttons.
            swipeLayout.addDrag( SwipeLayout.DragEdge.Left,itemView.findViewById(R.id.bottom_wrapper));

        }

        TextView title;
        TextView typeText;
        TextView timeText;
        TextView repeatText;

        TextView saturdayText;
        TextView sundayText;
        TextView mondayText;
        TextView tuesdayText;
        TextView wednesdayText;
        TextView thursdayText;
        TextView fridayText;
        ColorStateList[] dayColors;
        LinearLayout editButton;
        LinearLayout deleteButton;
        ImageView volumeBar1;
        ImageView volumeBar2;
        ImageView volumeBar3;
        ImageView volumeBar4;
        ImageView volumeBar5;
        ImageView volumeBar6;
        ImageView volumeBar7;
        ImageView volumeBar8;
        ImageView mainVolumeIcon;
        Drawable[] volumeBarImages;
        SwitchButton alarmSwitch;
        LinearLayout itemLayout;
        TextView remainingText;
        LinearLayout cardLayout;
        SwipeLayout swipeLayout;
    }


    /**
     * Shared by every call to nextRequestCode; the pattern gives day of month, hour, minute and
     * second as eight digits.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("ddHHmmss", Locale.US);

    /**
     * Builds a number from the current time plus a random 0 to 298. Example: day 15 at 13:45:20
     * formats as "15134520", and a random 7 gives 15134527. The largest possible value, 31235959 +
     * 298, fits in an int.
     */
    public int nextRequestCode() {

        Date now = new Date();
        int s=Integer.parseInt(sdf.format(now));
        int r=s+new Random().nextInt(299);

        return r;
    }


        @SuppressLint({"ResourceAsColor", "SetTextI18n"})
        @Override
        public void onBindViewHolder(AlarmViewHolder holder, final int position) {

            // Linear search for the Alarm whose id equals the row id; if several match, the last
            // one wins. If nothing matches, or the search throws, clock stays null.
            clock=null;
            try {

                for(int i=0;i<clocks.size();i++)
                {
                    if(clocks.get(i).getId()==alarms.get(position).getRowId())
                    {

                        clock=clocks.get(i);
                    }
                }

            }
            catch (Exception e)
            {}
            // the alarm matched to this row, used by this row's switch
            final Alarm rowClock=clock;
            holder.title.setText(alarms.get(position).getTitle());
            holder.timeText.setText(TimeFormatter.formatTime(alarms.get(position).getTime()));
            // With snooze on, the label combines the repeat count and the minutes between repeats;
            // otherwise a fixed label is shown.
            if (alarms.get(position).isSnooze()){
                holder.repeatText.setText(alarms.get(position).getCountNum()+" بار هر " +alarms.get(position).getSnoozeNum()+" دقیقه");
            }else {
                holder.repeatText.setText("بدون چرت زدن");
            }

            holder.typeText.setText(alarms.get(position).getDays());
            G.dpToPx(10);
            // Converts dp to px and rounds to nearest. Example: at density 2.0, 25 dp gives (int)
            // 50.5 = 50 px top padding, and 30 dp gives 60 px bottom padding.
            float scale = context.getResources().getDisplayMetrics().density;
            int dpAsPixels = (int) (25*scale + 0.5f);
            int bottom = (int) (30*scale + 0.5f);

            if (position == 0){
                holder.cardLayout.setPadding(0, dpAsPixels, 0, 0);
            }else {
                holder.cardLayout.setPadding(0,0, 0, 0);
            }

            // Only the last row of a list with at least four rows gets bottom padding. Because
            // setPadding replaces all four sides, this also clears any top padding set above.
            if (position == alarms.size()-1  && position >=3){
                holder.cardLayout.setPadding(0,0, 0, bottom);
            }

            // Restores the inflated colours first, because a recycled holder may still show the
            // active days of another row.
            holder.saturdayText.setTextColor(holder.dayColors[0]);
            holder.sundayText.setTextColor(holder.dayColors[1]);
            holder.mondayText.setTextColor(holder.dayColors[2]);
            holder.tuesdayText.setTextColor(holder.dayColors[3]);
            holder.wednesdayText.setTextColor(holder.dayColors[4]);
            holder.thursdayText.setTextColor(holder.dayColors[5]);
            holder.fridayText.setTextColor(holder.dayColors[6]);
            // Day codes are comma separated and follow Calendar.DAY_OF_WEEK numbering: 1 is Sunday
            // through 7 is Saturday. Any other code highlights nothing.
            String []days=alarms.get(position).getDays().split(",");
            for (int i=0;i<days.length;i++) {
                if (days[i].equals("7")) {
                    holder.saturdayText.setTextColor(ContextCompat.getColor(context, R.color.coloractive));
                }
                else if (days[i].equals("1")) {

                    holder.sundayText.setTextColor(ContextCompat.getColor(context, R.color.coloractive));
                }
                else if (days[i].equals("2")) {

                    holder.mondayText.setTextColor(ContextCompat.getColor(context, R.color.coloractive));
                }
                else if (days[i].equals("3")) {

                    holder.tuesdayText.setTextColor(ContextCompat.getColor(context, R.color.coloractive));
                }
                else if (days[i].equals("4")) {

                    holder.wednesdayText.setTextColor(ContextCompat.getColor(context, R.color.coloractive));
                }
                else if (days[i].equals("5")) {

                    holder.thursdayText.setTextColor(ContextCompat.getColor(context, R.color.coloractive));
                }
                else if (days[i].equals("6")) {

                    holder.fridayText.setTextColor(ContextCompat.getColor(context, R.color.coloractive));
                }

            }

            // typeText was given the days string above; music type "0" replaces it with a fixed
            // label, "1" with getMusicMemory and "2" with the song name. Any other code leaves the
            // days string.
            if (alarms.get(position).getMusicType().equals("0"))
                holder.typeText.setText("تصادفی");
            else if(alarms.get(position).getMusicType().equals("1"))
                holder.typeText.setText(alarms.get(position).getMusicMemory()+"");
            else if(alarms.get(position).getMusicType().equals("2"))
                holder.typeText.setText(alarms.get(position).getSongName()+ "");


            // A disabled alarm is shown dimmed to 40% opacity, and the switch matches the stored
            // state.
            if (!alarms.get(position).getState()) {
                holder.alarmSwitch.setChecked(false);
                holder.itemLayout.setAlpha(.4f);
            }
            else {
                holder.alarmSwitch.setChecked(true);
                holder.itemLayout.setAlpha(1f);
            }

            // Passes the row id as a string extra named "id".
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, AddNewClock.class)
                            .putExtra("id", ""+alarms.get(position).getRowId()));
                }
            });

            // Sends the row id and the alarm id as a StringPair; the adapter removes nothing
            // itself and leaves the work to whatever subscriber receives the event.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new StringPair(
                            ""+alarms.get(position).getRowId(), alarms.get(position).getAlarmId()));
                }
            });

            // Tapping the card opens or closes the swipe menu instead of editing.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.swipeLayout.toggle();
                }
            });

            // Each toggle updates the dimming and stores the new state by row id; position is
            // fixed at bind time.
            holder.alarmSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean isChecked) {

                        if(rowClock!=null)
                        {
                            // Hands the new state, together with the system AlarmManager, to the
                            // Alarm matched during this bind.
                            rowClock.setEnabled(context,alarmManager,isChecked);

                        }

                        if (isChecked) {
                            holder.itemLayout.setAlpha(1f);
                            alarmIntent=new Intent(context, alarm_reciver.class);
                            alarmIntent.setAction("com.ghab.intent.action.ALARM");

                            alarmIntent.putExtra("id_db", ""+alarms.get(position).getRowId());
                            Calendar c=Calendar.getInstance();
                            c.setTimeInMillis(System.currentTimeMillis());
                            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(alarms.get(position).getTime().split(":")[0]));
                            c.set(Calendar.MINUTE,Integer.parseInt(alarms.get(position).getTime().split(":")[1]));

                            nextRequestCode();
                            // Stores the enabled flag in AlarmDatabase, keyed by the row id as a
                            // string.
                            alarmHelper.updateState(true, "" + alarms.get(position).getRowId());

                        } else {

                            alarmHelper.updateState(false, "" + alarms.get(position).getRowId());
                            holder.itemLayout.setAlpha(.4f);
                        }


                }


            });
            // Everything down to the end of the method runs in one try block. A non-numeric volume
            // or a time with no ':' ends the bind silently, and the remaining-time text then keeps
            // whatever the view last showed.
            try {
                // Size of one of the eight volume steps. Example: a maximum of 15 gives v = 1.875,
                // so a volume of 5 lies in (3.75, 5.625] and fills three bars.
                float v = maxVolume / 8f;
                // Puts back the inflated bar images before filling, so a recycled row does not
                // keep extra filled bars.
                holder.volumeBar1.setImageDrawable(holder.volumeBarImages[0]);
                holder.volumeBar2.setImageDrawable(holder.volumeBarImages[1]);
                holder.volumeBar3.setImageDrawable(holder.volumeBarImages[2]);
                holder.volumeBar4.setImageDrawable(holder.volumeBarImages[3]);
                holder.volumeBar5.setImageDrawable(holder.volumeBarImages[4]);
                holder.volumeBar6.setImageDrawable(holder.volumeBarImages[5]);
                holder.volumeBar7.setImageDrawable(holder.volumeBarImages[6]);
                holder.volumeBar8.setImageDrawable(holder.volumeBarImages[7]);
                holder.mainVolumeIcon.setImageResource(R.drawable.main_volume);

                // Each branch tests one half-open interval ((k-1)·v, k·v] and fills the first k
                // bars. A volume that is 0, negative or above the maximum matches none of them.
                if (Float.parseFloat(alarms.get(position).getVolume().toString()) <= v && Float.parseFloat(alarms.get(position).getVolume().toString()) > 0) {
                    holder.volumeBar1.setImageResource(R.drawable.volume_shape);
                } else if (Float.parseFloat(alarms.get(position).getVolume().toString()) <= v * 2 && Float.parseFloat(alarms.get(position).getVolume().toString()) > v) {
                    holder.volumeBar1.setImageResource(R.drawable.volume_shape);
                    holder.volumeBar2.setImageResource(R.drawable.volume_shape);
                } else if (Float.parseFloat(alarms.get(position).getVolume().toString()) <= v * 3 && Float.parseFloat(alarms.get(position).getVolume().toString()) > v * 2) {
                    holder.volumeBar1.setImageResource(R.drawable.volume_shape);
                    holder.volumeBar2.setImageResource(R.drawable.volume_shape);
                    holder.volumeBar3.setImageResource(R.drawable.volume_shape);
                } else if (Float.parseFloat(alarms.get(position).getVolume().toString()) <= v * 4 && Float.parseFloat(alarms.get(position).getVolume().toString()) > v * 3) {
                    holder.volumeBar1.setImageResource(R.drawable.volume_shape);
                    holder.volumeBar2.setImageResource(R.drawable.volume_shape);
                    holder.volumeBar3.setImageResource(R.drawable.volume_shape);
                    holder.volumeBar4.setImageResource(R.drawable.volume_shape);
                } else if (Float.parseFloat(alarms.get(position).getVolume().toString()) <= v * 5 && Float.parseFloat(alarms.get(position).getVolume().toString()) > v * 4) {
                    holder.volumeBar1.setImageResource(R.drawable.volume_shape);
                    holder.volumeBar2.setImageResource(R.drawable.volume_shape);
                    holder.volumeBar3.setImageResource(R.drawable.volume_shape);
                    holder.volumeBar4.setImageResource(R.drawable.volume_shape);
                    holder.volumeBar5.setImageResource(R.drawable.volume_shape);
                } else if (Float.parseFloat(alarms.get(position).getVolume().toString()) <= v * 6 && Float.parseFloat(alarms.get(position).getVolume().toString()) > v * 5) {
                    holder.volumeBar1.setImageResource(R.drawable.volume_shape);
                    holder.volumeBar2.setImageResource(R.drawable.volume_shape);
                    holder.volumeBar3.setImageResource(R.drawable.volume_shape);
                    holder.volumeBar4.setImageResource(R.drawable.volume_shape);
                    holder.volumeBar5.setImageResource(R.drawable.volume_shape);
                    holder.volumeBar6.setImageResource(R.drawable.volume_shape);
                } else if (Float.parseFloat(alarms.get(position).getVolume().toString()) <= v * 7 && Float.parseFloat(alarms.get(position).getVolume().toString()) > v * 6) {
                    holder.volumeBar1.setImageResource(R.drawable.volume_shape);
                    holder.volumeBar2.setImageResource(R.drawable.volume_shape);
                    holder.volumeBar3.setImageResource(R.drawable.volume_shape);
                    holder.volumeBar4.setImageResource(R.drawable.volume_shape);
                    holder.volumeBar5.setImageResource(R.drawable.volume_shape);
                    holder.volumeBar6.setImageResource(R.drawable.volume_shape);
                    holder.volumeBar7.setImageResource(R.drawable.volume_shape);
                } else if (Float.parseFloat(alarms.get(position).getVolume().toString()) <= v * 8 && Float.parseFloat(alarms.get(position).getVolume().toString()) > v * 7) {
                    holder.volumeBar1.setImageResource(R.drawable.volume_shape);
                    holder.volumeBar2.setImageResource(R.drawable.volume_shape);
                    holder.volumeBar3.setImageResource(R.drawable.volume_shape);
                    holder.volumeBar4.setImageResource(R.drawable.volume_shape);
                    holder.volumeBar5.setImageResource(R.drawable.volume_shape);
                    holder.volumeBar6.setImageResource(R.drawable.volume_shape);
                    holder.volumeBar7.setImageResource(R.drawable.volume_shape);
                    holder.volumeBar8.setImageResource(R.drawable.volume_shape);
                } else {
                    // Outside every interval, the speaker icon turns empty only for exactly 0;
                    // other out-of-range volumes keep the normal icon and show no bars.
                    if (Float.parseFloat(alarms.get(position).getVolume()) == 0) {
                        holder.mainVolumeIcon.setImageResource(R.drawable.main_volume_empty);
                    } else {
                        holder.mainVolumeIcon.setImageResource(R.drawable.main_volume);
                    }
                }
                alarms.get(position).getDays().split(",");
                SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.getDefault());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(sdf.parse(sdf.format(calendar.getTime())));

                // Today's weekday, numbered the same way as the stored day codes, so it can be
                // searched for in getDays.
                int dayinweek = calendar.get(Calendar.DAY_OF_WEEK);
                if (dayinweek == 0)
                    dayinweek = 7;
                int a = dayinweek;
                Boolean notfound = false;
                // walk back to the previous scheduled weekday
                while (!notfound) {

                    a = a - 1;
                    if (a == 0)
                        a = 7;

                    if (alarms.get(position).getDays().contains(a + ""))
                        notfound = true;
                }

                // Seconds and milliseconds are cleared on both calendars, so an alarm set for the
                // current minute counts as already passed.
                Calendar now = Calendar.getInstance();
                now.set(Calendar.SECOND, 0);
                now.set(Calendar.MILLISECOND, 0);
                // Today's date at the alarm's hour and minute; the search below decides how many
                // days to add.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(alarms.get(position).getTime().split(":")[0]));
                c.set(Calendar.MINUTE, Integer.parseInt(alarms.get(position).getTime().split(":")[1]));
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);

                // Walks forward from today, adding one to dayPlus for each day skipped. Today
                // counts only if its alarm time is still ahead. Example: on Monday (2) at 09:00,
                // with an alarm at 07:00 on days "2,4", Monday has passed (dayPlus 1), Tuesday is
                // not listed (dayPlus 2), and Wednesday is listed, so the search stops with
                // dayPlus 2.
                int dayPlus = 0;
                Boolean isFound = false;
                // count the days until the next scheduled weekday whose alarm time is still ahead
                while (!isFound) {
                    if (alarms.get(position).getDays().contains(dayinweek + "")) {
                        if (dayPlus == 0) {
                            long diff = c.getTimeInMillis() - now.getTimeInMillis();
                            if (diff > 0) {
                                isFound = true;

                            } else {
                                dayPlus++;

                            }
                        } else {
                            isFound = true;

                        }
                    } else {
                        dayPlus++;

                    }

                    dayinweek = dayinweek + 1;
                    if (dayinweek == 8)
                        dayinweek = 1;
                }
                Log.i("daymandeh", dayPlus + "");
                // Moves the target to the chosen day. In the example it becomes Wednesday 07:00,
                // 46 hours from now.
                c.add(Calendar.DAY_OF_MONTH, dayPlus);
                long remain_time = c.getTimeInMillis() - now.getTimeInMillis();
                // Splits the time left into whole days and the hours and minutes left over. 46
                // hours gives 1 day, 22 hours and 0 minutes.
                long diffDays = TimeUnit.MILLISECONDS.toDays(remain_time);
                long diffHH = TimeUnit.MILLISECONDS.toHours(remain_time) -
                        TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(remain_time));
                long diffMIN = TimeUnit.MILLISECONDS.toMinutes(remain_time) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remain_time));
                long diffSS = TimeUnit.MILLISECONDS.toSeconds(remain_time) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(remain_time));
                long diffMM = TimeUnit.MILLISECONDS.toMillis(remain_time) -
                        TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(remain_time));


                // Leads with the largest non-zero unit: days with hours and minutes, else hours
                // with minutes, else minutes alone.
                if (diffDays > 0) {
                    holder.remainingText.setText(diffDays + " روز و " + diffHH + " ساعت و " + diffMIN + " دقیقه " + "مانده");
                } else if (diffHH > 0) {
                    holder.remainingText.setText(diffHH + " ساعت و " + diffMIN + " دقیقه " + "مانده");
                } else {

                    holder.remainingText.setText(diffMIN + " دقیقه " + "مانده");
                }

            } catch (Exception ex) {
            }
        }

}
