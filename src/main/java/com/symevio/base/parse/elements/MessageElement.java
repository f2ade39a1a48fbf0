package com.symevio.base.parse.elements;

import java.io.Serializable;

public class MessageElement implements Serializable {

    private int code;

    public int getCode() {
        return code;
    }
}
