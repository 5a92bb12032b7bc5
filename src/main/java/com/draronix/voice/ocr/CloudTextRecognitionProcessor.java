/*
 * Sends camera frames to the Firebase cloud text recognizer and passes the recognized text, as one
 * string, to a registered listener. The base class calls detectInImage and then onSuccess or
 * onFailure with the task result. Calling stop sets a flag that makes onSuccess drop results until
 * the next detectInImage call clears it.
 */
package com.draronix.voice.ocr;

import android.graphics.Bitmap;
import android.util.Log;

import com.draronix.voice.ocr.common.FrameMetadata;
import com.draronix.voice.ocr.common.GraphicOverlay;
import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

/**
 * Processor for the cloud text detector.
 */
public class CloudTextRecognitionProcessor extends VisionProcessorBase<FirebaseVisionText> {

    private static final String TAG = "CloudTextRecProc";

    private final FirebaseVisionTextRecognizer detector;

    /**
     * Set by stop and cleared at each detection start; only onSuccess reads it, so failures still
     * reach the listener after stop.
     */
    boolean mIsStopped = false;

    OnTextRecognitionListener mListener;

    public interface OnTextRecognitionListener {
        public void onFailure(Exception e);

        public void onSuccess(String text);
    }

    public CloudTextRecognitionProcessor() {
        detector = FirebaseVision.getInstance().getCloudTextRecognizer();
        Log.d(TAG, "CloudTextRecognitionProcessor, detector: " + detector);
    }

    @Override
    protected Task<FirebaseVisionText> detectInImage(FirebaseVisionImage image) {
        // Clearing the flag here re-enables delivery for this request and for any earlier one
        // still pending.
        mIsStopped = false;
        return detector.processImage(image);
    }

    @Override
    protected void onFailure(Exception e) {
        Log.w(TAG, "Cloud Text detection failed." + e);
        if (mListener != null) {
            mListener.onFailure(e);
        }
    }

    @Override
    protected void onSuccess(
            Bitmap originalCameraImage,
            FirebaseVisionText results,
            FrameMetadata frameMetadata,
            GraphicOverlay graphicOverlay) {
        if (mIsStopped) return;
        // A null result is reported as a failure with a null exception, so listeners must accept
        // null in onFailure.
        if (results == null) {
            if (mListener != null) {
                mListener.onFailure(null);
            }
            return;
        }
        Log.d(TAG, "onSuccess, text: " + results.getText());
        if (mListener != null) {
            mListener.onSuccess(results.getText());
        }
    }

    public void setOnTextRecognitionListener(OnTextRecognitionListener listener) {
        mListener = listener;
    }

    @Override
    public void stop() {
        Log.d(TAG, "stop");
        mIsStopped = true;
    }
}
