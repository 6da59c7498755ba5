package com.norsavan.book.adapter3;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class BannerImageLoader implements ss.com.bannerslider.b {

    public BannerImageLoader(Context mContext){

    }

    @Override
    public void a(String path, ImageView imageView) {
        // If the file cannot be decoded, decodeFile returns null and the view is cleared.
        imageView.setImageBitmap(BitmapFactory.decodeFile(path));

    }
}
