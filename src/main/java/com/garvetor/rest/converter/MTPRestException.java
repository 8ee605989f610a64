/*
 * Turns a server error read from a response body into an unchecked exception whose message is that
 * error's toString text.
 */
package com.garvetor.rest.converter;

import com.garvetor.nf.MTPBodyError;

/**
 * Unchecked exception thrown by {@link MTPRestConverter} when the body is a server error.
 * Its message is the error's code and message.
 */
@Deprecated
public class MTPRestException extends RuntimeException {

    public MTPRestException(final MTPBodyError.Error error) {
        super(error.toString());
    }
}
