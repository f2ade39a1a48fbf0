/*
 * Serializable value whose id, expiry Date, name and integer type are set once by the constructor;
 * there are no setters.
 */
package com.symevio.base.parse.elements;

import java.io.Serializable;
import java.util.Date;

public class ServiceElement implements Serializable {

    private int id;
    private Date expire;
    private String name;
    private int type;

    public ServiceElement(int id, Date expire, String name, int type) {
        this.id = id;
        this.expire = expire;
        this.name = name;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the stored Date object itself.
     */
    public Date getExpire() {
        return expire;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
