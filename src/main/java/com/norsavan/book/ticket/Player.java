/*
 * Streams a ticket video in a VideoView with playback controls, building its address from
 * G.siteUrl, the media/ticket/video/ path and the launching intent's "FileName" extra.
 */
package com.norsavan.book.ticket;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.norsavan.book.G;
import com.norsavan.book.R;

public class Player extends AppCompatActivity
{
    private String videoUrl = "";
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.norsavan.book.R.layout.activity_player);

        // The launching intent must carry extras, since getExtras returns null when there are
        // none.
        Bundle extras = getIntent().getExtras();
        videoUrl = G.siteUrl+"media/ticket/video/"+extras.getString("FileName");

        VideoView mVideoView = findViewById(R.id.myVideo);
        MediaController mediaController= new MediaController(this);
        mVideoView.setVideoURI(Uri.parse(videoUrl));
        mVideoView.start();


        mediaController.setAnchorView(mVideoView);
        mVideoView.setMediaController(mediaController);

    }

}
