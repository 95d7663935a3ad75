/* Stand-in for the help-desk SDK (Zendesk Support SDK 1.x) type com.zendesk.util.StringUtils: only the members this app's code calls. */
package com.zendesk.util;

import java.util.List;

public class StringUtils {

    public static boolean hasLength(String string) {
        return string != null && string.length() > 0;
    }

    public static String toCsvString(List<String> items) {
        StringBuilder builder = new StringBuilder();
        if (items != null) {
            for (String item : items) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(item);
            }
        }
        return builder.toString();
    }
}
