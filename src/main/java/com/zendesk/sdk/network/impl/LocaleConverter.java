package com.zendesk.sdk.network.impl;

import com.zendesk.util.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Converts a Locale to a locale string of the form "language-COUNTRY".
 * In case locale is null or has no language, the system default is used.
 *
 * - Replaces deprecated language symbols.
 */
class LocaleConverter {
    private static final Map<String, String> languageAliases;

    static {
        languageAliases = new HashMap<>();
        //deprecated language names
        languageAliases.put("iw", "he"); // Hebrew
        languageAliases.put("nb", "no"); // Norwegian Bokmål
        languageAliases.put("in", "id"); // Indonesian
        languageAliases.put("ji", "yi"); // Yiddish
    }

    /**
     * Gets a locale string for the given locale
     * @param locale that is requested
     * @return the language, followed by "-" and the country if one is set
     */
    String toLocaleTag(Locale locale) {
        // An empty language counts as missing. The default locale then supplies both the language
        // and the country.
        boolean useSystemLocale = locale == null || !StringUtils.hasLength(locale.getLanguage());
        if (useSystemLocale) {
            locale = Locale.getDefault();
        }
        final String language = locale.getLanguage();

        final String convertedLanguage;
        // Only the four listed codes are rewritten; any other language passes through unchanged.
        // For example, "iw" with country "IL" gives "he-IL".
        final String deprecatedCorrectLanguage = languageAliases.get(language);
        if (StringUtils.hasLength(deprecatedCorrectLanguage)) {
            convertedLanguage = deprecatedCorrectLanguage;
        } else {
            convertedLanguage = language;
        }

        StringBuilder builder = new StringBuilder(convertedLanguage);
        // Without a country the tag is just the language, for example "de".
        if (StringUtils.hasLength(locale.getCountry())) {
            builder.append("-");
            builder.append(locale.getCountry());
        }
        return builder.toString();
    }
}
