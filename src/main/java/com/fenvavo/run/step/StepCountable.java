/*
 * Single hook called once per detected step, implemented by StepCounter.
 */
package com.fenvavo.run.step;

public interface StepCountable {
    void countStep();
}
