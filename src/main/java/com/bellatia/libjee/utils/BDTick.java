package com.bellatia.libjee.utils;

import android.util.Log;

/**
 * 1. 원하는 부분 앞에서 {@linkplain #start()} 호출.
 * 2. 원하는 부분에서 {@linkplain #lap()} 호출. loop 돌때는 이 부분에서 호출해주면 횟수 구분이 된다.
 * 3. 원하는 부분에서 {@linkplain #logTime()} 호출해서 로그로 확인.
 *
 */
public class BDTick {
    int mCount;
    String mTag;
    String mPost;
    long mTickS;
    long mTickL;
    float mLap;
    float mTotal;

    public BDTick(String tag, String post) {
        mTag = tag;
        mPost = post;
    }
    public BDTick(String tag) {
        mTag = tag;
        mPost = null;
    }

    /**
     * Updates both the total since start() and the time since the previous lap, in seconds; e.g.
     * laps at 1500 ms and 2250 ms give total 2.250 and this 0.750.
     */
    public void lap() {
        long tick = System.currentTimeMillis();
        mCount++;
        mTotal = (float)((tick - mTickS) / 1000.0);
        mLap = (float) ((tick - mTickL) / 1000.0);
        mTickL = tick;
    }
    public void lapLogTime() {
        lap();
        logTime();
    }
    public float lapTime() {
        return mLap;
    }
    public void logTime() {
        String msg = String.format("%d times : total = %.3f, this = %.3f", mCount, mTotal, mLap);
        if (mPost == null) {
            Log.i(mTag, msg);
        } else {
            Log.i(mTag, String.format("[%s] %s", mPost, msg));
        }
    }
    /**
     * Must run before lap(); otherwise the times are measured from 0 epoch milliseconds.
     */
    public void start() {
        mCount = 0;
        mTickS = System.currentTimeMillis();
        mTickL = mTickS;
        mTotal = 0;
        mLap = 0;
    }
    public float totalTime() {
        return mTotal;
    }
}
