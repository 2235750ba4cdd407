// Stand-in for the maker's file helper: a whole file read into or written from a string.
package com.raldevik.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FileUtil {
    private FileUtil() {
    }

    public static String copyToString(File file, String charset) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), Charset.forName(charset));
    }

    /** Replaces the content of file with text in UTF-8. */
    public static void writeToFile(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
