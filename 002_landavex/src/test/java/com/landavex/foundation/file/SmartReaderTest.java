/*
 * Feeds byte arrays to SmartReader to check that it decodes UTF-8, ISO-8859-1 and both UTF-16 byte
 * orders, with or without a byte order mark. It also checks that LF, CRLF and a lone CR each end
 * exactly one line. readContent returns every line, including the last, terminated by a single LF.
 */
package com.landavex.foundation.file;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_16BE;
import static java.nio.charset.StandardCharsets.UTF_16LE;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

class SmartReaderTest
{
    private static SmartReader reader(byte[] bytes)
    {
        return new SmartReader(new ByteArrayInputStream(bytes));
    }

    @Test
    void detectsEncoding() throws IOException
    {
        // The text holds ü, ß and the euro sign, so each encoding produces distinct bytes; the
        // Latin-1 case drops the euro sign because ISO-8859-1 cannot encode it.
        String text = "gr\u00fc\u00dfe \u20ac";
        assertEquals(text + "\n", reader(text.getBytes(UTF_8)).readContent());
        assertEquals("gr\u00fc\u00dfe\n", reader("gr\u00fc\u00dfe".getBytes(ISO_8859_1)).readContent());
        // without BOM a zero byte tells the byte order; a BOM is skipped
        assertEquals(text + "\n", reader(text.getBytes(UTF_16BE)).readContent());
        assertEquals(text + "\n", reader(text.getBytes(UTF_16LE)).readContent());
        assertEquals(text + "\n", reader(("\ufeff" + text).getBytes(UTF_16BE)).readContent());
        assertEquals(text + "\n", reader(("\ufeff" + text).getBytes(UTF_16LE)).readContent());
        // A UTF-8 BOM is dropped, and readLines returns lines without terminators and no empty
        // trailing entry.
        assertEquals(List.of("a", "b"), reader("\ufeffa\nb".getBytes(UTF_8)).readLines());
    }

    @Test
    void splitsLinesAtCrLfAndCrLf() throws IOException
    {
        // Trace: "d\r\re" gives d, an empty line, e; "e\r\r\nf" gives e, an empty line from the
        // lone CR, then f, because CRLF counts as one break.
        byte[] bytes = "a\nb\r\nc\rd\r\re\r\r\nf".getBytes(UTF_8);
        assertEquals(List.of("a", "b", "c", "d", "", "e", "", "f"), reader(bytes).readLines());
        // This variant keeps one LF on every line, the last one included.
        assertEquals(List.of("a\n", "b\n", "c\n", "d\n", "\n", "e\n", "\n", "f\n"),
            reader(bytes).readLinesAndNormalizeLineBreaks());
        assertEquals("a\nb\nc\nd\n\ne\n\nf\n", reader(bytes).readContent());
    }

    @Test
    void keepsCharLeftOverAtEndOfInput() throws IOException
    {
        // The emoji becomes a surrogate pair. A one-char read takes only the high surrogate, the
        // next read returns the low one, then the appended LF, then -1.
        SmartReader reader = reader("\ud83d\ude00".getBytes(UTF_8));
        char[] buf = new char[10];
        assertEquals(1, reader.read(buf, 0, 1));
        assertEquals('\ud83d', buf[0]);
        assertEquals(1, reader.read(buf, 0, 10));
        assertEquals('\ude00', buf[0]);
        assertEquals(1, reader.read(buf, 0, 10));
        assertEquals('\n', buf[0]);
        assertEquals(-1, reader.read(buf, 0, 10));
    }
}
