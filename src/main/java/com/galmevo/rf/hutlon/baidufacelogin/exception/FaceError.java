package com.galmevo.rf.hutlon.baidufacelogin.exception;

/**
 * Failure of a face cloud request: either an error the cloud answered (its error_code and
 * error_msg) or one of the local codes below.
 */
public class FaceError extends Exception {
    /** No answer: no connection, timeout or an HTTP error status. */
    public static final int NETWORK_REQUEST_ERROR = -1;
    /** The answer could not be read as the expected JSON. */
    public static final int JSON_PARSE_ERROR = -2;
    /** The request could not be made: missing key, picture or user id. */
    public static final int INVALID_PARAM = -3;

    /** Cloud codes the client acts on. */
    public static final int ACCESS_TOKEN_INVALID = 110;
    public static final int ACCESS_TOKEN_EXPIRED = 111;
    public static final int NO_FACE = 222202;
    public static final int USER_NOT_FOUND = 222207;

    private final int errorCode;
    private final String errorMessage;

    public FaceError(int errorCode, String errorMessage) {
        super(errorCode + ": " + errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public FaceError(int errorCode, String errorMessage, Throwable cause) {
        super(errorCode + ": " + errorMessage, cause);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
