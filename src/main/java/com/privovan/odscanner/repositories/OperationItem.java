/*
 * Adds a human-readable description to an operation's identifying string.
 */
package com.privovan.odscanner.repositories;

public interface OperationItem
    extends OperationIdentifier
{
    public String getOperationDescription();
}
