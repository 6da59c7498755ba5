/*
 * Drives a screen that creates a new alarm or edits a stored one, collecting a title, a 24-hour
 * time, weekdays, a sound source, a volume and snooze settings. onCreateView inflates the layout,
 * onViewCreated gets the audio service, binds views and seeds all seven day codes, and
 * onActivityCreated then attaches every listener and, when the host Intent carries an "id" extra,
 * loads that record into the widgets. Sound and snooze choices arrive either from the system file
 * picker through onActivityResult or as EventBus events from the list dialogs, and those events
 * are received only between onStart and onStop. Saving writes the record through AlarmDatabase,
 * builds and schedules an Alarm in the shared alarm list, saves the list and closes the activity.
 */
package com.norsavan.book.alarmclock.Activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.adapter2.MusicAdapter;
import com.norsavan.book.adapter2.RepeatCountAdapter;
import com.norsavan.book.adapter2.SnoozeAdapter;
import com.norsavan.book.data.AlarmDatabase;
import com.norsavan.book.data.UriPathResolver;
import com.norsavan.book.alarm.AlarmFragment;
import com.norsavan.book.alarm.model.Alarm;
import com.norsavan.book.model2.AlarmRecord;
import com.norsavan.book.model2.LabelHolder;
import com.norsavan.book.model2.NoteHolder;
import com.norsavan.book.model2.TitleHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Day state is held twice and the day buttons keep both copies in step: one Boolean per weekday
 * feeds Alarm.days on save, while selectedDays holds the matching codes that become the stored
 * days string.
 */
public class AddAlarmFragment extends AlarmFragment {
    private ImageView backButton;
    /**
     * The in-memory Alarm whose id equals the loaded record's row id; it stays null in create mode
     * or when no match is found, and it is what the edit save removes from the alarm list.
     */
    Alarm editingAlarm;
    private TextView monButton;
    private Button saveButton;
    private TextView satButton;
    private EditText descriptionEdit;
    private TextView sunButton;
    private TextView tueButton;
    private TextView wedButton;
    private TextView thuButton;
    private TextView friButton;
    private RelativeLayout selectLayout;
    private LinearLayout selectAlarmLayout;
    private LinearLayout snoozeLayout;
    private LinearLayout countLayout;
    private TextView snoozeText;
    private TextView countText;
    private TextView songSelectedText;
    /**
     * Weekday codes "1" (Sunday) to "7" (Saturday), the same values as Calendar.SUNDAY to
     * Calendar.SATURDAY; order follows toggle history, e.g. turning Monday off and on again gives
     * 7,1,3,4,5,6,2.
     */
    private List<String> selectedDays = new ArrayList();
    /**
     * All days start enabled to match the seven codes seeded into selectedDays; each flag must
     * equal whether its code is in that list.
     */
    private Boolean satEnabled = true;
    private Boolean sunEnabled = true;
    private Boolean monEnabled = true;
    private Boolean tueEnabled = true;
    private Boolean wedEnabled = true;
    private Boolean thuEnabled = true;
    private Boolean friEnabled = true;
    private TextView everyMinText;
    private TextView countRepText;
    private View rootView;
    private TextView randomMusicText;
    private TextView selectListMusicText;
    private CheckBox snoozeCheck;
    private CheckBox volumeCheck;
    private SeekBar volumeSeekBar;
    private String daysString = "";
    private TextView selectedAlarmText;
    private TimePicker timePicker;
    private AlarmDatabase alarmDao;
    /**
     * Snooze interval in minutes and repeat count, kept and stored as strings; the defaults equal
     * the first entries of the snooze and count dialogs.
     */
    private String interval = "5";
    private String repeatCount = "3";
    private  Boolean volumeEnabled = false;
    private Boolean snoozeEnabled = false;
    private MediaPlayer mediaPlayer;
    private String songName;
    private String soundFilePath;
    private TextView selectMusicText;
    private String soundUri;
    /**
     * Index 0 is the list-sound tab and index 1 the random tab; selectTab and the click loop in
     * onActivityCreated depend on this order.
     */
    private int[] tabIds = new int[]{R.id.selectlistmusic,R.id.randommusic};
    /**
     * Sound source code written to the database: "0" from the tabIds[1] tab, "1" from the
     * tabIds[0] tab, "2" once a file path is picked or loaded.
     */
    private String soundType;
    AudioManager audioManager;
    private String title;
    private String time;
    private String soundName;
    private float volume;
    private AlarmRecord alarmRecord;
    List<Alarm> alarms;
    /**
     * Music stream volume read in onViewCreated and put back in onDestroy, because the seek bar
     * changes the device volume directly.
     */
    private int originalVolume;
    /**
     * The last dialog shown by any of the three pickers; the EventBus handlers dismiss whatever it
     * holds and drop events while it is null.
     */
    private AlertDialog dialog = null;

    /**
     * Closes the host activity without saving anything.
     */
    class BackClickListener implements View.OnClickListener {
        public void onClick(View view) {
            AddAlarmFragment.this.getActivity().finish();
        }
    }
    /**
     * Shows or hides the snooze interval and count rows and keeps snoozeEnabled in step; it also
     * runs when the edit-mode load calls setChecked, because this listener is attached before that
     * load.
     */
    class SnoozeCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (snoozeCheck.isChecked()) {
                snoozeLayout.setVisibility(View.VISIBLE);
                countLayout.setVisibility(View.VISIBLE);
                countText.setVisibility(View.VISIBLE);
                snoozeText.setVisibility(View.VISIBLE);
                snoozeEnabled = true;

            } else {
                snoozeEnabled = false;
                snoozeLayout.setVisibility(View.GONE);
                countLayout.setVisibility(View.GONE);
                countText.setVisibility(View.GONE);
                snoozeText.setVisibility(View.GONE);
            }
        }
    }

    class SnoozeClickListener implements View.OnClickListener {


        public void onClick(View view) {
            showSnoozeDialog();
        }
    }

    /**
     * Mirrors the volume check box into volumeEnabled, which save passes to the database alongside
     * the volume.
     */
    class VolumeCheckListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (volumeCheck.isChecked()) {
                volumeEnabled = true;
            }else{
                volumeEnabled = false;

            }

        }
    }
    class CountClickListener implements View.OnClickListener {


        public void onClick(View view) {
            showCountDialog();
        }
    }
    /**
     * Opens the system audio picker; the chosen file comes back through onActivityResult with
     * request code 10.
     */
    class SelectMusicClickListener implements View.OnClickListener {
        public void onClick(View view) {
            pickAudioFile();
            // soundType becomes "2" here only when a file path is already held; a new pick sets
            // it in onActivityResult.
            if (soundFilePath != null)
                soundType = "2";
        }
    }
    /**
     * Each progress change sets the device music stream to the same index, which lines up because
     * bindViews sets the bar's max to that stream's max volume; setProgress during the edit-mode
     * load triggers this too.
     */
    class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(100.0f, 100.0f);
                }
            } catch (Exception ignored) {}
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        }

        public void onStartTrackingTouch(SeekBar seekBar) { }

        public void onStopTrackingTouch(SeekBar seekBar) {
            MediaPlayer player = mediaPlayer;
        }
    }
    class SelectAlarmClickListener implements View.OnClickListener {
        public void onClick(View view) {
            showMusicDialog();
        }
    }
    /**
     * Switches between the two sound tabs: index 0 shows the list-sound rows and sets soundType
     * "1", index 1 hides them and sets soundType "0". The visibility and soundType settings depend
     * only on tabIndex; the loop counter decides only which tab gets the selected style and which
     * the dimmed one.
     */
    private void selectTab(final int tabIndex) {
        TextView tab;
        for (int i = 0; i < tabIds.length; i++) {
            if (tabIndex == 0) {
                selectLayout.setVisibility(View.VISIBLE);
            } else {
                selectLayout.setVisibility(View.GONE);
            }
            if (tabIndex == 1){
                soundType = "0";
                selectAlarmLayout.setVisibility(View.GONE);
            }
            else {
                soundType = "1";
                selectAlarmLayout.setVisibility(View.VISIBLE);
            }
            if (tabIndex == i) {
                tab = rootView.findViewById(tabIds[i]);
                tab.setBackground(getResources().getDrawable(R.drawable.sound_shape));
                tab.setTextColor(getResources().getColor(R.color.white));


            } else {
                tab = rootView.findViewById(tabIds[i]);
                tab.setBackground(getResources().getDrawable(R.drawable.sound_shape_list));
                tab.setTextColor(getResources().getColor(R.color.days_color));
            }
        }
    }

    /**
     * Looks up every widget in the inflated layout. audioManager must already be set, because the
     * seek bar's max is read from the music stream's max volume. The picker is put in 24-hour mode
     * and the selectRelative row starts hidden.
     */
    private void bindViews(View rootView) {
        timePicker = rootView.findViewById(R.id.time_picker);
        randomMusicText = rootView.findViewById(R.id.randommusic);
        selectListMusicText = rootView.findViewById(R.id.selectlistmusic);
        selectAlarmLayout = rootView.findViewById(R.id.lin_select_alarm);
        selectedAlarmText = rootView.findViewById(R.id.select_aarm_txt);
        selectMusicText = rootView.findViewById(R.id.txt_select_music);
        songSelectedText = rootView.findViewById(R.id.songselected);
        volumeSeekBar = rootView.findViewById(R.id.seekbar);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setMax(maxVolume);
        snoozeCheck = rootView.findViewById(R.id.check_snooze);
        volumeCheck = rootView.findViewById(R.id.check_sound_volume);
        snoozeLayout = rootView.findViewById(R.id.lin_snooze);
        countLayout = rootView.findViewById(R.id.lin_count);
        countText = rootView.findViewById(R.id.txt_count);
        snoozeText = rootView.findViewById(R.id.txt_snooze);
        everyMinText = rootView.findViewById(R.id.txt_every_min);
        countRepText = rootView.findViewById(R.id.txt_count_rep);
        backButton = rootView.findViewById(R.id.img_back);
        descriptionEdit = rootView.findViewById(R.id.edt_desc);
        saveButton = rootView.findViewById(R.id.btn_save);
        satButton = rootView.findViewById(R.id.btn_sat);
        sunButton = rootView.findViewById(R.id.btn_sun);
        monButton = rootView.findViewById(R.id.btn_mon);
        tueButton = rootView.findViewById(R.id.btn_tus);
        wedButton = rootView.findViewById(R.id.btn_wed);
        thuButton = rootView.findViewById(R.id.btn_turs);
        friButton = rootView.findViewById(R.id.btn_fri);
        selectLayout = rootView.findViewById(R.id.selectRelative);
        selectLayout.setVisibility(View.GONE);
        timePicker.setIs24HourView(true);
    }

    /**
     * Lists G.soundNames through MusicAdapter and stores the dialog in the field so the
     * TitleHolder handler can close it.
     */
    public void showMusicDialog() {

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        View mView = getLayoutInflater().inflate(R.layout.showmusic, null);
        mBuilder.setView(mView);
        RecyclerView rec_music = mView.findViewById(R.id.recy);
        RecyclerView.LayoutManager layoutManager2 = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        rec_music.setLayoutManager(layoutManager2);
        MusicAdapter musicAdapter = new MusicAdapter(getActivity(), G.soundNames);
        rec_music.setAdapter(musicAdapter);

        dialog = mBuilder.create();
        dialog.show();


    }

    /**
     * Offers repeat counts 3, 5, 10, 15 and 20 through RepeatCountAdapter; the pick comes back as
     * a LabelHolder event that dismisses this dialog.
     */
    public void showCountDialog(){

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        View mView = getLayoutInflater().inflate(R.layout.showcount, null);
        mBuilder.setView(mView);
        RecyclerView recCount= mView.findViewById(R.id.rec_count);
        RecyclerView.LayoutManager countLayout = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recCount.setLayoutManager(countLayout);
        List<String> countsList = new ArrayList<String>();
        countsList.add("3");
        countsList.add("5");
        countsList.add("10");
        countsList.add("15");
        countsList.add("20");
        RepeatCountAdapter repeatCountAdapter = new RepeatCountAdapter(getActivity(), countsList);
        recCount.setAdapter(repeatCountAdapter);

        dialog = mBuilder.create();
        dialog.show();

    }

    /**
     * Each day button flips its flag, swaps between the selected and unselected styles and adds or
     * removes its code, so the flag and the list change together. Codes run from Sunday "1" to
     * Friday "6", with Saturday "7".
     */
    public void setDayListeners() {
        satButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                satEnabled = !satEnabled;
                if (satEnabled) {
                    satButton.setBackgroundResource(R.drawable.daysshape2);
                    satButton.setTextColor(getResources().getColor(R.color.white));
                    selectedDays.add("7");
                } else {
                    satButton.setBackgroundResource(R.drawable.days_shape);
                    satButton.setTextColor(getResources().getColor(R.color.days_color));

                    selectedDays.remove("7");
                }
            }
        });
        sunButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sunEnabled = !sunEnabled;
                if (sunEnabled) {
                    sunButton.setBackgroundResource(R.drawable.daysshape2);
                    sunButton.setTextColor(getResources().getColor(R.color.white));

                    selectedDays.add("1");

                } else {
                    sunButton.setBackgroundResource(R.drawable.days_shape);
                    sunButton.setTextColor(getResources().getColor(R.color.days_color));
                    selectedDays.remove("1");
                }
            }
        });
        monButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monEnabled = !monEnabled;
                if (monEnabled) {
                    monButton.setBackgroundResource(R.drawable.daysshape2);
                    monButton.setTextColor(getResources().getColor(R.color.white));

                    selectedDays.add("2");

                } else {
                    monButton.setBackgroundResource(R.drawable.days_shape);
                    monButton.setTextColor(getResources().getColor(R.color.days_color));

                    selectedDays.remove("2");
                }
            }
        });
        tueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tueEnabled = !tueEnabled;
                if (tueEnabled) {
                    tueButton.setBackgroundResource(R.drawable.daysshape2);
                    tueButton.setTextColor(getResources().getColor(R.color.white));

                    selectedDays.add("3");

                } else {
                    tueButton.setBackgroundResource(R.drawable.days_shape);
                    tueButton.setTextColor(getResources().getColor(R.color.days_color));

                    selectedDays.remove("3");
                }
            }
        });

        wedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wedEnabled = !wedEnabled;
                if (wedEnabled) {
                    wedButton.setBackgroundResource(R.drawable.daysshape2);

                    wedButton.setTextColor(getResources().getColor(R.color.white));

                    selectedDays.add("4");

                } else {
                    wedButton.setBackgroundResource(R.drawable.days_shape);
                    wedButton.setTextColor(getResources().getColor(R.color.days_color));

                    selectedDays.remove("4");
                }
            }
        });

        thuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                thuEnabled = !thuEnabled;
                if (thuEnabled) {
                    thuButton.setBackgroundResource(R.drawable.daysshape2);
                    thuButton.setTextColor(getResources().getColor(R.color.white));

                    selectedDays.add("5");

                } else {
                    thuButton.setBackgroundResource(R.drawable.days_shape);
                    thuButton.setTextColor(getResources().getColor(R.color.days_color));

                    selectedDays.remove("5");
                }
            }
        });
        friButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                friEnabled = !friEnabled;
                if (friEnabled) {
                    friButton.setBackgroundResource(R.drawable.daysshape2);
                    friButton.setTextColor(getResources().getColor(R.color.white));

                    selectedDays.add("6");

                } else {
                    friButton.setBackgroundResource(R.drawable.days_shape);
                    friButton.setTextColor(getResources().getColor(R.color.days_color));

                    selectedDays.remove("6");
                }
            }
        });
    }

    /**
     * Asks any app that handles GET_CONTENT for an audio file; request code 10 is the value
     * onActivityResult checks.
     */
    public void pickAudioFile() {
        Intent intent = new Intent( "android.intent.action.GET_CONTENT");
        intent.setType("audio/*");
        startActivityForResult(intent, 10);
    }

    /**
     * Offers snooze intervals of 5, 10, 20, 25 and 30 minutes; the choice returns as a NoteHolder
     * event.
     */
    public void showSnoozeDialog(){

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        View mView = getLayoutInflater().inflate(R.layout.showsnooze, null);
        mBuilder.setView(mView);
        RecyclerView recSnooze = mView.findViewById(R.id.recsnooze);
        RecyclerView.LayoutManager snoozeLayout = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recSnooze.setLayoutManager(snoozeLayout);
        List<String> snoozeList = new ArrayList<String>();
        snoozeList.add("5");
        snoozeList.add("10");
        snoozeList.add("20");
        snoozeList.add("25");
        snoozeList.add("30");
        SnoozeAdapter snoozeAdapter = new SnoozeAdapter(getActivity(), snoozeList);
        recSnooze.setAdapter(snoozeAdapter);

        dialog = mBuilder.create();
        dialog.show();


    }


    /**
     * Runs after onViewCreated, so views, alarmDao, alarms and the seeded day list already exist.
     * Listeners are attached before the edit-mode load so that its setChecked, setProgress and
     * callOnClick calls run the same handlers as user input.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setDayListeners();
        // The tabIds[1] tab is the default, which gives a new alarm soundType "0".
        selectTab(1);

        backButton.setOnClickListener(new BackClickListener());


        snoozeLayout.setOnClickListener(new SnoozeClickListener());

        snoozeCheck.setOnCheckedChangeListener(new SnoozeCheckListener());

        volumeCheck.setOnCheckedChangeListener(new VolumeCheckListener());


        countLayout.setOnClickListener(new CountClickListener());

        // Gives each tab a click handler; the index is copied into a final local so each anonymous
        // listener keeps its own value.
        int i = 0;
        while (true) {
            if (i >= this.tabIds.length) {
                break;
            }

            final int tabIndex = i;
            this.rootView.findViewById(this.tabIds[i]).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    selectTab(tabIndex);
                }
            });
            i++;
        }

        selectMusicText.setOnClickListener(new SelectMusicClickListener());

        volumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekBarListener());


        selectAlarmLayout.setOnClickListener(new SelectAlarmClickListener());


        // Edit mode applies only when the Intent has a non-null "id" extra, and the record is read
        // by that id.
        if (getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().getString("id") != null) {
            saveButton.setText("ویرایش");
            alarmRecord = alarmDao.getAlarm(getActivity().getIntent().getExtras().getString("id"));
            try {
                // Finds the live Alarm with the record's row id; any exception here is swallowed
                // and leaves editingAlarm null.
                for (int al = 0; al < alarms.size(); al++) {
                    if (alarms.get(al).getId() == alarmRecord.getRowId())
                        editingAlarm = alarms.get(al);
                }
            } catch (Exception ignored) {}


            descriptionEdit.setText(alarmRecord.getTitle());




            // The stored time is hour and minute joined by a colon without padding, e.g. "7:5" for
            // 07:05, so the split yields 7 and 5.
            timePicker.setCurrentHour(Integer.valueOf( alarmRecord.getTime().split(":")[0]));
            timePicker.setCurrentMinute(Integer.valueOf( alarmRecord.getTime().split(":")[1]));

            // The trailing comma left by the save format is harmless: split drops trailing empty
            // strings, so "7,1,2," gives three codes.
            String[] days = alarmRecord.getDays().split(",");
// All days start selected; toggle them off before re-selecting the stored ones.
satButton.callOnClick();
sunButton.callOnClick();
monButton.callOnClick();
tueButton.callOnClick();
wedButton.callOnClick();
thuButton.callOnClick();
friButton.callOnClick();

            // Clicking a stored day's button toggles it back on, restoring both its flag and its
            // code; a code outside 1 to 7 matches no button and is skipped.
            for (int d = 0; d < days.length ; d++){
                TextView targetButton = null;

                if (days[d].equals("7")){
                    targetButton = satButton;
                }else if (days[d].equals("1")){
                    targetButton = sunButton;
                }else if (days[d].equals("2")){
                    targetButton = monButton;
                }else if (days[d].equals("3")){
                    targetButton = tueButton;
                }else if (days[d].equals("4")){
                    targetButton = wedButton;
                }else if (days[d].equals("5")){
                    targetButton = thuButton;
                }else if (days[d].equals("6")){
                    targetButton = friButton;
                }

                if (targetButton != null)
                    targetButton.callOnClick();
            }

            // The "0" branch restyles the tabs to show the random tab as selected, "1" shows the
            // stored sound name, and "2" restores the file name, path and uri.
            soundType = alarmRecord.getMusicType();
            if (alarmRecord.getMusicType().equals("0")){
                randomMusicText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                randomMusicText.setBackgroundResource(R.drawable.sound_shape);
                selectListMusicText.setTextColor(ContextCompat.getColor(getActivity(), R.color.days_color));
                selectListMusicText.setBackgroundResource(R.drawable.sound_shape_list);
                selectAlarmLayout.setVisibility(View.GONE);
            }
            else if (alarmRecord.getMusicType().equals("1")){
                selectedAlarmText.setText(alarmRecord.getMusicMemory());
                soundName = alarmRecord.getMusicMemory();
            }
            else if (alarmRecord.getMusicType().equals("2")){

                songSelectedText.setText(alarmRecord.getSongName());
                soundFilePath = alarmRecord.getMusicStorage();
                songName = alarmRecord.getSongName();
                soundType = "2";
                // Uri.parse followed by toString gives back the same path string, so soundUri
                // equals the absolute form of the stored path.
                soundUri = Uri.parse(new File(alarmRecord.getMusicStorage()).getAbsolutePath()).toString();


            }
            try {
                // Volume is saved as a float such as "7.0"; removing ".0" leaves "7" for parseInt.
                // A value that still fails to parse is ignored and the bar keeps its position.
                volumeSeekBar.setProgress(Integer.parseInt( alarmRecord.getVolume().replace(".0","")));
            } catch (Exception ignored) {}
            // setChecked runs VolumeCheckListener, which sets volumeEnabled from the record.
            if (alarmRecord.isIncreaseVolume())
                volumeCheck.setChecked(true);
            else
                volumeCheck.setChecked(false);
            // When the stored snooze flag is false, no call is made and the box keeps its current
            // state.
            if (alarmRecord.isSnooze())
                snoozeCheck.setChecked(true);
            // The stored snooze interval and count are kept unless a picker changes them.
            interval = alarmRecord.getSnoozeNum();
            repeatCount = alarmRecord.getCountNum();
            everyMinText.setText("هر " + interval + " دقیقه");
            countRepText.setText(repeatCount + "بار");
        } else {
            // In create mode the box is set unchecked; CompoundButton notifies its listener only
            // when that changes the state.
            snoozeCheck.setChecked(false);
        }
        // Requires a non-empty title, otherwise only shows a toast. Builds the time string, volume
        // and days string, then either replaces the record in edit mode or inserts a new one; both
        // paths close the activity whether or not the database call succeeded.
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (descriptionEdit.getText().length() > 0) {
                    title = descriptionEdit.getText().toString();
                    // Hour 7 and minute 5 give "7:5", the form the edit-mode loader parses back.
                    time = ((timePicker.getCurrentHour() + ":") + timePicker.getCurrentMinute());
                    volume = (float) volumeSeekBar.getProgress();
                    // Reset before joining so that a second tap does not append to the earlier
                    // result; each code is followed by a comma, e.g. "7,1,2,".
                    daysString = "";
                    for (int i = 0; i < selectedDays.size(); i++) {
                        daysString +=selectedDays.get(i) + ",";
                    }
                    // alarmRecord != null keeps the replace path from running without a loaded
                    // record; that case falls through to an insert.
                    if (getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().getString("id") != null && alarmRecord != null) {

                        // The record's alarm id is passed last; a result below 0 counts as failure
                        // and gets the second toast.
                        Long result = alarmDao.replaceAlarm(getActivity().getIntent().getExtras().getString("id"), title, time, daysString, soundType, soundName, soundFilePath, volume, volumeEnabled,snoozeEnabled,interval,repeatCount , songName , alarmRecord.getAlarmId());
                        if (result > -1) {
                            // The old in-memory alarm, which can be null if none matched, is
                            // removed using the returned id, and a fresh Alarm is then bound to
                            // that id.
                            getAlarmList().removeAlarm(editingAlarm, result);
                            AlarmManager am = (AlarmManager) view.getContext().getSystemService(Context.ALARM_SERVICE);
                            Alarm alarm;
                            alarm = getAlarmList().newAlarm();
                            alarm.bind(getActivity(), result);
                            // Alarm.days runs from Sunday at index 0 to Saturday at index 6 and is
                            // filled from the day flags, not from selectedDays.
                            alarm.days[0] = sunEnabled;
                            alarm.days[1] = monEnabled;
                            alarm.days[2] = tueEnabled;
                            alarm.days[3] = wedEnabled;
                            alarm.days[4] = thuEnabled;
                            alarm.days[5] = friEnabled;
                            alarm.days[6] = satEnabled;

                            alarm.setEnabled(true);
                            alarm.setDays(getAlarmList(), alarm.days);

                            // Only hour and minute are set on the alarm's calendar before its time
                            // in millis is handed to schedule.
                            alarm.calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                            alarm.calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                            alarm.schedule(getAlarmList(), am, alarm.calendar.getTimeInMillis());

                            getAlarmList().save();
                            Toast.makeText(getActivity(), "اطللاعات با موفقیت ذخیره شد", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(getActivity(), "خطا", Toast.LENGTH_SHORT).show();
                        }

                        AddAlarmFragment.this.getActivity().finish();

                    } else {

                        // Create path: same steps as the edit path, but the record is inserted and
                        // no old alarm is removed.
                        Long result = alarmDao.insertAlarm(title, time, daysString, soundType, soundName, soundFilePath, volume, volumeEnabled,snoozeEnabled,interval,repeatCount , songName);
                        if (result > -1) {
                            AlarmManager am = (AlarmManager) view.getContext().getSystemService(Context.ALARM_SERVICE);
                            Alarm alarm = getAlarmList().newAlarm();
                            alarm.bind(getActivity(), result);
                            alarm.days[0] = sunEnabled;
                            alarm.days[1] = monEnabled;
                            alarm.days[2] = tueEnabled;
                            alarm.days[3] = wedEnabled;
                            alarm.days[4] = thuEnabled;
                            alarm.days[5] = friEnabled;
                            alarm.days[6] = satEnabled;

                            alarm.setEnabled(true);
                            alarm.setDays(getAlarmList(), alarm.days);

                            alarm.calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                            alarm.calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                            alarm.schedule(getAlarmList(), am, alarm.calendar.getTimeInMillis());

                            getAlarmList().save();

                            Toast.makeText(getActivity(), "اطللاعات با موفقیت ذخیره شد", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(getActivity(), "خطا", Toast.LENGTH_SHORT).show();
                        }

                        AddAlarmFragment.this.getActivity().finish();

                    }

                } else {
                    Toast.makeText(getActivity(), "عنوان را وارد کنید", Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    /**
     * Handles only request 10 with RESULT_OK and non-null data. The resolved path becomes
     * soundFilePath and soundUri, its last segment becomes songName, soundType becomes "2", and
     * the file then plays on a loop as a preview.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            if (data != null) {

                Uri selectedFiles = data.getData();
                // A Uri that resolves to no path leaves the previous file fields unchanged.
                if (UriPathResolver.getPath(selectedFiles, getActivity()) == null)
                    return;

                songName = new File(UriPathResolver.getPath(selectedFiles, getActivity())).getName();

                soundFilePath = UriPathResolver.getPath(selectedFiles, getActivity());
                songSelectedText.setText(songName);
                soundType = "2";

                soundUri = UriPathResolver.getPath(selectedFiles, getActivity());
                // One player is reused: reset returns an existing player to the idle state so a
                // new data source can be set.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                } else {
                    mediaPlayer.reset();
                }
                try {

                    // An IOException while opening or preparing the file is only printed; the
                    // fields set above still refer to the new file.
                    mediaPlayer.setDataSource(getActivity(), Uri.parse(soundUri));
                    mediaPlayer.prepare();

                    mediaPlayer.start();
                    mediaPlayer.setLooping(true);
                    mediaPlayer.start();

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }


        }

    }

    /**
     * The root view is kept in a field because selectTab and onActivityCreated look up the tab
     * views through it.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add, container, false);

        return rootView;
    }

    /**
     * Restores the music volume captured in onViewCreated and releases the preview player.
     */
    public void onDestroy() {
        super.onDestroy();
        try {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
        } catch (Exception ignored) {}
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }




    // Receives the repeat count picked in the count dialog.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LabelHolder labelHolder) {
        // The dialog field is not cleared after dismissal, so later events still pass this check.
        if (dialog != null) {
            dialog.dismiss();
            repeatCount = labelHolder.getValue();
            countRepText.setText(repeatCount + "بار");
        }
    }

    // Receives the sound picked in the music dialog and starts playing it.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TitleHolder titleHolder) {
        // A new preview replaces any playing one: the old player is released before a new one is
        // created from the downloaded file.
        if (dialog != null) {
            dialog.dismiss();
            soundName = titleHolder.getValue();
            selectedAlarmText.setText(soundName);
            try {
                int soundIndex = 0;
                // The name is looked up in G.soundNames and the downloaded file of that entry
                // (files dir, name + ".mp3") plays. A name that is not found falls back to index 0.
                for (int i = 0; i < G.soundNames.length; i++) {
                    if (G.soundNames[i].equals(soundName)){
                        soundIndex = i;
                        break;
                    }
                }

                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                // MediaPlayer.create returns null when the file cannot be prepared; the next call
                // then throws into the catch below, so the label changes but nothing plays.
                mediaPlayer = MediaPlayer.create(getActivity(), Uri.parse(getActivity().getFilesDir() + "/" + G.soundNames[soundIndex] + ".mp3"));
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }

    // Receives the snooze interval picked in the snooze dialog.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NoteHolder noteHolder) {
        if (dialog != null) {
            dialog.dismiss();
            interval = noteHolder.getValue();
            everyMinText.setText("هر " + interval + " دقیقه");
        }
    }

    /**
     * Registering here and unregistering in onStop limit the three event handlers to the time the
     * fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs before onActivityCreated. audioManager has to be set before bindViews, which reads the
     * stream's max volume, and originalVolume is read before any seek bar change. selectedDays is
     * seeded with all seven codes to match the day flags, which start true.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // A snapshot of the shared alarm list, used only to find the alarm being edited.
        alarms = getAlarmList().getAlarms();
        bindViews(view);

        alarmDao = new AlarmDatabase(getActivity());

        selectedDays.add("7");
        selectedDays.add("1");
        selectedDays.add("2");
        selectedDays.add("3");
        selectedDays.add("4");
        selectedDays.add("5");
        selectedDays.add("6");


    }
}
