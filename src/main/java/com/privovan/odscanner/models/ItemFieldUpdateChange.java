/*
 * Declares a public class with no members.
 */
package com.privovan.odscanner.models;

public class ItemFieldUpdateChange {

}
