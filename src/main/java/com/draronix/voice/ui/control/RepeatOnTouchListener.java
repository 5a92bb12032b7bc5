/*
 * Turns a press on a view into repeated clicks: after a 400 ms hold, the view is clicked and then
 * clicked again every 60 ms while it stays pressed. Releasing cancels pending repeats and fires
 * one more click if the view is still pressed.
 */
package com.draronix.voice.ui.control;

import android.view.MotionEvent;
import android.view.View;

public class RepeatOnTouchListener implements View.OnTouchListener {

    private static final String TAG = "RepeatOnTouchListener";

    private RepeatButtonHandler mRepeatButtonHandler;

    public RepeatOnTouchListener () {

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Created on the first touch and bound to that view, so one listener instance should serve
        // only one view.
        if(mRepeatButtonHandler == null) {
            mRepeatButtonHandler = new RepeatButtonHandler(view);
        }

        int action = motionEvent.getAction();
        if(action == MotionEvent.ACTION_DOWN) {
            view.setPressed(true);
            // Removing first keeps a quick second press from queuing a second repeat chain.
            view.removeCallbacks(mRepeatButtonHandler);
            view.postDelayed(mRepeatButtonHandler, 400);
            return true;
        }
        else if(action == MotionEvent.ACTION_UP) {
            if(view.isPressed()) {
                view.performClick();
            }
            view.removeCallbacks(mRepeatButtonHandler);
            view.setPressed(false);
            return true;
        }
        return false;
    }

    private class RepeatButtonHandler implements Runnable {
        private View mView;

        public RepeatButtonHandler(View button) {
            mView = button;
        }

        @Override
        public void run() {
            mView.performClick();
            // The chain stops by itself once ACTION_UP clears the pressed state.
            if(mView.isPressed()) {
                mView.postDelayed(this, 60);
            }
        }
    }
}
