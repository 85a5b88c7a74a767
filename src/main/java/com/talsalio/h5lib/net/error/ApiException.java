package com.talsalio.h5lib.net.error;

/**
 * A failure with the code and message that the page or the update check is told.
 */
public class ApiException extends Exception {
    private final int code;
    private final String errorMessage;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
        this.errorMessage = message;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
