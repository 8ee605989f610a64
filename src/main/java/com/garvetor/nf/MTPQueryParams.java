package com.garvetor.nf;

import com.garvetor.android.utils.MLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * query params for server side
 */

public class MTPQueryParams {
    private static final String TAG = MTPQueryParams.class.getSimpleName();

    public static final String AUTH_KEY = "authKey";
    public static final String LG = "lg";
    public static final String LANG = "lang";
    public static final String OBFUSCATION_KEY = "obfuscation";
    public static final String OBFUSCATION_DEFAULT_VALUE = "false";
    public static final String UTF_8 = "utf-8";
    public static final String CHARSET = "charset";
    public static final String IE = "ie";

    private List<NameValuePair> params = new ArrayList<>();
    /**
     * Public and mutable, so anything added to it shows up in every later addDefaultParams call.
     */
    public static final List<NameValuePair> DEFAULT_QUERY_PARAMS = new ArrayList<>();

    static {
        // Read once at class load, so a later change of the device locale does not change lg or
        // lang.
        String lang = new MTPRestLocaleBuilder(Locale.getDefault()).build();
        DEFAULT_QUERY_PARAMS.add(getNameValuePair(MTPQueryParams.LG, lang));
        DEFAULT_QUERY_PARAMS.add(getNameValuePair(MTPQueryParams.LANG, lang));
        DEFAULT_QUERY_PARAMS.add(getNameValuePair(MTPQueryParams.OBFUSCATION_KEY, MTPQueryParams.OBFUSCATION_DEFAULT_VALUE));
        DEFAULT_QUERY_PARAMS.add(getNameValuePair(MTPQueryParams.CHARSET, UTF_8));
        DEFAULT_QUERY_PARAMS.add(getNameValuePair(MTPQueryParams.IE, UTF_8));
    }


    private static NameValuePair getNameValuePair(String key, String value){
        return new BasicNameValuePair(key, value);
    }

    public void addDefaultParams(){
        params.addAll(DEFAULT_QUERY_PARAMS);
    }

    public void setAuthentication(String authenticationKey){
        // Appends rather than replaces, so calling it twice sends two authKey pairs.
        params.add(getNameValuePair(MTPQueryParams.AUTH_KEY,authenticationKey));
    }

    public String getEncodedQueryParams(){
        // Joins the pairs as key=value&... with form encoding. For example, [lg=fra, authKey=a b]
        // gives "?lg=fra&authKey=a+b", and an empty list gives just "?".
        String queryParams = URLEncodedUtils.format(params,UTF_8);
        MLog.d(TAG, "QueryParams : " + queryParams);
        return "?" + queryParams;
    }

    /**
     * Add new param to query given a key/value
     * @param key
     * @param value
     */
    public void putParam(String key, String value) {
        NameValuePair nameValuePair = new BasicNameValuePair(key, value);
        params.add(nameValuePair);
    }

    /**
     * Add list of params without delete existing params
     * @param queryParams
     */
    public void putParams(List<NameValuePair> queryParams) {
        params.addAll(queryParams);
    }

    /**
     * Set all query params to the provided list.
     * Previous params will be deleted
     * @param queryParams
     */
    public void setParams(List<NameValuePair> queryParams) {
        // Keeps the caller's list itself, so later putParam calls add to that same list.
        params = queryParams;
    }


    public static class MTPRestLocaleBuilder {
        private final String DEFAULT_LANG = "eng";
        private final Map<String, String> languageMap = new HashMap<>(6);
        private Locale locale;

        {
            languageMap.put("fr", "fra");
            languageMap.put("en", "eng");
            languageMap.put("de", "deu");
            languageMap.put("it", "ita");
            languageMap.put("es", "spa");
        }

        public MTPRestLocaleBuilder(Locale locale) {
            this.locale = locale;
        }

        /**
         * A null locale or an unmapped language both give "eng". Locale.GERMANY gives "deu", while
         * a Japanese locale falls back to "eng".
         */
        public String build() {
            if (null == locale) {
                return DEFAULT_LANG;
            }

            return safe(languageMap.get(locale.getLanguage()));
        }

        private String safe(String s) {
            return s == null ? DEFAULT_LANG : s;
        }

    }

}
