package com.telmerio.cyclocity.vls.core.domain.model;

/**
 * An error described by the back end, handed between screens: [code] is the back end's, the
 * message is shown.
 */
public class Error extends RuntimeException {
    private final String code;

    public Error(String message) {
        this(null, message, null);
    }

    public Error(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The back end holds nothing for the request: status 404, with no code of its own. */
    public boolean isNotFound() {
        return "404".equals(code);
    }
}
