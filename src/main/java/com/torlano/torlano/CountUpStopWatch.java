/*
 * Counts elapsed seconds upward by running a ten-hour CountDownTimer with one-second ticks and
 * turning the time left into the time since start, plus an offset. reset(offset) sets that offset,
 * and start() begins counting. pause() cancels the timer and stores the last reported value as the
 * offset, so a later start() resumes from it.
 */
package com.torlano.torlano;

import android.os.CountDownTimer;

public class CountUpStopWatch {

    CountUpStopWatchCallback callback;
    CountDownTimer timer;
    long startTime;
    long time;

    public CountUpStopWatch(CountUpStopWatchCallback callback) {
        this.callback = callback;
        timer = null;
        startTime = 0;
        time = 0;
    }

    public void reset(long startSeconds) {
        if( timer != null ) {
            timer.cancel();
            timer = null;
        }
        startTime = startSeconds;
    }

    public void start() {
        if( timer == null ) {
            final CountUpStopWatch watch = this;

            // Use a timer of 10 hours
            timer = new CountDownTimer(10*60*60*1000, 1000) {


                @Override
                public void onTick(long millisecondsUntilDone) {
                    // Rounded up: the first tick, a few ms after start(), gives 0 s, and 35,999,000
                    // ms left gives 36000 - 35999 = 1 s, plus any offset from reset().
                    long secondsSinceStart = 10*60*60 - (long) Math.ceil(millisecondsUntilDone / 1000.0);
                    secondsSinceStart += startTime;
                    if (callback != null)
                        callback.timeElapsed(watch, secondsSinceStart);
                    time = secondsSinceStart;
                }

                @Override
                public void onFinish() {
                    // Nothing
                }

            }.start();
        }
    }

    public void pause() {
        // Resuming from the stored time drops any partial second. Once ten hours of running time
        // pass, ticks stop, because onFinish does nothing.
        reset(time);
    }
}
