/*
 * Loads bitmaps for ImageViews on one background thread and shows them through a size-limited
 * memory cache. displayImage sets the view's tag to the key and serves a cache hit at once. On a
 * miss, queuePhoto drops the view's older tasks, pushes a new one, and wakes or starts
 * PhotosLoader. That thread picks a task, calls the subclass's getBitmap, caches the result, and
 * posts a BitmapDisplayer only if the view's tag still equals the key. The tag is the shared state
 * that keeps a reused view from showing a stale image, so it is checked both before posting and
 * again when the post runs.
 */
package com.bellatia.libjee.utils.imageloader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.LruCache;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.bellatia.libjee.utils.BDLog;

import java.util.Stack;

public abstract class BaseImageLoader {
    private final String TAG = "BaseImageLoader";

    protected LruCache<String, Bitmap> mCache;
    protected int mStubImageResId;
    protected PhotosQueue photosQueue = new PhotosQueue();
    protected PhotosLoader mPhotoLoaderThread = new PhotosLoader();
    /**
     * Handler() binds to the Looper of the thread running the constructor, so the loader has to be
     * built on the UI thread for displays to land there.
     */
    protected Handler mHandler = new Handler(); // handler to display images in UI thread
    protected int mInterlaceDuration;

    protected BaseImageLoader(int cacheSize) {
        mStubImageResId = -1;
        mInterlaceDuration = 0;
        BDLog.i(TAG, "BaseImageLoader create cacheSize: " + cacheSize);
        mPhotoLoaderThread.setPriority(4);
        // cacheSize is therefore in kilobytes, since sizeOf reports each bitmap in KB.
        mCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Example: a 100x100 ARGB_8888 bitmap has 400 row bytes, and 400*100/1024 gives 39
                // KB. Anything under 1 KB rounds to 0 and is counted as 1, so no entry is free.
                int size = (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
                return size == 0 ? 1 : size;
            }
        };
    }

    public void clearCache() {
        BDLog.i(TAG, "clearCache");
        mCache.evictAll();
    }

    public void displayImage(String key, int position, ImageView imageView) {
        // The tag is set before anything else, even to null, so any load still pending for the
        // view's previous key no longer matches and is not shown.
        imageView.setTag(key);
        if (key == null) {
            imageView.setImageBitmap(null);
            return;
        }

        Bitmap bitmap = mCache.get(key);
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                imageView.setImageBitmap(bitmap);
            }
        } else {
            queuePhoto(key, position, imageView);
            if (useStubImage()) {
                imageView.setImageResource(mStubImageResId);
            } else {
                // bitmap is null on this path, so the view is cleared until the load arrives.
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    protected abstract Bitmap getBitmap(String key);

    protected void queuePhoto(String key, int position, ImageView imageView) {
        // This ImageView might have been used for other images, so we clear
        // the queue of old tasks before starting.
        photosQueue.Clean(imageView);
        PhotoToLoad p = new PhotoToLoad(position, key, imageView);
        synchronized (photosQueue.photosToLoad) {
            photosQueue.photosToLoad.push(p);
            photosQueue.photosToLoad.notifyAll();
        }

        // start thread if it's not started yet
        if (mPhotoLoaderThread.getState() == Thread.State.NEW) {
            // getState is NEW only before the first start, so the thread is started once, on the
            // first miss.
            mPhotoLoaderThread.start();
        }
    }

    // Task for the queue
    protected class PhotoToLoad {
        public String key;
        public ImageView imageView;
        public int position;

        public PhotoToLoad(int thePos, String theKey, ImageView i) {
            position = thePos;
            key = theKey;
            imageView = i;
        }
    }

    /**
     * Pending tasks live on a Stack. Pushes go to the end while the loader scans from index 0, and
     * every access is synchronized on the stack itself.
     */
    protected class PhotosQueue {
        private Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();

        // removes all instances of this ImageView
        public void Clean(ImageView image) {
            synchronized (photosToLoad) {
                // j only advances when nothing was removed, because remove shifts the next entry
                // into slot j.
                for (int j = 0; j < photosToLoad.size(); ) {
                    if (photosToLoad.get(j).imageView == image)
                        photosToLoad.remove(j);
                    else
                        ++j;
                }
            }
        }
    }

    protected class PhotosLoader extends Thread {

        @Override
        public void run() {
            try {
                while (true) {
                    // The size is checked again under the lock, so a push that lands before wait is
                    // seen instead of its notifyAll being missed.
                    if (photosQueue.photosToLoad.size() == 0) {
                        synchronized (photosQueue.photosToLoad) {
                            if (photosQueue.photosToLoad.size() == 0)
                                photosQueue.photosToLoad.wait();
                        }
                    } else {
                        PhotoToLoad photoToLoad = null;
                        synchronized (photosQueue.photosToLoad) {
                            // among the first entries, pick the visible one with the lowest position
                            int i, idx = 0, min = -1;
                            // i <= 10 limits the scan to indexes 0 to 10. Example: if indexes 0, 1
                            // and 2 hold positions 7 (shown), 3 (hidden) and 5 (shown), index 2 is
                            // picked. If no view is shown, idx stays 0 and the oldest entry is
                            // taken.
                            for (i = 0; i < photosQueue.photosToLoad.size() && i <= 10; i++) {
                                PhotoToLoad ptl = photosQueue.photosToLoad.elementAt(i);
                                if (ptl.imageView.isShown()) {
                                    if (min == -1) {
                                        min = ptl.position;
                                        idx = i;
                                    } else if (min > ptl.position) {
                                        min = ptl.position;
                                        idx = i;
                                    }
                                }
                            }
                            photoToLoad = photosQueue.photosToLoad.remove(idx);
                        }
                        // getBitmap runs outside the lock, so the UI thread can keep queuing while
                        // a slow load is under way.
                        Bitmap bmp = getBitmap(photoToLoad.key);
                        if (bmp != null) {
                            // The bitmap is cached even when the view has moved on, so a later
                            // displayImage for this key hits memory.
                            mCache.put(photoToLoad.key, bmp);
                            String tag = (String) photoToLoad.imageView.getTag();
                            if (photoToLoad.key.equals(tag)) {
                                BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad.imageView, photoToLoad.key);
                                mHandler.post(bd);
                            }
                        }
                    }
                    // Thread.interrupted clears the flag as it reads it. An interrupt during wait
                    // instead ends the loop through the InterruptedException catch.
                    if (Thread.interrupted())
                        break;
                }
            } catch (InterruptedException e) {
            }
        }
    }

    protected class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        ImageView imageView;
        String key;

        public BitmapDisplayer(Bitmap b, ImageView i, String k) {
            bitmap = b;
            imageView = i;
            key = k;
        }

        @Override
        public void run() {
            // The view may have been given another key since this was posted.
            if (!key.equals(imageView.getTag())) {
                return;
            }
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    imageView.setImageBitmap(bitmap);
                }

                if (useInterlace() && imageView.isShown()) {
                    AlphaAnimation anim = new AlphaAnimation(0f, 1f);
                    anim.setDuration(mInterlaceDuration);
                    imageView.startAnimation(anim);
                }
            } else {
                if (useStubImage()) {
                    imageView.setImageResource(mStubImageResId);
                } else {
                    imageView.setImageBitmap(null);
                }
            }
        }
    }

    /**
     * LruCache rejects null keys with a NullPointerException, so a null key is ignored here.
     */
    public void removeCache(String key) {
        if (key == null) {
            return;
        }
        mCache.remove(key);
    }

    protected void setInterlaceDuration(int interlaceDuration) {
        mInterlaceDuration = interlaceDuration;
    }

    public void setStubImageResId(int stubImageResId) {
        mStubImageResId = stubImageResId;
    }

    public void stopThread() {
        mPhotoLoaderThread.interrupt();
    }

    protected boolean useInterlace() {
        // Zero, the default, turns the fade off; subclasses pass a duration in milliseconds.
        return mInterlaceDuration == 0 ? false : true;
    }

    protected boolean useStubImage() {
        return mStubImageResId == -1 ? false : true;
    }
}
