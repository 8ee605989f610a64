package com.garvetor.rest.converter;

import com.garvetor.nf.MTPBodyError;

import java.util.Locale;

/**
 * Unchecked exception thrown by {@link MTPRestConverter} when the body is a server error.
 * Its message is the error's code and message.
 */
@Deprecated
public class MTPRestException extends RuntimeException {

    public MTPRestException(final MTPBodyError.Error error) {
        super(String.format(Locale.US, "[code:%s message:%s]", error.getErrorCode(), error.getErrorMsg()));
    }
}
