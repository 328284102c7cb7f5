/*
 * Counts down a set number of whole seconds on top of Android's CountDownTimer, checking every 100
 * ms but calling the callback only when the rounded-up second changes. It can play asset beeps at
 * 4, 3, 2 and 1 seconds and at the end. reset(seconds) must come first to set the duration, and
 * then start() or startWithoutSounds() begins the countdown. pause() cancels the timer and re-arms
 * it from the last reported second, so a later start resumes from there. The timer, initialTime,
 * remaining and running fields are the state these calls share.
 */
package com.torlano.torlano;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.CountDownTimer;

public class CountDownStopWatch {

    Context ctx;
    CountDownStopWatchCallback callback;
    long initialTime;
    CountDownTimer timer;
    /**
     * True after start(), startWithoutSounds() or pause(), and false after construction or
     * reset(); finishing the countdown does not change it.
     */
    boolean running;

    // Property remaining in seconds
    private long remaining;
    public long getRemaining() {
        return remaining;
    }
    public void setRemaining(long sec) {
        remaining = sec;
    }

    public CountDownStopWatch(Context ctx, CountDownStopWatchCallback callback) {
        this.ctx = ctx;
        this.callback = callback;
        initialTime = 0;
        timer = null;
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Cancelling and nulling the timer stops stale ticks and lets the next start() build a timer
     * for the new duration.
     */
    public void reset(long numberOfSeconds) {
        if( timer != null ) {
            timer.cancel();
            timer = null;
        }
        running = false;

        initialTime = numberOfSeconds;
        setRemaining(numberOfSeconds);
    }

    public void start() {
        // While a timer exists, start() does nothing, and that includes a finished countdown, so
        // reset() is needed before it can run again.
        if( timer == null ) {
            final CountDownStopWatch watch = this;

            // Example: after reset(10) the timer runs for 9999 ms. The first tick rounds up to 10,
            // which equals remaining, so nothing is reported until about 9 seconds are left.
            timer = new CountDownTimer(initialTime * 1000 - 1, 100) {

                @Override
                public void onTick(long millisecondsUntilDone) {
                    long numberOfSeconds = (long) Math.ceil((float) millisecondsUntilDone / 1000.0);
                    if( getRemaining() != numberOfSeconds) {
                        // Sound clic !
                        if( numberOfSeconds == 4 || numberOfSeconds == 3 ||  numberOfSeconds == 2 ||  numberOfSeconds == 1) {
                            try {
                                // Each beep gets a new MediaPlayer, released in its completion
                                // listener. Any exception is caught and ignored, so a failing
                                // sound does not interrupt the tick.
                                AssetFileDescriptor afd = ctx.getAssets().openFd("mp3/bip_debut.mp3");
                                MediaPlayer player = new MediaPlayer();
                                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                                afd.close();
                                player.prepare();
                                player.start();
                                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mp.release();
                                    }
                                });
                            } catch (Exception e) {}

                        }

                        // The callback runs before remaining is updated, so getRemaining() inside
                        // it still returns the previous second.
                        if (callback != null)
                            callback.timeRemaining(watch, numberOfSeconds);
                        setRemaining(numberOfSeconds);
                    }
                }

                @Override
                public void onFinish() {
                    // Sound double bip
                    try {
                        AssetFileDescriptor afd = ctx.getAssets().openFd("mp3/bip_fin.mp3");
                        MediaPlayer player = new MediaPlayer();
                        player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                        player.prepare();
                        player.start();
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                    } catch (Exception e) {}
                    if (callback != null)
                        callback.timeElapsed(watch);
                }

            }.start();
            running = true;
        }
    }

    public void startWithoutSounds() {
        if( timer == null ) {
            final CountDownStopWatch watch = this;

            timer = new CountDownTimer(initialTime * 1000 - 1, 100) {

                @Override
                public void onTick(long millisecondsUntilDone) {
                    long numberOfSeconds = (long) Math.ceil((float) millisecondsUntilDone / 1000.0);
                    if( getRemaining() != numberOfSeconds) {
                        // No Sound !
                        if (callback != null)
                            callback.timeRemaining(watch, numberOfSeconds);
                        setRemaining(numberOfSeconds);
                    }
                }

                @Override
                public void onFinish() {
                    if (callback != null)
                        callback.timeElapsed(watch);
                }

            }.start();
            running = true;
        }
    }

    public void pause() {
        // Because remaining holds the rounded-up second, pausing with 11.2 s left stores 12, and
        // the countdown resumes from 12 seconds.
        reset(getRemaining());
        running = true;
    }
}
