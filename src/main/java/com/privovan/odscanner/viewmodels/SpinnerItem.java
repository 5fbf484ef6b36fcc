package com.privovan.odscanner.viewmodels;

/**
 * Items are matched by value through equals, while the text is shown.
 */
public interface SpinnerItem {
    /** Return the value for the item */
    Object getValue();

    /** Return the label text for the item */
    String getText();
}
