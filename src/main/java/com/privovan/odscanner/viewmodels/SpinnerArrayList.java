/*
 * ArrayList of SpinnerItems whose find returns the first element whose value equals the argument,
 * or null.
 */
package com.privovan.odscanner.viewmodels;

import java.util.ArrayList;

class SpinnerArrayList<E extends SpinnerItem> extends ArrayList<E> implements SpinnerItemList<E> {

    public E find(Object value) {
        for(E item : this)
            if(item.getValue().equals(value))
                return item;
        return null;
    }

}
