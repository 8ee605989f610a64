/*
 * Checks that MTPRestBaseRequestInterceptor adds the default query params and the auth key to
 * every Retrofit request, taking the language from the default Locale at the time of each call.
 */
package com.garvetor.rest;

import com.garvetor.nf.MockServerTest;
import com.garvetor.rest.converter.MTPRestJson2Converter;
import com.squareup.okhttp.mockwebserver.MockResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import retrofit.RestAdapter;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MTPRestBaseRequestInterceptorTest extends MockServerTest {

    @Test
    public void everyRequestCarriesDefaultParams() throws Exception {
        ItemService service = new RestAdapter.Builder()
                .setEndpoint(baseUrl())
                .setRequestInterceptor(new MTPRestBaseRequestInterceptor("secret"))
                .setConverter(new MTPRestJson2Converter())
                .build()
                .create(ItemService.class);
        // Two responses, one for each call; an empty object converts to an Item with default
        // fields.
        server.enqueue(new MockResponse().setBody("{}"));
        server.enqueue(new MockResponse().setBody("{}"));
        // The default locale is global state, so it is restored in the finally block even if a
        // call throws.
        Locale defaultLocale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            service.get();
            Locale.setDefault(Locale.JAPAN);
            service.get();
        } finally {
            Locale.setDefault(defaultLocale);
        }

        String params = "&obfuscation=false&charset=utf-8&ie=utf-8&authKey=secret";
        // Germany maps to deu and Japan falls back to eng; the rest of the params are the same for
        // both calls.
        assertEquals("/items?lg=deu&lang=deu" + params, server.takeRequest().getPath());
        assertEquals("/items?lg=eng&lang=eng" + params, server.takeRequest().getPath());
    }
}
