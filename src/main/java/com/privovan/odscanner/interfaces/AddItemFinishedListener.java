/*
 * Callback interface whose single method takes one UPC string.
 */
package com.privovan.odscanner.interfaces;

public interface AddItemFinishedListener {
    void onAddItemFinished(String upc);
}
