/*
 * BaseElement subclass carrying one private url string, readable through getUrl and with no
 * setter.
 */
package com.symevio.base.parse.elements;

import com.symevio.base.parse.BaseElement;

public class UrlElement extends BaseElement {

    private String url;

    public String getUrl() {
        return url;
    }
}
