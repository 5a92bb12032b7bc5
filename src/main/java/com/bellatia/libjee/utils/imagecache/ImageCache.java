/*
 * Keeps decoded bitmaps in a memory LRU cache measured in kilobytes and fills image targets from
 * it. Misses are queued for a pool of background loader threads. A request runs from loadImage
 * through displayImage, which shows a memory hit at once or clears the target and queues a
 * PendingPhoto. A loader takes the highest-priority request and resolves it through getBitmap,
 * which tries memory, then the disk cache, then the network or a file path. The bitmap reaches the
 * target only if the target still asks for that source. Requests hold targets weakly, and a new
 * request for a target replaces its waiting one.
 */
package com.bellatia.libjee.utils.imagecache;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.bellatia.libjee.utils.PApplication;
import com.bellatia.libjee.utils.PDevice;
import com.bellatia.libjee.utils.imagecache.CachableImage.SRCTYPE;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * 안드로이드에서 웹 상의 이미지를 다운받을 때 사용할 수 있는 간단한 캐쉬 관리 클래스.
 */
public class ImageCache {
    private static final String TAG = "ImageCache";

    public int stubId = android.R.color.transparent;
    /**
     * Five loaders, started by the constructor, all taking from photoQueue.
     */
    public ThreadPool threadPool = new ThreadPool(5);
    public PhotosQueue photoQueue = new PhotosQueue();
    /**
     * Keys are source strings and values are bitmaps; sizes are counted in kilobytes by sizeOf.
     */
    private LruCache limitedCache;

    /**
     * Shared by the decodes of all loader threads, so none may change it; a large decode uses
     * options of its own.
     */
    private static final BitmapFactory.Options defaultOptions;

    static {
        defaultOptions = new BitmapFactory.Options();
        defaultOptions.inInputShareable = true;
        defaultOptions.inPurgeable = true;
    }

    public ImageCache() {
        // sizeOf measures in kilobytes, so 5 * 1024 = 5120 KB, about 5 MB of bitmaps.
        this(5 * 1024);
    }

    public ImageCache(int maxSize) {
        // Loader threads start here and block on the empty queue until a request arrives.
        threadPool.start();
        initCache(maxSize);
    }

    /**
     * For large images, first reads only the bounds, then subsamples so the height ends near 2048
     * px or below. For example, an outHeight of 5000 gives ceil(5000 / 2048) = 3, while a height
     * of 2048 or less decodes at full size.
     */
    static Bitmap decodeBitmap(String path, boolean large) {
        if (large) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds pass fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // Must be reset; otherwise the second decode would again return only bounds.
            options.inJustDecodeBounds = false;
            if (options.outHeight > 2048) {
                options.inSampleSize = (int) Math.ceil((float) options.outHeight / 2048f);
            }
            return BitmapFactory.decodeFile(path, options);
        } else {
            return BitmapFactory.decodeFile(path, defaultOptions);
        }
    }

    /**
     * Returns true only on a memory hit. A miss first clears the target's bitmap so a reused
     * target shows no stale image, then queues the load.
     */
    private boolean displayImage(CachableImage imageView, int priority) {
        boolean loaded = false;
        Bitmap bm = (Bitmap) limitedCache.get(imageView.getImageSrc());
        if (bm != null) {
            bm.prepareToDraw();
            imageView.setBitmap(bm, false);
            loaded = true;
        } else {
            imageView.setBitmap(null, false);
            queuePhoto(imageView.getImageSrc(), imageView, priority);
        }
        return loaded;
    }

    /**
     * Bytes of pixel data: a 100 x 100 ARGB_8888 bitmap has 400 row bytes, so 40000 bytes.
     */
    public static int getBitmapSize(Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Prefers the external cache directory and falls back to the internal one when the external
     * one is null or missing.
     */
    public static File getCacheDirectory() {
        File dir = PApplication.context().getExternalCacheDir();
        if (dir == null || !dir.exists()) {
            dir = PApplication.context().getCacheDir();
        }
        return dir;
    }

    private void initCache(int maxSize) {
        limitedCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Whole kilobytes, so 40000 bytes gives 39; anything under 1024 bytes counts as 1,
                // so every entry uses capacity.
                int size = getBitmapSize(value) / 1024;
                if (size == 0) {
                    size = 1;
                }
                return size;
            }
        };
    }

    private static ImageCache instance;
    /**
     * Lazily creates the shared instance with a quarter of the heap limit in kilobytes; a 256 MB
     * limit gives 0.25 * 268435456 / 1024 = 65536 KB.
     */
    public static ImageCache instance() {
        if (instance == null) {
            int maxSize = Math.round(0.25f * Runtime.getRuntime().maxMemory() / 1024f);
            instance = new ImageCache(maxSize);
        }

        return instance;
    }

    public void clean(CachableImage view, String url) {
        // Only the target matters here, because PendingPhoto equality compares targets; url and
        // priority play no part in matching.
        photoQueue.clean(new PendingPhoto(url, view, 0));
    }

    public void clearCache() {
        // Drops all memory entries; disk copies stay, so later loads decode them again.
        limitedCache.evictAll();
        System.gc();
    }

    public void clearQueue() {
        // Drops waiting requests only; loads a thread has already taken still finish and deliver.
        photoQueue.photosToLoad.clear();
    }

    public Bitmap getBitmap(String url, SRCTYPE type) {
        return getBitmap(url, type, false);
    }

    /**
     * Looks up memory, then disk, then the source. Results are not put into the memory cache here;
     * loader threads do that. Whatever the source produced, even null, is handed to the disk
     * cache, whose writer skips null bitmaps.
     */
    public Bitmap getBitmap(String url, SRCTYPE type, boolean isLarge) {
        Bitmap b = (Bitmap) limitedCache.get(url);
        if (b != null) {
            return b;
        }

        b = ImageDiskCache.getInstance().get(url, isLarge);
        if (b != null) {
            return b;
        }

        // URL sources are fetched with a 15 s connect timeout and a 25 s read timeout; large URL
        // images are not downloaded and give null.
        if (type == SRCTYPE.URL) {
            URL u;
            URLConnection urlConnection;
            try {
                u = new URL(url);
                urlConnection = u.openConnection();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            int timeout = 15000;
            int readTimeout = 25000;
            urlConnection.setConnectTimeout(timeout);
            urlConnection.setReadTimeout(readTimeout);

            if (isLarge) {
                return null;
            }

            InputStream in;
            try {
                in = new BufferedInputStream(urlConnection.getInputStream(), 8 * 1024);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            // Decoded with the shared options; a stream that is not an image gives null.
            b = BitmapFactory.decodeStream(in, null, defaultOptions);
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else if (type == SRCTYPE.SDCARD) {
            b = decodeBitmap(url, isLarge);
        }
        ImageDiskCache.getInstance().add(b, url);

        return b;
    }

    /**
     * Keeps the target's current type and returns whether the image came from memory at once. A
     * null or empty url returns false and leaves the target untouched.
     */
    public final boolean loadImage(CachableImage imageView, String url) {
        if (imageView == null || url == null || url.length() == 0) {
            return false;
        }

        imageView.setImageSrc(url);
        return displayImage(imageView, 0);
    }

    /**
     * Also sets the source kind and the queue priority; higher priority values are loaded first.
     */
    public final boolean loadImage(CachableImage imageView, String url, int priority, SRCTYPE type) {
        if (imageView == null || url == null || url.length() == 0) {
            return false;
        }

        imageView.setImageSrc(url);
        imageView.setType(type);
        return displayImage(imageView, priority);
    }

    /**
     * Removes any waiting request for the same target before adding, so a reused target is filled
     * only for its latest source.
     */
    public void queuePhoto(String url, CachableImage imageView, int priority) {
        PendingPhoto p = new PendingPhoto(url, imageView, priority);
        photoQueue.clean(p);
        photoQueue.photosToLoad.offer(p);
    }

    /**
     * A queued load that holds its target weakly, so a waiting request does not keep a discarded
     * view alive.
     */
    private class PendingPhoto implements Comparable {
        public String url;
        public WeakReference imageView;
        public int priority = 0;

        public PendingPhoto(String url, CachableImage imageView, int priority) {
            this.url = url;
            this.imageView = new WeakReference(imageView);
            this.priority = priority;
        }

        @Override
        public int compareTo(Object o) {
            if (o instanceof PendingPhoto) {
                return ((PendingPhoto) o).priority > priority ? 1 : -1;
            }
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof PendingPhoto) {
                return ((PendingPhoto) o).imageView.get() == imageView.get();
            }
            return false;
        }
    }

    /**
     * The size given is only the initial capacity; a PriorityBlockingQueue itself is unbounded.
     */
    private class PhotosQueue {
        private final PriorityBlockingQueue photosToLoad;

        public PhotosQueue() {
            int capacity = 64;
            photosToLoad = new PriorityBlockingQueue(PDevice.getDefaultLoadFactor() * capacity);
        }

        public void clean(PendingPhoto p) {
            photosToLoad.remove(p);
        }
    }

    /**
     * Fixed set of loader threads, each at priority 4, one below the normal priority of 5.
     */
    private class ThreadPool {
        PhotosLoader[] threads;

        public ThreadPool(int size) {
            synchronized (threads = new PhotosLoader[size]) {
                for (int i = 0; i < size; i++) {
                    try {
                        threads[i] = new PhotosLoader();
                        threads[i].setPriority(4);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Starts only threads still in the NEW state, so a second call leaves running threads
         * alone instead of failing.
         */
        public void start() {
            for (PhotosLoader pl : threads)
                try {
                    if (pl.getState() == Thread.State.NEW) {
                        pl.start();
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
        }

        private class PhotosLoader extends Thread {
            @Override
            public void run() {
                try {
                    while (true) {
                        if (Thread.interrupted()) {
                            break;
                        }

                        final PendingPhoto photoToLoad = (PendingPhoto) photoQueue.photosToLoad.take();
                        if (photoToLoad == null) {
                            continue;
                        }

                        final CachableImage imageView = (CachableImage) photoToLoad.imageView.get();
                        final String url = photoToLoad.url;
                        // Skips requests whose target has been collected.
                        boolean valid = imageView != null && url != null && url.length() > 0;
                        if (!valid) {
                            continue;
                        }

                        final Bitmap bmp = getBitmap(url, imageView.getType(), imageView.getIsLarge());
                        if (bmp != null) {
                            // The target may have been reused for another source during loading,
                            // so the bitmap is delivered only if the target still wants this url.
                            if (imageView.getImageSrc() != null && imageView.getImageSrc().equals(url)) {
                                // Without a context, the bitmap is set on this loader thread.
                                if (imageView.getViewContext() == null) {
                                    if (imageView.getImageSrc().equals(url)) {
                                        imageView.setBitmap(bmp, false);
                                    }
                                } else {
                                    class BitmapSetter implements Runnable {
                                        @Override
                                        public void run() {
                                            // Checks again on the UI thread, because the source
                                            // may change between posting and running.
                                            if (url.equals(imageView.getImageSrc())) {
                                                imageView.setBitmap(bmp, false);
                                            }
                                        }
                                    }
                                    ((Activity) imageView.getViewContext()).runOnUiThread(new BitmapSetter());
                                }
                            }

                            // Cached only while the target is alive; a bitmap for a collected
                            // target is dropped.
                            if (photoToLoad.imageView.get() != null) {
                                limitedCache.put(photoToLoad.url, bmp);
                            }
                        }
                    }
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
