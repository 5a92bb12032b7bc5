/*
 * Contract for an image target that the cache fills: it holds a source string, its source kind and
 * a large flag, and it accepts decoded bitmaps.
 */
package com.bellatia.libjee.utils.imagecache;

import android.content.Context;
import android.graphics.Bitmap;

public interface CachableImage {
    public static enum SRCTYPE {
        URL,
        SDCARD,
    }

    public void setBitmap(Bitmap bm, boolean isAnimating);

    public Context getViewContext();

    public void setImageSrc(String url);

    public String getImageSrc();

    public void setType(SRCTYPE type);

    public SRCTYPE getType();

    public void setIsLarge(boolean isLarge);

    public boolean getIsLarge();
}
