package com.privovan.odscanner.models;

import java.util.Date;

/**
 * Creates an updatable Date value class that keeps track of changes
 */
public class DateUpdateTrack {
    private Date updatedValue;
    private final Date originalValue;
    private boolean isDirty;

    public DateUpdateTrack(Date originalValue) {
        this.originalValue = originalValue == null ? null : originalValue;
        isDirty = false;
    }

    /**
     * Returns updated or original value depending if update value has been set
     * @return value
     */
    public Date value() {
        // The update is returned only while dirty, so a value stored with setToDirty false stays
        // hidden unless an earlier call left it dirty.
        return isDirty() ? updatedValue : originalValue;
    }

    /**
     * Update the value of the date and mark it as dirty
     */
    public void setUpdatedValue(Date updatedValue) {
        setUpdatedValue(updatedValue, true);
    }

    /**
     * Update the value of the Date and set the state of dirty
     * @param updatedValue new value
     * @param setToDirty should the object be marked dirty or not
     */
    public void setUpdatedValue(Date updatedValue, boolean setToDirty) {
        this.updatedValue = updatedValue;
        // A differing value set with setToDirty false keeps the previous dirty state; only passing
        // a value equal to the original clears it.
        if(!sameValue(originalValue, updatedValue)) {
            if (setToDirty)
                isDirty = true;
        }
        else
            isDirty = false;
    }

    /**
     * Returns whether the date has been updated with a new date value or not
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
        // Dirty alone is not enough; the stored update must also differ from the original.
        return !sameValue(originalValue, updatedValue) && isDirty;
    }

    private static boolean sameValue(Date a, Date b) {
        return a == null ? b == null : a.equals(b);
    }

    public Date getOriginalValue() {
        return originalValue;
    }
}
