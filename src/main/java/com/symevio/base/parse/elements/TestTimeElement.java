/*
 * BaseElement subclass exposing one long, test_time, which has no setter in this class.
 */
package com.symevio.base.parse.elements;

import com.symevio.base.parse.BaseElement;

public class TestTimeElement extends BaseElement {

    private long test_time;

    public long getTestTime() {
        return test_time;
    }
}
