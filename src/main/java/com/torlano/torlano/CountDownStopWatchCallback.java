/*
 * Receives CountDownStopWatch updates: each new whole second left, then completion.
 */
package com.torlano.torlano;

interface CountDownStopWatchCallback {
    void timeRemaining(CountDownStopWatch sw, long seconds);
    void timeElapsed(CountDownStopWatch sw);
}
