/*
 * Progress snapshot with a process name, step count and current step, all nullable object types.
 */
package com.privovan.odscanner.interfaces;

public interface ProgressResult {
    Integer getNumberOfSteps();
    Integer getCurrentStep();
    String getProcessName();
}
