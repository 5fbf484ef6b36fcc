/*
 * Contract with a validate() action and a Boolean isValid() query.
 */
package com.privovan.odscanner.interfaces;

public interface Validator {
    void validate();
    Boolean isValid();
}
