/*
 * Exercises the static file helpers and the storage-directory wrapper. It covers text saved in a
 * chosen encoding, appended lines, ints kept as characters, stream and file copies with byte
 * counts, content comparison, name splitting, rename and delete, filtered and sorted listings,
 * recursive directory copies, app-internal files, and storage paths with fallback and expiry
 * cleanup. Each test writes only under a JUnit temporary folder that is created fresh for the test
 * and removed after it, so leftover files never reach another test.
 */
package com.bellatia.libjee.utils;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BDFileTest {
    /**
     * The rule runs around each test, so every test gets an empty root.
     */
    @Rule public TemporaryFolder mTmp = new TemporaryFolder();
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Only builds the path; the file is not created.
     */
    private String path(String name) {
        return new File(mTmp.getRoot(), name).getPath();
    }

    @Test
    public void saveReadAppendCopyAndCompare() throws Exception {
        String a = path("a.txt");
        // The Korean text checks that the encoding argument is applied both ways.
        assertTrue(BDFile.saveTo("한글 text", a, "UTF-8"));
        assertEquals("한글 text", BDFile.toString(a, "UTF-8"));
        // A missing file gives null, not an exception.
        assertNull(BDFile.toString(path("none")));
        String log = path("log.txt");
        BDFile.appendTo("one", log);
        BDFile.appendTo("two", log);
        // Each appendTo call adds its own newline.
        assertEquals("one\ntwo\n", BDFile.toString(log));
        // an int is kept as one character
        assertTrue(BDFile.saveTo(65, path("n")));
        assertEquals("A", BDFile.toString(path("n")));
        // toInt reads that one character back; a missing or empty file gives the default, 9.
        assertEquals(65, BDFile.toInt(path("n"), 0));
        assertEquals(9, BDFile.toInt(path("none"), 9));
        BDFile.saveTo("", path("empty"));
        assertEquals(9, BDFile.toInt(path("empty"), 9));

        // copy returns the byte count: "one\ntwo\n" is 8 bytes; a missing source gives -1.
        assertEquals(8, BDFile.copy(log, path("copy.txt")));
        assertEquals(-1, BDFile.copy(path("none"), path("x")));
        File sub = mTmp.newFolder("sub");
        // The copy keeps the name log.txt inside the target directory.
        assertEquals(8, BDFile.copyToDir(log, sub.getPath()));
        assertTrue(BDFile.isSame(log, new File(sub, "log.txt").getPath()));
        BDFile.saveTo("one\r\ntwo\r\n", path("crlf.txt"));
        // CRLF and LF versions of the same lines count as equal.
        assertTrue(BDFile.isSame(log, path("crlf.txt")));
        BDFile.saveTo("one\n", path("short.txt"));
        // Checked in both orders, so one file being a prefix of the other is not enough to match.
        assertFalse(BDFile.isSame(log, path("short.txt")));
        assertFalse(BDFile.isSame(path("short.txt"), log));
        // Stream copies count bytes too: 3 here.
        assertEquals(3, BDFile.copy(new ByteArrayInputStream(new byte[]{1, 2, 3}), path("bytes")));
        // a write error, e.g. a full disk, is no success
        assertEquals(-1, BDFile.copy(new ByteArrayInputStream(new byte[]{1}), new OutputStream() {
            @Override public void write(int b) throws IOException { throw new IOException("full"); }
        }));
        assertEquals(3, BDFile.getFileSize(path("bytes")));
        // A directory reports 0 even though sub holds the 8-byte copy.
        assertEquals(0, BDFile.filesize(sub.getPath()));

        // The extension is taken after the last dot, "gz", but the base name stops at the first
        // dot, "a".
        assertEquals("gz", BDFile.getExtName("/d/a.tar.gz"));
        assertEquals("a", BDFile.getBaseName("/d/a.tar.gz"));
        assertEquals("", BDFile.getExtName("/d/README"));
        // An empty path has no base name and gives null.
        assertNull(BDFile.getBaseName(""));
        assertTrue(BDFile.rename(log, path("moved.txt")));
        assertFalse(BDFile.exists(log));
        assertTrue(BDFile.delete(path("moved.txt")));
        // sub still holds log.txt, and delete reports false for it.
        assertFalse(BDFile.delete(sub.getPath()));
    }

    @Test
    public void listingSortingAndDirectories() throws Exception {
        File dir = mTmp.newFolder("d");
        // Names mix Korean, upper- and lower-case Latin, plus one file that the ".log" filter must
        // drop.
        for (String n : new String[]{"b.log", "가.log", "A.log", "c.txt"}) {
            BDFile.saveTo(n, new File(dir, n).getPath());
        }
        // By time the order is b, then 가, then A; this differs from the name order, so the two
        // sort modes can be told apart.
        new File(dir, "A.log").setLastModified(3_000_000_000_000L);
        new File(dir, "b.log").setLastModified(1_000_000_000_000L);
        new File(dir, "가.log").setLastModified(2_000_000_000_000L);
        // A missing directory gives null, while an existing one with no match gives an empty list.
        assertNull(BDFile.getFilesInPattern(path("none"), "log"));
        assertTrue(BDFile.getFilesInPattern(dir.getPath(), "zip").isEmpty());
        // Mode 1 sorts by name, with the Korean name ahead of the Latin ones; false reverses the
        // order; mode 2 sorts by modification time, oldest first.
        List<String> byName = BDFile.getFilesInPattern(dir.getPath(), ".log", 1, true);
        assertEquals(Arrays.asList("가.log", "A.log", "b.log"), names(byName));
        assertEquals(Arrays.asList("b.log", "A.log", "가.log"), names(BDFile.getFilesInPattern(dir.getPath(), ".log", 1, false)));
        assertEquals(Arrays.asList("b.log", "가.log", "A.log"), names(BDFile.getFilesInPattern(dir.getPath(), ".log", 2, true)));

        new File(dir, "inner").mkdir();
        BDFile.saveTo("deep", new File(dir, "inner/deep.log").getPath());
        // The copy reaches into inner, so subdirectories are copied as well.
        assertTrue(BDFile.copyDir(dir.getPath(), path("d2")));
        assertEquals("deep", BDFile.toString(path("d2/inner/deep.log")));
        // The top-level listing afterwards keeps c.txt and the inner directory.
        BDFile.deleteContains(path("d2"), ".log");
        assertEquals(Arrays.asList("c.txt", "inner"), sorted(new File(path("d2")).list()));
    }

    /**
     * Strips the temporary root so expectations can name files alone.
     */
    private static List<String> names(List<String> paths) {
        String[] out = new String[paths.size()];
        for (int i = 0; i < out.length; i++) out[i] = new File(paths.get(i)).getName();
        return Arrays.asList(out);
    }

    /**
     * File.list gives no set order, so the names are sorted before comparing.
     */
    private static List<String> sorted(String[] names) {
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    @Test
    public void internalFiles() {
        // 300 is 256 + 44, so 44 is what comes back.
        assertTrue(BDFile.saveToInternal(mContext, "i", 300));
        // only the low byte is kept
        assertEquals(44, BDFile.toInternalInt(mContext, "i", 0));
        // A missing internal file gives the default.
        assertEquals(5, BDFile.toInternalInt(mContext, "none", 5));
        assertTrue(BDFile.saveToInternal(mContext, "s", "abc"));
        assertEquals("abc", BDFile.toInternalString(mContext, "s"));
        assertTrue(BDFile.deleteInternal(mContext, "s"));
        // Once deleted, reading gives null.
        assertNull(BDFile.toInternalString(mContext, "s"));
    }

    @Test
    public void storageMakesItsDirectoriesCopiesAndCleans() throws Exception {
        // Constructing the storage creates the nested directories at once.
        BDStorage files = new BDStorage(mContext, BDStorage.PATH_FILES, "st/deep");
        assertTrue(new File(files.getPath()).isDirectory());
        // A leading slash on the name is not doubled in the joined path.
        assertEquals(files.getPath() + "/f", files.getPath("/f"));
        assertTrue(files.makeDir("x/y/z"));
        assertTrue(files.isDir("x/y/z"));
        BDFile.saveTo("data", files.getPath("x/a.db"));
        assertTrue(files.isFile("x/a.db"));
        // "data" is 4 bytes.
        assertEquals(4, files.getFileSize("x/a.db"));

        BDStorage cache = new BDStorage(mContext, BDStorage.PATH_CACHE, "c");
        Context noExternal = new ContextWrapper(mContext) {
            @Override public File getExternalCacheDir() { return null; }
        };
        // With no external cache directory, the external-cache kind falls back to the internal
        // cache path.
        assertEquals(cache.getPath(), new BDStorage(noExternal, BDStorage.PATH_EX_CACHE, "c").getPath());
        // The file lands at the top of the target storage under its own name, a.db.
        assertTrue(files.copyFile("x/a.db", cache));
        assertEquals("data", BDFile.toString(cache.getPath("a.db")));
        assertFalse(files.copyFile("none", cache));

        // emptyDir removes the contents and keeps x itself; deleteDir then removes x together with
        // the recreated x/y.
        files.emptyDir("x");
        assertTrue(files.isDir("x"));
        assertFalse(files.isExist("x/y"));
        files.makeDir("x/y");
        files.deleteDir("x");
        assertFalse(files.isExist("x"));

        // files older than the limit go; newer files and directories stay
        files.makeDir("old/inner");
        File old = new File(files.getPath("old/inner/old.txt"));
        File recent = new File(files.getPath("old/recent.txt"));
        BDFile.saveTo("o", old.getPath());
        BDFile.saveTo("r", recent.getPath());
        long day = 24L * 60 * 60 * 1000;
        old.setLastModified(System.currentTimeMillis() - 10 * day);
        recent.setLastModified(System.currentTimeMillis() - 3 * day);
        // With a 7-day limit, the 10-day-old file goes even from a subdirectory, and the 3-day-old
        // one stays.
        files.deleteFileExpired("old", 7);
        assertFalse(old.exists());
        assertTrue(recent.exists());
        assertTrue(files.isDir("old/inner"));
    }
}
