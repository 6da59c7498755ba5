/*
 * Shows an image file full screen in a zoomable PhotoView, reading it from the app's databases
 * directory under the name passed in the "FileName" extra.
 */
package com.norsavan.book.accounting.cheque.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.github.chrisbanes.photoview.PhotoView;
import com.norsavan.book.R;

public class ImageViewFullScreen extends androidx.appcompat.app.AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view_full_screen);
        Bundle extras=getIntent().getExtras();
        PhotoView image = findViewById(R.id.fullscreen_content);
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
        // which leaves the view empty.
        Bitmap bitmap = BitmapFactory.decodeFile(  getApplicationInfo().dataDir+ "/databases/" + extras.getString("FileName"));
        image.setImageBitmap(bitmap);

    }
}
