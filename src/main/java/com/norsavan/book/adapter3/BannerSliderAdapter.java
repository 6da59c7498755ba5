/*
 * Feeds a list of image path strings to the banner slider, one slide per entry, each bound through
 * the slide holder's bindImageSlide.
 */
package com.norsavan.book.adapter3;

import java.util.ArrayList;
import java.util.List;

import ss.com.bannerslider.adapters.SliderAdapter;
import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

public class BannerSliderAdapter extends SliderAdapter {

    List<String> items = new ArrayList<>();


    public BannerSliderAdapter(List<String> items) {
        // A null or empty list keeps the fresh empty list, so the slide count is zero instead of
        // failing.
        if (items != null && items.size() > 0) this.items = items;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindImageSlide(int i, ImageSlideViewHolder holder) {
        holder.bindImageSlide(items.get(i));
    }
}
