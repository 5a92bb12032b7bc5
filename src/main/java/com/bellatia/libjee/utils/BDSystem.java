/*
 * Collects static Android helpers for locale, currency and country lookups, package metadata such
 * as install time and version, device, task and network checks, and sound and vibration playback.
 * Install time comes from the package manager first and from the APK file's modification time
 * second, picked by firstNonZero. Playback keeps shared static state: sRingtone holds the last
 * ringtone started, the SoundPool fields hold one loaded sample and its last stream, and sVibrator
 * caches the vibrator service on first use. A SoundPool sample must be loaded by initSound or the
 * four-argument playSoundViaSoundPool before the three-argument form or stopSoundViaSoundPool can
 * do anything.
 */
package com.bellatia.libjee.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Calendar;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class BDSystem {

    private static final String TAG = "BDSystem";

    /**
     * Returns true when at least one installed activity answers an image-capture intent, so
     * callers can check before starting the camera; an empty query result gives false.
     */
    public static boolean canHandleCameraIntent(Context context) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);

        return (list.size() > 0);
    }

    /**
     * Uses the last-modified time of the installed APK file as an epoch-millisecond timestamp;
     * returns 0 when the package is unknown or its source file is absent.
     */
    private static long apkUpdateTime(PackageManager pm, String packageName) {
        long installed = 0;
        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            java.io.File file = new java.io.File(ai.sourceDir);
            if (file.exists()) {
                installed = file.lastModified();
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return installed;
    }

    /**
     * @return if v1 > v2 returns 1, v1 < v2 returns -1, otherwise 0
     */
    public static int compareVersion(String v1, String v2) {
        // Parts are split on literal dots and compared as integers, not as text: "1.10" against
        // "1.9" gives 1 because 10 > 9, and "1.2" against "1.2.0" gives 0.
        String[] vals1 = v1.split("\\.");
        String[] vals2 = v2.split("\\.");
        int i = 0;
        // compare up to the length of the longer version string; missing parts count as 0
        int maxI = vals1.length >= vals2.length ? vals1.length : vals2.length;
        while (i < maxI) {
            try {
                int e1 = vals1.length > i ? Integer.parseInt(vals1[i]) : 0;
                int e2 = vals2.length > i ? Integer.parseInt(vals2[i]) : 0;

                if (e1 > e2) {
                    return 1;
                } else if (e1 < e2) {
                    return -1;
                } else {
                    // compare first non-equal ordinal number
                    i++;
                }
            } catch (NumberFormatException e) {
                // A part that is not a number stops the comparison and yields 0, so "1.a" and
                // "1.b" compare as equal; all parts before it have already matched.
                break;
            }
        }
        return 0;
    }

    /**
     * Returns the first argument that is not zero, or 0 when all are zero or none are given;
     * getInstallTime relies on 0 meaning unknown.
     */
    private static long firstNonZero(long... times) {
        for (long time : times) {
            if (time != 0L) {
                return time;
            }
        }
        return 0L;
    }

    /**
     * Resolves the default handler of the home intent, the launcher the system would start, and
     * returns its package name.
     */
    public static String getActiveLauncherPackageName(Context context) {
        final PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        ResolveInfo res = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

        return res.activityInfo.packageName;
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Currency.getInstance throws IllegalArgumentException when the default locale's country has
     * no ISO currency, for example a language-only locale such as "en"; US dollars are returned in
     * that case.
     */
    public static Currency getCurrency() {
        Currency currency;
        try {
            currency = Currency.getInstance(Locale.getDefault());
        } catch (IllegalArgumentException e) {
            currency = Currency.getInstance(Locale.US);
        }
        return currency;
    }

    /**
     * Gives the full locale string such as "ko_KR", while getCurrentLangCode gives only the
     * language part such as "ko".
     */
    public static String getCurrentLang() {
        return Locale.getDefault().toString();
    }

    public static String getCurrentLangCode() {
        return Locale.getDefault().getLanguage();
    }

    public static Locale getCurrentLocale() {
        return Locale.getDefault();
    }

    public static long getFirstInstallTime(final Context context) {
        return getFirstInstallTime(context, context.getPackageName());
    }

    public static long getFirstInstallTime(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        return getInstallTime(pm, packageName);
    }

    /**
     * Prefers PackageInfo.firstInstallTime and uses the APK file time only when that is 0: (0,
     * 1500) gives 1500, while (1000, 1500) gives 1000. The result is epoch milliseconds, or 0 when
     * neither source works.
     */
    public static long getInstallTime(PackageManager pm, String packageName) {
        long installTime = installTimeFromPackageManager(pm, packageName);

        long updateTime;

        updateTime = apkUpdateTime(pm, packageName);

        return firstNonZero(installTime, updateTime);
    }

    /**
     * Returns the app's private data directory from its own PackageInfo, or an empty string if the
     * lookup fails.
     */
    public static String getPackagePath(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo info = null;

        try {
            info = pm.getPackageInfo(packageName, 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return info != null ? info.applicationInfo.dataDir : "";
    }

    /**
     * Reads the secure setting that lists the allowed location providers;
     * Settings.Secure.getString returns null when the setting is absent.
     */
    public static String getProvider(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
    }

    /**
     * Turns the raw zone offset of a new BDDate's calendar from milliseconds into whole hours,
     * leaving out daylight saving because only ZONE_OFFSET is read. Integer division truncates
     * toward zero: 32400000 ms gives 9, and a -3:30 zone (-12600000 ms) gives -3.
     */
    public static int getTimeZone() {
        BDDate date = new BDDate();
        Calendar calendar = date.getCalendar();
        int offset = calendar.get(Calendar.ZONE_OFFSET);
        int second = offset / 1000;
        int minute = second / 60;
        int hour = minute / 60;
        return hour;
    }

    /**
     * Prefers the SIM's two-letter ISO country, then the network's, lowercased with Locale.US so
     * the result does not depend on the device locale. Returns null when neither is a two-letter
     * code or when any call throws.
     */
    public static String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                final String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Formats the version as versionName(versionCode), for example "1.4.2(37)"; returns an empty
     * string if the app's own package cannot be found.
     */
    public static String getVersion(Context context) {
        String version = "";
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName + "(" + packageInfo.versionCode + ")";
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Every listed error, including NoSuchFieldError, is caught, so any failure gives 0, which
     * getInstallTime treats as unknown.
     */
    private static long installTimeFromPackageManager(PackageManager pm, String packageName) {
        long firstInstallTime = 0;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            firstInstallTime = packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException | NoSuchFieldError | IllegalArgumentException | SecurityException e) {
            e.printStackTrace();
        }

        return firstInstallTime;
    }

    public static void initSound(Context context, final int soundResId) {
        initSound(context, soundResId, null);
    }

    /**
     * Makes soundResId the single current SoundPool sample. The first call creates the pool with
     * up to five simultaneous streams on the system stream. Loading is asynchronous, and the
     * listener, if one is given, fires when it completes.
     */
    public static void initSound(Context context, final int soundResId, SoundPool.OnLoadCompleteListener listener) {
        // Recorded before loading so that playSoundViaSoundPool treats this resource as current
        // and plays it directly on later calls.
        mSoundResId = soundResId;

        if (mSoundPool == null) {
            mSoundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 0);
        } else {
            // Unloads the previous sample before the new one is loaded.
            if (mSoundId != 0) {
                mSoundPool.unload(mSoundId);
            }
            // Zero means no stream, which stopSoundViaSoundPool checks before stopping anything.
            mSoundStreamId = 0;
        }
        // A null listener also clears an earlier one, so a plain preload does not play on load.
        mSoundPool.setOnLoadCompleteListener(listener);
        try {
            mSoundId = mSoundPool.load(context, soundResId, 1);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package it cannot find, which makes the
     * result false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        boolean installed = false;

        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * True when any running task's base activity belongs to this app's package, compared
     * case-insensitively; Integer.MAX_VALUE is passed as the task limit so that no task is cut
     * off.
     */
    public static boolean isAppRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
        for (RunningTaskInfo task : tasks) {
            if (context.getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName()))
                return true;
        }
        return false;
    }

    /**
     * Lowercases Build.MODEL before the substring test, so the match ignores letter case and also
     * hits any longer model name that contains the word.
     */
    public static boolean isDroid() {
        String model = android.os.Build.MODEL;
        return model.toLowerCase().contains("droid");
    }

    public static boolean isKorean() {
        return Locale.getDefault().toString().contains("ko");
    }

    /**
     * True while the active network is connected or still connecting; having no active network
     * gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }

    /**
     * Needs both a manufacturer string containing "samsung" in any letter case and
     * PDevice.isTablet() returning true.
     */
    public static boolean isSamsungTablet() {
        return android.os.Build.MANUFACTURER.toLowerCase().contains("samsung") && PDevice.isTablet();
    }

    /**
     * Holds the last ringtone started by any playSound overload; each call replaces it, so
     * stopSound stops only the most recent one.
     */
    private static Ringtone sRingtone;
    public static void playSound(Context context, Uri uri) {
        sRingtone = RingtoneManager.getRingtone(context, uri);
        if (sRingtone == null) {
            return;
        }
        sRingtone.play();
    }
    /**
     * A streamType of -1 leaves the ringtone's default stream in place; any other value is passed
     * to setStreamType.
     */
    public static void playSound(Context context, Uri uri, int streamType) {
        sRingtone = RingtoneManager.getRingtone(context, uri);
        if (sRingtone == null) {
            return;
        }
        if (streamType != -1) {
            sRingtone.setStreamType(streamType);
        }
        sRingtone.play();
    }
    /**
     * The repeat flag loops the ringtone from Android 9 on; older versions play it once.
     */
    public static void playSound(Context context, Uri uri, boolean repeat) {
        sRingtone = RingtoneManager.getRingtone(context, uri);
        if (sRingtone == null) {
            return;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            sRingtone.setLooping(repeat);
        }
        sRingtone.play();
    }

    /**
     * SoundPool state shared by initSound and the SoundPool play and stop methods; it tracks one
     * sample at a time.
     */
    private static SoundPool mSoundPool;
    /**
     * Stream id from the last SoundPool.play; 0 means none, and play also returns 0 when it fails.
     */
    private static int mSoundStreamId;
    /**
     * Resource id last passed to initSound, compared against each new request to decide whether
     * the sample must be reloaded.
     */
    private static int mSoundResId;
    private static int mSoundId;
    private static boolean mIsSoundPoolLoaded;
    /**
     * Plays soundResId with equal left and right volume and the given loop count, where SoundPool
     * uses -1 for endless and 0 for once. A resource that is already current plays at once. Any
     * other resource is reloaded and played from the load-complete callback, because loading is
     * asynchronous.
     */
    public static void playSoundViaSoundPool(Context context, final int soundResId, final int loop, final float volume) {
        if (mSoundPool != null && soundResId == mSoundResId) {
            mSoundStreamId = mSoundPool.play(mSoundId, volume, volume, 0, loop, 1f);
        } else {
            initSound(context, soundResId, new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // Plays mSoundId rather than the callback's sampleId; this listener stays
                    // registered until the next initSound replaces it.
                    mSoundStreamId = mSoundPool.play(mSoundId, volume, volume, 0, loop, 1f);
                }
            });
        }
    }
    /**
     * Replays the currently loaded sample without loading anything, and does nothing when no pool
     * exists yet.
     */
    public static void playSoundViaSoundPool(Context context, int loop, final float volume) {
        if (mSoundPool == null) {
            return;
        }
        mSoundStreamId = mSoundPool.play(mSoundId, volume, volume, 0, loop, 1f);
    }
    public static void stopSound(Context context) {
        if (sRingtone != null && sRingtone.isPlaying()) {
            sRingtone.stop();
        }
        sRingtone = null;
    }
    /**
     * Stops only the last stream started; an id of 0 means nothing has played since the last
     * initSound, so the method returns early.
     */
    public static void stopSoundViaSoundPool(Context context) {
        if (mSoundStreamId == 0) {
            return;
        }
        mSoundPool.stop(mSoundStreamId);
    }

    /**
     * Vibrator service cached on first use by any vibrate method; if getSystemService yields null,
     * the methods return without vibrating and look the service up again next time.
     */
    private static Vibrator sVibrator;
    public static void cancelVibrate(Context context) {
        BDLog.i(TAG, "cancelVibrate");
        if (sVibrator == null) {
            sVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (sVibrator == null) {
            return;
        }
        sVibrator.cancel();
    }
    @SuppressLint("MissingPermission")
    public static void vibrate(Context context, long milliseconds) {
        BDLog.i(TAG, "vibrate: " + milliseconds);
        if (sVibrator == null) {
            sVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (sVibrator == null) {
            return;
        }

        // When Device.GTE_O holds, a one-shot VibrationEffect at default amplitude is used; if
        // that throws, the call falls back to the plain millisecond overload.
        if (Device.GTE_O) {
            try {
                sVibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
            } catch (Exception e) {
                sVibrator.vibrate(milliseconds);
            }
        } else {
            sVibrator.vibrate(milliseconds);
        }
    }
    /**
     * The pattern alternates wait and vibrate durations in milliseconds, starting with a wait.
     * Repeat index 0 loops the whole pattern until cancelVibrate, and -1 plays it once. When
     * Device.GTE_O holds, alarm-usage audio attributes go with the waveform.
     */
    @SuppressLint("NewApi")
    public static void vibrate(Context context, long[] pattern, boolean isRepeat) {
        BDLog.i(TAG, "vibrate: " + pattern.toString() + ", isRepeat: " + isRepeat);
        if (sVibrator == null) {
            sVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (sVibrator == null) {
            return;
        }
        if (Device.GTE_O) {
            sVibrator.vibrate(VibrationEffect.createWaveform(pattern, (isRepeat ? 0 : -1)), new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
        } else {
            sVibrator.vibrate(pattern, (isRepeat ? 0 : -1));
        }
    }
}
