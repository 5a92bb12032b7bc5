package com.draronix.voice.core;

import android.content.Context;

import com.bellatia.libjee.core.PremiumApi;
import com.draronix.voice.common.BDLog;

/**
 * The premium server's API for this app. The Java system property PROP_PREMIUM_URL (for example
 * "http://127.0.0.1:8089") points it at another server than the code's own host.
 */
public class TtsApi extends PremiumApi {
    public static final String TAG = "TtsApi";
    public static final String PROP_PREMIUM_URL = "voice.premium.url";
    public static final String API_PATH = "voice";
    public static final String SHORT_NAME = "voice";
    public static final String STORE_NAME = "google";

    private static TtsApi sInstance;

    /**
     * The one instance of the running application; a new application (as each test brings) gets
     * a new one.
     */
    public static synchronized TtsApi instance(Context context) {
        Context applContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mApplContext != applContext) {
            if (sInstance != null) {
                sInstance.stop();
            }
            sInstance = new TtsApi(applContext);
        }
        return sInstance;
    }

    private TtsApi(Context applContext) {
        super(applContext, API_PATH, SHORT_NAME, STORE_NAME);
        String url = System.getProperty(PROP_PREMIUM_URL);
        if (url != null && url.length() > 0) {
            if (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }
            mHostAddr = url.substring(url.indexOf("://") + 3);
            mBaseUrl = url + pathOf(mBaseUrl);
            mSecureBaseUrl = url + pathOf(mSecureBaseUrl);
            BDLog.writeFileI(TAG, "premium server: " + mSecureBaseUrl);
        }
    }

    private static String pathOf(String url) {
        return url.substring(url.indexOf('/', url.indexOf("://") + 3));
    }
}
