/*
 * Reuses the ItemRow fields as an ItemUpdateItem and declares nothing of its own.
 */
package com.privovan.odscanner.repositories;

class ItemUpdateRow
	extends ItemRow
	implements ItemUpdateItem {

}
