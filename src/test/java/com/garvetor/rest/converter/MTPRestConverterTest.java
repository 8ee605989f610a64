/*
 * Covers the two Retrofit converters: MTPRestConverter reads JSONP bodies and
 * MTPRestJson2Converter reads plain JSON. Both must turn an error object into MTPRestException. A
 * body with no callback must make MTPRestConverter fail with a ConversionException whose message
 * holds a shortened copy of the body. Retrofit wraps converter failures in RetrofitError, so
 * failure returns the cause.
 */
package com.garvetor.rest.converter;

import com.garvetor.nf.MockServerTest;
import com.garvetor.rest.ItemService;
import com.squareup.okhttp.mockwebserver.MockResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.Converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class MTPRestConverterTest extends MockServerTest {

    /**
     * A new adapter is built on every call so each test can choose its converter; all of them read
     * from the same server queue.
     */
    private ItemService service(Converter converter) {
        return new RestAdapter.Builder()
                .setEndpoint(baseUrl())
                .setConverter(converter)
                .build()
                .create(ItemService.class);
    }

    /** Calls the service on the given body and returns the cause of its failure */
    private Throwable failure(Converter converter, String body) {
        server.enqueue(new MockResponse().setBody(body));
        try {
            service(converter).get();
            fail("converted " + body);
        } catch (RetrofitError e) {
            return e.getCause();
        }
        // Never reached, because fail always throws; Java still needs a return on this path.
        return null;
    }

    @Test
    public void convertsJsonpAndPlainBodies() {
        server.enqueue(new MockResponse().setBody("cb({\"name\":\"jsonp\",\"count\":2})"));
        ItemService.Item jsonp = service(new MTPRestConverter()).get();
        assertEquals("jsonp", jsonp.name);
        assertEquals(2, jsonp.count);

        server.enqueue(new MockResponse().setBody("{\"name\":\"plain\",\"count\":3}"));
        ItemService.Item plain = service(new MTPRestJson2Converter()).get();
        assertEquals("plain", plain.name);
        assertEquals(3, plain.count);

        // Arrays work in both converters: wrapped in a callback for one, bare for the other.
        server.enqueue(new MockResponse().setBody("cb([{\"name\":\"first\"},{\"name\":\"second\"}])"));
        assertEquals("second", service(new MTPRestConverter()).list()[1].name);
        server.enqueue(new MockResponse().setBody("[{\"name\":\"only\"}]"));
        assertEquals("only", service(new MTPRestJson2Converter()).list()[0].name);
    }

    @Test
    public void serverErrorBodyThrowsMTPRestException() {
        Throwable jsonp = failure(new MTPRestConverter(),
                "cb({\"error\":{\"code\":5107,\"message\":\"Invalid media item ID\"}})");
        assertTrue(jsonp instanceof MTPRestException);
        // The message has the form [code:N message:TEXT], built from the parsed error.
        assertEquals("[code:5107 message:Invalid media item ID]", jsonp.getMessage());

        Throwable plain = failure(new MTPRestJson2Converter(),
                "{\"error\":{\"code\":404,\"message\":\"Not found\"}}");
        assertTrue(plain instanceof MTPRestException);
        assertEquals("[code:404 message:Not found]", plain.getMessage());

        // The errorCode and errorMsg key names are read as well.
        Throwable otherForm = failure(new MTPRestJson2Converter(),
                "{\"error\":{\"errorCode\":42,\"errorMsg\":\"Unknown user\"}}");
        assertEquals("[code:42 message:Unknown user]", otherForm.getMessage());
    }

    @Test
    public void bodyWithoutCallbackFailsWithShortenedMessage() {
        // The 11-character body appears whole in the message.
        Throwable shortBody = failure(new MTPRestConverter(), "{\"count\":1}");
        assertTrue(shortBody instanceof retrofit.converter.ConversionException);
        assertTrue(shortBody.getMessage().endsWith("invalid:{\"count\":1}"));

        // The 29-character body is cut down to its first 18 characters, " ... " and its last 2, as
        // the expected ending shows.
        Throwable longBody = failure(new MTPRestConverter(), "{\"name\":\"no callback around\"}");
        assertTrue(longBody instanceof retrofit.converter.ConversionException);
        assertTrue(longBody.getMessage().endsWith("invalid:{\"name\":\"no callba ... \"}"));
    }

    @Test
    public void toBodyWritesJson() throws Exception {
        // The reply is an empty object inside a callback, so the call succeeds; only the request
        // body is checked.
        server.enqueue(new MockResponse().setBody("cb({})"));
        ItemService.Item item = new ItemService.Item();
        item.name = "sent";
        item.count = 7;

        service(new MTPRestConverter()).post(item);

        // toBody writes plain JSON with no callback around it, fields in the order name, then
        // count.
        assertEquals("{\"name\":\"sent\",\"count\":7}", server.takeRequest().getBody().readUtf8());
    }
}
