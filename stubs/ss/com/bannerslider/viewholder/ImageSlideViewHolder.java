// Stand-in for the banner slider's slide holder (ss.com.bannerslider.viewholder.ImageSlideViewHolder): one slide's ImageView.
package ss.com.bannerslider.viewholder;

import android.widget.ImageView;

import ss.com.bannerslider.Slider;

public class ImageSlideViewHolder {
    public final ImageView imageView;

    public ImageSlideViewHolder(ImageView imageView) {
        this.imageView = imageView;
    }

    /** Loads the image through the service given to Slider.init. */
    public void bindImageSlide(String imageUrl) {
        if (imageUrl != null && Slider.getImageLoadingService() != null) {
            Slider.getImageLoadingService().loadImage(imageUrl, imageView);
        }
    }
}
