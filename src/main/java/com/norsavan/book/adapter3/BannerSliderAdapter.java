package com.norsavan.book.adapter3;

import java.util.ArrayList;
import java.util.List;

import ss.com.bannerslider.i.b;
import ss.com.bannerslider.l.a;

public class BannerSliderAdapter extends b {

    List<String> items = new ArrayList<>();


    /**
     * With a null or empty argument the initial empty list stays, so the count is 0 rather than
     * failing.
     */
    public BannerSliderAdapter(List<String> items) {
        if (items != null && items.size() > 0) this.items = items;
    }


    @Override
    public int a() {
        return items.size();
    }


    @Override
    public void b(int i, a holder) {
        holder.M(items.get(i));
    }
}
