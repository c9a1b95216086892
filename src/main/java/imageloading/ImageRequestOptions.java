package imageloading;

import com.bumptech.glide.request.RequestOptions;

/** Glide request options for the app's image loads. */
public class ImageRequestOptions extends RequestOptions {
}
