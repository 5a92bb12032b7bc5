/*
 * Supplies BaseImageLoader with MediaStore micro thumbnails, keyed by image id.
 */
package com.bellatia.libjee.utils.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

public class GalleryImageLoader extends BaseImageLoader {
    private final String TAG = "GalleryImageLoader";

    private Context mContext;

    public GalleryImageLoader(Context context, int cacheSize) {
        super(cacheSize);
        mContext = context;
    }

    @Override
    protected Bitmap getBitmap(String key) {
        // The key must be a decimal MediaStore image id. MICRO_KIND asks for the smallest
        // thumbnail, and null options mean default decoding.
        return MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), Long.parseLong(key),
                MediaStore.Images.Thumbnails.MICRO_KIND, null);
    }
}
