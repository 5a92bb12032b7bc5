package com.draronix.voice.common;

import android.content.Context;

import com.bellatia.libjee.utils.PApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log: the library's log, plus writeFileI, which also appends the line to the app's log
 * file (the file that developer support uploads).
 */
public class BDLog extends com.bellatia.libjee.utils.BDLog {
    public static final String LOG_FILE_NAME = "voice_log.txt";

    public static File getLogFile(Context context) {
        return new File(context.getFilesDir(), LOG_FILE_NAME);
    }

    public static synchronized void writeFileI(String tag, String msg) {
        i(tag, msg);
        Context context = PApplication.context();
        if (context == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(getLogFile(context), true)) {
            writer.write(time + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            e(tag, "writeFileI: " + e);
        }
    }
}
