/*
 * Carries a facility code, a minor code and message arguments, and turns them into client text
 * through SystemLog2 only when getMessage is called.
 */
package com.zallador.app.tn.apigateway;

import com.wm.app.tn.err.SystemLog2;

import java.io.Serializable;

public class TNMessage implements Serializable {

    private static final long serialVersionUID = 4296311385906512994L;

    private final int facilityCode;
    private final int minor;
    private final String[] args;

    /**
     * The varargs array is kept by reference; with no arguments it is an empty array.
     */
    TNMessage(int facilityCode, int minor, String... args) {
        this.facilityCode = facilityCode;
        this.minor = minor;
        this.args = args;
    }

    public int getFacilityCode() {
        return facilityCode;
    }

    public int getMinor() {
        return minor;
    }

    /**
     * Formats the message again on every call instead of caching the text.
     */
    public String getMessage() {
        return SystemLog2.clientFormat(facilityCode, minor, args);
    }

}
