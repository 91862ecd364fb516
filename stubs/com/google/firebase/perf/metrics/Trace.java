// Stand-in for the Firebase Performance Monitoring SDK: a named timed trace. Nothing is uploaded;
// it keeps its start and stop times.
package com.google.firebase.perf.metrics;

public class Trace {
    public final String name;
    public long startNanos = -1;
    public long stopNanos = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        if (startNanos < 0) startNanos = System.nanoTime();
    }

    public void stop() {
        if (startNanos >= 0 && stopNanos < 0) stopNanos = System.nanoTime();
    }

    public boolean isStopped() {
        return stopNanos >= 0;
    }
}
