/*
 * Static helpers over path strings wrap java.io.File for existence checks, name splitting,
 * copying, deleting, renaming and whole-file reads and writes, plus Android Context helpers for
 * app-private files and assets. Listing goes through getFilesInPattern, whose sorting overload
 * orders results with the two nested comparators; deleteContains and copyDir build on listing and
 * on the copy chain copy(String,String) → copy(InputStream,String) →
 * copy(InputStream,OutputStream). No state is kept between calls. Most failures become false, -1,
 * 0 or null after a printed stack trace, while toInt and toString rethrow read errors as
 * RuntimeException and isSame propagates IOException.
 */
package com.bellatia.libjee.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BDFile {
    private final static String TAG = "BDFile";

    // 이름 비교
    public static class FileNameComparator implements Comparator<String> {
        /**
         * True sorts ascending; false reverses every outcome of compare, including which group of
         * names comes first.
         */
        private boolean mIsAsc;

        public FileNameComparator(boolean isAsc) {
            mIsAsc = isAsc;
        }

        /**
         * Orders by base name (text before the first dot), so "a.txt" and "a.log" compare equal.
         * Names for which BDString.isHangle is true come before the others when ascending and
         * after them when descending. Within the same group compareToIgnoreCase decides.
         */
        @Override
        public int compare(String s1, String s2) {
            String base1 = BDFile.getBaseName(s1);
            String base2 = BDFile.getBaseName(s2);
            // getBaseName returns null only for a null or empty path, and such a path is treated
            // as equal to anything.
            if (base1 == null || base2 == null) {
                return 0; // 동등하게 취급한다.
            }

            boolean isHangle1 = BDString.isHangle(base1);
            boolean isHangle2 = BDString.isHangle(base2);
            if (isHangle1 && !isHangle2) {
                return mIsAsc ? -1 : 1;
            } else if (!isHangle1 && isHangle2) {
                return mIsAsc ? 1 : -1;
            } else {
                // Descending order swaps the arguments rather than negating the result.
                if (mIsAsc)
                    return base1.compareToIgnoreCase(base2);
                else
                    return base2.compareToIgnoreCase(base1);
            }
        }
    }

    // 시간 비교
    public static class FileModifiedDateComparator implements Comparator<String> {
        /**
         * Same meaning as in FileNameComparator: false reverses the order.
         */
        private boolean mIsAsc;

        public FileModifiedDateComparator(boolean isAsc) {
            mIsAsc = isAsc;
        }

        /**
         * getFileDateTime gives 0 for paths that are not regular files, so missing files and
         * directories sort as the oldest entries.
         */
        @Override
        public int compare(String s1, String s2) {
            Long t1 = getFileDateTime(s1);
            Long t2 = getFileDateTime(s2);

            if (mIsAsc)
                return t1.compareTo(t2);
            else
                return t2.compareTo(t1);
        }
    }

    /**
     * False for null, for missing paths and for directories; only regular files pass.
     */
    public static boolean isFile(String file) {
        if (file == null)
            return false;

        File f = new File(file);
        if (f.isFile() == true) {
            return true;
        }

        return false;
    }

    public static boolean isDir(String dirPath) {
        if (dirPath == null)
            return false;

        File f = new File(dirPath);
        if (f.isDirectory() == true) {
            return true;
        }

        return false;
    }

    /**
     * Returns 0 for null, missing paths and directories, so a 0 result does not tell an empty file
     * from an absent one.
     */
    public static long filesize(String file) {
        if (file == null)
            return 0;
        if (isFile(file) == false)
            return 0;

        File f = new File(file);
        return f.length();
    }

    /**
     * Last path element via File.getName, e.g. "/a/b/c.txt" gives "c.txt"; null only for null or
     * empty input.
     */
    public static String getFileName(String file) {
        if (file == null || file.length() == 0)
            return null;
        File f = new File(file);
        return f.getName();
    }

    public static String getBaseName(String file) {
        if (file == null || file.length() == 0)
            return null;
        File f = new File(file);

        // name이 "."으로 시작하는 파일의 경우에도 항상 0번째를 리턴한다.
        String[] tokens = f.getName().split("\\.");
        // For "/x/b.tar.gz" the tokens are [b, tar, gz] and "b" is returned. A name made only of
        // dots splits into zero tokens because split drops trailing empty strings, hence the ""
        // fallback.
        return (tokens.length > 0) ? tokens[0] : "";
    }

    /**
     * Text after the last dot: "b.tar.gz" gives "gz" and "README" gives "". ".bashrc" gives
     * "bashrc" because its tokens are ["", "bashrc"]. "file." gives "" because the trailing empty
     * token is dropped.
     */
    public static String getExtName(String file) {
        if (file == null || file.length() == 0)
            return null;
        File f = new File(file);

        String[] tokens = f.getName().split("\\.");
        return (tokens.length > 1) ? tokens[tokens.length - 1] : "";

    }

    /**
     * Parent path from File.getParent; a bare name such as "a.txt" has no parent and yields null.
     */
    public static String getDirName(String file) {
        if (file == null || file.length() == 0)
            return null;
        File f = new File(file);
        return f.getParent();
    }

    /**
     * Gives the same result as filesize for every input.
     */
    public static long getFileSize(String file) {
        if (file == null)
            return 0;
        if (BDFile.isFile(file) == false)
            return 0;

        File f = new File(file);
        return f.length();
    }

    /**
     * Last-modified time in epoch milliseconds for regular files, 0 for anything else.
     */
    public static long getFileDateTime(String file) {
        if (file == null)
            return 0;

        long ret = 0;
        if (isFile(file) == true) {
            File f = new File(file);
            ret = f.lastModified();
        }
        return ret;
    }

    /**
     * Deletes regular files only; directories and missing paths return false without touching the
     * disk.
     */
    public static boolean delete(String file) {
        if (file == null || isFile(file) == false)
            return false;

        File f = new File(file);
        return f.delete();
    }

    /**
     * The name is resolved inside the app's private files directory by Context.deleteFile, not as
     * a filesystem path.
     */
    public static boolean deleteInternal(Context context, String fname) {
        return context.deleteFile(fname);
    }

    /**
     * Returns full paths of the entries directly inside path whose names contain
     * patternInFileName, with subdirectories included and no recursion. It returns null when path
     * is not a directory. An empty list means either no match or a directory that listFiles could
     * not read.
     */
    public static ArrayList<String> getFilesInPattern(String path, final String patternInFileName) {
        ArrayList<String> list = new ArrayList<String>();
        File dir = new File(path);
        if (!dir.isDirectory()) {
            return null;
        }

        FilenameFilter fileFilter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // Case-sensitive substring test, not a glob or regex: "log" matches "catalog.txt".
                return name.contains(patternInFileName);
            }
        };

        File[] files = dir.listFiles(fileFilter);

        if (files != null) {
            for (File file : files) {
                if (file == null || file.getPath() == null)
                    continue;

                list.add(file.getPath());
            }
        }

        return list;
    }

    // sortby: 1 = base name, 2 = modified date
    public static ArrayList<String> getFilesInPattern(String path, final String patternInFileName,
                                                      int sortby,
                                                      boolean isAscending) {
        ArrayList<String> list = getFilesInPattern(path, patternInFileName);
        if (list == null)
            return null;

        // Any sortby other than 1 or 2 leaves the list in the order listFiles returned.
        if (sortby == 1)
            Collections.sort(list, new FileNameComparator(isAscending));
        else if (sortby == 2)
            Collections.sort(list, new FileModifiedDateComparator(isAscending));

        return list;
    }

    /**
     * Deletes each regular file directly under path whose name contains sub. Matching
     * subdirectories are skipped by delete, and individual failures are ignored.
     */
    public static void deleteContains(String path, String sub) {
        ArrayList<String> list = getFilesInPattern(path, sub);
        if (list == null)
            return;

        for (String file : list) {
            delete(file);
        }
    }

    /**
     * Also creates missing parents. mkdirs returns false when the directory already exists, so
     * false does not always mean failure.
     */
    public static boolean mkdir(String dir) {
        if (dir == null || dir.length() == 0)
            return false;

        File d = new File(dir);
        return d.mkdirs();
    }

    /**
     * Returns the byte count, or -1 for null arguments or a read or write error. Neither stream is
     * closed here.
     */
    public static long copy(InputStream is, OutputStream os) {
        if (is == null || os == null)
            return -1;

        long written = -1;

        try {
            byte[] buf = new byte[4096];
            int bytesRead;
            // Set to 0 so that an empty input reports 0 bytes. The catch sets it back to -1,
            // dropping the partial count even if some bytes already reached os.
            written = 0;
            while ((bytesRead = is.read(buf)) > 0) {
                os.write(buf, 0, bytesRead);
                written += bytesRead;
            }
        } catch (IOException e) {
            e.printStackTrace();
            written = -1;
        }

        return written;
    }

    /**
     * Creates or truncates outputpath and closes only the output stream it opened; is stays open
     * for the caller. Returns -1 if the file cannot be opened or the copy fails.
     */
    public static long copy(InputStream is, String outputpath) {
        if (is == null || outputpath == null)
            return -1;

        OutputStream out = null;
        long ret = -1;
        try {
            out = new FileOutputStream(outputpath);
            ret = copy(is, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
            }
        }

        return ret;
    }

    // copy src file to dst file
    public static long copy(String src, String dst) {
        if (dst == null)
            return -1;

        // Also rejects a null src and directories, since isFile is false for both.
        if (!isFile(src))
            return -1;

        FileInputStream is = null;
        long ret = -1;
        try {
            is = new FileInputStream(src);
            ret = copy(is, dst);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
        }

        return ret;
    }

    // copy src file into the dstDirectory directory, keeping its file name.
    public static long copyToDir(String src, String dstDirectory) {
        if (dstDirectory == null)
            return -1;
        if (!isFile(src))
            return -1;

        // Joins with "/", so copying "/a/b.txt" into "/out" targets "/out/b.txt". dstDirectory is
        // not created here, so a missing one makes the copy return -1.
        String dstPath = String.format("%s/%s", dstDirectory, getFileName(src));
        return copy(src, dstPath);
    }

    /**
     * Returns true only if the whole asset was written and both streams closed without error;
     * dstPath is created or truncated.
     */
    public static boolean copyFromAsset(Context context, String assetPath, String dstPath) {
        boolean result = false;
        InputStream in = null;
        OutputStream out = null;

        try {
            in = context.getAssets().open(assetPath);

            File file = new File(dstPath);
            out = new FileOutputStream(file);

            byte[] buf = new byte[1024];
            int len;
            while((len=in.read(buf)) != -1) {
                out.write(buf,0,len);
            }

            result = true;

        } catch (IOException e) {
            e.printStackTrace();
            result = false;

        } finally {
            // A close failure turns an otherwise complete copy into a false result.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Recursively mirrors srcPath into dstPath, creating directories as needed and overwriting
     * files with the same names. Returns false at once if srcPath is not a directory.
     */
    public static boolean copyDir(String srcPath, String dstPath) {
        File srcdir = new File(srcPath);
        if (srcdir.isDirectory() == false)
            return false;
        if (isDir(dstPath) == false) {
            // mkdir's result is not checked; if dstPath cannot be created, the child file copies
            // fail and set result to false.
            mkdir(dstPath);
        }

        // srcPath was checked as a directory, but list() can still return null if it cannot be
        // read.
        String[] filelist = srcdir.list();
        if (filelist == null)
            return false;
        boolean result = true;
        for (String file : filelist) {
            String child_src = srcPath + "/" + file;
            String child_dst = dstPath + "/" + file;

            if (isDir(child_src)) {
                // A failed nested copy makes the whole copy report false; the rest is still copied.
                result = copyDir(child_src, child_dst) && result;
            } else {
                // copy returns -1 on any failure, so size >= 0 is the success test and a 0-byte
                // file counts as copied.
                long size = copy(child_src, child_dst);
                BDLog.i(TAG, "copy from: " + child_src + ", dst: " + child_dst + ", written: " + size);
                result = size >= 0 && result;
            }
        }

        return result;
    }

    /**
     * Accepts both files and directories. The outcome comes straight from File.renameTo.
     */
    public static boolean rename(String src, String dst) {
        if (src == null || !(isFile(src) || isDir(src)))
            return false;

        BDLog.i(TAG, "rename from: " + src + " to: " + dst);
        File fsrc = new File(src);
        return fsrc.renameTo(new File(dst));
    }

    /**
     * Appends data plus the platform line separator, creating the file if needed. Returns false if
     * opening, writing or closing fails.
     */
    public static boolean appendTo(String data, String file) {
        File f = new File(file);

        BufferedWriter writer = null;
        boolean result = true;
        try {
            writer = new BufferedWriter(new FileWriter(f, true));
            writer.append(data);
            writer.newLine();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Replaces the file's contents using the platform default charset.
     */
    public static boolean saveTo(int ival, String file) {
        return saveTo(ival, file, null);
    }

    public static boolean saveTo(int ival, String file, String charsetName) {
        File f = new File(file);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return false;
        }

        BufferedWriter osw = null;
        boolean result = true;
        // An unsupported charsetName throws inside this try, so the method returns false after the
        // finally block closes fos.
        try {
            if (charsetName == null)
                osw = new BufferedWriter(new OutputStreamWriter(fos));
            else
                osw = new BufferedWriter(new OutputStreamWriter(fos, charsetName));

            // write(int) stores a single char, not decimal digits: 65 becomes "A", and only the
            // low 16 bits of ival are used.
            osw.write(ival);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (osw != null) {
                    osw.close();
                }
                fos.close();
            } catch (IOException e) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Replaces the file's contents with data in the platform default charset.
     */
    public static boolean saveTo(String data, String file) {
        return saveTo(data, file, null);
    }

    public static boolean saveTo(String data, String file, String charsetName) {
        File f = new File(file);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return false;
        }

        BufferedWriter osw = null;
        boolean result = true;
        try {
            if (charsetName == null)
                osw = new BufferedWriter(new OutputStreamWriter(fos));
            else
                osw = new BufferedWriter(new OutputStreamWriter(fos, charsetName));

            osw.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (osw != null) {
                    osw.close();
                }
                fos.close();
            } catch (IOException e) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Opens the name in the app's private files directory with MODE_PRIVATE, which replaces
     * earlier contents. It writes one byte holding only the low 8 bits of ival, so 256 is stored
     * as 0.
     */
    public static boolean saveToInternal(Context context, String file, int ival) {
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(file, Context.MODE_PRIVATE);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return false;
        }

        boolean result = true;
        try {
            fos.write(ival);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Stores str's bytes in the platform default charset, the same default that toInternalString
     * decodes with.
     */
    public static boolean saveToInternal(Context context, String file, String str) {
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(file, Context.MODE_PRIVATE);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return false;
        }

        boolean result = true;
        try {
            fos.write(str.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                result = false;
            }
        }

        return result;
    }

    public static int toInt(String file, int defaultval) {
        return toInt(file, defaultval, null);
    }

    public static int toInt(String file, int defaultval, String charsetName) {
        // A missing path or a directory yields defaultval without opening anything.
        if (!isFile(file)) return defaultval;
        BufferedReader reader = null;
        int c = 0;
        try {
            File f = new File(file);
            char[] buffer = new char[(int) f.length()];

            if (charsetName != null)
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), charsetName));
            else
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(f)));

            reader.read(buffer);
            // An empty file gives a zero-length buffer and the default value.
            c = buffer.length > 0 ? buffer[0] : defaultval;
        } catch (IOException e) {
            // Read failures, including an unsupported charsetName, escape as RuntimeException
            // instead of returning defaultval.
            throw new RuntimeException("IO problem in toString", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        return c;
    }

    public static String toString(String file) {
        return toString(file, null);
    }

    public static String toString(String file, String charsetName) {
        // Returns null for a missing path or a directory. An empty file reads 0 chars into a
        // zero-length buffer and yields "".
        if (isFile(file) == false)
            return null;

        BufferedReader reader = null;
        String result = null;
        try {
            File f = new File(file);
            char[] buffer = new char[(int) f.length()];

            if (charsetName != null)
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), charsetName));
            else
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(f)));

            // The buffer is sized in bytes, so multi-byte text fills only part of it.
            result = new String(buffer, 0, reader.read(buffer));
        } catch (IOException e) {
            throw new RuntimeException("IO problem in toString", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }

    /**
     * Reads one byte (0..255), as written by saveToInternal(Context, String, int). A file that
     * cannot be opened leaves defaultval, but an empty file returns -1 from read.
     */
    public static int toInternalInt(Context context, String file, int defaultval) {
        FileInputStream fis = null;
        int ival = defaultval;
        try {
            fis = context.openFileInput(file);

            BDLog.i(TAG, "toInternalString file length: " + fis.available());

            ival = fis.read();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
            }
        }

        return ival;
    }

    public static String toInternalString(Context context, String file) {
        FileInputStream fis = null;
        String result = null;
        try {
            fis = context.openFileInput(file);

            BDLog.i(TAG, "toInternalString file length: " + fis.available());

            // The buffer is sized from available(). For a zero-sized file it is empty, read
            // returns 0 and the result is "". A file that cannot be opened leaves result null.
            byte[] buffer = new byte[fis.available()];

            StringBuffer sb = new StringBuffer("");
            int bytesRead;
            while ((bytesRead = fis.read(buffer)) > 0) {
                sb.append(new String(buffer, 0, bytesRead));
            }

            result = sb.toString();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
            }
        }

        return result;
    }

    /**
     * Decodes each 4096-byte chunk with the platform default charset. is is not closed, and after
     * a read error the text appended so far is returned.
     */
    public static StringBuilder toStringBuilder(InputStream is) {
        if (is == null)
            return null;

        StringBuilder sb = new StringBuilder();

        try {
            byte[] buf = new byte[4096];
            int bytesRead;
            while ((bytesRead = is.read(buf)) > 0) {
                sb.append(new String(buf, 0, bytesRead));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb;
    }

    /**
     * True for directories as well as files, unlike isFile.
     */
    public static boolean exists(String file) {
        if (file == null)
            return false;

        File f = new File(file);
        return f.exists();
    }

    /**
     * Sets the modification time to now for an existing regular file only; it never creates the
     * file.
     */
    public static void touch(String file) {
        if (file == null || !BDFile.isFile(file)) {
            return;
        }

        File f = new File(file);
        if (f.isDirectory()) {
            return;
        }
        f.setLastModified(System.currentTimeMillis());
    }

    /**
     * Compares two files line by line in the platform default charset, so line terminators are
     * ignored: "a\nb" and "a\r\nb\n" compare equal. Throws IOException if either file cannot be
     * opened, closing the first stream when only the second fails.
     */
    public static boolean isSame(String path1, String path2) throws IOException {
        File f1 = new File(path1);
        File f2 = new File(path2);

        FileInputStream fis1 = new FileInputStream(f1);
        FileInputStream fis2;
        try {
            fis2 = new FileInputStream(f2);
        } catch (IOException e) {
            fis1.close();
            throw e;
        }

        boolean isSame = true;

        BufferedReader br1 = new BufferedReader(new InputStreamReader(fis1));
        BufferedReader br2 = new BufferedReader(new InputStreamReader(fis2));

        try {
            String line1;
            String line2;
            while (true) {
                line1 = br1.readLine();
                line2 = br2.readLine();

                if (line1 == null && line2 == null) {
                    break;
                }

                try {
                    // If only the second file has ended, line2 is null and equals returns false,
                    // so files with a different number of lines always yield false.
                    isSame = line1.equals(line2);
                } catch (NullPointerException e) {
                    // the first file ended before the second one
                    isSame = false;
                }

                if (isSame == false) {
                    break;
                }
            }
        } finally {
            // Closing each reader also closes its wrapped stream, so the later closes of fis1 and
            // fis2 have no further effect.
            br1.close();
            br2.close();

            fis1.close();
            fis2.close();
        }

        return isSame;
    }
}
