package com.obvizo.v2.core.forms.utils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The countries' names in the device's language (as Locale names them), sorted, and their ISO codes
 */
public class LocalizedCountries {

    private static LocalizedCountries sInstance;

    private final ArrayList<String> mCountryNamesSorted = new ArrayList<>();
    private final Map<String, String> mCodesByName = new HashMap<>();

    public static synchronized LocalizedCountries getInstance() {
        if (sInstance == null) {
            sInstance = new LocalizedCountries();
        }
        return sInstance;
    }

    private LocalizedCountries() {
        for (String code : Locale.getISOCountries()) {
            String name = new Locale("", code).getDisplayCountry(Locale.getDefault());
            mCountryNamesSorted.add(name);
            mCodesByName.put(name, code);
        }
        Collections.sort(mCountryNamesSorted, Collator.getInstance());
    }

    public ArrayList<String> getCountryNamesSorted() {
        return mCountryNamesSorted;
    }

    /**
     * The ISO code of the country, "" for a name that is not a country's
     */
    public String getCodeByCountryName(String countryName) {
        String code = mCodesByName.get(countryName);
        return code != null ? code : "";
    }
}
