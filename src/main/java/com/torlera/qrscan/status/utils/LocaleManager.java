/*
 * Looks up the country code of the current configuration locale in a fixed table of domain
 * suffixes and falls back to "com" for any country not in it.
 */
package com.torlera.qrscan.status.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Picks the Google domain suffix for the device's country, "com" where none is known.
 */
public class LocaleManager {
    private static final Map<String, String> GOOGLE_COUNTRY_TLD = new HashMap<>();

    static {
        GOOGLE_COUNTRY_TLD.put("AU", "com.au");
        GOOGLE_COUNTRY_TLD.put("BR", "com.br");
        GOOGLE_COUNTRY_TLD.put("CA", "ca");
        GOOGLE_COUNTRY_TLD.put("DE", "de");
        GOOGLE_COUNTRY_TLD.put("ES", "es");
        GOOGLE_COUNTRY_TLD.put("FR", "fr");
        GOOGLE_COUNTRY_TLD.put("GB", "co.uk");
        GOOGLE_COUNTRY_TLD.put("IN", "co.in");
        GOOGLE_COUNTRY_TLD.put("IT", "it");
        GOOGLE_COUNTRY_TLD.put("JP", "co.jp");
        GOOGLE_COUNTRY_TLD.put("NL", "nl");
    }

    public static String getCountryTLD(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // getCountry gives an upper-case code such as "GB", which maps to "co.uk". "US", or "" for
        // a locale with no country, is not in the table, so the method returns "com".
        String tld = GOOGLE_COUNTRY_TLD.get(locale.getCountry());
        return tld == null ? "com" : tld;
    }
}
