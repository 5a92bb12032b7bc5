/*
 * Decodes image files and content URIs into Bitmaps, using height-based sampling and retries after
 * OutOfMemoryError. It rotates them by their EXIF orientation, scales them to keep their aspect
 * ratio and crops them about the center. Results are written as JPEG files or inserted into
 * MediaStore. A file typically passes through getBitmap, getRotatedBitmap,
 * getAspectRatioScaledBitmap and getCenterCroppedBitmap, then bitmapToFile. Each transforming step
 * recycles its input bitmap when it returns a different one, so a caller must not use the input
 * after a call unless the same instance came back. No mutable state is shared; syncImage is the
 * only instance method.
 */
package com.bellatia.libjee.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BDImage {

    private static final String TAG = "BDImage";

    /**
     * JPEG quality, on the 0–100 scale of Bitmap.compress, used by every method here that writes a
     * scaled or rotated image.
     */
    public final static int IMAGE_QUALITY = 80;

    public BDImage() {

    }

    public static Bitmap getBitmap(String filePath) {
        // A sample size of 1 does not force a full-size decode; it makes the overload below pick a
        // sample size from the image height.
        return getBitmap(filePath, 1);
    }

    /**
     * Returns null for a null path, a path BDFile.isFile rejects, or when all five decode attempts
     * fail.
     */
    public static Bitmap getBitmap(String filePath, int inSampleSize) {
        Bitmap bmp = null;
        if (filePath == null) {
            return null;
        }
        if (!BDFile.isFile(filePath)) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels, and the
        // automatic sample size below depends on them.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;

        if (inSampleSize > 1) {
            options.inSampleSize = inSampleSize;
        } else {
            // Only the height is checked, so a wide but short image is not reduced. Example:
            // outHeight 5000 gives ceil(5000 / 2048) = ceil(2.44) = 3.
            if (options.outHeight > 2048) {
                options.inSampleSize = (int) Math.ceil((float) options.outHeight / (float) 2048);
            } else {
                options.inSampleSize = 1;
            }
        }

        // Each OutOfMemoryError doubles the sample size before the next try, for example 1, 2, 4,
        // 8, 16 over five attempts. A null result or any other exception retries with the options
        // unchanged.
        int maxTryCount = 5;
        for (int i = 0; i < maxTryCount; i++) {
            try {
                bmp = BitmapFactory.decodeFile(filePath, options);
                if (bmp != null) {
                    return bmp;
                }

            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                if (e instanceof OutOfMemoryError) {
                    options.inSampleSize *= 2;
                    BDLog.w(TAG, "retry to decodeFile inSampleSize=" + options.inSampleSize);
                } else {
                    e.printStackTrace();
                }
            }
        }

        return bmp;
    }

    /**
     * Takes the smaller of the two ratios, truncated to int, as the sample size. Example:
     * 4000x3000 into 1000x1000 gives ratios 4 and 3, so sample size 3. For 1500x1000 into the same
     * box the ratios are 1.5 and 1.0, so no sampled decode is made and the fallback below runs.
     */
    public static Bitmap getBitmap(String filePath, int maxWidth, int maxHeight) {
        if (!new File(filePath).exists()) {
            return null;
        }
        Bitmap bmp = null;
        if (maxWidth > 0 && maxHeight > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            if (options.outWidth > maxWidth || options.outHeight > maxHeight) {
                float widthRatio = (float) options.outWidth / maxWidth;
                float heightRatio = (float) options.outHeight / maxHeight;
                float ratio = widthRatio <= heightRatio ? widthRatio : heightRatio;
                if (ratio > 1) {
                    bmp = getBitmap(filePath, (int) ratio);
                }
            }
        }
        // This fallback covers bounds that are not positive, an image that already fits, and a
        // sampled decode that returned null. It uses the automatic height-based sample size.
        if (bmp == null) {
            bmp = getBitmap(filePath);
        }
        return bmp;
    }

    public static Bitmap getBitmap(Context context, Uri uri, int inSampleSize) {
        Bitmap bmp = null;
        ParcelFileDescriptor parcelFileDescriptor;
        try {
            // Returns null when the provider gives no descriptor or opening or closing throws
            // IOException.
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            if (parcelFileDescriptor != null) {
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = inSampleSize;
                // The caller's sample size is used as given, with no bounds pass or out-of-memory
                // retry.
                // The descriptor is closed even when decoding throws.
                try {
                    bmp = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                } finally {
                    parcelFileDescriptor.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bmp;
    }

    @SuppressWarnings("deprecation")
    public static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        // ImageDecoder is used from Android Q up and the MediaStore helper below it. Decode
        // failures from either are thrown to the caller rather than turned into null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return MediaStore.Images.Media.getBitmap(resolver, uri);
        } else {
            return ImageDecoder.decodeBitmap(ImageDecoder.createSource(resolver, uri));
        }
    }

    /**
     * Reads only the image header, so no pixel memory is allocated. Returns null for a null path
     * or a path BDFile.isFile rejects.
     */
    public static Rect getBitmapSize(String filePath) {
        if (filePath == null) {
            return null;
        }
        if (!BDFile.isFile(filePath)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return new Rect(0, 0, options.outWidth, options.outHeight);
    }

    public static int getImageDegree(String filePath) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations map to degrees. Every other orientation value,
            // including flipped ones, leaves 0, and so does an IOException reading the EXIF data.
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
            }
        } catch (IOException ignore) {
        }
        return degree;
    }

    /**
     * Decodes the file and applies its EXIF rotation. Getting the degree first lets every retry
     * reuse it.
     */
    public static Bitmap getRotatedBitmap(String filePath) {
        if (filePath == null) {
            return null;
        }
        int degree = getImageDegree(filePath);
        Bitmap bmp = null;
        Bitmap rotatedBmp = null;
        int maxTryCount = 5;
        int inSampleSize = 1;
        for (int i = 0; i < maxTryCount; i++) {
            try {
                bmp = getBitmap(filePath, inSampleSize);
                // A null decode ends the loop at once, since a larger sample size is not tried for
                // it.
                if (bmp == null) {
                    break;
                }
                rotatedBmp = getRotatedBitmap(bmp, degree);
                if (rotatedBmp != null) {
                    return rotatedBmp;
                }
            } catch (Exception e) {
                e.printStackTrace();

            } catch (OutOfMemoryError e) {
                if (!bmp.isRecycled()) {
                    bmp.recycle();
                }
                inSampleSize *= 2;
                BDLog.w(TAG, "retry to decodeFile inSampleSize=" + inSampleSize);
            }
        }

        // Null when the decode failed or all five attempts ran out of memory.
        return rotatedBmp;
    }

    /*
     * create rotated bitmap
     * */
    public static Bitmap getRotatedBitmap(Bitmap bmp, int degree) throws Exception, OutOfMemoryError {
        if (bmp == null) {
            return null;
        }

        Bitmap rotatedBmp = bmp;
        // Zero and negative degrees return the input unchanged, and it is not recycled.
        if (degree > 0) {
            Matrix matrix = new Matrix();
            // The matrix rotates about the center, and createBitmap sizes the result to the
            // rotated bounds. For example, a 4000x3000 bitmap at 90 degrees becomes 3000x4000.
            matrix.postRotate(degree, bmp.getWidth() / (float) 2, bmp.getHeight() / (float) 2);
            BDLog.i(TAG, "rotate to " + degree + "(degree)");
            try {
                rotatedBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                // The input is recycled only when a new bitmap was produced; the caller must use
                // the returned one from then on.
                if (bmp != rotatedBmp) {
                    bmp.recycle();
                }
            } catch (Exception e) {
                throw e;
            } catch (OutOfMemoryError e) {
                throw e;
            }
            BDLog.i(TAG, "rotated bmp, w: " + rotatedBmp.getWidth() + ", h: " + rotatedBmp.getHeight());
        }

        return rotatedBmp;
    }

    /**
     * The file is decoded with automatic height-based sampling and without EXIF rotation before
     * scaling.
     */
    public static Bitmap getAspectRatioScaledBitmap(String filePath, int width, int height, boolean largerFirst, boolean isSmallZoom) {
        if (filePath == null) {
            return null;
        }
        if (!BDFile.isFile(filePath)) {
            return null;
        }

        Bitmap originalBitmap = getBitmap(filePath);
        return getAspectRatioScaledBitmap(originalBitmap, width, height, largerFirst, isSmallZoom);
    }

    public static Bitmap getAspectRatioScaledBitmap(Bitmap bmp, int newW, int newH, boolean largerFirst, boolean isSmallZoom) {
        if (bmp == null) {
            return null;
        }

        int w = bmp.getWidth();
        int h = bmp.getHeight();

        // Unless isSmallZoom is set, a bitmap smaller than the target on both sides is returned as
        // is, so it is not enlarged. Example: 200x100 against 400x400. This shortcut does not
        // apply when either target side is 0.
        if (!isSmallZoom && w < newW && h < newH && newW != 0 && newH != 0) {
            return bmp;
        }

        // A zero target side is derived from the other side at the source aspect ratio. Example:
        // 4000x3000 with newW 0 and newH 600 gives newW = 600 * 4000 / 3000 = 800.
        if (newW == 0) {
            newW = (int) ((float) newH * w / h);
        } else if (newH == 0) {
            newH = (int) ((float) newW * h / w);
        } else {
            // Ratios are height over width. Example: 4000x3000 (0.75) into 800x800 (1.0). With
            // largerFirst the height becomes 800 * 3000 / 4000 = 600, giving 800x600 inside the
            // box. Without it the width becomes 800 * 4000 / 3000 = 1066, giving 1066x800, which
            // covers the box.
            float targetRatio = newH / (float) newW;
            float currentRatio = h / (float) w;
            if (largerFirst) {
                if (targetRatio < currentRatio) {
                    newW = (int) ((float) newH * w / h);
                } else if (targetRatio > currentRatio) {
                    newH = (int) ((float) newW * h / w);
                }
            } else {
                if (targetRatio > currentRatio) {
                    newW = (int) ((float) newH * w / h);
                } else if (targetRatio < currentRatio) {
                    newH = (int) ((float) newW * h / w);
                }
            }
        }

        // Both sides 0, or a derived side truncated to 0 for a very thin image, leaves the input
        // unchanged and unrecycled.
        if (newW == 0 || newH == 0) {
            // invalid width, height
            return bmp; // return originnal
        }

        Bitmap scaledBitmap = null;

        try {
            // use filtering to avoid jagged edges
            scaledBitmap = Bitmap.createScaledBitmap(bmp, newW, newH, true);

            // The source is recycled only once a distinct scaled bitmap exists.
            if (scaledBitmap != null && bmp != scaledBitmap) {
                bmp.recycle();
            }

        } catch (Exception e) {
            BDLog.e(TAG, "exception getAspectRatioScaledBitmap createScaledBitmap: " + e.toString() + ", allocNativeHeap size: " + Debug.getNativeHeapAllocatedSize());
            e.printStackTrace();
        } catch (Error error) {
            BDLog.e(TAG, "error getAspectRatioScaledBitmap createScaledBitmap: " + error.toString() + ", allocNativeHeap size: " + Debug.getNativeHeapAllocatedSize());
            error.printStackTrace();
        }

        return scaledBitmap;
    }

    /**
     * Return codes: -1 for a null or rejected source path, -2 when decoding or rotation gave
     * nothing, -3 when scaling gave nothing, and 0 after the write has been attempted.
     */
    public static int makeAspectRatioScaledImage(String srcFilePath, String destFilePath, int width, int height, boolean largerFirst) {
        if (srcFilePath == null) {
            return -1;
        }
        if (!BDFile.isFile(srcFilePath)) {
            return -1;
        }

        Bitmap originalBitmap = getRotatedBitmap(srcFilePath);
        if (originalBitmap == null) {
            return -2;
        }

        Bitmap createdBmp = getAspectRatioScaledBitmap(originalBitmap, width, height, largerFirst, false);
        if (createdBmp == null) {
            return -3;
        }
        // The isRecycled check avoids recycling a second time, since getAspectRatioScaledBitmap
        // already recycled the original whenever it returned a new bitmap.
        if (createdBmp != originalBitmap && originalBitmap != null && originalBitmap.isRecycled() == false) {
            originalBitmap.recycle();
        }

        bitmapToFile(createdBmp, destFilePath, IMAGE_QUALITY);

        // The written bitmap is recycled here because nothing is returned to the caller.
        if (createdBmp != null && createdBmp.isRecycled() == false) {
            createdBmp.recycle();
        }

        return 0;
    }

    public static Bitmap getCenterCroppedBitmap(Bitmap bmp, int newW, int newH) {
        if (bmp == null) {
            return null;
        }

        int w = bmp.getWidth();
        int h = bmp.getHeight();

        // Integer halving of the excess gives the top-left offset; it is negative when the target
        // is larger on that side. Example: 1066x800 to 800x800 gives x = 133 and y = 0.
        int x = (w - newW) / 2;
        int y = (h - newH) / 2;

        // The crop is skipped only when neither side exceeds the target; a source larger on one
        // side alone is cropped on that side only, keeping the other side whole.
        if (x <= 0 && y <= 0) {
            return bmp; // return originnal
        }

        Bitmap croppedBitmap = null;

        try {
            BDLog.i(TAG, "getCenterCroppedBitmap, " + x + ", " + y + ", " + newW + ", " + newH);
            // Offsets are clamped to 0 and the size to the source, so the crop stays inside the
            // bitmap. In the example the crop is columns 133 to 932 at full height.
            croppedBitmap = Bitmap.createBitmap(bmp, Math.max(x, 0), Math.max(y, 0), Math.min(newW, w), Math.min(newH, h));
            if (bmp != croppedBitmap) {
                bmp.recycle();
            }

        } catch (Exception e) {
            BDLog.e(TAG, "exception getCenterCroppedBitmap createBitmap: " + e.toString() + ", allocNativeHeap size: " + Debug.getNativeHeapAllocatedSize());
            e.printStackTrace();
        } catch (Error error) {
            BDLog.e(TAG, "error getCenterCroppedBitmap createBitmap: " + error.toString() + ", allocNativeHeap size: " + Debug.getNativeHeapAllocatedSize());
            error.printStackTrace();
        }

        return croppedBitmap;
    }

    public static Bitmap getCenterScaledCroppedBitmap(String filePath, int width, int height, boolean largerFirst, boolean isSmallZoom) {
        if (!BDFile.isFile(filePath)) {
            return null;
        }

        // Scaling and cropping use the same target. Without largerFirst the scaled image covers
        // the target, so when scaling occurs the crop trims it to width x height.
        Bitmap scaledBitmap = getAspectRatioScaledBitmap(filePath, width, height, largerFirst, isSmallZoom);
        Bitmap scaledAndCroppedBitmap = getCenterCroppedBitmap(scaledBitmap, width, height);
        return scaledAndCroppedBitmap;
    }

    public static Bitmap getCenterScaledCroppedBitmap(Bitmap bmp, int width, int height, boolean largerFirst, boolean isSmallZoom) {
        if (bmp == null) {
            return null;
        }

        // The input bitmap may be recycled by either step; use only the returned bitmap.
        Bitmap scaledBitmap = getAspectRatioScaledBitmap(bmp, width, height, largerFirst, isSmallZoom);
        Bitmap scaledAndCroppedBitmap = getCenterCroppedBitmap(scaledBitmap, width, height);
        return scaledAndCroppedBitmap;
    }

    public static boolean makeCenterScaledCroppedImage(Bitmap bmp, String destFilePath, int width, int height, int degree, boolean isSmallZoom) {
        if (bmp == null) {
            return false;
        }
        BDLog.i(TAG, "makeCenterScaledCroppedImage, isRecycled: " + bmp.isRecycled());
        int oriW = bmp.getWidth();
        int oriH = bmp.getHeight();
        int croppedW;
        int croppedH;
        // The crop takes the target aspect ratio, measured before rotation, and keeps the shorter
        // source side whole. Example: 4000x3000 with a 600x800 target keeps height 3000 and sets
        // the width to 3000 * 600 / 800 = 2250, a centered crop at x = 875.
        if (oriW < oriH) {
            croppedW = oriW;
            croppedH = (int) ((float) oriW * height / (float) width);

        } else if (oriW > oriH) {
            croppedH = oriH;
            croppedW = (int) ((float) oriH * width / (float) height);

        } else {
            croppedW = oriW;
            croppedH = oriH;
        }

        Bitmap croppedBmp = getCenterCroppedBitmap(bmp, croppedW, croppedH);
        if (croppedBmp == null) {
            return false;
        }

        BDLog.i(TAG, "croppedBmp, isRecycled: " + croppedBmp.isRecycled() + ", w: " + croppedBmp.getWidth() + ", h: " + croppedBmp.getHeight());

        // keeps the cropped bitmap if rotation fails
        Bitmap rotatedBmp = croppedBmp;

        try {
            // On success the rotation recycles croppedBmp whenever it returns a new bitmap.
            rotatedBmp = getRotatedBitmap(croppedBmp, degree);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        BDLog.i(TAG, "roratedBmp, isRecycled: " + rotatedBmp.isRecycled() + ", w: " + rotatedBmp.getWidth() + ", h: " + rotatedBmp.getHeight());
        // The last argument is false, so scaling never enlarges here; isSmallZoom is passed in the
        // position that selects the fitting rule.
        Bitmap scaledBmp = getAspectRatioScaledBitmap(rotatedBmp, width, height, isSmallZoom, false);
        if (scaledBmp == null) {
            return false;
        }

        BDLog.i(TAG, "scaledBmp, isRecycled: " + scaledBmp.isRecycled() + ", w: " + scaledBmp.getWidth() + ", h: " + scaledBmp.getHeight());
        // The result reflects only the JPEG write; the scaled bitmap is recycled either way.
        boolean result = bitmapToFile(scaledBmp, destFilePath, IMAGE_QUALITY);
        if (scaledBmp != null) {
            scaledBmp.recycle();
        }
        return result;
    }

    public static boolean makeCenterScaledCroppedImage(String srcFilePath, String destFilePath, int width, int height, boolean isSmallZoom) {
        if (!BDFile.isFile(srcFilePath)) {
            return false;
        }

        // Up to three attempts are made: automatic sampling, then sample 2, then sample 4. Each
        // attempt decodes again because a failed attempt may have recycled its bitmap, and the
        // EXIF degree is read again each time.
        boolean result = makeCenterScaledCroppedImage(getBitmap(srcFilePath), destFilePath, width, height, getImageDegree(srcFilePath), isSmallZoom);
        if (!result) {
            result = makeCenterScaledCroppedImage(getBitmap(srcFilePath, 2), destFilePath, width, height, getImageDegree(srcFilePath), isSmallZoom);
            if (!result) {
                result = makeCenterScaledCroppedImage(getBitmap(srcFilePath, 4), destFilePath, width, height, getImageDegree(srcFilePath), isSmallZoom);
            }
        }

        return result;
    }

    /**
     * The whole JPEG is encoded into memory before the file is opened. Returns true only when the
     * bytes are written and both streams close without an exception; a null bitmap gives false.
     */
    public static boolean bitmapToFile(Bitmap bitmap, String destPath, int quality) {
        boolean result = false;
        if (bitmap == null) {
            return false;
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(destPath);
            // Creates the file if it is missing; an existing file is truncated by the
            // FileOutputStream that follows.
            file.createNewFile();

            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(outputStream.toByteArray());
            fileOutputStream.close();
            outputStream.close();
            result = true;

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            // The finally block closes the streams when an exception skipped the closes inside the
            // try.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();

                } catch (IOException ignore) {
                }
            }

            try {
                outputStream.close();

            } catch (IOException ignore) {
            }
        }
        return result;
    }

    /**
     * Overwrites the source file with the rotated image scaled to the given width; if the width
     * already matches, only a rotated image is written, at its own size.
     */
    public static void saveRotatedImage(String srcFilePath, int width) {
        Bitmap rotatedBmp = getRotatedBitmap(srcFilePath);
        if (rotatedBmp == null) {
            return;
        }

        int w = rotatedBmp.getWidth();
        int h = rotatedBmp.getHeight();
        int newW = width;
        // When the image is already the requested width, the height is kept only if the EXIF
        // orientation needed a rotation; otherwise it is 0 and nothing is written. Example: a
        // rotated 3000x4000 image with width 1000 gives newH = 1000 * 4000 / 3000 = 1333.
        int newH = getImageDegree(srcFilePath) != 0 ? h : 0;
        if (w != width) {
            newH = (int) ((float) newW * h / w);
        }

        if (newW != 0 && newH != 0) {
            BDLog.i(TAG, "saveRotatedImage, newW: " + newW + ", newH: " + newH);
            rotatedBmp = Bitmap.createScaledBitmap(rotatedBmp, newW, newH, true);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            rotatedBmp.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, outputStream);
            FileOutputStream fileOutputStream = null;
            try {
                // The encoded image replaces the source file at the same path.
                File file = new File(srcFilePath);
                file.createNewFile();

                fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(outputStream.toByteArray());
                fileOutputStream.close();
                outputStream.close();

            } catch (Exception ex) {
                ex.printStackTrace();

            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();

                    } catch (IOException ignore) {
                    }
                }

                try {
                    outputStream.close();

                } catch (IOException ignore) {
                }
            }
        }
    }

    public static boolean screenCapture(View view, String filePath, int width, Bitmap.CompressFormat compressFormat, int quality) {

        // A width of 0 selects the view's measured width, and the height is always the measured
        // height. The view must already be measured, or the method returns false.
        if (width == 0) {
            width = view.getMeasuredWidth();
        }
        int height = view.getMeasuredHeight();
        Log.i(TAG, "screen capture: " + width + ", " + height);
        if (width == 0 || height == 0) {
            return false;
        }

        Bitmap bmp = null;
        try {
            // If ARGB_8888 runs out of memory, RGB_565 is tried, at 2 bytes per pixel instead of 4
            // and with no alpha. Both failing gives false.
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError ex) {
            try {
                bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError ex2) {
                ex2.printStackTrace();
                return false;
            }
        }

        Canvas canvas = new Canvas(bmp);
        // The view draws at its own size, so content beyond the given width is clipped.
        view.draw(canvas);

        File file = new File(filePath);
        OutputStream fileOutputStream = null;
        boolean result = false;
        try {
            fileOutputStream = new FileOutputStream(file);
            Log.i(TAG, "screen capture: " + filePath);
            bmp.compress(compressFormat, quality, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            // The result becomes true once compressing, flushing and closing finish without an
            // IOException.
            result = true;

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();

                } catch (IOException ignore) {
                }
            }
        }

        // The bitmap is local to this method, so it is recycled whatever the outcome.
        bmp.recycle();

        return result;
    }

    public static boolean screenCapture(View cView, String filePath, Bitmap.CompressFormat compressFormat, int quality) {
        // Captures the view at its full measured width.
        return screenCapture(cView, filePath, 0, compressFormat, quality);
    }

    /**
     * Inserts the image with its information into the MediaStore.
     */
    public Uri syncImage(ContentResolver resolver, String title,
                         long dateTaken, Location location, String path, int orientation) {
        // Inserts a row into the external images collection, with the file path in the DATA
        // column. Returns whatever the resolver's insert returns.
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues(7);
        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, BDFile.getFileName(path));
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        // Latitude and longitude are added only when a location is given; otherwise those columns
        // are left out.
        if (location != null) {
            values.put(MediaStore.Images.ImageColumns.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, location.getLongitude());
        }
        return resolver.insert(uri, values);
    }
}
