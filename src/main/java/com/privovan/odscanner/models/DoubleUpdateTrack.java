package com.privovan.odscanner.models;

import java.io.Serializable;

/**
 * Creates an updatable Double value class that keeps track of changes
 */
public class DoubleUpdateTrack implements Serializable {
    private double updatedValue;
    private final double originalValue;
    private boolean isDirty;

    public DoubleUpdateTrack(Double originalValue) {
        // A null original is stored as 0, so setting 0 later counts as no change and clears dirty.
        this.originalValue = originalValue == null ? 0 : originalValue;
        isDirty = false;
    }

    /**
     * Returns updated or original value depending if update value has been set
     * @return value
     */
    public Double value() {
        // Falls back to the original unless dirty, e.g. a fresh tracker with original 2.5 given
        // 3.0 without dirty still returns 2.5.
        return isDirty() ? updatedValue : originalValue;
    }

    /**
     * Update the value of the Double and mark it as dirty
     */
    public void setUpdatedValue(double updatedValue) {
        setUpdatedValue(updatedValue, true);
    }

    /**
     * Update the value of the Double and set the state of dirty
     * @param updatedValue new value
     * @param setToDirty should the object be marked dirty or not
     */
    public void setUpdatedValue(double updatedValue, boolean setToDirty) {
        this.updatedValue = updatedValue;
        // A differing value with setToDirty false leaves isDirty as it was; only a value equal to
        // the original resets it.
        if(originalValue != updatedValue) {
            if (setToDirty)
                isDirty = true;
        }
        else
            isDirty = false;
    }

    /**
     * Returns whether the double has been updated with a new double value or not
     * @return value
     */
    public boolean isDirty() {
        return isDirty;
    }

    /**
     * Returns whether the original value and updated value are different and the object is in a dirty state
     * @return value
     */
    public boolean hasChanges() {
        return originalValue != updatedValue && isDirty;
    }

    public double getOriginalValue() {
        return originalValue;
    }
}
