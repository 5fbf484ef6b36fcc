/*
 * List of SpinnerItems that adds lookup of an item by its value.
 */
package com.privovan.odscanner.viewmodels;

import java.util.List;

public interface SpinnerItemList <E extends SpinnerItem> extends List<E> {
    E find(Object value);
}
