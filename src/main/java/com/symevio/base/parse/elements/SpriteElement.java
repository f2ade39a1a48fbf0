/*
 * Holds a file string and two ints w and h; with no accessors or setters, the fields can be filled
 * or read only reflectively.
 */
package com.symevio.base.parse.elements;

public class SpriteElement {

    private String file;
    private int w;
    private int h;

}
