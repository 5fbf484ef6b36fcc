/*
 * Holds which button was clicked and when that click happened.
 */
package com.privovan.odscanner;

public class LastClickedButton {
    String buttonId;
    long clickTime;
}
