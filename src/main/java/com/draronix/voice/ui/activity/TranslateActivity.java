/*
 * Shows a translation invitation and, when the button is tapped, composes an email that carries
 * the app's name, its version and the current language, for the user to finish and send.
 */
package com.draronix.voice.ui.activity;

import android.os.Bundle;

import com.bellatia.libjee.ui.BDDialog;
import com.bellatia.libjee.utils.BDSystem;
import com.draronix.voice.R;
import com.draronix.voice.common.BDLog;

/**
 * Invites the user to help translate the app; the button composes an email to the feedback
 * address.
 */
public class TranslateActivity extends BaseActivity {
    public static final String TAG = "TranslateActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate);
        setTitle(R.string.settings_translation);

        findViewById(R.id.send_email_btn).setOnClickListener(v -> {
            String lang = BDSystem.getCurrentLang();
            BDLog.writeFileI(TAG, "send translation email, lang: " + lang);
            // Subject and body both carry the current language; the body ends on an open prompt
            // line where the user writes the languages they can translate into.
            String subject = "[Translation] My TTS(" + getString(R.string.app_name) + "), " + lang;
            String body = "App version: " + BDSystem.getVersion(getApplicationContext()) + "\n"
                    + "Language: " + lang + "\n\nThe language you can translate into:\n";
            BDDialog.sendEmailVia(this, null, "feedback@app-maker.example", subject, body);
        });
    }
}
