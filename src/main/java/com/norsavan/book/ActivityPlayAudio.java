package com.norsavan.book;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

/**
 * Holds view references and per-screen state only; the player, the current track key and the
 * notification builder are kept in G and shared with later instances of this screen.
 */
public class ActivityPlayAudio extends AppCompatActivity {

    private ImageView coverImage,playButton ;
    private SeekBar progressBar,volumeBar;
    private TextView positionText, durationText;
    /**
     * maxVolume is both the volume bar's maximum and the base of the logarithm in the volume
     * listener; duration is the track length in whole seconds, the same unit as the seek bar.
     */
    private int maxVolume = 50,duration;
    /**
     * Runs the once-a-second position ticker posted at the end of onCreate; onDestroy clears all
     * its callbacks so the ticker stops with the screen.
     */
    private Handler handler = new Handler();
    /**
     * Exactly one of these is filled from the extras in onCreate; the other keeps its empty
     * default, and later code picks id or name by checking which one has length.
     */
    private String audioName="",audioId="";
    /**
     * Cleared by playAudio when the demo file cannot be played; after that, the play button opens
     * a dialog instead of touching the player.
     */
    private boolean canPlay=true;
    /**
     * Resume point in milliseconds, read from G.preferences under the track key; zero means
     * playback starts at the beginning and no seek is made.
     */
    private int savedPosition=0 ;
    /**
     * Created only when a download starts; the download listeners update and dismiss it, so
     * downloadAudio must not be called before it exists.
     */
    private ProgressDialog progressDialog;


    /**
     * Rebinds this screen to a player that is already running without restarting it. It reads the
     * duration, resets the bars and volume, installs a new completion listener bound to this
     * instance, sets the play or pause icon from the player's state and looks up the cover file
     * for G.currentAudio. Any exception is logged and the rest of the method is skipped.
     */
    private void refreshPlayerState() {
        try{
                    if (G.mediaPlayer!=null){
            // Milliseconds are truncated to whole seconds, e.g. 125400 ms gives 125, which becomes
            // the seek bar's maximum.
            duration = G.mediaPlayer.getDuration() / 1000;

            // The bar starts full to match the volume of 1.0 set just below on both channels.
            volumeBar.setProgress(maxVolume);
            progressBar.setMax(duration);

            volumeBar.setMax(maxVolume);
            final double log = 1.0;

            G.mediaPlayer.setVolume((float) log, (float) log);

            // The new listener replaces whatever listener an earlier instance set, so completion
            // starts the next track from this instance and finishes this one.
            G.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The three tables are parallel: index i in listCover, listId and listName
                    // describes the same entry, 25 entries in all.
                    String [] listCover = {"moghadame_audio_cover.png","pishgoftar_audio_cover.png","first_audio_cover.png","second_audio_cover.png","third_audio_cover.png","fourth_audio_cover.png","fifth_audio_cover.png","sixth_audio_cover.png"
                            ,"seventh_audio_cover.png","eighth_audio_cover.png","ninth_audio_cover.png","tenth_audio_cover.png","eleventh_audio_cover.png"
                            ,"twelfth_audio_cover.png","thirteenth_audio_cover.png","fourteenth_audio_cover.png","fifteenth_audio_cover.png","sixteenth_audio_cover.png"
                            ,"seventeenth_audio_cover.png","eighteenth_audio_cover.png","nineteenth_audio_cover.png","twentyth_audio_cover.png","twentioneth_audio_cover.png","twentytwoth_audio_cover.png","sokhane_payani_audio_cover.png"} ;

                    // Only index 2 holds a file name; every other id is the one-character "0".
                    String [] listId = {"0","0","demo_first.mp3","0","0","0" ,"0","0","0","0" ,"0","0","0","0" ,"0","0","0","0" ,"0","0","0","0" ,"0","0","0"} ;
                    String [] listName = {"moghadame","pishgoftar","1","2","3","4" ,"5","6","7","8" ,"9","10","11","12" ,"13","14","15","16" ,"17","18","19","20" ,"21","22","sokhanepayani"} ;

                    // Stops at 24 so that i+1 is at most 24, the last valid index. Example:
                    // G.currentAudio "demo_first.mp3" matches i=2, so the next screen gets
                    // AUDIO_ID listId[3] and cover listCover[3], "second_audio_cover.png".
                    for (int i=0;i<24;i++){
                        if (G.currentAudio.equals(""+listId[i])){
                            // Stores the position reached at completion under the current key
                            // before leaving, so reopening this track sees it as finished.
                            G.preferences.edit().putInt(""+G.currentAudio, G.mediaPlayer.getCurrentPosition()).apply();
                            G.preferences.edit().putInt("typeaudio",1).apply();

                            Intent intent = new Intent(ActivityPlayAudio.this, ActivityPlayAudio.class);
                            intent.putExtra("AUDIO_ID", listId[i+1]);
                            intent.putExtra("COVER", listCover[i+1]);

                            startActivity(intent);
                            // Finishing right after the start leaves only the new instance on the
                            // back stack.
                            finish();

                            break;
                        }

                    }

                    // Name lookup, used when no id matched. Example: G.currentAudio "5" matches
                    // i=6, so the next screen gets AUDIO_NAME "6" and cover listCover[7],
                    // "sixth_audio_cover.png".
                    for (int i=0;i<24;i++){
                        if (listName[i].equals(G.currentAudio)){
                            G.preferences.edit().putInt(""+G.currentAudio, G.mediaPlayer.getCurrentPosition()).apply();
                            G.preferences.edit().putInt("typeaudio",1).apply();

                            Intent intent = new Intent(ActivityPlayAudio.this, ActivityPlayAudio.class);
                            intent.putExtra("AUDIO_NAME", listName[i+1]);
                            intent.putExtra("COVER", listCover[i+1]);

                            startActivity(intent);
                            finish();

                            break;
                        }

                    }

                }
            });


            // Shown in the same mm:ss form as the ticker, e.g. 125 s gives "02:05".
            durationText.setText(formatTime(duration));
                    }
            if (G.mediaPlayer!=null){
            // Puts the seek bar at the current second at once rather than waiting up to a second
            // for the ticker.
            progressBar.setProgress(G.mediaPlayer.getCurrentPosition() / 1000);

            Drawable drawable;
            // The button shows the action it will perform: a pause icon while playing, a play icon
            // while paused.
            if(G.mediaPlayer.isPlaying()) {
                drawable = ContextCompat.getDrawable(G.appContext,  R.drawable.audio_btn_pause);
                playButton.setImageDrawable(drawable);
                Log.i("paly", "4");
            } else {
                drawable = ContextCompat.getDrawable(G.appContext,  R.drawable.audio_btn_play);
                playButton.setImageDrawable(drawable);
                Log.i("paly", "2");
            }
            }
            // The cover is resolved from the key the same way as the next track: by id first, then
            // by name. Here the loops cover all 25 entries because no i+1 lookup is made.
            String coverName="";
            String [] listCover = {"moghadame_audio_cover.png","pishgoftar_audio_cover.png","first_audio_cover.png","second_audio_cover.png","third_audio_cover.png","fourth_audio_cover.png","fifth_audio_cover.png","sixth_audio_cover.png"
                    ,"seventh_audio_cover.png","eighth_audio_cover.png","ninth_audio_cover.png","tenth_audio_cover.png","eleventh_audio_cover.png"
                    ,"twelfth_audio_cover.png","thirteenth_audio_cover.png","fourteenth_audio_cover.png","fifteenth_audio_cover.png","sixteenth_audio_cover.png"
                    ,"seventeenth_audio_cover.png","eighteenth_audio_cover.png","nineteenth_audio_cover.png","twentyth_audio_cover.png","twentioneth_audio_cover.png","twentytwoth_audio_cover.png","sokhane_payani_audio_cover.png"} ;

            String [] listId = {"0","0","demo_first.mp3","0","0","0" ,"0","0","0","0" ,"0","0","0","0" ,"0","0","0","0" ,"0","0","0","0" ,"0","0","0"} ;
            String [] listName = {"moghadame","pishgoftar","1","2","3","4" ,"5","6","7","8" ,"9","10","11","12" ,"13","14","15","16" ,"17","18","19","20" ,"21","22","sokhanepayani"} ;


            // The first match wins, so a key of "0" resolves to index 0 and its cover.
            for (int i=0;i<25;i++){
                    if (G.currentAudio.equals(""+listId[i])){
                        coverName = listCover[i];
                        break;
                    }

            }
            // An empty name means no id matched, so the name table is tried.
            if (coverName.length()==0){
                for (int i=0;i<25;i++){
                    if (listName[i].equals(G.currentAudio)){
                        coverName = listCover[i];
                        break;
                    }

                }
            }

            // The cover is decoded from the files directory only when the file is there; otherwise
            // the image view keeps what it had.
            if (coverName.length() != 0){
                String checkFilePath = getFilesDir().toString() + "/"+coverName;
                File f = new File(checkFilePath);

                if (f.exists()){
                    Bitmap bitmap = BitmapFactory.decodeFile(getFilesDir() + "/"+coverName);
                    coverImage.setImageBitmap(bitmap);
                }
            }




                }catch (Exception ex){
            Log.i("paly error", ex.toString());

        }
    }

    /**
     * Replaces any current player with a new one for the requested track and starts it. With demo
     * true it plays audiofile from the files directory, provided the name is longer than one
     * character and the file exists; with demo false it plays audioName plus ".mp3". It then sets
     * up bars, volume, completion handling and the saved resume point.
     */
    public void playAudio(boolean demo,String audiofile) {
        // Stops and releases the old player in either state and clears the reference, so at most
        // one player exists and null checks elsewhere see no player until the new one is created.
        if(G.mediaPlayer!=null) {
            if(G.mediaPlayer.isPlaying()) {
                G.mediaPlayer.stop();
            } else {
                G.mediaPlayer.stop();
            }
            G.mediaPlayer.release();
            G.mediaPlayer = null;
        }
        Log.i("paly is demo", demo+"");
        if (demo){
            // The length check filters out the one-character "0" ids. Example: audiofile "0" sets
            // canPlay to false without looking for a file.
            if (audiofile.length()>1) {
                String checkFilePath = getFilesDir().toString() + "/" + audiofile;
                File f = new File(checkFilePath);
                if (f.exists()) {
                    G.mediaPlayer = MediaPlayer.create(ActivityPlayAudio.this, Uri.parse(getFilesDir().toString() + "/" + audiofile));
                } else {
                    canPlay=false;
                    // Setting the key to the text "null" means later comparisons with real ids or
                    // names do not treat this screen as the playing track.
                    G.currentAudio="null";
                }
            }else {
                canPlay=false;
                G.currentAudio="null";
            }
        }else {
            G.mediaPlayer = MediaPlayer.create(ActivityPlayAudio.this, Uri.parse(getFilesDir().toString() + "/" + audioName+".mp3"));
        }
        Log.i("paly canplay", ""+canPlay);

        // Skipped when the demo file was unusable; the else branch only shows the play icon.
        if (canPlay){

            duration = G.mediaPlayer.getDuration() / 1000;

            volumeBar.setProgress(maxVolume);
            progressBar.setMax(duration);

            volumeBar.setMax(maxVolume);
            final double log = 1.0;

            G.mediaPlayer.setVolume((float) log, (float) log);
            // Playback starts before the listener and resume seek are set; the seek below moves it
            // to the saved point.
            G.mediaPlayer.start();

            G.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    String [] listCover = {"moghadame_audio_cover.png","pishgoftar_audio_cover.png","first_audio_cover.png","second_audio_cover.png","third_audio_cover.png","fourth_audio_cover.png","fifth_audio_cover.png","sixth_audio_cover.png"
                            ,"seventh_audio_cover.png","eighth_audio_cover.png","ninth_audio_cover.png","tenth_audio_cover.png","eleventh_audio_cover.png"
                            ,"twelfth_audio_cover.png","thirteenth_audio_cover.png","fourteenth_audio_cover.png","fifteenth_audio_cover.png","sixteenth_audio_cover.png"
                            ,"seventeenth_audio_cover.png","eighteenth_audio_cover.png","nineteenth_audio_cover.png","twentyth_audio_cover.png","twentioneth_audio_cover.png","twentytwoth_audio_cover.png","sokhane_payani_audio_cover.png"} ;

                    String [] listId = {"0","0","demo_first.mp3","0","0","0" ,"0","0","0","0" ,"0","0","0","0" ,"0","0","0","0" ,"0","0","0","0" ,"0","0","0"} ;
                    String [] listName = {"moghadame","pishgoftar","1","2","3","4" ,"5","6","7","8" ,"9","10","11","12" ,"13","14","15","16" ,"17","18","19","20" ,"21","22","sokhanepayani"} ;
                    // The captured demo flag and audiofile decide the lookup: by id for demo
                    // playback, by the audioName field otherwise.
                    if (demo){
                        for (int i=0;i<24;i++){
                            // Same next-entry step as in refreshPlayerState. Example: audiofile
                            // "demo_first.mp3" at i=2 opens AUDIO_ID listId[3] with cover
                            // listCover[3].
                            if (listId[i].equals(audiofile) && listId[i].length()!=0){
                                if ((i+1)>25 ){
                                    Toast.makeText(ActivityPlayAudio.this, "پایان", Toast.LENGTH_SHORT).show();
                                    finish();
                                    return;
                                }else{
                                    // Position and type flag are written before the next screen
                                    // starts, then this screen finishes and the listener returns
                                    // so no further entry is checked.
                                    G.preferences.edit().putInt(""+G.currentAudio, G.mediaPlayer.getCurrentPosition()).apply();
                                    G.preferences.edit().putInt("typeaudio",1).apply();

                                    Intent intent = new Intent(ActivityPlayAudio.this, ActivityPlayAudio.class);
                                    intent.putExtra("AUDIO_ID", listId[i+1]);
                                    intent.putExtra("COVER", listCover[i+1]);

                                    startActivity(intent);
                                    finish();
                                    return;
                                }


                            }

                        }
                    }else {
                        // Matches on the audioName field, not on G.currentAudio, so the next entry
                        // follows the track this screen was opened for.
                        for (int i=0;i<24;i++){
                            if (listName[i].equals(audioName)){
                                G.preferences.edit().putInt(""+G.currentAudio, G.mediaPlayer.getCurrentPosition()).apply();
                                G.preferences.edit().putInt("typeaudio",1).apply();

                                Intent intent = new Intent(ActivityPlayAudio.this, ActivityPlayAudio.class);
                                intent.putExtra("AUDIO_NAME", listName[i+1]);
                                intent.putExtra("COVER", listCover[i+1]);

                                startActivity(intent);
                                finish();
                                return;
                            }

                        }
                    }

                }
            });
            durationText.setText(formatTime(duration));
            // A saved position equal to the full length means the track was finished, so it
            // restarts at 1 ms. Example: duration 125 s and saved 125300 ms gives 125 == 125 and a
            // seek to 1; a saved 60000 ms seeks to 60000 and puts the bar at 60.
            if (savedPosition!=0) {
                if ((savedPosition / 1000) == duration) {
                    savedPosition = 1;
                    G.mediaPlayer.seekTo(savedPosition);
                } else {
                    G.mediaPlayer.seekTo(savedPosition);
                }

                progressBar.setProgress(savedPosition / 1000);
            }
        }else {

            // No player exists here, so the button shows play.
            Drawable drawable;
            drawable = ContextCompat.getDrawable(G.appContext,  R.drawable.audio_btn_play);
            playButton.setImageDrawable(drawable);
            Log.i("paly", "1");
        }
    }
    /**
     * Formats seconds as minutes and seconds, padding each part to two digits. Examples: 5 gives
     * "00:05", 45 gives "00:45", 65 gives "01:05", 725 gives "12:05". Minutes are not capped, so
     * 6000 gives "100:00".
     */
    public String formatTime(int seconds) {
        int minutes = seconds / 60;
        int remainingSeconds = seconds % 60;

        String time="";
        // Under a minute the minutes part is the fixed "00", so only the seconds need padding.
        if (seconds>=60){
            if (minutes>=10){
                if (remainingSeconds<10){
                    time= minutes + ":0" + remainingSeconds;
                }else {
                    time= minutes + ":" + remainingSeconds;
                }
            }else {
                if (remainingSeconds<10){
                    time= "0" + minutes + ":0" + remainingSeconds;
                }else {
                    time= "0" + minutes + ":" + remainingSeconds;
                }
            }
        }else {
            if (seconds<10){
                time= "00:0" + seconds ;
            }else {
                time= "00:" + seconds ;
            }

        }

        return time;
    }

    /**
     * Builds the views and then decides what to play. If the track from the extras is already the
     * current one, it only rebinds; if a name is given, it plays the local file, downloads it or
     * shows an offline mask; if only an id is given, it plays it as a demo. Without extras it
     * rebinds to a running player. It then sizes the controls, wires the buttons and bars, and
     * starts the one-second ticker.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_audio);



        coverImage = (ImageView) findViewById(R.id.imgCover);
        playButton = (ImageView) findViewById(R.id.btnPlay);
        ImageView btnRewind = (ImageView) findViewById(R.id.btnRewind);
        ImageView btnBackRewind = (ImageView) findViewById(R.id.btnBackRewind);
        ImageView btnVolume = (ImageView) findViewById(R.id.btnVolume);
        final ImageView volumeBack = (ImageView) findViewById(R.id.volumeBack);

        positionText = (TextView) findViewById(R.id.txtPos);
        durationText = (TextView) findViewById(R.id.txtDur);

        positionText.setTypeface(G.typeface);
        durationText.setTypeface(G.typeface);

        progressBar = (SeekBar) findViewById(R.id.seekBar);
        volumeBar = (SeekBar) findViewById(R.id.volumeBar);

        final LinearLayout controller = (LinearLayout) findViewById(R.id.controller);
        final LinearLayout controllerSpace = (LinearLayout) findViewById(R.id.controllerSpace);
        final LinearLayout seekbarRoot = (LinearLayout) findViewById(R.id.seekbarRoot);
        final LinearLayout fixLayout = (LinearLayout) findViewById(R.id.fix);

        // Tapping the controller area or the cover closes the volume popup if it is open.
        controller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(volumeBar.getVisibility() == View.VISIBLE) {
                    volumeBar.setVisibility(View.INVISIBLE);
                    volumeBack.setVisibility(View.INVISIBLE);
                }
            }
        });
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(volumeBar.getVisibility() == View.VISIBLE) {
                    volumeBar.setVisibility(View.INVISIBLE);
                    volumeBack.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The old track's position is saved before the extras may switch tracks, and notification
        // 1, which PlayerNotification posts, is removed because the screen is showing again. A
        // failure to cancel is ignored.
        if (G.mediaPlayer!=null){
            if (G.mediaPlayer.isPlaying()){
                // Missing "typeaudio" counts as 1, and every write of it in this file stores 1.
                if (G.preferences.getInt("typeaudio", 1) == 1) {
                    G.preferences.edit().putInt("" + G.currentAudio, G.mediaPlayer.getCurrentPosition()).apply();
                    G.preferences.edit().putInt("typeaudio", 1).apply();
                }
            }
            try{
                NotificationManager nMgr = (NotificationManager) getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
                nMgr.cancel(1);
            }catch (Exception e){}
        }
        String coverName ="";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Only one extra is read; getString gives null when the key is absent, which is why
            // audioName is null-checked below.
            if (G.isAlwaysEnabled())
                audioName = extras.getString("AUDIO_NAME");
            else
                audioId = extras.getString("AUDIO_ID");

            coverName = extras.getString("COVER");

        }else {
            // The notification's content intent carries no extras, so reopening from the
            // notification lands here and rebinds to the running player.
            if (G.mediaPlayer!=null) {
                G.isAlwaysEnabled();
                refreshPlayerState();
            }
        }

            if(coverName!="") {
                if (extras != null) {
                    // The cover passed in the extras is shown at once, before any playback or
                    // download, when the file exists.
                    String checkFilePath = getFilesDir().toString() + "/" + coverName;
                    File f = new File(checkFilePath);

                    if (f.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(getFilesDir() + "/" + coverName);
                        coverImage.setImageBitmap(bitmap);
                    }
                }
            }

        // Keeps the equals and empty checks below from failing on a name extra that was absent.
        if (audioName==null)
            audioName="";
        // Reopening the track that is already current keeps the player as it is. Example:
        // AUDIO_NAME "3" while G.currentAudio is "3" only rebinds the views.
        if (audioName.equals(G.currentAudio) || (""+audioId).equals(G.currentAudio)){
            refreshPlayerState();
            Log.i("paly notif", audioId);
        }else if(!audioName.equals("")){
            // The key is set before playAudio or the download so saves during playback go under
            // this name; the stored position falls back to the current savedPosition of 0.
            G.currentAudio = audioName;
            savedPosition = G.preferences.getInt(audioName,savedPosition);
            String checkFilePath = getFilesDir().toString() + "/"+audioName+".mp3";
            File f = new File(checkFilePath);

            if (f.exists()) {
                playAudio(false,"");
                Log.i("paly init", "01");
            }else {
                // The dialog is shown before the download starts so the progress listener has a
                // live dialog to update; cancelling it aborts the request through the same
                // "DownloadAudio" tag that downloadAudio sets.
                if (isNetworkConnected()){
                    progressDialog = new ProgressDialog(ActivityPlayAudio.this);
                    progressDialog.setMessage("درحال بارگذاری، لطفا صبر کنید.");
                    progressDialog.setIndeterminate(true);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(true);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setMax(100);
                    progressDialog.show();
                    downloadAudio("",audioName);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            AndroidNetworking.cancel("DownloadAudio");
                        }
                    });
                }else {
                    // Without a network the mask frame is shown and a message is displayed;
                    // nothing is played.
                    FrameLayout mask_frm = (FrameLayout) findViewById(R.id.mask_frm);
                    mask_frm.setVisibility(View.VISIBLE);
                    Toast.makeText(ActivityPlayAudio.this, "دستگاه شما به اینترنت متصل نمی باشد.", Toast.LENGTH_SHORT).show();

                }
            }
        }else if(extras != null){
            // Demo path: the id becomes the key, its saved position is read, and playAudio decides
            // whether the file is playable.
            G.currentAudio =""+ audioId;
            savedPosition = G.preferences.getInt(""+audioId,savedPosition);
            playAudio(true,audioId);
            Log.i("paly start", audioId);
        }

        // Both bars get the same tint on their track and thumb.
        progressBar.getProgressDrawable().setColorFilter(Color.parseColor("#ff9600"), android.graphics.PorterDuff.Mode.SRC_IN);
        progressBar.getThumb().setColorFilter(Color.parseColor("#ff9600"), android.graphics.PorterDuff.Mode.SRC_IN);
        volumeBar.getProgressDrawable().setColorFilter(Color.parseColor("#ff9600"), android.graphics.PorterDuff.Mode.SRC_IN);
        volumeBar.getThumb().setColorFilter(Color.parseColor("#ff9600"), android.graphics.PorterDuff.Mode.SRC_IN);

        G.scaleWidth(volumeBar,3.0857143f,true);
        G.scaleHeight(volumeBack,3.0857143f);
        G.scaleWidth(volumeBack,13.5f,true);


        G.scaleHeight(controller,2.2689075f);
        G.scaleHeight(controllerSpace,2.2689075f);

        G.scaleHeight(playButton,270/65f);
        G.scaleWidth(playButton,270/65f,true);

        G.scaleHeight(btnRewind,270/53.5f);
        G.scaleWidth(btnRewind,270/53.5f,true);

        G.scaleHeight(btnBackRewind,270/53.5f);
        G.scaleWidth(btnBackRewind,270/53.5f,true);

        G.scaleHeight(btnVolume,1080/71f);
        G.scaleWidth(btnVolume,13.333333f,true);

        G.scaleWidth(progressBar,540/430f,true);

            // Posted so it runs after layout, when the controller has a measured height; the
            // spacer is then given that height.
            controller.post(new Runnable() {
                @Override
                public void run() {
                    int h = controller.getHeight() ;
                    controllerSpace.getLayoutParams().height = h;
                }
            });

            seekbarRoot.post(new Runnable() {
                @Override
                public void run() {
                    // width of the spacer in front of the volume bar
                    float w = seekbarRoot.getWidth() ;
                    float vW = w-(btnVolume.getWidth()/2f);

                    // Uses measured widths after layout. Example: row width 1000, volume button
                    // 80, volume bar 200 by 40, screen 1080: vW is 960, gap is 60 + 1000 - 40 -
                    // 100 - 20 = 900, so ratio is 1.2.
                    float gap = ((G.Screen.width-vW)/2f)+w-(btnVolume.getWidth()/2f)-(volumeBar.getWidth()/2)-(volumeBar.getHeight()/2);
                    float ratio = (float)G.Screen.width/gap;

                    G.scaleWidth(fixLayout,ratio,true);


                }
            });


            positionText.post(new Runnable() {
                @Override
                public void run() {
                    // Runs after layout, like the other posted sizing steps.
                    G.setTextSizeRatio(positionText,10.8f);
                    G.setTextSizeRatio(durationText,10.8f);
                }
            });

            btnVolume.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the volume bar and its background together, so they are always shown
                    // or hidden as a pair.
                    int vis = (volumeBar.getVisibility() == View.VISIBLE?
                            View.INVISIBLE:
                            View.VISIBLE);
                    volumeBar.setVisibility(vis);
                    volumeBack.setVisibility(vis);
                }
            });

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // canPlay is false only after playAudio found no usable demo file.
                    if (canPlay){
                        if (G.mediaPlayer == null) {
                            // The notification's cancel released the player: this screen's track starts again.
                            if (audioId.length() > 1 || audioName.length() > 0) {
                                // An id longer than one character selects demo playback, otherwise
                                // the name is used. Example: audioId "" and audioName "4" make the
                                // key "4" and play "4.mp3"; audioId "demo_first.mp3" plays that
                                // file as a demo.
                                G.currentAudio = audioId.length() > 1 ? audioId : audioName;
                                savedPosition = G.preferences.getInt(G.currentAudio, savedPosition);
                                playAudio(audioId.length() > 1, audioId);
                            }
                        } else if(G.mediaPlayer.isPlaying()) {
                            // Pausing also stores the position so reopening later resumes here.
                            G.mediaPlayer.pause();

                            Drawable drawable;
                            drawable = ContextCompat.getDrawable(G.appContext,  R.drawable.audio_btn_play);
                            playButton.setImageDrawable(drawable);
                            Log.i("paly", "3");

                            G.preferences.edit().putInt("" + G.currentAudio, G.mediaPlayer.getCurrentPosition()).apply();
                            G.preferences.edit().putInt("typeaudio", 1).apply();
                        } else {
                            // After resuming, the completion listener is set again so it belongs
                            // to this instance; it chooses the id table when audioId is non-empty
                            // and the name table otherwise.
                            G.mediaPlayer.start();

                            G.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    String [] listCover = {"moghadame_audio_cover.png","pishgoftar_audio_cover.png","first_audio_cover.png","second_audio_cover.png","third_audio_cover.png","fourth_audio_cover.png","fifth_audio_cover.png","sixth_audio_cover.png"
                                            ,"seventh_audio_cover.png","eighth_audio_cover.png","ninth_audio_cover.png","tenth_audio_cover.png","eleventh_audio_cover.png"
                                            ,"twelfth_audio_cover.png","thirteenth_audio_cover.png","fourteenth_audio_cover.png","fifteenth_audio_cover.png","sixteenth_audio_cover.png"
                                            ,"seventeenth_audio_cover.png","eighteenth_audio_cover.png","nineteenth_audio_cover.png","twentyth_audio_cover.png","twentioneth_audio_cover.png","twentytwoth_audio_cover.png","sokhane_payani_audio_cover.png"} ;

                                    String [] listId = {"0","0","demo_first.mp3","0","0","0" ,"0","0","0","0" ,"0","0","0","0" ,"0","0","0","0" ,"0","0","0","0" ,"0","0","0"} ;
                                    String [] listName = {"moghadame","pishgoftar","1","2","3","4" ,"5","6","7","8" ,"9","10","11","12" ,"13","14","15","16" ,"17","18","19","20" ,"21","22","sokhanepayani"} ;

                                    if (audioId.length()!=0){
                                        for (int i=0;i<24;i++){
                                            // Example: key "demo_first.mp3" at i=2 opens the next
                                            // screen with AUDIO_ID listId[3] and cover
                                            // listCover[3].
                                            if (G.currentAudio.equals(""+listId[i]) && listId[i].length()!=0){
                                                G.preferences.edit().putInt(""+G.currentAudio, G.mediaPlayer.getCurrentPosition()).apply();
                                                G.preferences.edit().putInt("typeaudio",1).apply();

                                                Intent intent = new Intent(ActivityPlayAudio.this, ActivityPlayAudio.class);
                                                intent.putExtra("AUDIO_ID", listId[i+1]);
                                                intent.putExtra("COVER", listCover[i+1]);

                                                startActivity(intent);
                                                finish();
                                                return;
                                            }

                                        }
                                    }else {
                                        for (int i=0;i<24;i++){
                                            if (listName[i].equals(G.currentAudio)){
                                                G.preferences.edit().putInt(""+G.currentAudio, G.mediaPlayer.getCurrentPosition()).apply();
                                                G.preferences.edit().putInt("typeaudio",1).apply();

                                                Intent intent = new Intent(ActivityPlayAudio.this, ActivityPlayAudio.class);
                                                intent.putExtra("AUDIO_NAME", listName[i+1]);
                                                intent.putExtra("COVER", listCover[i+1]);

                                                startActivity(intent);
                                                finish();
                                                return;
                                            }

                                        }
                                    }

                                }
                            });

                            Drawable drawable;
                            drawable = ContextCompat.getDrawable(G.appContext,  R.drawable.audio_btn_pause);
                            playButton.setImageDrawable(drawable);
                            Log.i("paly", "6");
                        }
                    }else {
                        // Shown instead of playing when the demo file is unusable; the dismiss
                        // listener does nothing.
                        DialogHelper dialogHelper = new DialogHelper(ActivityPlayAudio.this);
                        dialogHelper.showShopTwoDialog("https://audiobook.example/movafaghiat/aparat/video-245/%D9%85%D8%B9%D8%B1%D9%81%DB%8C-%DA%A9%D8%AA%D8%A7%D8%A8-%D8%B5%D9%88%D8%AA%DB%8C-%D9%88-%D9%85%D8%AA%D9%86%DB%8C-.html", new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface arg0) {


                            }
                        });

                    }


                    // Any press of the play button also closes the volume popup.
                    if(volumeBar.getVisibility() == View.VISIBLE) {
                        volumeBar.setVisibility(View.INVISIBLE);
                        volumeBack.setVisibility(View.INVISIBLE);
                    }
                }
            });


        btnRewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(G.mediaPlayer!=null) {
                    // Jumps 15 s ahead but not past the end. Example: duration 120000 ms at
                    // position 110000 ms: 125000 exceeds 120000, so it seeks to 120000.
                    if(G.mediaPlayer.getDuration() >= G.mediaPlayer.getCurrentPosition() + (15 * 1000)) {
                        G.mediaPlayer.seekTo(G.mediaPlayer.getCurrentPosition() + (15 * 1000));
                    } else {
                        G.mediaPlayer.seekTo(G.mediaPlayer.getDuration());
                    }
                }

                if(volumeBar.getVisibility() == View.VISIBLE) {
                    volumeBar.setVisibility(View.INVISIBLE);
                    volumeBack.setVisibility(View.INVISIBLE);
                }
            }
        });
        btnBackRewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(G.mediaPlayer!=null) {
                    // Jumps 15 s back but not below zero. Example: at 9000 ms, 9000 - 15000 is
                    // negative, so it seeks to 0.
                    if(G.mediaPlayer.getCurrentPosition() - (15 * 1000) >= 0) {
                        G.mediaPlayer.seekTo(G.mediaPlayer.getCurrentPosition() - (15 * 1000));
                    } else {
                        G.mediaPlayer.seekTo(0);
                    }
                }
                if(volumeBar.getVisibility() == View.VISIBLE) {
                    volumeBar.setVisibility(View.INVISIBLE);
                    volumeBack.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Called from the UI thread, so the first run happens at once; each run reposts itself one
        // second later through the handler until onDestroy removes the callbacks. Example:
        // position 61500 ms shows second 61 as "01:01".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (G.mediaPlayer!=null){
                final int currentPosition = G.mediaPlayer.getCurrentPosition() / 1000;
                progressBar.setProgress(currentPosition);
                positionText.setText(formatTime(currentPosition));

                }
                handler.postDelayed(this, 1000);
            }
        });

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int progres, boolean fromUser) {
                // The fromUser check ignores the ticker's own setProgress calls, so only drags
                // seek; the bar is in seconds, so progress 90 seeks to 90000 ms.
                if(G.mediaPlayer != null && fromUser) {
                    G.mediaPlayer.seekTo(progres * 1000);
                    positionText.setText(formatTime(progres));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seek) {
                if(volumeBar.getVisibility() == View.VISIBLE) {
                    volumeBar.setVisibility(View.INVISIBLE);
                    volumeBack.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {}
        });

        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int progres, boolean fromUser) {
                if(G.mediaPlayer != null && fromUser) {
                    // Maps bar progress p to 1 - ln(50 - p) / ln(50). Examples: p=0 gives 0, p=25
                    // gives about 0.18, p=49 gives 1. Only user drags change the volume.
                    float log = (float) (1 - (Math.log(maxVolume - progres) / Math.log(maxVolume)));
                    G.mediaPlayer.setVolume(log, log);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seek) {}

            @Override
            public void onStopTrackingTouch(SeekBar seek) {}
        });
    }
    /**
     * Returns true only when an active network exists and reports itself connected; decides
     * between downloading and showing the offline mask.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
    @Override
    protected void onDestroy() {
        // A player that is still playing is left running; only a paused player's position is
        // saved, under the id when longer than one character, otherwise under the name.
        if (G.mediaPlayer!=null){
            if (!G.mediaPlayer.isPlaying()){
            if (audioId.length()>1)
                G.preferences.edit().putInt(""+audioId,G.mediaPlayer.getCurrentPosition()).apply();
            else
                G.preferences.edit().putInt(audioName,G.mediaPlayer.getCurrentPosition()).apply();

                G.preferences.edit().putInt("typeaudio", 1).apply();
            }
        }
        // Stops the one-second ticker so it no longer touches this screen's views.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // While audio plays, leaving the screen posts the notification, whose constructor does all
        // the work; when paused, the position is saved as in onDestroy.
        if (G.mediaPlayer!=null){
            if(G.mediaPlayer.isPlaying()) {
                PlayerNotification playerNotification = new PlayerNotification(ActivityPlayAudio.this);
            }else {
                if (audioId.length()>1)
                    G.preferences.edit().putInt(""+audioId,G.mediaPlayer.getCurrentPosition()).apply();
                else
                    G.preferences.edit().putInt(audioName,G.mediaPlayer.getCurrentPosition()).apply();

                    G.preferences.edit().putInt("typeaudio", 1).apply();

            }
        }
        super.onPause();
    }
    /**
     * Builds and posts notification 1 with a custom remote view whose buttons send broadcasts. The
     * builder and view are kept in G.notificationBuilder and G.notificationView, and
     * bindNotificationButtons uses the stored builder, so the builder must be assigned first.
     */
    public class PlayerNotification {
        private Context context;
        private NotificationManager notificationManager;

        public PlayerNotification(Context context) {
        this.context = context;

        // Stays null below Android O and is used only under the same version check.
        NotificationChannel mChannel = null ;

        // From Android O a notification needs a channel; the builder gets the channel id here and
        // the channel is created before notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            CharSequence name = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            String CHANNEL_ID = "my_channel_01";
             mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

            mBuilder.setContentTitle("لطفا جلوی موفقیت خود را نگیرید");
            mBuilder.setSmallIcon(R.drawable.notif_icon);
            mBuilder.setOngoing(false);

            mBuilder.setChannelId(CHANNEL_ID);
            // Stored before bindNotificationButtons runs, since that method sets the delete intent
            // on this stored builder.
            G.notificationBuilder = mBuilder;


        } else {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setContentTitle("لطفا جلوی موفقیت خود را نگیرید");
            mBuilder.setSmallIcon(R.drawable.notif_icon);
            mBuilder.setOngoing(false);
            G.notificationBuilder = mBuilder;

        }

            NotificationManager notificationManager = (NotificationManager) ActivityPlayAudio.this.getSystemService(NOTIFICATION_SERVICE);

            // Buttons are wired on the remote view before it is set as the notification content.
            G.notificationView = new RemoteViews(context.getPackageName(), R.layout.notificationview);
            bindNotificationButtons(G.notificationView);
            G.notificationBuilder.setContent(G.notificationView);

        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(mChannel);

        }

            // The intent has no extras, so tapping the notification reopens this screen through
            // the no-extras branch of onCreate.
            Intent intent = new Intent(G.appContext, ActivityPlayAudio.class);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(ActivityPlayAudio.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        G.notificationBuilder.setContentIntent(resultPendingIntent);
        // Id 1 is the one onCreate cancels when the screen opens again.
        this.notificationManager.notify(1, G.notificationBuilder.build());

    }

        /**
         * Each intent targets NotificationReturnSlot with a different "DO" extra. The distinct
         * request codes 0 to 3 keep the PendingIntents separate, because intents that differ only
         * in extras would otherwise resolve to the same PendingIntent. The fourth one has no "DO"
         * extra and is sent when the notification is dismissed.
         */
        public void bindNotificationButtons(RemoteViews views) {


            Intent intent1 = new Intent(context, NotificationReturnSlot.class);
            intent1.putExtra("DO", "btnRewindForward");
            PendingIntent play = PendingIntent.getBroadcast(context, 0, intent1, 0);
            views.setOnClickPendingIntent(R.id.btnRewindForward, play);

            Intent intent2 = new Intent(context, NotificationReturnSlot.class);
            intent2.putExtra("DO", "play");
            PendingIntent pending_intent_play = PendingIntent.getBroadcast(context, 1, intent2, 0);
            views.setOnClickPendingIntent(R.id.btnPlay, pending_intent_play);

            Intent intent3 = new Intent(context, NotificationReturnSlot.class);
            intent3.putExtra("DO", "btnRewindBack");
            PendingIntent pending_back = PendingIntent.getBroadcast(context, 2, intent3, 0);
            views.setOnClickPendingIntent(R.id.btnRewindBack, pending_back);

            Intent intent4 = new Intent(context, NotificationReturnSlot.class);
            PendingIntent pending_intent_close = PendingIntent.getBroadcast(context, 3, intent4, 0);
            G.notificationBuilder.setDeleteIntent(pending_intent_close);
    }
}

    /**
     * Downloads id plus ".mp3" into the files directory under the tag the progress dialog's cancel
     * uses. Progress goes to the dialog; on success it plays through playAudio(false, ""), which
     * opens audioName plus ".mp3", so it relies on being called with id equal to audioName as
     * onCreate does.
     */
    public void downloadAudio(String path,String id) {
        ANRequest.DownloadBuilder androidNetworking = AndroidNetworking.download("https://audiobook.example/book/files/" + id + ".mp3", getFilesDir().toString(), id + ".mp3");
        androidNetworking.setTag("DownloadAudio");
        androidNetworking.setPriority(Priority.MEDIUM);
        ANRequest compressBuilder = androidNetworking.build();

        compressBuilder.setDownloadProgressListener(new DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long totalBytes) {
                // Progress in percent, e.g. 512000 of 2048000 bytes gives 25.
                int progress = (int) Math.round((((double) bytesDownloaded )/ ((double) totalBytes * 1.0))*100d);

                progressDialog.setProgress(progress);
            }

        });
        compressBuilder.startDownload(new DownloadListener() {
            @Override
            public void onError(ANError error) {
                // A failed download leaves no part file behind: the next start would try to play it.
                progressDialog.dismiss();
                new File(getFilesDir(), id + ".mp3").delete();
                G.showMessage("دریافت فایل صوتی با مشکل مواجه شد.");
            }

            @Override
            public void onDownloadComplete() {
                // The dialog is dismissed before playback starts, and the file now exists for
                // playAudio to open.
                progressDialog.dismiss();
                playAudio(false,"");
                Log.i("paly", "wonload");
            }
        });


    }
}
