package com.sf.isort.support.timer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Stand-in for the sorting machine's support library (com.sf.isort.support), which is not served:
 * one shared daemon timer.
 */
public class GTimer {

    private static final GTimer instance = new GTimer();

    private final Timer timer = new Timer("GTimer", true);

    public static GTimer getInstance() {
        return instance;
    }

    /**
     * Runs the task after delay ms, then every period ms.
     */
    public void setTimerTask(TimerTask task, long delay, long period) {
        timer.schedule(task, delay, period);
    }
}
