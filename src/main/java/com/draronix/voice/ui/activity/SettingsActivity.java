package com.draronix.voice.ui.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.draronix.voice.ui.fragment.SettingsFragment;
import com.draronix.voice.utils.LocaleUtils;

/**
 * Hosts the settings screen.
 */
public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleUtils.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment(), SettingsFragment.TAG)
                    .commit();
        }
    }
}
