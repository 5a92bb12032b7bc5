/*
 * Builds and sends requests to a remote purchase server's PHP endpoints for recording, updating
 * and verifying paid users, checking promo codes, counting purchases and uploading log files. The
 * constructor fixes the host, the base URLs and the OS and app details, and creates the single
 * BDHttp instance that every request goes through; stop() cancels its pending work. Each request
 * method form-encodes its parameters with URLEncodedUtils and attaches the common headers from
 * makeRequestHeader, stamped with the current time. It then posts or gets asynchronously. BDHttp
 * listeners log each result and pass the extra code or body to the caller's optional callback.
 */
package com.bellatia.libjee.core;

import android.content.Context;
import android.os.Build;

import com.bellatia.libjee.utils.BDDate;
import com.bellatia.libjee.utils.BDHttp;
import com.bellatia.libjee.utils.BDLog;
import com.bellatia.libjee.utils.BDSystem;
import com.bellatia.libjee.utils.Device;
import com.bellatia.libjee.utils.URLEncodedUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PremiumApi {
    public static final String TAG = "PremiumApi";

    protected Context mApplContext;
    /**
     * Every endpoint URL in this class is built from mSecureBaseUrl plus a script name, so all
     * requests go over HTTPS.
     */
    protected String mBaseUrl, mSecureBaseUrl, mHostAddr, mOsType, mOsVer, mLangCd, mAppShortName, mAppStoreName, mAppVersion;

    protected BDHttp mHttp;

    /**
     * apiPath becomes the path segment after "/app/api/". appShortName becomes the prefix of the
     * custom header names, so "foo" yields "x-foo-devId", "x-foo-langCd" and so on.
     */
    public PremiumApi(Context applContext, String apiPath, String appShortName, String appStoreName) {
        mApplContext = applContext;
        mAppShortName = appShortName;
        mAppStoreName = appStoreName;
        mHostAddr = "www.premium-server.example";
        mBaseUrl = "http://" + mHostAddr + "/app/api/" + apiPath;
        mSecureBaseUrl = "https://" + mHostAddr + "/app/api/" + apiPath;
        mOsType = "Android";
        mOsVer = Build.VERSION.RELEASE;
        mLangCd = Locale.getDefault().getLanguage();
        mAppVersion = BDSystem.getVersion(mApplContext);

        mHttp = new BDHttp();
        // Sets the name of the response header that BDHttp reads as a status code, using the same
        // "x-<appShortName>-" prefix as the request headers.
        mHttp.setXStatusCodeName("x-" + mAppShortName + "-statusCode");
    }

    /**
     * Uses English display names whatever the UI language, so a German locale sends "Germany"
     * rather than "Deutschland".
     */
    private String getDisplayCountry() {
        return BDSystem.getCurrentLocale().getDisplayCountry(Locale.ENGLISH);
    }

    /**
     * Like the country, the language name is rendered in English, for example "German" for a
     * German locale.
     */
    private String getDisplayLang() {
        return BDSystem.getCurrentLocale().getDisplayLanguage(Locale.ENGLISH);
    }

    /**
     * Falls back to the default locale's language code when mLangCd is null and caches it for
     * later headers.
     */
    private String getLangCd() {
        if (mLangCd == null) {
            mLangCd = Locale.getDefault().getLanguage();
        }

        return mLangCd;
    }

    /**
     * Accept-Language is always "ko-KR" whatever the device locale; the device's real language
     * code travels in the x-<appShortName>-langCd header instead. The Date header is formatted in
     * GMT with English day and month names and " GMT" appended, and each call takes the time from
     * its own new BDDate.
     */
    private BDHttp.NameValuePair[] makeRequestHeader(BDDate requestTime) {
        BDHttp.NameValuePair headers[] = {
                new BDHttp.NameValuePair("Accept-Language", "ko-KR"),
                new BDHttp.NameValuePair("Date", requestTime.formatGmt("E, dd MMM yyyy HH:mm:ss", Locale.ENGLISH) + " GMT"),
                new BDHttp.NameValuePair("Host", mHostAddr),
                new BDHttp.NameValuePair("x-" + mAppShortName + "-devId", Device.getDeviceId(mApplContext)),
                new BDHttp.NameValuePair("x-" + mAppShortName + "-langCd", getLangCd()),
                new BDHttp.NameValuePair("Accept-Charset", "utf-8"),
                new BDHttp.NameValuePair("x-" + mAppShortName + "-appVersion", mAppVersion),
        };

        return headers;
    }

    /**
     * Returns without sending anything or calling back only when both deviceId and purchaseToken
     * are null; either one alone is enough to proceed.
     */
    public void addPaidUser(String deviceId, String orderNo, String purchaseToken, String purchaseType, long purchaseTime, int purchaseState, final OnAddPaidUser onAddPaidUser) {
        if (deviceId == null && purchaseToken == null) {
            return;
        }

        BDLog.i(TAG, "add paid user");

        String addPurchaseUrl = mSecureBaseUrl + "/addPaidUser.php";

        ArrayList<BDHttp.NameValuePair> parameters = new ArrayList<>();
        // orderNo and purchaseToken are sent only when a token exists, so a record keyed by device
        // alone omits both fields.
        if (purchaseToken != null) {
            parameters.add(new BDHttp.NameValuePair("orderNo", orderNo));
            parameters.add(new BDHttp.NameValuePair("purchaseToken", purchaseToken));
        }

        parameters.add(new BDHttp.NameValuePair("purchaseType", purchaseType));
        parameters.add(new BDHttp.NameValuePair("deviceId", deviceId));
        // Numeric values are turned into strings by concatenating them with an empty string.
        parameters.add(new BDHttp.NameValuePair("purchaseTime", "" + purchaseTime));
        parameters.add(new BDHttp.NameValuePair("purchaseState", "" + purchaseState));
        parameters.add(new BDHttp.NameValuePair("lang", getDisplayLang()));
        parameters.add(new BDHttp.NameValuePair("country", getDisplayCountry()));
        parameters.add(new BDHttp.NameValuePair("devModel", Build.MODEL));
        parameters.add(new BDHttp.NameValuePair("appstore", mAppStoreName));
        parameters.add(new BDHttp.NameValuePair("appver", mAppVersion));

        // If encoding fails, encodedEntity stays null, no request is made and the callback never
        // fires.
        String encodedEntity = null;
        try {
            encodedEntity = URLEncodedUtils.format(parameters);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (encodedEntity != null) {
            mHttp.post(addPurchaseUrl, makeRequestHeader(new BDDate()), encodedEntity, new BDHttp.OnHttpMethodListener() {
                @Override
                public void onHttpMethodResult(BDHttp.HttpNotifyCode notifyCode, int extraInt, String extraStr) {
                    BDLog.i(TAG, "onHttpPostResult code: " + notifyCode + ", extraCode: " + extraInt + ", result: " + extraStr);
                    if (onAddPaidUser != null) {
                        // Only the extra code reaches the caller; the notify code and the response
                        // body are only logged.
                        onAddPaidUser.onAddPaidUser(extraInt);
                    }
                }
            });
        }
    }

    /**
     * Sends a GET with only the common headers and no parameters, then hands the raw response body
     * to the callback.
     */
    public void getPurchaseCount(final OnGetPurchaseCount onGetPurchaseCount) {
        BDLog.i(TAG, "get purchase count");
        String getPurchaseCountUrl = mSecureBaseUrl + "/getPurchaseCount.php";
        mHttp.get(getPurchaseCountUrl, makeRequestHeader(new BDDate()), new BDHttp.OnHttpMethodListener() {
            @Override
            public void onHttpMethodResult(BDHttp.HttpNotifyCode notifyCode, int extraInt, String extraStr) {
                BDLog.i(TAG, "onHttpPostResult code: " + notifyCode + ", extraCode: " + extraInt + ", result: " + extraStr);

                if (onGetPurchaseCount != null) {
                    onGetPurchaseCount.onGetPurchaseCount(extraStr);
                }
            }
        });
    }

    /**
     * Cancels everything outstanding on the shared BDHttp instance, which covers requests started
     * by any method here.
     */
    public void stop() {
        mHttp.stopAll();
    }

    /**
     * Unlike addPaidUser, there is no null check: the three parameters are added whatever their
     * values.
     */
    public void updatePaidUser(String deviceId, String purchaseToken, int purchaseState, final OnUpdatePaidUser onUpdatePaidUser) {
        BDLog.i(TAG, "update paid user");
        String addPurchaseUrl = mSecureBaseUrl + "/updatePaidUser.php";

        ArrayList<BDHttp.NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BDHttp.NameValuePair("deviceId", deviceId));
        parameters.add(new BDHttp.NameValuePair("purchaseToken", purchaseToken));
        parameters.add(new BDHttp.NameValuePair("purchaseState", "" + purchaseState));

        String encodedEntity = null;
        try {
            encodedEntity = URLEncodedUtils.format(parameters);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (encodedEntity != null) {
            mHttp.post(addPurchaseUrl, makeRequestHeader(new BDDate()), encodedEntity, new BDHttp.OnHttpMethodListener() {
                @Override
                public void onHttpMethodResult(BDHttp.HttpNotifyCode notifyCode, int extraInt, String extraStr) {
                    BDLog.i(TAG, "onHttpPostResult code: " + notifyCode + ", extraCode: " + extraInt + ", result: " + extraStr);
                    if (onUpdatePaidUser != null) {
                        onUpdatePaidUser.onUpdatePaidUser(extraInt);
                    }
                }
            });
        }
    }

    /**
     * When either path is null, nothing is uploaded and the listener is never called.
     */
    public void uploadFile(String srcPath, String dstFilename, final OnUploadListener onUploadListener) {
        if (srcPath != null && dstFilename != null) {
            BDLog.i(TAG, "upload file, srcPath: " + srcPath + ", dstFilename: " + dstFilename);
            String uploadFileUrl = mSecureBaseUrl + "/uploadLogFile.php";
            mHttp.upload(uploadFileUrl, makeRequestHeader(new BDDate()), null, srcPath, dstFilename, 0L, new BDHttp.OnHttpUploadListener() {
                @Override
                public void onHttpUploadResult(BDHttp.HttpNotifyCode notifyCode, int requestId, long result) {
                    BDLog.i(TAG, "onHttpUploadResult code: " + notifyCode + ", extraCode: " + requestId + ", id: " + result);
                    if (onUploadListener != null) {
                        // Reports true only when BDHttp signals HttpNotifyCode_Success; every
                        // other notify code becomes false.
                        onUploadListener.onUpload(notifyCode == BDHttp.HttpNotifyCode.HttpNotifyCode_Success);
                    }
                }

                // Progress updates are ignored; the caller only hears the final result.
                @Override
                public void onHttpFileUploading(int requestId, int percent, long uploadedFileSize) {
                }
            });
        }
    }

    /**
     * Verification always uses this device's own id, obtained from Device, rather than one
     * supplied by the caller.
     */
    public void verifyPaidUser(final OnVerifyPaidUser onVerifyPaidUser) {
        String deviceId = Device.getDeviceId(mApplContext);

        if (deviceId == null) {
            if (onVerifyPaidUser != null) {
                // Without a device id, the callback runs right away on the caller's thread with
                // code 30000, not verified, and purchaseState -1.
                onVerifyPaidUser.onVerifyPaidUser(30000, false, -1);
            }
            return;
        }

        BDLog.i(TAG, "verify paid user");

        String verifyPaidUserUrl = mSecureBaseUrl + "/verifyPaidUser.php";

        ArrayList<BDHttp.NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BDHttp.NameValuePair("deviceId", deviceId));
        // The request time is sent as GMT milliseconds in the body, in addition to the formatted
        // Date header.
        parameters.add(new BDHttp.NameValuePair("requestTime", "" + BDDate.getGmtTimeInMils()));
        parameters.add(new BDHttp.NameValuePair("lang", "" + getDisplayLang()));
        parameters.add(new BDHttp.NameValuePair("country", "" + getDisplayCountry()));
        parameters.add(new BDHttp.NameValuePair("devModel", Build.MODEL));
        parameters.add(new BDHttp.NameValuePair("appver", mAppVersion));

        String encodedString = null;
        try {
            encodedString = URLEncodedUtils.format(parameters);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (encodedString != null) {
            mHttp.post(verifyPaidUserUrl, makeRequestHeader(new BDDate()), encodedString, new BDHttp.OnHttpMethodListener() {
                @Override
                public void onHttpMethodResult(BDHttp.HttpNotifyCode notifyCode, int extraInt, String extraStr) {
                    BDLog.i(TAG, "onHttpPostResult code: " + notifyCode + ", extraCode: " + extraInt + ", result: " + extraStr);
                    if (onVerifyPaidUser != null) {
                        // Verification depends only on the extra code being 20000; the body does
                        // not affect this flag.
                        boolean isVerifiedValue = extraInt == 20000;
                        // Stays -1 when the body is null, is not valid JSON or has no
                        // "purchaseState" key.
                        int purchaseState = -1;
                        if (extraStr != null) {
                            try {
                                JSONObject json = new JSONObject(extraStr);
                                if (json.has("purchaseState")) {
                                    purchaseState = json.getInt("purchaseState");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                        onVerifyPaidUser.onVerifyPaidUser(extraInt, isVerifiedValue, purchaseState);
                    }
                }
            });
        }
    }

    /**
     * Sends only the promo code, without device or locale fields.
     */
    public void verifyPromoCode(String promoCode, final OnVerifyPromoCode onVerifyPromoCode) {
        BDLog.i(TAG, "verify promo code");

        String verifyPromoCodeUrl = mSecureBaseUrl + "/verifyPromoCode.php";

        ArrayList<BDHttp.NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BDHttp.NameValuePair("promoCode", promoCode));

        String encodedString = null;
        try {
            encodedString = URLEncodedUtils.format(parameters);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (encodedString != null) {
            mHttp.post(verifyPromoCodeUrl, makeRequestHeader(new BDDate()), encodedString, new BDHttp.OnHttpMethodListener() {
                @Override
                public void onHttpMethodResult(BDHttp.HttpNotifyCode notifyCode, int extraInt, String extraStr) {
                    BDLog.i(TAG, "onHttpPostResult code: " + notifyCode + ", extraCode: " + extraInt + ", result: " + extraStr);
                    if (onVerifyPromoCode != null) {
                        // Both strings default to empty, so the caller never receives null for
                        // them.
                        String campaignName = "";
                        String promoMsg = "";
                        try {
                            // A missing or malformed body is caught below, and the empty defaults
                            // are kept.
                            JSONObject json = new JSONObject(extraStr);
                            if (json.has("campaignName")) {
                                campaignName = json.getString("campaignName");
                            }
                            if (json.has("promoMsg")) {
                                promoMsg = json.getString("promoMsg");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        // Here a code of 30000 counts as verified, whereas verifyPaidUser treats
                        // 20000 as verified.
                        onVerifyPromoCode.onVerifyPromoCode(extraInt, extraInt == 30000, campaignName, promoMsg);
                    }
                }
            });
        }
    }

    /**
     * Receives the extra code from the add request.
     */
    public interface OnAddPaidUser {
        void onAddPaidUser(int extraCode);
    }

    /**
     * Receives the extra code from the update request.
     */
    public interface OnUpdatePaidUser {
        void onUpdatePaidUser(int extraCode);
    }

    /**
     * Receives the raw response body of the purchase count request.
     */
    public interface OnGetPurchaseCount {
        void onGetPurchaseCount(String result);
    }

    /**
     * purchaseState is -1 when the server's answer carried none or the device id was missing.
     */
    public interface OnVerifyPaidUser {
        void onVerifyPaidUser(int extraCode, boolean isVerifiedValue, int purchaseState);
    }

    /**
     * campaignName and promoMsg are empty strings when the response lacks them.
     */
    public interface OnVerifyPromoCode {
        void onVerifyPromoCode(int extraCode, boolean isVerifiedValue, String campaignName, String promoMsg);
    }

    /**
     * true means the upload finished with HttpNotifyCode_Success.
     */
    public interface OnUploadListener {
        void onUpload(boolean result);
    }
}
