/*
 * Load modes whose string value is passed to the HTTP client as loadAs; get maps a string back to
 * a constant without regard to case.
 */
package com.wm.app.tn.util;

public enum LoadAs {

    BYTES("bytes"), STREAM("stream");

    private final String value;

    private LoadAs(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Overloads rather than overrides Object.equals; it returns false for null.
     */
    public boolean equals(String strLoadAs) {
        return getValue().equalsIgnoreCase(strLoadAs);
    }

    public static LoadAs get(String strLoadAs) {

        LoadAs[] arrLoadAs = LoadAs.values();
        for (LoadAs loadAs : arrLoadAs) {
            if (loadAs.equals(strLoadAs)) {
                return loadAs;
            }
        }
        return null;

    }
}
