package com.privovan.odscanner.repositories;

public interface Countable {
    /**
     * Row or item count as a boxed Long; DeviceTable answers with its own row count.
     */
    Long getCount();
}
