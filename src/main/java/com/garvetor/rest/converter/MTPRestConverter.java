package com.garvetor.rest.converter;

import com.garvetor.nf.MTPBodyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;
import retrofit.mime.TypedString;

/**
 * A {@link retrofit.converter.Converter} that implements converting TypedInput into json formated string nested
 * within a callback method name.
 */
@Deprecated
public class MTPRestConverter implements Converter {

    /**
     * Pattern of a json body wrapped in a callback method call.
     */
    final static String callbackRegex = "^ *\\w+\\(.*\\)";
    /**
     * DOTALL lets .* cross newlines inside the JSON, so cb({\n"a":1}) still matches. The call name
     * must start the text, after optional spaces, and be made of word characters.
     */
    final static Pattern regex = Pattern.compile(callbackRegex, Pattern.DOTALL);

    /**
     * The actual converter to handle the typeInput in between the json body transformations
     *
     */
    protected final Converter converter;

    /**
     * MTPRestConverter using defaults
     */
    public MTPRestConverter() {
        super();
        this.converter = new GsonConverter(new Gson());
    }

    /**
     * Creates a MTPRestConverter associated with the specified @param converter
     */
    public MTPRestConverter(final Converter converter) {
        super();
        this.converter = converter;
    }

    /**
     * Converts the Object into a {@link TypedOutput} for the network.
     */
    @Override
    public TypedOutput toBody(Object object) {
        return converter.toBody(object);
    }

    /**
     * Converts the TypedInput of the network into the appropriate @param type
     *     using the wrapped {@link Converter}
     * @throws retrofit.converter.ConversionException
     */
    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        try {
            /**
             * remove the callback wrapper and check for errors, for the case that the body contains
             * the ErrorBody instead of the type
             */
            final String bodyWithoutCallback = removeCallback(body);
            // Runs before the typed conversion, so a server error body is thrown as
            // MTPRestException, which is unchecked and leaves fromBody unwrapped. The body is
            // therefore parsed twice.
            checkForErrors(bodyWithoutCallback);
            // The input stream has already been read, so the stripped text is passed on as a new
            // TypedString.
            return converter.fromBody(new TypedString(bodyWithoutCallback), type);
        } catch(IOException ex) {
            // Read failures on the body reach callers as ConversionException.
            throw new ConversionException(ex);
        }
    }

    private void checkForErrors(final String bodyWithoutCallback){
        final MTPBodyError errorBody;
        try {
            errorBody = new Gson().fromJson(bodyWithoutCallback, MTPBodyError.class);
        } catch (JsonSyntaxException e) {
            // an array or a plain value holds no error object
            return;
        }
        if(null != errorBody){
            final MTPBodyError.Error error = errorBody.getError();
            // Only an error with a code counts. An error object without a code is converted as
            // normal data.
            if( null != error && null!=error.getErrorCode()){
                throw new MTPRestException(error);
            }
        }
    }

    /**
     * Reads the body and removes the wrapper callback around the json.
     */
    protected String removeCallback(TypedInput body) throws IOException, ConversionException {
        if (null == body) {
            // A null body gives NullPointerException, not ConversionException.
            throw new NullPointerException("Body may not be null");
        }
        /**get the json object inside the callback*/
        final String stringWithCallback = convertInputStreamToTrimedString(body.in());
        checkStringValidity(stringWithCallback);

        return removeCallback(stringWithCallback);
    }

    private void checkStringValidity(final String inputString) throws ConversionException{
        final Matcher regexMatcher = regex.matcher(inputString);
        /**
         * look for the pattern defined in the regex and throw if it is not found
         */
        if(!regexMatcher.find()){
            final int MAX_LENGTH = 20;
            String message;
            // Long bodies are cut to the first 18 and last 2 characters. For example, a
            // 100-character body shows characters 0 to 17 and 98 to 99.
            if(inputString.length() > MAX_LENGTH){
                message = String.format(Locale.US,"\"The callback was not found or is invalid:%s ... %s", inputString.substring(0,18), inputString.substring(inputString.length()-2));
            } else{
                message = String.format(Locale.US,"The callback was not found or is invalid:%s", inputString);
            }
            throw new ConversionException(message);
        }
    }

    String convertInputStreamToTrimedString(final InputStream inputStream) throws IOException {
        final String charset = "UTF-8";
        /** build the inputStream reader*/
        final InputStreamReader isr = new InputStreamReader(inputStream, charset);
        /** build the content writer*/
        final StringWriter writer = new StringWriter();
        /** character buffer variable*/
        char[] buffer = new char[1024];
        /** extract all the text from the InputStream*/
        int total = 0;
        // Reads in chunks of 1024 characters until the end of the stream, decoding as UTF-8.
        while((total = isr.read(buffer, 0, buffer.length)) != -1) {
            writer.write(buffer, 0, total);
        }
        /** return the string written to the StringWriter*/
        return writer.toString().trim();
    }

    /**
     * Removes the callback present in @param stringWithCallback
     * @return stripped representation of the @param stringWithCallback
     *
     */
    private String removeCallback(final String stringWithCallback){
        /** format the string in the output stream to contain just the json*/
        final int callBackLength = stringWithCallback.indexOf('(')+1;
        // Drops everything up to and including the first ( and from the last ) on. For
        // example, cb({"a":1}); gives {"a":1}.
        return stringWithCallback.substring(callBackLength,stringWithCallback.lastIndexOf(')'));
    }






}
