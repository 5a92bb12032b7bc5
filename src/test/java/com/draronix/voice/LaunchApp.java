/*
 * Host for running the app by hand under Robolectric, with native graphics so drawing yields real
 * pixels. The stub's URL property is set before the activity is built so the app starts already
 * pointed at it. The launcher activity class is read from the package manager's launch intent, so
 * no activity is named here. After the screen is drawn and saved, printTexts walks the visible
 * view tree depth first.
 */
package com.draronix.voice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draronix.voice.core.TtsApi;
import com.draronix.voice.stubs.PremiumServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's host (the README's start command, not one of the tests): starts the premium server
 * stand-in and points the app at it, launches the manifest's launcher activity through the app's
 * Application class, saves a picture of the screen to target/screen.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        // Port 0 lets the stub pick a free port, which it returns.
        int port = PremiumServerStub.start(0);
        System.setProperty(TtsApi.PROP_PREMIUM_URL, "http://127.0.0.1:" + port);

        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launch component is not an Activity.
        Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume, and passing the launcher
        // intent makes getIntent() match a real launch.
        Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
        // Runs work posted during startup so the drawing shows its effects.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // This relies on setup having laid out the decor view, because a zero width or height
        // makes createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The relative path resolves against the working directory, and FileOutputStream throws if
        // target does not exist.
        File file = new File("target/screen.png");
        try (OutputStream os = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Application: " + context.getClass().getName() + ", premium server: 127.0.0.1:" + port);
        System.out.println("Screen: " + activity.getClass().getName() + " (" + activity.getTitle() + "), picture: " + file.getAbsolutePath());
        printTexts(screen);
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // Empty text falls back to the hint, prefixed "(hint) "; a null hint prints as "null".
            String text = tv.getText().length() > 0 ? tv.getText().toString() : "(hint) " + tv.getHint();
            System.out.println("  " + view.getClass().getSimpleName() + ": " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
