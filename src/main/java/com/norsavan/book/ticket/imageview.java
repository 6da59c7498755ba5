/*
 * Full-screen viewer for a ticket attachment. onCreate reads the "FileName" extra from the
 * launching intent, appends it to the site URL under the ticket image path, and lets Glide load
 * that image asynchronously into a zoomable PhotoView.
 */
package com.norsavan.book.ticket;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.norsavan.book.G;
import com.norsavan.book.R;

public class imageview extends AppCompatActivity {
    private String imageUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_imageview);


        final Bundle bundleFileName = this.getIntent().getExtras();


        final PhotoView imageViews = (PhotoView) findViewById(R.id.fullscreen_content);

        imageUrl = G.siteUrl + "media/ticket/image/" + bundleFileName.getString("FileName");

        Glide.with(this).load(imageUrl).into(imageViews);

    }


}
