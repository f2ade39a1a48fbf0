/*
 * Wraps one long given at construction; getTrialPeriod returns it unchanged.
 */
package com.symevio.base.parse.elements;

public class TrialPeriodElement {

    private long test_time;

    public TrialPeriodElement(long trialPeriod) {
        test_time = trialPeriod;
    }

    public long getTrialPeriod() {
        return test_time;
    }
}
