package home;

import com.bumptech.glide.request.RequestOptions;

import bead.apps.beading.patterns.R;

/** The Glide options the app's images share: a plain tile while an image loads or if it fails. */
public class ImageOptions {
    private static ImageOptions instance;

    public final RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.tile_default_diet);

    public static synchronized ImageOptions getInstance() {
        if (instance == null) {
            instance = new ImageOptions();
        }
        return instance;
    }
}
