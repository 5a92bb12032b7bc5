/*
 * Tests LocalImageLoader and RemoteImageLoader filling ImageViews. The stub comes first, then a
 * bitmap decoded on the loader thread and posted to the main looper. The tests also cover memory
 * hits, recycled views whose key changed, and RemoteImageLoader's disk folder. shown idles the
 * main looper for up to 400 × 25 ms, about 10 s, so the posted result gets applied, and fails if
 * no bitmap appears. Each test calls stopThread at the end to stop the loader's thread.
 */
package com.bellatia.libjee.utils.imageloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    @Rule public TemporaryFolder mTmp = new TemporaryFolder();

    private static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static Bitmap bitmap(ImageView v) {
        // Anything but a BitmapDrawable, such as the stub's ColorDrawable, gives null.
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
    }

    private static Bitmap shown(ImageView v) throws InterruptedException {
        for (int i = 0; i < 400 && bitmap(v) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertNotNull("no image shown", bitmap(v));
        return bitmap(v);
    }

    @Test
    public void localLoaderShowsTheFileThenServesItFromMemory() throws Exception {
        File f = mTmp.newFile("a.png");
        java.nio.file.Files.write(f.toPath(), png(40, 30));
        LocalImageLoader loader = new LocalImageLoader(1024);
        // A color resource as the stub shows up as a ColorDrawable, which is what the next
        // assertion checks.
        loader.setStubImageResId(android.R.color.darker_gray);
        ImageView v = new ImageView(RuntimeEnvironment.getApplication());
        loader.displayImage(f.getPath(), 0, v);
        // the stub stands in until the loader thread's result is posted
        assertTrue(v.getDrawable() instanceof android.graphics.drawable.ColorDrawable);
        Bitmap b = shown(v);
        assertEquals(40, b.getWidth());

        ImageView v2 = new ImageView(RuntimeEnvironment.getApplication());
        loader.displayImage(f.getPath(), 0, v2);
        // The second display of the same path is served from memory synchronously, with the same
        // Bitmap object and no idling needed.
        assertSame(b, bitmap(v2));
        // A null key removes the view's bitmap.
        loader.displayImage(null, 0, v2);
        assertNull(bitmap(v2));
        loader.stopThread();
    }

    /** Shows from, waits until the loader posts its image, then gives the view the key to. */
    private static void recycle(BaseImageLoader loader, ImageView v, String from, String to) throws InterruptedException {
        loader.displayImage(from, 0, v);
        // isIdle turns false once the loader has posted its result. The result is left unrun, so
        // it is applied only after the view already carries the new key.
        for (int i = 0; i < 400 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(25);
        loader.displayImage(to, 0, v);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRecycledViewKeepsItsNewKeysImage() throws Exception {
        File a = mTmp.newFile("a.png"), b = mTmp.newFile("b.png"), c = mTmp.newFile("c.png");
        java.nio.file.Files.write(a.toPath(), png(40, 30));
        java.nio.file.Files.write(b.toPath(), png(20, 10));
        java.nio.file.Files.write(c.toPath(), png(20, 10));
        LocalImageLoader loader = new LocalImageLoader(1024);
        ImageView v = new ImageView(RuntimeEnvironment.getApplication());
        loader.displayImage(a.getPath(), 0, v);
        Bitmap shownA = shown(v);
        // b's image arrives after the view was given a again (from memory), c's after no key
        recycle(loader, v, b.getPath(), a.getPath());
        // b's late result is dropped because the view's key is now a, whose bitmap came from
        // memory.
        assertSame(shownA, bitmap(v));
        recycle(loader, v, c.getPath(), null);
        // After a null key, c's late result is dropped as well and the view stays empty.
        assertNull(bitmap(v));
        loader.stopThread();
    }

    @Test
    public void remoteLoaderDownloadsOnceThenReadsItsDiskCache() throws Exception {
        byte[] body = png(20, 10);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A one-element array lets the server-thread lambda count requests.
        int[] hits = {0};
        server.createContext("/", ex -> {
            hits[0]++;
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/p.png";
        File dir = mTmp.newFolder("cache");
        try {
            RemoteImageLoader loader = new RemoteImageLoader(dir.getPath(), 1024);
            ImageView v = new ImageView(RuntimeEnvironment.getApplication());
            loader.displayImage(url, 0, v);
            assertEquals(20, shown(v).getWidth());
            // The disk copy is named String.valueOf(url.hashCode()) inside the given folder.
            assertTrue(new File(dir, String.valueOf(url.hashCode())).isFile());
            loader.stopThread();
            // without a cache folder the file is kept in the working directory and read from there
            try {
                // With a null folder, the bare hash name is a relative path resolved against the
                // working directory, and the finally block deletes it.
                assertEquals(20, new RemoteImageLoader(null, 1024).getBitmap(url).getWidth());
            } finally {
                new File(String.valueOf(url.hashCode())).delete();
            }
        } finally {
            server.stop(0);
        }
        // The second loader does not share the first one's folder, so it downloads again.
        assertEquals(2, hits[0]); // one download for each loader

        // the server is gone: a new loader still finds the image on disk
        RemoteImageLoader again = new RemoteImageLoader(dir.getPath(), 1024);
        ImageView v = new ImageView(RuntimeEnvironment.getApplication());
        // The server is stopped, so height 10 can only come from the file in dir.
        again.displayImage(url, 0, v);
        assertEquals(10, shown(v).getHeight());
        again.clearCache();
        // clearCache leaves the folder empty.
        assertEquals(0, dir.list().length);
        again.stopThread();
    }
}
