/*
 * Loads bitmaps from local paths through BDImage, fades them in over 150 ms, and keeps one shared
 * instance sized from the heap.
 */
package com.bellatia.libjee.utils.imageloader;

import android.graphics.Bitmap;

import com.bellatia.libjee.utils.BDImage;
import com.bellatia.libjee.utils.Device;

public class LocalImageLoader extends BaseImageLoader {
    private final String TAG = "LocalImageLoader";
    private static LocalImageLoader sInstance = null;

    public LocalImageLoader(int cacheSize) {
        super(cacheSize);

        setInterlaceDuration(150);
    }

    public static LocalImageLoader instance() {
        if (sInstance == null) {
            // 0.14285715 is one seventh of maxMemory in bytes; dividing by 1024 matches the KB
            // sizes from sizeOf. Ignoring the subtracted factor, a 64 MB heap gives about 9362 KB.
            float cache = Runtime.getRuntime().maxMemory() * 0.14285715f;
            int cacheSize = Math.round((cache - Device.getDefaultLoadFactor()) / 1024.0f);
            sInstance = new LocalImageLoader(cacheSize);
        }
        return sInstance;
    }

    @Override
    protected Bitmap getBitmap(String key) {
        return BDImage.getBitmap(key);
    }
}
