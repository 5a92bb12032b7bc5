/*
 * Tests the custom ringtone list and its parcelable entries, ringtone title lookup and playback in
 * BDRingtone and BDSystem, SoundPool playback that waits for loading, and vibration. The field
 * helper reads private static fields by reflection, so the tests can check the Ringtone and
 * SoundPool objects those classes hold between calls. Robolectric shadows let the tests register
 * media, raise stream volumes, signal load completion and read the vibrator's state.
 */
package com.bellatia.libjee.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Parcel;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BDRingtoneTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Passing null to get means only static fields can be read; setAccessible lets private ones
     * through.
     */
    private static Object field(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void customRingtonesAreKeptAndRemoved() {
        Uri a = Uri.parse("content://media/external/audio/media/31");
        Uri b = Uri.parse("content://media/external/audio/media/32");
        // Ids start at 2 and go up by one for each entry added.
        assertEquals(2, BDRingtone.addCustomRingtone(mContext, a, "A").getId());
        assertEquals(3, BDRingtone.addCustomRingtone(mContext, b, "B").getId());
        List<BDRingtone.RingtoneData> list = BDRingtone.getCustomRingtones(mContext);
        assertEquals(2, list.size());
        // The list order is not relied on; each entry is matched by its id.
        for (BDRingtone.RingtoneData d : list) {
            assertEquals(d.getId() == 2 ? a : b, d.getUri());
            assertEquals(d.getId() == 2 ? "A" : "B", d.getTitle());
        }
        BDRingtone.removeCustomRingtone(mContext, 2L);
        list = BDRingtone.getCustomRingtones(mContext);
        assertEquals(1, list.size());
        assertEquals("B", list.get(0).getTitle());
        // the last one removed: numbering starts again at 2
        BDRingtone.removeCustomRingtone(mContext, 3L);
        assertTrue(BDRingtone.getCustomRingtones(mContext).isEmpty());
        assertEquals(2, BDRingtone.addCustomRingtone(mContext, b, "B").getId());
    }

    @Test
    public void ringtoneDataTakesItsIdFromTheUriAndSurvivesAParcel() {
        // An id of -1 makes the entry take its id from the URI's last segment, 77.
        BDRingtone.RingtoneData d = new BDRingtone.RingtoneData(-1L, "T", Uri.parse("content://media/x/77"));
        assertEquals(77, d.getId());
        Parcel p = Parcel.obtain();
        // Two entries go into one parcel back to back and are read in the same order; the null URI
        // must come back as null.
        new BDRingtone.RingtoneData(5L, "N", null).writeToParcel(p, 0);
        d.writeToParcel(p, 0);
        // Rewinds the parcel so reading starts at the first entry.
        p.setDataPosition(0);
        BDRingtone.RingtoneData noUri = BDRingtone.RingtoneData.CREATOR.createFromParcel(p);
        BDRingtone.RingtoneData back = BDRingtone.RingtoneData.CREATOR.createFromParcel(p);
        assertEquals(5, noUri.getId());
        assertEquals("N", noUri.getTitle());
        assertNull(noUri.getUri());
        assertEquals("content://media/x/77", back.getUriString());
        p.recycle();
    }

    @Test
    public void ringtoneTitlePlayAndStop() throws Exception {
        Uri known = Uri.parse("content://media/external/audio/media/12");
        // Registers the URI with ShadowMediaPlayer, duration 1000 and no preparation delay, so it
        // can be played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mContext, known), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // a ringtone plays only on a stream whose volume is above 0
        am.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        am.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        // The registered URI is expected to give "12" as its title, and an unknown one "-".
        assertEquals("12", BDRingtone.getRingtoneTitle(mContext, known));
        assertEquals("-", BDRingtone.getRingtoneTitle(mContext, Uri.parse("content://media/none/1")));

        // The Ringtone is kept in the static sRingtone, so the test can check its state and stream
        // type.
        BDRingtone.playSound(mContext, known, AudioManager.STREAM_ALARM);
        Ringtone r = (Ringtone) field(BDRingtone.class, "sRingtone");
        assertTrue(r.isPlaying());
        assertEquals(AudioManager.STREAM_ALARM, r.getStreamType());
        BDRingtone.stopSound(mContext);
        assertFalse(r.isPlaying());
        // The boolean overload makes the ringtone loop.
        BDRingtone.playSound(mContext, known, true);
        assertTrue(((Ringtone) field(BDRingtone.class, "sRingtone")).isLooping());
        BDRingtone.stopSound(mContext);

        BDSystem.playSound(mContext, known);
        r = (Ringtone) field(BDSystem.class, "sRingtone");
        assertTrue(r.isPlaying());
        BDSystem.stopSound(mContext);
        assertFalse(r.isPlaying());
        // BDSystem clears its field on stop, so the next play builds a new Ringtone.
        assertNull(field(BDSystem.class, "sRingtone"));
        BDSystem.playSound(mContext, known, true);
        assertTrue(((Ringtone) field(BDSystem.class, "sRingtone")).isLooping());
        BDSystem.stopSound(mContext);
    }

    @Test
    public void soundPoolPlaysOnceLoadedAndVibrateReachesTheVibrator() throws Exception {
        int res = 0x7f0a0001;
        // The first play comes before the sound has loaded, so nothing sounds until the load
        // notice arrives.
        BDSystem.playSoundViaSoundPool(mContext, res, 0, 1f);
        SoundPool pool = (SoundPool) field(BDSystem.class, "mSoundPool");
        assertFalse(shadowOf(pool).wasResourcePlayed(res));
        shadowOf(pool).notifyResourceLoaded(res, true);
        assertTrue(shadowOf(pool).wasResourcePlayed(res));
        // Resets the played record so the next check sees only the new play.
        shadowOf(pool).clearPlayed();
        // already loaded: plays at once
        BDSystem.playSoundViaSoundPool(mContext, res, 0, 1f);
        assertTrue(shadowOf(pool).wasResourcePlayed(res));
        // a plain preload after a play stays silent when loaded
        BDSystem.initSound(mContext, res + 1);
        shadowOf(pool).notifyResourceLoaded(res + 1, true);
        assertFalse(shadowOf(pool).wasResourcePlayed(res + 1));
        // BDRingtone keeps its own pool in its own field, so it is read separately.
        BDRingtone.playSoundViaSoundPool(mContext, res, 0, 1f);
        pool = (SoundPool) field(BDRingtone.class, "mSoundPool");
        shadowOf(pool).notifyResourceLoaded(res, true);
        BDRingtone.initSound(mContext, res + 1);
        shadowOf(pool).notifyResourceLoaded(res + 1, true);
        assertFalse(shadowOf(pool).wasResourcePlayed(res + 1));

        Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // A single 250 ms vibration.
        BDSystem.vibrate(mContext, 250);
        assertTrue(shadowOf(v).isVibrating());
        assertEquals(250, shadowOf(v).getMilliseconds());
        // A repeating pattern repeats from index 0; a non-repeating one uses -1.
        BDSystem.vibrate(mContext, new long[]{0, 100, 50}, true);
        assertEquals(0, shadowOf(v).getRepeat());
        BDSystem.vibrate(mContext, new long[]{0, 100, 50}, false);
        assertEquals(-1, shadowOf(v).getRepeat());
        BDSystem.cancelVibrate(mContext);
        assertTrue(shadowOf(v).isCancelled());
    }
}
