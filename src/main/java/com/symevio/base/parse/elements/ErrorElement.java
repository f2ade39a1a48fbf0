package com.symevio.base.parse.elements;

import java.io.Serializable;

/**
 * The "error" object of a reply; Gson fills code and message by name.
 */
public class ErrorElement implements Serializable {

    private int code;
    private String message;

    public ErrorElement(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
