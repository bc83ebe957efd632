package io.growing.marketing.api.util;

import java.io.Closeable;
import java.io.IOException;

public final class IOUtils {

    private IOUtils() {
    }

    /**
     * The text after the last dot of a file name ("logo.png" gives "png"), or "" when there is no
     * dot.
     */
    public static String getFileExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * Closes each one that is not null and swallows the IOException.
     */
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
