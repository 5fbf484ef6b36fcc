/*
 * Adds add, remove and replace by identifier; the item type must extend the identifier type.
 */
package com.privovan.odscanner.repositories;

public interface Repository<T, U extends T>
    extends ReadOnlyRepository<T, U> {
    void add(T identifier, U item);
    void remove(T identifier);
    void replace(T identifier, U item);
}
