/*
 * Lookup contract: test for the presence of, or fetch, an item by identifier.
 */
package com.privovan.odscanner.repositories;

public interface ReadOnlyRepository<T,U>
{
    boolean contains(T identifier);
    U find(T identifier);
}
