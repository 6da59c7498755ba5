/*
 * Shows one image file full screen in a zoomable PhotoView, taking the file path from the FileName
 * extra of the launching intent and decoding the whole file into a bitmap.
 */
package com.norsavan.book.bulletin.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.github.chrisbanes.photoview.PhotoView;
import com.norsavan.book.R;

public class ImageViewFullScreenDir extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view_full_screen_dir);

        Bundle extras = getIntent().getExtras();
        String filename = extras.getString("FileName");
        PhotoView target_image = findViewById(R.id.fullscreen_content);
        // If the path cannot be read or is not an image, decodeFile returns null and the view is
        // left empty.
        Bitmap bitmap = BitmapFactory.decodeFile(filename);
        target_image.setImageBitmap(bitmap);
    }

}
