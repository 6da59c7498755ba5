/*
 * Loads banner slider images by decoding each given path as a local file and putting the resulting
 * bitmap straight into the target ImageView.
 */
package com.norsavan.book.adapter3;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import ss.com.bannerslider.ImageLoadingService;

public class BannerImageLoader implements ImageLoadingService {

    public BannerImageLoader(Context mContext){

    }

    @Override
    public void loadImage(String path, ImageView imageView) {
        imageView.setImageBitmap(BitmapFactory.decodeFile(path));

    }
}
