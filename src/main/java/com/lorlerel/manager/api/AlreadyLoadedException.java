/*
 * A checked exception with no message or cause.
 */
package com.lorlerel.manager.api;

public class AlreadyLoadedException extends Exception {

    public AlreadyLoadedException() {
        super();
    }
}
