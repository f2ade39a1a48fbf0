/*
 * Holder for a ServiceElement array, read and replaced as a whole.
 */
package com.symevio.base.parse.collections;

import com.symevio.base.parse.elements.ServiceElement;

public class ServicesCollection {
    private ServiceElement[] item;

    public ServiceElement[] getItem() {
        return item;
    }

    public void setItem(ServiceElement[] item) {
        this.item = item;
    }
}
