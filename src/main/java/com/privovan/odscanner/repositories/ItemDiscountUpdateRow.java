/*
 * Update-side discount row, reusing every field and getter of ItemDiscountRow.
 */
package com.privovan.odscanner.repositories;

class ItemDiscountUpdateRow extends ItemDiscountRow implements ItemDiscountUpdateItem {
}
