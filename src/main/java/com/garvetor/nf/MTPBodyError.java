/*
 * Models the JSON error envelope that servers send, where the "error" object may use either the
 * "code"/"message" keys or the "errorCode"/"errorMsg" keys. Gson fills whichever pair is present.
 * The getters fall back from the first pair to the second and store the fallback, so callers and
 * toString see a single code and message whichever spelling the body used.
 */
package com.garvetor.nf;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

/**
 * This is a Json Object that most of server will throw when you have an error.
 * Here is an Example:
 * {
 * "error": {
 * "code": 5107,
 * "message": "Invalid media item ID"
 * }
 * }
 *
 */
public class MTPBodyError implements Serializable {
    /**
     * Writes into the nested Error that the field initializer has already created, so error is
     * never null on this path.
     */
    public MTPBodyError(int errorCode, String errorMsg) {
        this.error.errorCode = errorCode;
        this.error.errorMsg = errorMsg;
    }

    @SerializedName("error")
    private Error error = new Error();


    public Error getError() {
        return error;
    }

    public static final class Error {

        @SerializedName("code")
        public Integer errorCode;

        @SerializedName("message")
        public String errorMsg;

        @SerializedName("errorCode")
        public Integer errorCodeAPIR;

        @SerializedName("errorMsg")
        public String errorMsgAPIR;

        public String getErrorMsg() {
            if (errorMsg == null) {
                errorMsg = errorMsgAPIR;
            }
            return errorMsg;
        }

        public Integer getErrorCode() {
            if (errorCode == null) {
                errorCode = errorCodeAPIR;
            }
            return errorCode;
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "[code:%s message:%s]", getErrorCode(), getErrorMsg());
        }
    }

    @Override
    public String toString() {
        return "ErrorBody{" +
                "error=" + error.toString() +
                '}';
    }
}
