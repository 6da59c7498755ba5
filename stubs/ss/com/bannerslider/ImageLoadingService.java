// Stand-in for the banner slider's image loading service (ss.com.bannerslider): the app loads each slide's image.
package ss.com.bannerslider;

import android.widget.ImageView;

public interface ImageLoadingService {
    void loadImage(String url, ImageView imageView);
}
