/* Stand-in for the RMS licensing library (com.sfnt.rms), which no registry serves: see README.md. */
package com.sfnt.rms.exception;

/** A failure reported by the library, with its status code. */
public class LicenseDecodeException extends Exception {
    private static final long serialVersionUID = 1L;
    private final int errorCode;

    public LicenseDecodeException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
