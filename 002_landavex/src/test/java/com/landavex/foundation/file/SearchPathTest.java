/*
 * Builds a SearchPath over an ordered list of directories in a temp folder and checks its lookups.
 * A name resolves in the first directory that holds it, and entries that are missing or are plain
 * files are passed over. Case-insensitive matching is optional, and regex lookups keep one file
 * per name. A copy compares equal to its source but stays unaffected when the source changes.
 */
package com.landavex.foundation.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.schlichtherle.truezip.file.TFile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SearchPathTest {

    @TempDir
    Path m_tmp;

    /**
     * Each file's content is its relative path, so files with the same name in different folders
     * differ.
     */
    private TFile dir(String name, String... files) throws IOException {
        final Path dir = Files.createDirectories(m_tmp.resolve(name));
        for (final String file : files) {
            Files.writeString(dir.resolve(file), name + "/" + file);
        }
        return new TFile(dir.toFile());
    }

    /**
     * Sorting makes the comparison independent of the order in which directories are listed.
     */
    private static List<String> names(List<TFile> files) {
        final List<String> result = new ArrayList<>();
        for (final TFile file : files) {
            result.add(file.getParentFile().getName() + "/" + file.getName());
        }
        result.sort(null);
        return result;
    }

    @Test
    void locatesFilesAlongThePath() throws IOException {
        final TFile a = dir("a", "x.xml", "only-a.txt");
        final TFile b = dir("b", "x.xml", "y.xml", "Mixed.TXT", "ax.xml");
        Files.createDirectories(m_tmp.resolve("b/sub"));
        final TFile missing = new TFile(m_tmp.resolve("missing").toFile());
        final TFile plain = new TFile(a, "only-a.txt");
        // The order matters: a missing directory and a plain file come before a and b.
        final SearchPath path = new SearchPath(missing, plain, a, b);

        // x.xml exists in both a and b; a comes first, so its file is returned.
        assertEquals(new TFile(a, "x.xml"), path.locateFile("x.xml"));
        assertEquals(new TFile(b, "y.xml"), path.locateFile("y.xml"));
        assertNull(path.locateFile("nowhere.xml"));
        // sub is a directory, which locateFileOrDirectory returns.
        assertEquals(new TFile(b, "sub"), path.locateFileOrDirectory("sub"));
        assertNull(path.locateFileOrDirectory("nowhere"));

        // Matching is exact by default; passing true lets "mixed.txt" find "Mixed.TXT".
        assertNull(path.locateFile("mixed.txt", false));
        assertEquals(new TFile(b, "Mixed.TXT"), path.locateFile("mixed.txt", true));
        assertNull(path.locateFile("nowhere.txt", true));

        // the regex matches the whole name, and the first folder wins by name
        assertEquals(List.of("a/x.xml", "b/y.xml"), names(path.locateFiles("[xy]\\.xml")));
        assertTrue(path.locateFiles("nowhere.*").isEmpty());

        final Map<TFile, List<TFile>> all = path.locateAllFiles("x\\.xml");
        // Every path entry becomes a key in path order, even the missing directory, which maps to
        // an empty list.
        assertEquals(List.of(missing, plain, a, b), new ArrayList<>(all.keySet()));
        assertTrue(all.get(missing).isEmpty());
        assertEquals(List.of("a/x.xml"), names(all.get(a)));
        assertEquals(List.of("b/x.xml"), names(all.get(b)));
    }

    @Test
    void copyIsIndependentAndRemoveDropsADirectory() throws IOException {
        final TFile a = dir("a", "x.xml");
        final TFile b = dir("b", "x.xml");
        final SearchPath path = new SearchPath(a, b);
        final SearchPath copy = path.copy();
        assertEquals(path, copy);

        // remove returns true once and false when the directory is already gone. After that, x.xml
        // resolves to b while the copy still finds it in a.
        assertTrue(path.remove(a));
        assertFalse(path.remove(a));
        assertEquals(new TFile(b, "x.xml"), path.locateFile("x.xml"));
        assertEquals(new TFile(a, "x.xml"), copy.locateFile("x.xml"));
        assertEquals(List.of(a, b), copy.getDirectories());
    }
}
