/*
 * Marks identifiers for item updates and adds no members to ItemIdentifier.
 */
package com.privovan.odscanner.repositories;

public interface ItemUpdateIdentifier
	extends ItemIdentifier {

}
