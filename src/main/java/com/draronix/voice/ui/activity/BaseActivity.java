package com.draronix.voice.ui.activity;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.draronix.voice.utils.LocaleUtils;

/**
 * The app's screens: each shows the language chosen in the settings.
 */
public class BaseActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleUtils.wrap(base));
    }
}
