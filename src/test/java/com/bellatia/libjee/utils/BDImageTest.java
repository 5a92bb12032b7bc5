/*
 * Checks bitmap decoding, subsampling, aspect-ratio scaling, center cropping, rotation and saving
 * against PNGs drawn with java.awt and written by ImageIO. The left half of each test image is red
 * and the right half blue, so pixel checks show which part of the image a crop or scale kept. A
 * second test feeds null or missing sources and expects null, false or -1, and no output file.
 */
package com.bellatia.libjee.utils;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class BDImageTest {
    @Rule public TemporaryFolder mTmp = new TemporaryFolder();

    /** A PNG whose left half is red and right half blue. */
    static File png(File dir, String name, int w, int h) throws Exception {
        // TYPE_INT_RGB has no alpha, so the decoded pixels come out opaque and compare equal to
        // Color.RED and Color.BLUE.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, x < w / 2 ? 0xff0000 : 0x0000ff);
        File f = new File(dir, name);
        ImageIO.write(img, "png", f);
        return f;
    }

    private static void assertSize(int w, int h, Bitmap b) {
        // Width and height are compared as one "WxH" string, so a failure shows both values.
        assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
    }

    @Test
    public void decodeScaleCropRotateAndSave() throws Exception {
        String src = png(mTmp.getRoot(), "a.png", 400, 300).getPath();
        Bitmap b = BDImage.getBitmap(src);
        assertSize(400, 300, b);
        assertEquals(Color.RED, b.getPixel(10, 10));
        assertEquals(Color.BLUE, b.getPixel(390, 10));
        // A sample size of 2 halves each side.
        assertSize(200, 150, BDImage.getBitmap(src, 2));
        // ratios 4 and 3 into 100x100: the smaller one, 3, is the sample size
        assertSize(133, 100, BDImage.getBitmap(src, 100, 100));
        // Zero limits mean no reduction, giving the full 400x300.
        assertSize(400, 300, BDImage.getBitmap(src, 0, 0));
        // taller than 2048 px: subsampled to fit, ceil(5000 / 2048) = 3
        assertSize(33, 1666, BDImage.getBitmap(png(mTmp.getRoot(), "tall.png", 100, 5000).getPath()));
        // The size is read from the file alone, giving the source height of 300.
        assertEquals(300, BDImage.getBitmapSize(src).height());

        // Fit mode (true) scales by min(200/400, 200/300) = 0.5 to 200x150; fill mode (false)
        // scales by 2/3 to 266x200, truncating 266.67.
        assertSize(200, 150, BDImage.getAspectRatioScaledBitmap(BDImage.getBitmap(src), 200, 200, true, false));
        assertSize(266, 200, BDImage.getAspectRatioScaledBitmap(BDImage.getBitmap(src), 200, 200, false, false));
        // A zero limit leaves that side free: width 200 alone gives 200x150, and height 300 alone
        // equals the source, so nothing changes.
        assertSize(200, 150, BDImage.getAspectRatioScaledBitmap(BDImage.getBitmap(src), 200, 0, true, false));
        assertSize(400, 300, BDImage.getAspectRatioScaledBitmap(BDImage.getBitmap(src), 0, 300, true, false));
        // small is 100x75; without upscaling the same object comes back, and with the last flag
        // true it grows to 200x150.
        Bitmap small = BDImage.getBitmap(src, 4);
        assertSame(small, BDImage.getAspectRatioScaledBitmap(small, 200, 200, true, false));
        assertSize(200, 150, BDImage.getAspectRatioScaledBitmap(small, 200, 200, true, true));

        // Scaling to cover 200x200 gives 266x200 and cuts out the middle, so the red-blue edge
        // falls between columns 99 and 100.
        Bitmap crop = BDImage.getCenterCroppedBitmap(BDImage.getBitmap(src), 200, 200);
        assertSize(200, 200, crop);
        assertEquals(Color.RED, crop.getPixel(99, 0));
        assertEquals(Color.BLUE, crop.getPixel(100, 199));
        // A 90-degree turn swaps width and height, and 180 keeps them.
        assertSize(300, 400, BDImage.getRotatedBitmap(BDImage.getBitmap(src), 90));
        assertSize(400, 300, BDImage.getRotatedBitmap(BDImage.getBitmap(src), 180));

        String dest = mTmp.getRoot() + "/out.jpg";
        // 0 means success here and -1 failure; the JPEG written is the fill-scaled 266x200.
        assertEquals(0, BDImage.makeAspectRatioScaledImage(src, dest, 200, 200, false));
        assertSize(266, 200, BDImage.getBitmap(dest));
        assertTrue(BDImage.makeCenterScaledCroppedImage(src, dest, 100, 100, false));
        Bitmap saved = BDImage.getBitmap(dest);
        assertSize(100, 100, saved);
        // JPEG is lossy, so each channel is allowed within 8 of full.
        assertEquals(0xff, Color.red(saved.getPixel(5, 50)), 8);
        assertEquals(0xff, Color.blue(saved.getPixel(95, 50)), 8);
    }

    @Test
    public void missingOrNullSourcesGiveNothing() throws Exception {
        String none = mTmp.getRoot() + "/none.png";
        assertNull(BDImage.getBitmap((String) null));
        assertNull(BDImage.getBitmap(none));
        assertNull(BDImage.getBitmap(none, 10, 10));
        assertNull(BDImage.getBitmapSize(none));
        // A null bitmap from a missing file gives null rather than an exception.
        assertNull(BDImage.getRotatedBitmap(BDImage.getBitmap(none), 90));
        assertEquals(-1, BDImage.makeAspectRatioScaledImage(none, none, 10, 10, true));
        assertFalse(BDImage.makeCenterScaledCroppedImage(none, none, 10, 10, true));
        assertFalse(BDImage.bitmapToFile(null, none, 80));
        // Failed calls must not leave a file behind.
        assertFalse(new File(none).exists());
    }
}
