/*
 * Generic key-value holder whose key is fixed and must not be null (the constructor throws
 * IllegalArgumentException), while the value stays mutable.
 */
package com.garderio.printengine.barcodelibrary;

public class SimpleKeyValuePair<k, v> {
    public final k key;
    public v value;

    public SimpleKeyValuePair(k key, v value) {
        if (key == null) {
            throw new IllegalArgumentException("Key cannot be null");
        }
        this.key = key;
        this.value = value;
    }

    public k getKey() {
        return key;
    }

    public v getValue() {
        return value;
    }

    public void setValue(v value) {
        this.value = value;
    }
}
