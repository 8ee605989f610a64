package com.garvetor.rest;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit.RequestInterceptor;

/**
 * A {@link retrofit.RequestInterceptor} that adds the language, obfuscation, charset
 * and authKey query params.
 */
@Deprecated
public class MTPRestBaseRequestInterceptor implements RequestInterceptor {

    private final String authKey;

    public MTPRestBaseRequestInterceptor(final String authKey){
        this.authKey = authKey;
    }

    @Override
    public void intercept(RequestFacade request) {
        // The language is worked out again for every request, so a change of default locale
        // applies from the next call onwards.
        final String lang = new MTPRestLocaleBuilder(Locale.getDefault()).build();

        // The same three-letter code is sent under both lg and lang.
        request.addQueryParam("lg", lang );
        request.addQueryParam("lang", lang );

        //prevent obfuscation
        request.addQueryParam("obfuscation","false");

        //ask for utf-8 charset
        request.addQueryParam("charset","utf-8");
        request.addQueryParam("ie","utf-8");

        request.addQueryParam("authKey", authKey);
    }

    /**
     * Creates a MTP Server type of Language string associated to a {@link java.util.Locale}
     *
     * @see java.util.Locale
     * */
    public static class MTPRestLocaleBuilder {

        private final String DEFAULT_LANG = "eng";
        private final Map<String,String> languageMap;


        private Locale locale;


        /**
         * Constructs a single instance for the given locale.
         * <p>
         * @param locale defaults to "eng" if the locale is null or its language has no mapping
         */
        public MTPRestLocaleBuilder(final Locale locale){

            /**
             * hashmap from {@link Locale} language to MTPServer language.
             */
            languageMap = new HashMap<String,String>(6);
            {
                languageMap.put("fr","fra");
                languageMap.put("en","eng");
                languageMap.put("de","deu");
                languageMap.put("it","ita");
                languageMap.put("es","spa");
            }

            this.locale = locale;

        }

        /** build the query param for this locale*/
        public String build(){
            if (null == locale){
                return DEFAULT_LANG;
            }
            // Only the language part is looked up, so fr_CA and fr_FR both give fra. Languages
            // with no entry fall back to eng.
            return safe( languageMap.get(locale.getLanguage()) );
        }


        private String safe(String lang){
            return lang == null?DEFAULT_LANG:lang;
        }

    }
}
