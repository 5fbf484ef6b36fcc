/*
 * Holds one arithmetic operation as a string id plus a display label, both returned unchanged
 * through the OperationItem getters.
 */
package com.privovan.odscanner.repositories;

class OperationElement
    implements OperationItem
{
    public String operationId;
    public String operationDescription;

    public OperationElement() {}

    public OperationElement(String operationId, String operationDescription) {
        this.operationId = operationId;
        this.operationDescription = operationDescription;
    }

    @Override
    public String getOperationId() {
        return this.operationId;
    }

    @Override
    public String getOperationDescription() {
        return this.operationDescription;
    }

    /**
     * Printing the element shows its description rather than its id.
     */
    @Override public String toString() {
        return this.getOperationDescription();
    }
}
