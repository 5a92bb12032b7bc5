/*
 * Downloads images by URL, keeps each one as a file in a disk cache directory, and fades results
 * in over 200 ms. getBitmap first tries to decode the cached file. Otherwise it streams the URL
 * into that file with CopyStream, closes it and decodes it, deleting the file on any IOException.
 * clearCache empties both the memory cache and the directory, and instance keeps one shared loader
 * sized the same way as the local loader.
 */
package com.bellatia.libjee.utils.imageloader;

import android.graphics.Bitmap;

import com.bellatia.libjee.utils.BDFile;
import com.bellatia.libjee.utils.BDImage;
import com.bellatia.libjee.utils.Device;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class RemoteImageLoader extends BaseImageLoader {
    private final String TAG = "RemoteImageLoader";
    private static RemoteImageLoader sInstance = null;
    private File mCacheDir;

    public RemoteImageLoader(String diskCachePath, int cacheSize) {
        super(cacheSize);

        setInterlaceDuration(200);
        // A path that is not an existing directory leaves mCacheDir null.
        if (diskCachePath != null && BDFile.isDir(diskCachePath)) {
            mCacheDir = new File(diskCachePath);
        }
    }

    @Override
    public void clearCache() {
        mCache.evictAll();
        if (mCacheDir == null) {
            return;
        }
        // listFiles returns null when the directory is gone or cannot be read, and nothing is
        // deleted then.
        File[] files = mCacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            f.delete();
        }
    }

    /**
     * Read or write errors are passed on, so the caller can drop a partial file.
     */
    private void CopyStream(InputStream is, OutputStream os) throws IOException {
        final int buffer_size = 1024;
        byte[] bytes = new byte[buffer_size];
        while (true) {
            // Copies in 1 KB chunks until read returns -1 at end of stream. count can be smaller
            // than the buffer, so only count bytes are written.
            int count = is.read(bytes, 0, buffer_size);
            if (count == -1) {
                break;
            }
            os.write(bytes, 0, count);
        }
    }

    public static RemoteImageLoader instance(String string) {
        if (sInstance == null) {
            float cache = Runtime.getRuntime().maxMemory() * 0.14285715f;
            int cacheSize = Math.round((cache - Device.getDefaultLoadFactor()) / 1024.0f);
            sInstance = new RemoteImageLoader(string, cacheSize);
        }
        return sInstance;
    }

    @Override
    protected Bitmap getBitmap(String key) {
        final File file;
        Bitmap ret = null;
        // The file name is the decimal hash code of the URL; two URLs with the same hash share
        // one file.
        String fileName = String.valueOf(key.hashCode());
        file = new File(mCacheDir, fileName);
        String filepath = file.getPath();
        // A file that exists but does not decode falls through and is overwritten by a fresh
        // download.
        if (file.exists()) {
            if ((ret = BDImage.getBitmap(filepath)) != null) {
                return ret;
            }
        }

        InputStream is = null;
        OutputStream os = null;

        try {
            URL imageUrl = new URL(key);
            is = imageUrl.openStream();
            os = new FileOutputStream(file);
            CopyStream(is, os);
            // Closing before decoding makes sure all bytes are on disk. The second close in
            // finally has no further effect on a FileOutputStream.
            os.close();
            ret = BDImage.getBitmap(filepath);
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written file would be decoded as if complete on the next call.
            file.delete();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
            }
        }
        return ret;
    }

}
