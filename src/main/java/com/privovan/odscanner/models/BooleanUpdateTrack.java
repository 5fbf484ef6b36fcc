package com.privovan.odscanner.models;

import java.io.Serializable;

/**
 * Creates an updatable Boolean value class that keeps track of changes
 */
public class BooleanUpdateTrack implements Serializable {
    private Boolean updatedValue;
    private final Boolean originalValue;
    private Boolean isDirty;

    /**
     * Takes a primitive, so the original is never null, which hasChanges relies on.
     */
    public BooleanUpdateTrack( boolean originalValue) {
        this.originalValue = originalValue;
        isDirty = false;
    }

    @Override
    public String toString() {
        return value().toString();
    }

    /**
     * Returns updated or original value depending if update value has been set
     * @return value
     */
    public Boolean value() {
        // Keys off hasChanges rather than isDirty, so a differing value set without marking dirty
        // is still returned.
        return hasChanges() ? updatedValue : originalValue;
    }

    public Boolean getOriginalValue() {
        return originalValue;
    }

    public Boolean getUpdatedValue() {
        return updatedValue;
    }

    /**
     * Update the value of the Boolean and mark it as dirty
     */
    public void setUpdatedValue(Boolean updatedValue) {
        setUpdatedValue(updatedValue, true);
    }

    /**
     * Update the value of the Boolean and set the state of dirty
     * @param updatedValue new value
     * @param setToDirty should the object be marked dirty or not
     */
    public void setUpdatedValue(Boolean updatedValue, boolean setToDirty) {
        this.updatedValue = updatedValue;
        if(setToDirty && originalValue != updatedValue)
            isDirty = true;
        else
            isDirty = false;
    }

    /**
     * Returns whether the Boolean has been updated with a new value or not
     * @return value
     */
    public boolean isDirty() {
        return isDirty;
    }

    /**
     * Returns whether an updated value is set and differs from the original value
     * @return value
     */
    public boolean hasChanges() {
        // A null update counts as no change, so value() then falls back to the original.
        return updatedValue != null && !originalValue.equals(updatedValue);
    }
}
