/*
 * Adds a display description to a rounding choice's integer id.
 */
package com.privovan.odscanner.repositories;

public interface RoundingItem
    extends RoundingIdentifier
{
    public String getRoundingDescription();
}
