/*
 * Shows the settings fragment full-screen under the settings title.
 */
package com.draronix.voice.ui.activity;

import android.os.Bundle;

import com.draronix.voice.R;
import com.draronix.voice.ui.fragment.SettingsFragment;

/**
 * Hosts the settings screen.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.action_settings);
        // Only on first creation; after a configuration change the fragment manager restores
        // SettingsFragment itself, and replacing it again would drop that restored instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment(), SettingsFragment.TAG)
                    .commit();
        }
    }
}
