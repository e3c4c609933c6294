package com.braronex.cyclean.Util;

/** One day's data of one band. */
public class DailyData {

    private final int steps;

    public DailyData(int steps) {
        this.steps = steps;
    }

    public int getSteps() {
        return steps;
    }
}
