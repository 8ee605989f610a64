/*
 * Checks how MTPUrlBuilder joins a base, path segments and query params into one url, and how
 * MTPRestLocaleBuilder picks a three-letter server language from a Locale.
 */
package com.garvetor.nf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MTPUrlBuilderTest {

    @Test
    public void buildsUrlWithPathAndEncodedQueryParams() {
        MTPQueryParams queryParams = new MTPQueryParams();
        queryParams.addDefaultParams();
        queryParams.setAuthentication("key 1");
        queryParams.putParam("q", "a&b");

        String url = new MTPUrlBuilder("example.com")
                .addPathParams("my folder")
                .addPathParams("item")
                .setQueryParams(queryParams)
                .build();

        // Path segments are percent-encoded (space as %20) and query values form-encoded (space as
        // +, & as %26); the default params come first, in the order shown.
        assertEquals("http://example.com/my%20folder/item?lg=eng&lang=eng&obfuscation=false"
                + "&charset=utf-8&ie=utf-8&authKey=key+1&q=a%26b", url);
        // A base that already has a scheme keeps it, and no slash is added before the query.
        assertEquals("https://example.com?x=1",
                new MTPUrlBuilder("https://example.com").addQueryParams("x", "1").build());
    }

    @Test(expected = IllegalStateException.class)
    public void emptyBaseThrows() {
        new MTPUrlBuilder("").build();
    }

    @Test
    public void serverLanguageFromLocale() {
        // French Canada maps to fra, while Japanese and a null locale both fall back to eng.
        assertEquals("fra", new MTPQueryParams.MTPRestLocaleBuilder(Locale.CANADA_FRENCH).build());
        assertEquals("eng", new MTPQueryParams.MTPRestLocaleBuilder(Locale.JAPAN).build());
        assertEquals("eng", new MTPQueryParams.MTPRestLocaleBuilder(null).build());
    }
}
