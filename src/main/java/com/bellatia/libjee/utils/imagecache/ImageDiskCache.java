/*
 * Stores decoded bitmaps as files in the app cache directory, named by the decimal hash code of
 * their source string, and decodes them back on lookup. One background thread, started in the
 * constructor, writes the queued saves, so add returns at once. addBlocking instead writes a raw
 * stream on the caller's thread. The queue holds bitmaps weakly, so a bitmap collected before its
 * turn is not saved.
 */
package com.bellatia.libjee.utils.imagecache;

import android.graphics.Bitmap;

import com.bellatia.libjee.utils.BDFile;
import com.bellatia.libjee.utils.BDLog;
import com.bellatia.libjee.utils.PDevice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class ImageDiskCache {

    private final String TAG = "ImageDiskCache";
    private File cacheDir;
    private BlockingQueue saveQueue;
    private CachingThread saveThread;

    private static ImageDiskCache instance;

    /**
     * Lazily creates the shared instance; creating it also starts the writer thread.
     */
    public static ImageDiskCache getInstance() {
        if (instance == null) {
            instance = new ImageDiskCache();
        }

        return instance;
    }

    public ImageDiskCache() {
        cacheDir = ImageCache.getCacheDirectory();

        // Bounded queue: when it is full, add fails instead of blocking.
        saveQueue = new ArrayBlockingQueue(PDevice.getDefaultLoadFactor() * 64);
        saveThread = new CachingThread();
        saveThread.setPriority(4);
        saveThread.start();
    }

    /**
     * Returns false when the queue is full, since add on a full queue throws.
     */
    public boolean add(Bitmap bm, String url) {
        try {
            CacheBitmap c = new CacheBitmap(new WeakReference(bm), url);
            saveQueue.add(c);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public File addBlocking(InputStream in, String filename) {
        // Uses the same naming as get, so get finds a file written here for the same string.
        String name = String.valueOf(filename.hashCode());
        File cacheFile = new File(cacheDir, name);

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(cacheFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        try {
            int i = in.available();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // Copies the stream, then closes both streams; returns the file, or null if it could not
        // be opened.
        BDFile.copy(in, out);

        try {
            out.flush();
            out.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return cacheFile;
    }

    /**
     * Writes to the given path rather than the hashed name, so get finds the file only if the path
     * matches that scheme.
     */
    public File addBlocking(String filePath, InputStream in, String filename) {
        File cacheFile = new File(filePath);

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(cacheFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        BDFile.copy(in, out);

        try {
            out.flush();
            out.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return cacheFile;
    }

    public Bitmap get(String url) {
        return get(url, false);
    }

    /**
     * Returns null when no file exists; otherwise decodes with the same large-image subsampling as
     * ImageCache.
     */
    public Bitmap get(String url, boolean isLarge) {
        String name = String.valueOf(url.hashCode());
        File file = new File(this.cacheDir, name);

        if (file.exists()) {
            return ImageCache.decodeBitmap(file.getAbsolutePath(), isLarge);
        }
        return null;
    }

    private class CachingThread extends Thread {
        @Override
        public void run() {
            while (true) {
                CacheBitmap c = null;
                try {
                    // Blocks until a save is queued; an interrupt leaves c null and ends the
                    // thread.
                    c = (CacheBitmap) saveQueue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (c == null) {
                    break;
                }

                Bitmap bitmap = (Bitmap) c.bitmapRef.get();
                String url = c.url;

                // Skip entries whose bitmap was collected or never decoded
                if ((bitmap == null) || (url == null)) {
                    continue;
                }

                long t = System.currentTimeMillis();
                BDLog.i(TAG, "saving...");

                // Overwrites any earlier file for the same source.
                String name = String.valueOf(url.hashCode());
                File file = new File(cacheDir, name);

                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    continue;
                }

                // Uses PNG only when the source contains .png, which keeps transparency;
                // everything else is saved as JPEG. Both use quality 100.
                if (!url.contains(".png")) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }

                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }
                BDLog.i(TAG, "saved " + (System.currentTimeMillis() - t) + "ms");
            }
        }
    }

    /**
     * A queued save request pairing a weakly held bitmap with its source string.
     */
    private class CacheBitmap {
        public WeakReference bitmapRef;
        public String url;

        public CacheBitmap(WeakReference bitmapRef, String url) {
            this.bitmapRef = bitmapRef;
            this.url = url;
        }
    }
}
