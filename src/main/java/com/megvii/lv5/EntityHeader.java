/*
 * An immutable name-value pair. The name is kept as given, with no case change.
 */
package com.megvii.lv5;

/**
 * One header of a request body, such as its Content-Type.
 */
public class EntityHeader {
    public final String name;
    public final String value;

    public EntityHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
