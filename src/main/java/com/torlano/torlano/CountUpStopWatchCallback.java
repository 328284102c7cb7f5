/*
 * Receives each CountUpStopWatch tick with the total elapsed seconds, offset included.
 */
package com.torlano.torlano;

interface CountUpStopWatchCallback {
    void timeElapsed(CountUpStopWatch sw, long seconds);
}
