/*
 * Gives each data kind the int stored with an event; a remote event rule may overwrite it with any
 * non-negative number.
 */
package com.oplus.nearx.track.internal.common;

/**
 * Kind of data an event carries. The value is stored in the data_type column (default "0"), so
 * rows written before that column existed read as BIZ.
 */
public enum DataType {
    BIZ(0),
    TECH(1);

    private final int value;

    DataType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
