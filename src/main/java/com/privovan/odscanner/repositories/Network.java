/*
 * Supplies one value of type T on request through getData.
 */
package com.privovan.odscanner.repositories;

public interface Network<T> {
    public T getData();
}
