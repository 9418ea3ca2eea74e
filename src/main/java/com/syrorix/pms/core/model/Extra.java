/*
 * A key and Serializable value pair for an Intent extra. Its fields are public, and its getters
 * return "" in place of null.
 */
package com.syrorix.pms.core.model;

import java.io.Serializable;

public class Extra {
    public String key;//键
    public Serializable value;//值

    public Extra(String key, Serializable value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key == null ? "" : key;
    }

    /**
     * An empty String can stand in for a null value because String is Serializable.
     */
    public Serializable getValue() {
        return value == null ? "" : value;
    }

    public Extra setKey(String key) {
        this.key = key;
        return this;
    }

    public Extra setValue(Serializable value) {
        this.value = value;
        return this;
    }
}
