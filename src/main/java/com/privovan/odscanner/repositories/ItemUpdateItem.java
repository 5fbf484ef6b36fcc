/*
 * Joins ItemUpdateIdentifier and ItemItem into one type without adding members.
 */
package com.privovan.odscanner.repositories;

public interface ItemUpdateItem
	extends ItemUpdateIdentifier, ItemItem {

}
