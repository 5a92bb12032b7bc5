package com.draronix.voice.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draronix.voice.R;
import com.draronix.voice.ui.control.RepeatOnTouchListener;

/**
 * Edits the pauses after a period and after a line break: each time is shown in seconds with a
 * minus and a plus button that step it by 0.1 second, repeating while held, never below zero.
 */
public class SentenceBreakTimeView extends FrameLayout {
    private static final long STEP_MILS = 100;

    private long mPeriodMils;
    private long mBrMils;

    private final TextView mPeriodText;
    private final TextView mBrText;

    public SentenceBreakTimeView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_sentence_break_time, this, true);
        mPeriodText = findViewById(R.id.period_textview);
        mBrText = findViewById(R.id.br_textview);

        setStepButton(R.id.period_minus_btn, v -> setData(mPeriodMils - STEP_MILS, mBrMils));
        setStepButton(R.id.period_plus_btn, v -> setData(mPeriodMils + STEP_MILS, mBrMils));
        setStepButton(R.id.br_minus_btn, v -> setData(mPeriodMils, mBrMils - STEP_MILS));
        setStepButton(R.id.br_plus_btn, v -> setData(mPeriodMils, mBrMils + STEP_MILS));
    }

    private void setStepButton(int id, View.OnClickListener listener) {
        View button = findViewById(id);
        button.setOnClickListener(listener);
        // One listener a button: it binds itself to the first view it touches.
        button.setOnTouchListener(new RepeatOnTouchListener());
    }

    public void setData(long periodMils, long brMils) {
        mPeriodMils = Math.max(0, periodMils);
        mBrMils = Math.max(0, brMils);
        mPeriodText.setText(getContext().getString(R.string.text_period) + "(.) - " + seconds(mPeriodMils));
        mBrText.setText(getContext().getString(R.string.text_line_break) + " - " + seconds(mBrMils));
    }

    private String seconds(long mils) {
        return getContext().getString(R.string.f_seconds, String.format("%.1f", mils / 1000.f));
    }

    public long getPeriodMils() {
        return mPeriodMils;
    }

    public long getBrMils() {
        return mBrMils;
    }
}
