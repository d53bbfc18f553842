/*
 * Expands ${...} templates from files and strings with a binding map. Line breaks read from a file
 * come out as LF, and a missing file gives null instead of an exception. GroovyTemplate either
 * holds resolved text or an error message, and two templates that differ only in CRLF versus LF
 * compare equal with the same hash code.
 */
package com.landavex.foundation.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TemplateUtilityTest {

    @TempDir
    Path m_tmp;

    @Test
    void expandsTemplatesFromFilesAndText() throws Exception {
        // The file mixes a CRLF and an LF ending to show both are normalized.
        final Path file = Files.writeString(m_tmp.resolve("t.twig"), "Hallo, my name is ${name}.\r\nThis is ${text}\n");
        final Map<String, Object> binding = Map.of("name", "Alfred", "text", "a man.");

        assertEquals("Hallo, my name is Alfred.\nThis is a man.\n", TemplateUtility.expandTemplate(file.toString(), binding));
        assertEquals(List.of("Hallo, my name is Alfred.", "This is a man."),
                TemplateUtility.expandTemplateToLines(file.toString(), binding));
        // Placeholders are evaluated as expressions: with a = 2, ${a + 1} yields 3.
        assertEquals("1 + 2 = 3", TemplateUtility.expandTemplateText("1 + ${a} = ${a + 1}", Map.of("a", 2)));

        final String missing = m_tmp.resolve("missing.twig").toString();
        assertNull(TemplateUtility.expandTemplate(missing, binding));
        assertNull(TemplateUtility.expandTemplateToLines(missing, binding));
    }

    @Test
    void groovyTemplateResolvesOrKeepsAnError() {
        // Backslashes outside the placeholder stay literal, so C:\${dir}\file becomes C:\tmp\file.
        final GroovyTemplate template = new GroovyTemplate("C:\\${dir}\\file", Map.of("dir", "tmp"));
        assertEquals("C:\\tmp\\file", template.getResolvedText());
        assertNull(template.getErrorMessage());

        // An unbound name does not throw at construction; the resolved text is null and the error
        // message is set.
        final GroovyTemplate failed = new GroovyTemplate("${unknown}", Map.of());
        assertNull(failed.getResolvedText());
        assertNotNull(failed.getErrorMessage());
    }

    @Test
    void templatesDifferingInLineBreaksAreEqualAndHashAlike() {
        final GroovyTemplate unix = new GroovyTemplate("a\n${b}", Map.of("b", "c"));
        final GroovyTemplate windows = new GroovyTemplate("a\r\n${b}", Map.of("b", "c"));
        assertEquals(unix, windows);
        assertEquals(unix.hashCode(), windows.hashCode());
    }
}
