/*
 * Checks BDString's path joining, substring, token, count and parse helpers, its Hangul rules,
 * name splitting and lookups in another locale, plus small checks of BDArrays, BDHtml, BDColor and
 * BDBytes. The resource test relies on the app's R class holding a Korean and a default app_name,
 * and checks that the context keeps its own language afterwards.
 */
package com.bellatia.libjee.utils;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Color;

import com.draronix.voice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BDStringTest {
    @Test
    public void pathsAndFileNames() {
        // Joining leaves exactly one slash; an empty second part still adds a slash, a null second
        // part returns the first unchanged, and a null first part gives null.
        assertEquals("a/b", BDString.addPath("a/", "/b"));
        assertEquals("a/b", BDString.addPath("a", "b"));
        assertEquals("a/b", BDString.addPath("a", "/b"));
        assertEquals("a/", BDString.addPath("a", ""));
        assertEquals("a", BDString.addPath("a", null));
        assertNull(BDString.addPath(null, "b"));
        // The last segment is dropped; at the top level there is nothing to go up to, so null.
        assertEquals("/a", BDString.upPath("/a/b"));
        assertNull(BDString.upPath("/a"));
        // A trailing slash is ignored.
        assertEquals("b", BDString.lastPath("/a/b/"));
        // Only the last extension is removed, giving "y.tar", unlike BDFile.getBaseName, which
        // stops at the first dot.
        assertEquals("y.tar", BDString.fileName("/x/y.tar.gz"));
        assertEquals("gz", BDString.fileExt("/x/y.tar.gz"));
        assertEquals("", BDString.fileExt("/x/y."));
        assertEquals("", BDString.fileExt("/x/y"));
        // The characters : * ? < > are removed.
        assertEquals("abc", BDString.getValidFileName("a:b*?<c>"));
    }

    @Test
    public void piecesCountsJoinsAndNumbers() {
        // Lengths past the end are clamped, and a negative length gives "".
        assertEquals("abc", BDString.left("abc", 5));
        assertEquals("", BDString.left("abc", -1));
        assertEquals("cd", BDString.right("abcd", 2));
        assertEquals("bcd", BDString.mid("abcd", 1, 10));
        assertEquals("bc", BDString.mid("abcd", 1, 2));
        // Starting at the length itself, 4, gives "".
        assertEquals("", BDString.mid("abcd", 4));
        assertEquals("", BDString.mid("abcd", 1, -1));
        // Tokens are indexed from 0; an index past the end gives "".
        assertEquals("b", BDString.token("a,b", ",", 1));
        assertEquals("", BDString.token("a", ",", 3));
        // Overlapping matches count: "aa" is found at 0 and at 1.
        assertEquals(2, BDString.getContainCount("aaa", "aa"));
        // Null elements are replaced by the given text.
        assertEquals("a-?-c", BDString.join(new String[]{"a", null, "c"}, "-", "?"));
        // Each element is followed by ";", and null gives "".
        assertEquals("1;2;", BDString.longArrayToString(new long[]{1, 2}));
        assertEquals("", BDString.intArrayToString(null));
        // Digits in a run are separated by ";".
        assertEquals("ab1;2;3c", BDString.getNumberSpaceString("ab123c"));
        // Unparsable text gives the default.
        assertEquals(7, BDString.toInt("x", 7));
        assertEquals(9L, BDString.toLong("9"));
        assertEquals(1.5, BDString.toDouble("1.5"), 0);
        // The first letter is made upper case and the rest lower case.
        assertEquals("Hello", BDString.toCamelCase("hELLO"));
        assertTrue(BDString.isStartWithEnglish("Zed"));
        assertFalse(BDString.isStartWithEnglish("1a"));
        assertTrue(BDString.isValidEmail("a.b@c.de"));
        assertFalse(BDString.isValidEmail("a@"));
    }

    @Test
    public void hangulRules() {
        // True only if every character is Hangul, whether a full syllable or a bare letter.
        assertTrue(BDString.isHangle("가나"));
        assertTrue(BDString.isHangle("ㅎ"));
        assertFalse(BDString.isHangle("a가"));
        // Expected true for 책각, where both syllables end in a consonant, and false for 가 and for
        // Latin text.
        assertTrue(BDString.hasBatChim("책각"));
        assertFalse(BDString.hasBatChim("가"));
        assertFalse(BDString.hasBatChim("book"));
        // Gives the first character's initial consonant; a bare letter comes back as itself, and
        // non-Hangul gives null.
        assertEquals("ㄴ", BDString.getChosung("나무"));
        assertEquals("ㅎ", BDString.getChosung("힣"));
        assertEquals("ㅋ", BDString.getChosung("ㅋㅋ"));
        assertNull(BDString.getChosung("abc"));
        // Returns {family, given}: a Western name splits at its last space, a single name gets an
        // empty given part, and a Korean name takes its first character as the family name.
        assertArrayEquals(new String[]{"Smith", "John Ronald"}, BDString.splitNames("John Ronald Smith"));
        assertArrayEquals(new String[]{"Cher", ""}, BDString.splitNames("Cher"));
        assertArrayEquals(new String[]{"홍", "길동"}, BDString.splitNames("홍길동"));
    }

    @Test
    public void stringInAnotherLocaleLeavesTheResourcesAsTheyWere() {
        Context context = RuntimeEnvironment.getApplication();
        // The English lookup afterwards shows the Korean lookup left the context's resources
        // unchanged.
        assertEquals("보이스", BDString.getString(context, Locale.KOREAN, R.string.app_name));
        assertEquals("Voice", context.getString(R.string.app_name));
    }

    @Test
    public void arraysHtmlColorAndBytes() throws Exception {
        // Parses the bracketed, comma-separated form, including the empty "[]".
        assertArrayEquals(new long[]{1, 22, 3}, BDArrays.toLongArray("[1, 22, 3]"));
        assertArrayEquals(new long[0], BDArrays.toLongArray("[]"));
        assertEquals("a,b", BDArrays.toString(new String[]{"a", "b"}, ","));
        assertEquals("", BDArrays.toString(new String[0], ","));
        // Tags are dropped and entities decoded.
        assertEquals("x & y", BDHtml.fromHtml("<b>x</b> &amp; y").toString());

        float[] before = new float[3];
        float[] after = new float[3];
        // Compared in HSV: darkening by 0.5 keeps hue and saturation and halves the value.
        Color.colorToHSV(Color.rgb(200, 100, 50), before);
        Color.colorToHSV(BDColor.getDarkerColor(Color.rgb(200, 100, 50), 0.5f), after);
        assertEquals(before[0], after[0], 1f);
        assertEquals(before[1], after[1], 0.02f);
        assertEquals(before[2] / 2, after[2], 0.01f);

        ArrayList<String> list = new ArrayList<>(Arrays.asList("a", "b"));
        // Round-trips through Java serialization; the lists compare equal element by element.
        assertEquals(list, BDBytes.toObject(BDBytes.toByteArray(list)));
        try {
            // A plain Object is not Serializable, so the exception must reach the caller.
            BDBytes.toByteArray(new Object());
            fail();
        } catch (java.io.NotSerializableException expected) {
        }
    }
}
