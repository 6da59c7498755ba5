/*
 * Starts a view animation from an animation resource, using a given duration and start delay, as
 * soon as the object is constructed. When the animation ends it is cleared from the view, so
 * nothing else has to be called on the instance.
 */
package com.norsavan.book;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class ViewAnimationHelper {
    View view;
    public ViewAnimationHelper(Context context ,View view, final int start_time, final int time, int anim) {
        Animation animation;
        animation = AnimationUtils.loadAnimation(context, anim);
        animation.setDuration(time);
        // The start offset delays the animation by start_time milliseconds, and the run itself
        // lasts time milliseconds.
        animation.setStartOffset(start_time);
        view.startAnimation(animation);
        this.view = view;
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is read through the field, which is assigned before the animation can
                // end.
                ViewAnimationHelper.this.view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

}
