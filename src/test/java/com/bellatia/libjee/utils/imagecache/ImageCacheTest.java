/*
 * Tests ImageCache loading a bitmap from a local file, keeping it in memory, writing a disk copy,
 * and downloading URL sources from a local HTTP server. Image is a CachableImage with no view
 * context. Each bitmap handed to setBitmap, or "cleared" for null, goes into a blocking queue.
 * Loading runs on another thread, so the test polls that queue with timeouts.
 */
package com.bellatia.libjee.utils.imagecache;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {
    @Rule public TemporaryFolder mTmp = new TemporaryFolder();

    /** A view-less CachableImage: the cache then hands the bitmap over on its loader thread. */
    static class Image implements CachableImage {
        final LinkedBlockingQueue<Object> shown = new LinkedBlockingQueue<>();
        String src;
        SRCTYPE type;

        public void setBitmap(Bitmap bm, boolean isAnimating) { shown.add(bm == null ? "cleared" : bm); }
        public Context getViewContext() { return null; }
        public void setImageSrc(String url) { src = url; }
        public String getImageSrc() { return src; }
        public void setType(SRCTYPE t) { type = t; }
        public SRCTYPE getType() { return type; }
        public void setIsLarge(boolean isLarge) { }
        public boolean getIsLarge() { return false; }
    }

    private File png(String name, int w, int h) throws Exception {
        File f = new File(mTmp.getRoot(), name);
        // ImageIO writes a real PNG of the given size, so the decoded bitmap's dimensions can be
        // checked.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    @Test
    public void servesFromSourceThenMemoryThenDisk() throws Exception {
        File f = png("a.png", 30, 20);
        ImageCache cache = new ImageCache(1024);
        Image img = new Image();
        // A miss returns false. The target is first cleared with a null bitmap, and the decoded
        // bitmap arrives later.
        assertFalse(cache.loadImage(img, f.getPath(), 0, CachableImage.SRCTYPE.SDCARD));
        assertEquals("cleared", img.shown.poll(5, TimeUnit.SECONDS));
        Bitmap b = (Bitmap) img.shown.poll(10, TimeUnit.SECONDS);
        assertEquals(30, b.getWidth());

        // now in memory: shown at once, same bitmap
        for (int i = 0; i < 100 && !cache.loadImage(new Image(), f.getPath()); i++) Thread.sleep(20);
        Image again = new Image();
        assertTrue(cache.loadImage(again, f.getPath()));
        // A poll with no timeout works because a true return means the bitmap was already handed
        // over, and assertSame shows it is the very object kept in memory.
        assertSame(b, again.shown.poll());

        // the disk writer keeps a copy named by the path's hash; it outlives the source file
        File disk = new File(ImageCache.getCacheDirectory(), String.valueOf(f.getPath().hashCode()));
        for (int i = 0; i < 200 && disk.length() == 0; i++) Thread.sleep(25);
        assertTrue(f.delete());
        // A new cache starts with nothing in memory and the source file is gone, so height 20 can
        // only come from the disk copy.
        Bitmap fromDisk = new ImageCache(1024).getBitmap(f.getPath(), CachableImage.SRCTYPE.SDCARD);
        assertEquals(20, fromDisk.getHeight());
    }

    @Test
    public void urlSourcesAreDownloadedButLargeOnesAreNot() throws Exception {
        byte[] body = java.nio.file.Files.readAllBytes(png("u.png", 12, 8).toPath());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same PNG.
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            ImageCache cache = new ImageCache(1024);
            assertEquals(12, cache.getBitmap(base + "/x.png", CachableImage.SRCTYPE.URL).getWidth());
            // The third argument marks the image as large, and then null comes back even though
            // the server would answer.
            assertNull(cache.getBitmap(base + "/large.png", CachableImage.SRCTYPE.URL, true));
            // An unparsable URL gives null rather than an exception.
            assertNull(cache.getBitmap("not a url", CachableImage.SRCTYPE.URL));
        } finally {
            server.stop(0);
        }
    }
}
