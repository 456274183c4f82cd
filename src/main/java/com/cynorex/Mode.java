/*
 * Layout modes stored as int codes in the XML mode attribute. valueOf(int) maps 0 to Show, 1 to
 * Edit, and any other code to null.
 */
package com.cynorex;

public enum Mode {Show(0), Edit(1);

    private int value = 0;

    private Mode(int value) {
        this.value = value;
    }

    public static Mode valueOf(int value) {
        switch (value) {
            case 0:
                return Show;
            case 1:
                return Edit;
            default:
                return null;
        }
    }

    public int getValue() {
        return value;
    }
}
