package com.privovan.odscanner.models;

import com.privovan.odscanner.helpers.StringHelper;

import java.io.Serializable;

/**
 * Creates an updatable string value class that keeps track of changes
 */
public class StringUpdateTrack implements Serializable {
    private String updatedValue;
    private final String originalValue;
    private boolean isDirty;

    public StringUpdateTrack(String originalValue) {
        // Null originals become empty text, so a later null or empty update counts as no change.
        this.originalValue =  StringHelper.ifNull(originalValue, "");
        isDirty = false;
    }

    @Override
    public String toString() {
        return value();
    }

    /**
     * Returns updated or original value depending if update value has been set
     * @return value
     */
    public String value() {
        return isDirty() ? updatedValue : originalValue;
    }

    public String getOriginalValue() {
        return originalValue;
    }

    /**
     * Null until the first setUpdatedValue call.
     */
    public String getUpdatedValue() {
        return updatedValue;
    }

    /**
     * Update the value of the string and mark it as dirty
     */
    public void setUpdatedValue(String updatedValue) {
        setUpdatedValue(updatedValue, true);
    }

    /**
     * Update the value of the string and set the state of dirty
     * @param updatedValue new value
     * @param setToDirty should the object be marked dirty or not
     */
    public void setUpdatedValue(String updatedValue, boolean setToDirty) {
        // Null is treated as empty so comparison and storage never see null.
        updatedValue = StringHelper.ifNull(updatedValue, "");
        if(!originalValue.equals(updatedValue)) {
            this.updatedValue = updatedValue;
            // With setToDirty false the new text is stored but value() keeps its prior result
            // unless already dirty.
            if(setToDirty)
                isDirty = true;
        }
        else {
            // Reverting clears the stored update, e.g. original "abc" set to "abc" leaves
            // getUpdatedValue returning empty text.
            this.updatedValue = "";
            isDirty = false;
        }
    }

    /**
     * Returns whether the string has been updated with a new string value or not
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
        return updatedValue != null && originalValue != null && !originalValue.equals(updatedValue) && isDirty;
    }
}
