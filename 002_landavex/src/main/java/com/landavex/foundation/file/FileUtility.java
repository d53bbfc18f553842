package com.landavex.foundation.file;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;
import de.schlichtherle.truezip.file.TFileOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Static helpers to list folders and to read and write whole text files.
 */
public final class FileUtility {

    private FileUtility() {
    }

    /**
     * @return the files and folders in the given folder whose name matches the regex as a whole, an empty array if
     *         the folder cannot be listed.
     */
    public static TFile[] listFilesInDir(final TFile dir, final String regex) {
        assert dir != null : "Parameter 'dir' of method 'listFilesInDir' must not be null";
        assert regex != null && regex.length() > 0 : "Parameter 'regex' of method 'listFilesInDir' must not be empty";

        final TFile[] entries = dir.listFiles();
        if (entries == null) {
            return new TFile[0];
        }
        final Pattern pattern = Pattern.compile(regex);
        final List<TFile> result = new ArrayList<>();
        for (final TFile entry : entries) {
            if (pattern.matcher(entry.getName()).matches()) {
                result.add(entry);
            }
        }
        return result.toArray(new TFile[0]);
    }

    /**
     * @return the whole text of the file read as UTF-8, null if it cannot be read.
     */
    public static String getFileContent(final TFile file) {
        assert file != null : "Parameter 'file' of method 'getFileContent' must not be null";

        try (InputStream in = new TFileInputStream(file)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (final IOException e) {
            return null;
        }
    }

    /**
     * Creates or overwrites the file with the given content, written as UTF-8.
     */
    public static void writeFileContent(final String content, final TFile file) throws IOException {
        assert content != null : "Parameter 'content' of method 'writeFileContent' must not be null";
        assert file != null : "Parameter 'file' of method 'writeFileContent' must not be null";

        try (OutputStream out = new TFileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }
}
