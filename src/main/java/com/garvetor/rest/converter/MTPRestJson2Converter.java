package com.garvetor.rest.converter;

import java.io.IOException;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;

/**
 * A {@link retrofit.converter.Converter} that implements converting TypedInput into a json formated string
 * that is not wrapped in a callback.
 */
@Deprecated
public class MTPRestJson2Converter extends MTPRestConverter {


    /**
     * MTPRestJson2Converter using defaults
     */
    public MTPRestJson2Converter() {
        super();
    }

    /**
     * Creates a MTPRestJson2Converter associated with the specified @param converter
     */
    public MTPRestJson2Converter(final Converter converter) {
        super(converter);
    }


    /**
     * Reads the body as is, without removing any callback.
     */
    @Override
    protected String removeCallback(TypedInput body) throws IOException, ConversionException {

        if (null == body) {
            // Same null rule as the base class: NullPointerException, not ConversionException.
            throw new NullPointerException("Body may not be null");
        }
        /**get the json object of the body*/
        return convertInputStreamToTrimedString( body.in() );
    }

}
