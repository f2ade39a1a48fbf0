/*
 * Holds an ErrorElement and a long servertime; only the error has a getter, and neither has a
 * setter.
 */
package com.symevio.base.parse.elements;

public class WarningElement {

    private ErrorElement error;
    private long servertime;

    public ErrorElement getError() {
        return error;
    }
}
