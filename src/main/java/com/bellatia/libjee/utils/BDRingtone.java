/*
 * Manages alarm and notification sounds on Android in groups that share only static state. A
 * custom list of sounds lives in default SharedPreferences as a set of numeric ids, a uri key and
 * a title key per id, and a next-id counter; the add, get and remove methods keep these keys in
 * step. RingtoneManager queries list or look up system sounds, and the setMusicAs methods flag a
 * MediaStore audio row. Playback goes through either one shared Ringtone reference, which
 * stopSound ends, or one shared SoundPool sample, which initSound must load before
 * playSoundViaSoundPool can play it.
 */
package com.bellatia.libjee.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BDRingtone {
    private static final String TAG = "BDRingtone";

    /**
     * The two prefixes take an id suffix, so id 2 is stored under "music_uri_2" and
     * "music_title_2".
     */
    private static final String NEXT_RINGTONE_ID = "next_music_id";
    private static final String RINGTONE_IDS = "music_ids";
    private static final String RINGTONE_TITLE = "music_title_";
    private static final String RINGTONE_URI = "music_uri_";

    /**
     * Carries a sound's numeric id, title and uri, and is parcelable so lists can travel in
     * Intents or Bundles.
     */
    public static class RingtoneData implements Parcelable {
        private Long id;
        private String title;
        private Uri uri;

        public RingtoneData(Context context, Uri uri) {
            // The id is the number after the last '/', so a uri ending in "/42" gets id 42; the
            // title comes from getRingtoneTitle, which yields "-" when no Ringtone is found.
            int lastIndex = uri.toString().lastIndexOf('/');
            this.id = BDString.toLong(uri.toString().substring(lastIndex + 1));
            this.uri = uri;
            this.title = getRingtoneTitle(context, uri);
        }

        public RingtoneData(Parcel in) {
            readFromParcel(in);
        }

        /**
         * Any id other than -1 is stored unchanged; getRingtoneList passes the cursor's row id
         * this way.
         */
        public RingtoneData(Long id, String title, Uri uri) {
            if (id == -1) { // id is taken from the last path segment of the uri
                int lastIndex = uri.toString().lastIndexOf('/');
                this.id = BDString.toLong(uri.toString().substring(lastIndex + 1));
            } else {
                this.id = id;
            }
            this.title = title;
            this.uri = uri;
        }

        public long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Prefers the uri's hash, then the title's, and uses the identity hash only when both are
         * null, so two instances for the same uri share a stable id.
         */
        public int getStableId() {
            if (uri != null) {
                return uri.hashCode();
            } else if (title != null) {
                return title.hashCode();
            } else {
                return hashCode();
            }
        }

        public Uri getUri() {
            return uri;
        }

        public String getUriString() {
            return uri == null ? null : uri.toString();
        }

        /**
         * Reads in the exact order writeToParcel writes (long id, title, uri string); changing one
         * side without the other corrupts the data.
         */
        public void readFromParcel(Parcel in) {
            this.id = in.readLong();
            this.title = in.readString();
            String uriStr = in.readString();
            this.uri = uriStr == null ? null : Uri.parse(uriStr);
        }

        public static final Creator<RingtoneData> CREATOR = new Creator<RingtoneData>() {
            @Override
            public RingtoneData createFromParcel(Parcel in) {
                return new RingtoneData(in);
            }

            @Override
            public RingtoneData[] newArray(int size) {
                return new RingtoneData[size];
            }
        };

        @Override
        public String toString() {
            return "[Ringtone] id: " + id +", title: " + title + ", uri: " + uri;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.id);
            dest.writeString(this.title);
            dest.writeString(this.uri == null ? null : uri.toString());
        }
    }

    /**
     * Takes the id from the counter, starting at 2 when none is stored, and writes the uri, title,
     * incremented counter and extended id set in one editor. Example: on an empty store the first
     * call uses id 2 and leaves the counter at 3. apply() updates memory at once and writes to
     * disk in the background.
     */
    public static RingtoneData addCustomRingtone(Context context, Uri uri, String title) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        Long addingIndex = pref.getLong(NEXT_RINGTONE_ID, 2);
        Set<String> musicIds = getRingtoneIds(context);
        musicIds.add(addingIndex.toString());

        pref.edit()
            .putString(RINGTONE_URI + addingIndex, uri.toString())
        .putString(RINGTONE_TITLE + addingIndex, title)
        .putLong(NEXT_RINGTONE_ID, addingIndex + 1)
        .putStringSet(RINGTONE_IDS, musicIds).apply();

        return new RingtoneData(addingIndex, title, uri);
    }

    /**
     * Rebuilds an entry for every stored id, in the stored set's iteration order, which is not
     * fixed; with no id set the list is empty.
     */
    public static List<RingtoneData> getCustomRingtones(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        Set<String> musicIds = prefs.getStringSet(RINGTONE_IDS, null);
        List<RingtoneData> customList = new ArrayList<>();

        if (musicIds != null) {
            for (String musicId : musicIds) {
                Long id = BDString.toLong(musicId);
                Uri uri = Uri.parse(prefs.getString(RINGTONE_URI + musicId, null));
                String title = prefs.getString(RINGTONE_TITLE + musicId, null);
                customList.add(new RingtoneData(id, title, uri));
            }
        }

        return customList;
    }

    /**
     * Returns the Ringtone for the default alarm sound, not a title; callers read the title
     * through getTitle and must allow a null result.
     */
    public static Ringtone getDefaultRingtoneTitle(Context context) {
        return RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
    }

    /**
     * When nothing is stored, a new empty set is returned; otherwise a copy of the set from
     * preferences, which must not be changed in place.
     */
    public static Set<String> getRingtoneIds(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        Set<String> musicIds = prefs.getStringSet(RINGTONE_IDS, null);
        if (musicIds == null) {
            musicIds = new HashSet<>();
        }

        return new HashSet<>(musicIds);
    }

    /**
     * Lists the system sounds of the given RingtoneManager type. The counter i follows the cursor
     * row, so getRingtoneUri(i) matches the id and title just read. An exception ends the scan and
     * prints its trace, but the sounds read so far are still returned.
     */
    public static ArrayList<RingtoneData> getRingtoneList(Context context, int type) {
        RingtoneData ringtoneData;
        ArrayList<RingtoneData> ringtones = new ArrayList<>();

        {
            RingtoneManager manager = new RingtoneManager(context);
            manager.setType(type);

            try {
                Cursor cursor = manager.getCursor();

                int i = 0;
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(RingtoneManager.ID_COLUMN_INDEX);
                    String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                    Uri uri = manager.getRingtoneUri(i);
                    ringtoneData = new RingtoneData(id, title, uri);
                    ringtones.add(ringtoneData);
                    i++;
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ringtones;
    }

    public static String getRingtoneTitle(Context context, Uri ringtoneUri) {
        Ringtone ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
        return ringtone != null ? ringtone.getTitle(context) : "-";
    }

    public static boolean hasInMyRingtoneList(Context context, Uri realUri) {
        return hasInMyRingtoneList(context, realUri, RingtoneManager.TYPE_ALL);
    }

    /**
     * getRingtonePosition gives -1 for a uri it does not list; an exception from the lookup also
     * counts as not found, and a null uri returns false without any query.
     */
    public static boolean hasInMyRingtoneList(Context context, Uri realUri, int type) {
        boolean result = false;
        if (realUri == null) {
            return result;
        }

        RingtoneManager manager = new RingtoneManager(context);
        manager.setType(type);
        int position = -1;
        try {
            position = manager.getRingtonePosition(realUri);
        } catch (Exception e) {
        }
        if (position != -1) {
            result = true;
        }
        return result;
    }

    /**
     * mSoundId is the loaded sample (0 means none), mSoundStreamId the last started stream (0
     * means none) and mSoundResId the last requested resource, which lets playSoundViaSoundPool
     * skip a reload.
     */
    private static SoundPool mSoundPool;
    private static boolean mIsSoundPoolLoaded;
    private static int mSoundId;
    private static int mSoundStreamId;
    private static int mSoundResId;

    public static void initSound(final Context context, final int resId) {
        initSound(context, resId, null);
    }

    /**
     * The pool is made on first use with up to five streams on the system stream. Loading is
     * asynchronous, so the sample is playable only after the listener reports completion.
     * mSoundResId is set before loading, even if loading then throws.
     */
    public static void initSound(final Context context, final int resId, final SoundPool.OnLoadCompleteListener listener) {
        mSoundResId = resId;
        if (mSoundPool == null) {
            mSoundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 0);
        } else {
            // The old sample is unloaded before the new one is loaded.
            if (mSoundId != 0) {
                mSoundPool.unload(mSoundId);
            }
            mSoundStreamId = 0;
        }

        // A null listener also clears an earlier one, so a plain preload does not play on load.
        mSoundPool.setOnLoadCompleteListener(listener);

        try {
            mSoundId = mSoundPool.load(context, resId, 1);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each playSound overload replaces this reference, so stopSound reaches only the most recently
     * started sound.
     */
    private static Ringtone sRingtone;
    public static void playSound(Context context, Uri soundUri) {
        sRingtone = RingtoneManager.getRingtone(context, soundUri);
        if (sRingtone == null) {
            return;
        }

        sRingtone.play();
    }

    public static void playSound(Context context, Uri soundUri, boolean looping) {
        sRingtone = RingtoneManager.getRingtone(context, soundUri);

        if (sRingtone == null) {
            return;
        }

        // Ringtone can loop only from Android 9 on; older versions play it once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            sRingtone.setLooping(looping);
        }
        sRingtone.play();
    }

    /**
     * An audioStreamType of -1 keeps the Ringtone's own stream; any other value goes to
     * setStreamType, for example AudioManager.STREAM_ALARM.
     */
    public static void playSound(Context context, Uri soundUri, int audioStreamType) {
        sRingtone = RingtoneManager.getRingtone(context, soundUri);
        if (sRingtone == null) {
            return;
        }

        if (audioStreamType != -1) {
            sRingtone.setStreamType(audioStreamType);
        }

        sRingtone.play();
    }

    /**
     * Plays the sample loaded by initSound without checking that loading finished; loop 0 plays
     * once and -1 repeats until stopped. volume is used for both channels, normally 0.0 to 1.0.
     */
    public static void playSoundViaSoundPool(Context context, int loop, final float volume) {
        if (mSoundPool == null) {
            return;
        }

        mSoundStreamId = mSoundPool.play(mSoundId, volume, volume, 0, loop, 1.0f);
    }

    /**
     * When the pool is missing or holds another resource, the sample is loaded first and played
     * from the load-complete callback, since it is not ready right after load. The callback
     * ignores status and plays mSoundId.
     */
    public static void playSoundViaSoundPool(Context context, int resId, final int loop, final float volume) {
        if (mSoundPool == null || resId != mSoundResId) {
            initSound(context, resId, new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    mSoundStreamId = mSoundPool.play(mSoundId, volume, volume, 0, loop, 1.0f);
                }
            });
        } else {
            mSoundStreamId = mSoundPool.play(mSoundId, volume, volume, 0, loop, 1.0f);
        }
    }

    /**
     * When the last id goes, the set and the counter are both removed, so the next
     * addCustomRingtone starts again at 2; while ids remain the counter keeps rising and ids are
     * not reused.
     */
    public static void removeCustomRingtone(Context context, Long id) {
        Set<String> musicIds = getRingtoneIds(context);
        musicIds.remove(id.toString());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor
        .remove(RINGTONE_URI + id)
        .remove(RINGTONE_TITLE + id);

        if (musicIds.isEmpty()) {
            editor
            .remove(RINGTONE_IDS)
            .remove(NEXT_RINGTONE_ID);
        } else {
            editor
            .putStringSet(RINGTONE_IDS, musicIds);
        }

        editor.apply();
    }

    /**
     * Takes the MediaStore id from the uri's last path segment, as RingtoneData does, then
     * delegates.
     */
    public static boolean setMusicAsAlarm(Context context, Uri audioUri, boolean isAlarm) {
        int lastIndex = audioUri.toString().lastIndexOf('/');
        return setMusicAsAlarm(context, audioUri, BDString.toLong(audioUri.toString().substring(lastIndex + 1)), isAlarm);
    }

    /**
     * Sets IS_ALARM on the existing row first. If no row changes, a new external audio row is
     * inserted with the flag plus either the given id when Device.GTE_Q is set, or otherwise the
     * uri string as DATA with a generic audio MIME type, and the flag is written again to that
     * row. Returns true only when the final update count is positive.
     */
    public static boolean setMusicAsAlarm(Context context, Uri audioUri, long audioId, boolean isAlarm) {
        boolean result = false;
        if (audioUri == null) {
            return result;
        }

        BDLog.i(TAG, "setMusicAsAlarm, audioUri: " + audioUri + ", isSet: " + isAlarm);

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, isAlarm);

        int resultRows = context.getContentResolver().update(audioUri, values, null, null);
        BDLog.i(TAG, "setMusicAsAlarm, resultRows: " + resultRows);
        if (resultRows == 0) {
            if (Device.GTE_Q) {
                values.put(MediaStore.Audio.AudioColumns._ID, audioId);
            } else {
                values.put(MediaStore.Audio.AudioColumns.DATA, audioUri.toString());
                values.put(MediaStore.Audio.AudioColumns.MIME_TYPE, "audio/*");
            }

            Uri resultUri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            BDLog.i(TAG, "setMusicAsAlarm, resultUri: " + resultUri);

            if (resultUri != null) {
                // Get the Uri of the media and set it as alarm sound
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Audio.AudioColumns.IS_ALARM, isAlarm);

                resultRows = context.getContentResolver().update(resultUri, contentValues, null, null);
                BDLog.i(TAG, "setMusicAsAlarm, resultRows: " + resultRows);
            }
        }

        if (resultRows > 0) {
            result = true;
        }
        return result;
    }

    public static boolean setMusicAsNotification(Context context, Uri audioUri, boolean isNotification) {
        int lastIndex = audioUri.toString().lastIndexOf('/');
        return setMusicAsNotification(context, audioUri, BDString.toLong(audioUri.toString().substring(lastIndex + 1)), isNotification);
    }

    /**
     * Same update, insert and re-update steps as setMusicAsAlarm, applied to IS_NOTIFICATION.
     */
    public static boolean setMusicAsNotification(Context context, Uri audioUri, long audioId, boolean isNotification) {
        boolean result = false;
        if (audioUri == null) {
            return result;
        }

        BDLog.i(TAG, "setMusicAsNotification, audioUri: " + audioUri + ", isSet: " + isNotification);

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, isNotification);

        int resultRows = context.getContentResolver().update(audioUri, values, null, null);
        BDLog.i(TAG, "setMusicAsNotification, resultRows: " + resultRows);
        if (resultRows == 0) {
            if (Device.GTE_Q) {
                values.put(MediaStore.Audio.AudioColumns._ID, audioId);
            } else {
                values.put(MediaStore.Audio.AudioColumns.DATA, audioUri.toString());
                values.put(MediaStore.Audio.AudioColumns.MIME_TYPE, "audio/*");
            }

            Uri resultUri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            BDLog.i(TAG, "setMusicAsNotification, resultUri: " + resultUri);

            if (resultUri != null) {
                // Get the Uri of the media and set it as notification sound
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, isNotification);

                resultRows = context.getContentResolver().update(resultUri, contentValues, null, null);
                BDLog.i(TAG, "setMusicAsNotification, resultRows: " + resultRows);
            }
        }

        if (resultRows > 0) {
            result = true;
        }
        return result;
    }

    public static boolean setMusicAsRingtone(Context context, Uri audioUri, boolean isRingtone) {
        int lastIndex = audioUri.toString().lastIndexOf('/');
        return setMusicAsRingtone(context, audioUri, BDString.toLong(audioUri.toString().substring(lastIndex + 1)), isRingtone);
    }

    /**
     * Uses the same update-then-insert steps as setMusicAsAlarm, applied to
     * IS_RINGTONE.
     */
    public static boolean setMusicAsRingtone(Context context, Uri audioUri, long audioId, boolean isRingtone) {
        boolean result = false;
        if (audioUri == null) {
            return result;
        }

        BDLog.i(TAG, "setMusicAsRingtone, audioUri: " + audioUri + ", isSet: " + isRingtone);

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, isRingtone);

        int resultRows = context.getContentResolver().update(audioUri, values, null, null);
        BDLog.i(TAG, "setMusicAsRingtone, resultRows: " + resultRows);
        if (resultRows == 0) {
            if (Device.GTE_Q) {
                values.put(MediaStore.Audio.AudioColumns._ID, audioId);
            } else {
                values.put(MediaStore.Audio.AudioColumns.DATA, audioUri.toString());
                values.put(MediaStore.Audio.AudioColumns.MIME_TYPE, "audio/*");
            }

            Uri resultUri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            BDLog.i(TAG, "setMusicAsRingtone, resultUri: " + resultUri);

            if (resultUri != null) {
                // Get the Uri of the media and set it as ringtone
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, isRingtone);

                resultRows = context.getContentResolver().update(resultUri, contentValues, null, null);
                BDLog.i(TAG, "setMusicAsRingtone, resultRows: " + resultRows);
            }
        }

        if (resultRows > 0) {
            result = true;
        }
        return result;
    }

    /**
     * Stops only a sound still playing, and clears the reference either way so a repeated call
     * does nothing.
     */
    public static void stopSound(Context context) {
        if (sRingtone != null && sRingtone.isPlaying()) {
            sRingtone.stop();
        }
        sRingtone = null;
    }

    /**
     * A zero stream id means nothing has played since the last initSound, so no pool call is made;
     * a nonzero id is only set once the pool exists.
     */
    public static void stopSoundViaSoundPool(Context context) {
        if (mSoundStreamId == 0) {
            return;
        }

        mSoundPool.stop(mSoundStreamId);
    }
}
