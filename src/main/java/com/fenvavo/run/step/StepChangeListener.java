/*
 * Callback through which a step counter reports its running total.
 */
package com.fenvavo.run.step;

public interface StepChangeListener {
    public void stepChanged(int steps);
}
