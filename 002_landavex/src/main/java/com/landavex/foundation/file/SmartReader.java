package com.landavex.foundation.file;

import com.landavex.foundation.utilities.NioBufferJdk8Compatibility;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to read input files with detecting the encoding of the file.
 * The encoding is taken from a BOM if there is one. Otherwise ISO-8859-1 (or the system default encoding)
 * is used until a valid UTF-8 multi-byte sequence is found, which switches to UTF-8.
 * A line break is appended at the end of the input if the last character is not one.
 */
public final class SmartReader extends Reader {
    /**
     * Buffer capacity in bytes. Refills keep at least eight unprocessed bytes available, so a
     * whole UTF-8 sequence can be inspected at once.
     */
    private static final int BUFSIZE = 16384;
    /**
     * Read once when the class loads; later changes to the property do not affect decoding.
     */
    private static final String SYSTEM_DEFAULT = System.getProperty("file.encoding");
    private static final String DEFAULT = "ISO-8859-1";
    private static final String UTF8 = "UTF-8";
    private static final String UTF16BE = "UTF-16BE";
    private static final String UTF16LE = "UTF-16LE";

    /**
     * ENC_NONE means guessEncoding has not run yet. It runs on the first call that has data, and
     * every path through it leaves a different value.
     */
    private static final int ENC_NONE = 0;
    private static final int ENC_DEFAULT = 1;
    private static final int ENC_UTF8 = 2;
    private static final int ENC_UTF16BE = 3;
    private static final int ENC_UTF16LE = 4;

    private final InputStream m_input;

    /** internal buffer for all read input */
    private final byte m_buffer[] = new byte[BUFSIZE];

    /** Number of usable bytes in m_buffer */
    private int m_validBytes = 0;

    /** next byte in m_buffer that has not been read  */
    private int m_position = 0;

    /** end of file already reached */
    private boolean m_eofReached = false;

    /**
     * Indicates whether input without BOM may still turn out to be UTF-8. It is checked at the first non-ASCII
     * byte; a valid UTF-8 multi-byte sequence switches the decoder to UTF-8.
     */
    private boolean m_yetToBeDeterminedIfEncodingIsUTF8 = false;

    /** detected encoding, one of the ENC_ constants */
    private int m_encoding = ENC_NONE;

    /** {@link CharsetDecoder} to do decode subsequent bytes */
    private CharsetDecoder m_decoder;

    /** Last character in buffer. Used to append a line break at the end of input. */
    private char m_lastCharInBuffer;

    /**
     * Holds decoded characters that did not fit into the caller's buffer. It is kept flipped, i.e. ready for
     * reading the remaining characters.
     */
    private final CharBuffer m_overflowBuffer = CharBuffer.wrap(new char[10]);

    /**
     * Constructor
     * @param input the stream to read from
     */
    public SmartReader(InputStream input) {
        assert input != null : "Parameter 'input' of method 'SmartReader' must not be null";
        this.m_input = input;
        // A flipped empty buffer has no remaining chars, so the first read() skips it.
        NioBufferJdk8Compatibility.flip(m_overflowBuffer); // starts with flipped buffer
    }

    /**
     * Closes the {@link InputStream}
     */
    @Override
    public void close() throws IOException {
        m_input.close();
    }

    /**
     * @return the number of bytes that have been read but not yet consumed during processing
     */
    private int unprocessedBytesInBuffer() {
        return m_validBytes - m_position;
    }

    /**
     * Configures the decoder to replace malformed or unmappable input with '?'.
     */
    private void decoderChanged() {
        assert m_decoder != null;
        m_decoder.onMalformedInput(CodingErrorAction.REPLACE);
        m_decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
        m_decoder.replaceWith("?");
    }

    /**
     * Try to guess the encoding of an input stream.<br>
     * A BOM or a zero byte in the first two bytes selects UTF-8 or UTF-16. Otherwise ISO-8859-1 is used
     * (falling back to the system default encoding) and UTF-8 is checked later on.
     */
    private void guessEncoding() {
        // Runs only before anything is consumed, so the first bytes of the input are at index 0.
        assert m_position == 0;
        // With only one or two bytes, even a two-byte BOM such as FE FF is decoded with the
        // default charset.
        if (m_validBytes < 3) {
            // buffer not sufficiently filled
            // cannot reliably detect different encoding, assume default
            m_encoding = ENC_DEFAULT;
        } else {
            // buffer has at least three bytes
            // now we could detect an encoding with BOM
            // if this doesn't fit use default as in any case
            if (m_buffer[0] == 0 || m_buffer[0] == (byte) 0xFE && m_buffer[1] == (byte) 0xFF) {
                // A leading zero byte is taken as UTF-16BE text starting with an ASCII char, e.g.
                // 'A' as 00 41. This test runs before the little-endian one.
                m_encoding = ENC_UTF16BE;
                if (m_buffer[0] != 0) {
                    // skip the BOM
                    m_position = 2;
                }
            } else if (m_buffer[1] == 0 || m_buffer[0] == (byte) 0xFF && m_buffer[1] == (byte) 0xFE) {
                // A zero second byte is taken as UTF-16LE, e.g. 'A' as 41 00.
                m_encoding = ENC_UTF16LE;
                if (m_buffer[1] != 0) {
                    // skip the BOM
                    m_position = 2;
                }
            } else if (m_buffer[0] == (byte) 0xEF && m_buffer[1] == (byte) 0xBB && m_buffer[2] == (byte) 0xBF) {
                m_encoding = ENC_UTF8;
                // skip the BOM
                m_position = 3;
            } else {
                // no BOM detected
                m_encoding = ENC_DEFAULT;
            }
        }
        // When the system default already is ISO-8859-1, m_decoder stays null here and the
        // fallback below creates that same charset.
        if (m_encoding == ENC_DEFAULT && !SYSTEM_DEFAULT.equals(DEFAULT)) {
            // if configured as system default we use it anyway
            // otherwise we choose the default first
            try {
                m_decoder = Charset.forName(DEFAULT).newDecoder();
            } catch (final UnsupportedCharsetException e) {
                // default encoding not supported: system default is used below
            }
        }
        switch (m_encoding) {
        case ENC_DEFAULT:
            // use a fallback if default is not possible
            if (m_decoder == null) {
                m_decoder = Charset.forName(SYSTEM_DEFAULT).newDecoder();
            }
            // Only input without a BOM or zero byte keeps UTF-8 detection open; an encoding chosen
            // from those is final.
            m_yetToBeDeterminedIfEncodingIsUTF8 = true;
            break;

        case ENC_UTF8:
            m_decoder = Charset.forName(UTF8).newDecoder();
            break;

        case ENC_UTF16BE:
            m_decoder = Charset.forName(UTF16BE).newDecoder();
            break;

        case ENC_UTF16LE:
            m_decoder = Charset.forName(UTF16LE).newDecoder();
            break;

        default:
            // ignore
        }
        assert m_decoder != null;
        // Every new decoder needs this setup. With REPLACE actions, decode returns only UNDERFLOW
        // or OVERFLOW, which internalRead relies on.
        decoderChanged();
    }

    /**
     * in non-utf-8-case, test for valid utf-8 chars
     * first bytes with a value < 0xc0 and >= 0xf8 are wrong, as well as illegal sequences,
     * valid sequences switch the decoder to utf-8.
     * @param b the first non-ASCII byte at the current position
     */
    private void checkEncoding(byte b) {
        // Examples: 0xC3 expects one continuation byte, 0xE2 two, and 0xF0 to 0xF7 three. 0x80 to
        // 0xBF and 0xF8 to 0xFF are not lead bytes.
        final int first4 = b & 0xF0;// first four bits
        final int last4 = b & 0X0F;// last four bits
        int extraBytes = 0;
        // discover whether continuation makes sense
        switch (first4) {
        case 0xC0:
        case 0xD0:
            // 2 bytes in seq
            extraBytes = 1;
            break;

        case 0xE0:
            // 3 bytes in seq
            extraBytes = 2;
            break;

        case 0xF0:
            // 4 bytes in seq, 0xF8 and above is invalid
            if (last4 < 8) {
                extraBytes = 3;
            }
            break;

        default:
            // nothing to do: done below
            break;
        }

        // Any failure clears the flag for good, since only guessEncoding sets it. The default
        // charset then stays for the rest of the input.
        if (extraBytes == 0) {
            // first byte no valid utf-8
            m_yetToBeDeterminedIfEncodingIsUTF8 = false;
            return;
        }

        // first byte ok, check for continuation
        if (unprocessedBytesInBuffer() < extraBytes + 1) {
            // beyond buffer end, nothing more to check
            m_yetToBeDeterminedIfEncodingIsUTF8 = false; // non-conversion to utf-8: default applies
            return;
        }

        // Continuation bytes must look like 10xxxxxx (0x80 to 0xBF). The check above needs the
        // lead byte and all continuations buffered. Because the caller refilled first, a shortfall
        // only happens at end of input.
        for (int i = 1; i <= extraBytes; ++i) {
            if ((m_buffer[m_position + i] & 0XC0) != 0X80) {
                // wrong continuation, no utf-8
                m_yetToBeDeterminedIfEncodingIsUTF8 = false;
                break;
            }
        }

        if (m_yetToBeDeterminedIfEncodingIsUTF8) {
            // input is utf-8
            m_encoding = ENC_UTF8;
            // m_position still points at the lead byte, so UTF-8 decoding starts with the whole
            // sequence. Everything before it was ASCII, which reads the same in both charsets.
            m_decoder = Charset.forName(UTF8).newDecoder();
            decoderChanged();
            m_yetToBeDeterminedIfEncodingIsUTF8 = false;
        }
    }

    /**
     * Fills the internal buffer until at least eight unprocessed bytes are available or the end of input
     * is reached.
     * @throws IOException if reading the input fails
     */
    private void fillBufferWithAtLeastEightBytesIfPossible() throws IOException {
        // Loops because a single read may return fewer bytes than requested.
        while (!m_eofReached && unprocessedBytesInBuffer() < 8) {
            // Moves unprocessed bytes to the start so the free tail is as large as possible. E.g.
            // at position 16380 of 16384 valid bytes, 4 bytes move and up to 16380 more are read.
            // With nothing unprocessed, m_validBytes drops to 0.
            if (m_position > 0 && m_position < m_validBytes) {
                System.arraycopy(m_buffer, m_position, m_buffer, 0, m_validBytes - m_position);
            }
            m_validBytes -= m_position;
            m_position = 0;
            int bytesRead = m_input.read(m_buffer, m_validBytes, BUFSIZE - m_validBytes);

            if (bytesRead == -1) {
                m_eofReached = true;
            } else {
                m_validBytes += bytesRead;
            }
        }
    }

    /**
     * Function for internal processing of the {@link #read(char[], int, int)}
     * method. It does not consider the newline handling.
     *
     * It fills the buffer with at least eight unprocessed bytes if possible,
     * determines the encoding if not yet done and then tries to get the
     * requested number of characters out of it.
     * 
     * @param cbuf The buffer which can take characters from the input stream.
     * @param off The start of the buffer which can take characters from the
     * input stream.
     * @param len The length of the buffer which can take characters from the
     * input stream.
     * @return A value of -1 indicates that the end of the stream has been
     * reached. A value greater than 0 is the number of characters read from
     * the input stream. Furthermore it indicates the number of characters in
     * the given buffer which can be used by the caller.
     *
     * @throws UnsupportedEncodingException is thrown if the decoder reports
     * an unexpected result.
     * @throws IOException is thrown from the read method of
     * the {@link InputStream}.
     */
    private int internalRead(char[] cbuf, int off, int len) throws IOException {
        assert len > 0 : "no buffer space given";

        // conditions ok, now really get data
        while (true) {
            /*
             * Idea: minimizing the calls to get new bytes from the input stream.
             * Just one call to always handle the assumption that a maximum of
             * 4 bytes are needed to build up a unicode character.
             */
            fillBufferWithAtLeastEightBytesIfPossible();
            // After the refill, zero unprocessed bytes can only mean end of input.
            if (unprocessedBytesInBuffer() == 0) {
                assert m_eofReached;
                return -1; // end of input
            }

            /*
             * Determine the encoding
             */
            if (m_encoding == ENC_NONE) {
                // encoding not initialized
                guessEncoding();
            }

            // directly target caller's buffer
            final CharBuffer destination = CharBuffer.wrap(cbuf, off, len);

            // in non-utf-8-case: yet to be determined, test for valid utf-8 chars
            if (m_yetToBeDeterminedIfEncodingIsUTF8) {
                // copy ascii bytes if available
                while (unprocessedBytesInBuffer() > 0 && destination.remaining() > 0) {
                    // Bytes 0 to 127 mean the same in ISO-8859-1 and UTF-8, so they are copied
                    // directly while the choice is open. b < 0 is a byte of 0x80 or above, since
                    // Java bytes are signed.
                    byte b = m_buffer[m_position];
                    if (b < 0) {
                        // not ascii: no more simple conversion
                        // try a last time whether additional bytes can help
                        // also at end of buffer
                        fillBufferWithAtLeastEightBytesIfPossible();
                        checkEncoding(b);
                        break;
                    } else {
                        destination.put((char) b);
                        ++m_position;
                    }
                }

                // were simple copies
                int n = len - destination.remaining();
                // If anything was copied, it is returned now. The non-ASCII byte is decoded on the
                // next call, with whichever decoder checkEncoding left.
                if (n > 0) {
                    return n;
                }
                // buffer space remaining: continue below
            }

            final ByteBuffer source = ByteBuffer.wrap(m_buffer, m_position, m_validBytes - m_position);
            // endOfInput is true only after EOF. Only then is an incomplete trailing sequence
            // replaced by '?' instead of being held back.
            CoderResult result = this.m_decoder.decode(source, destination, this.m_eofReached);
            if (result != CoderResult.UNDERFLOW && result != CoderResult.OVERFLOW) {
                throw new UnsupportedEncodingException("Expecting: " + this.m_decoder.charset().name());
            }
            // source was wrapped from m_position to m_validBytes, so its remaining count gives the
            // new read position.
            int newPosition = m_validBytes - source.remaining();
            // No input consumed means one of two things. Either the caller's space cannot take the
            // next decoded unit (e.g. len 1 and a character needing a surrogate pair), or a
            // sequence is incomplete and more bytes may follow.
            if (newPosition == m_position) {
                // decoder consumed no input

                if (result != CoderResult.UNDERFLOW || this.m_eofReached) {
                    // destination too small or end of input:
                    // decode into the overflow buffer and copy what fits
                    NioBufferJdk8Compatibility.clear(m_overflowBuffer);
                    // Up to ten chars go to m_overflowBuffer. What does not fit the caller's space
                    // stays there, flipped, and read() hands it out before anything is decoded
                    // further.
                    result = this.m_decoder.decode(source, m_overflowBuffer, this.m_eofReached);

                    if (result.isError()) {
                        result.throwException();
                    }

                    newPosition = m_validBytes - source.remaining();
                    NioBufferJdk8Compatibility.flip(m_overflowBuffer);
                    while (destination.hasRemaining() && m_overflowBuffer.hasRemaining()) {
                        destination.append(m_overflowBuffer.get());
                    }
                } else {
                    // continue the loop
                    // we hope to get more bytes next
                    // to complete an extended character
                    continue;
                }
            }

            // Advanced only after decoding, so bytes the decoder did not consume are retried next
            // time.
            this.m_position = newPosition;

            // With n == 0, the loop refills and decodes again.
            int n = len - destination.remaining();
            if (n > 0) {
                return n;
            }
            // as long as some buffer space remains
            // we can get more chars
        }
    }

    /**
     * Reads characters into a portion of an array. Characters left over from a previous call are returned first.
     * At the end of input a line break is returned once if the last character read was not a line break.
     *
     * @param cbuf the buffer to fill with input
     * @param off offset within the buffer to store to
     * @param len maximal number of characters to read
     * @return the number of read copied chars (up to len or minus 1 at end of input).
     */
    @Override
    public int read(final char[] cbuf, final int off, final int len) throws IOException {

        /*
         * get characters from the overflow buffer if there are any
         */
        int available = 0;
        int offset = off;
        int length = len;
        // Leftovers from a previous decode come first, so characters keep their order.
        while (this.m_overflowBuffer.hasRemaining() && length > 0) {
            cbuf[offset++] = this.m_overflowBuffer.get();
            --length;
            ++available;
        }

        /*
         * get the remaining if needed
         */
        if (length > 0) {
            final int read = internalRead(cbuf, offset, length);
            if (read > 0 || available == 0) {
                available += read;
            }
        }

        if (available > 0) {
            // Kept across calls to decide at end of input whether a line break is missing.
            m_lastCharInBuffer = cbuf[off + available - 1];
        } else {
            // eof: append a line break if missing
            assert available == -1;
            // The extra '\n' is given once; the next call sees it as the last char and returns -1.
            // Since the field starts as '\0', an empty input reads as a single "\n".
            if (m_lastCharInBuffer != '\n') {
                cbuf[offset] = '\n';
                m_lastCharInBuffer = '\n';
                available = 1;
            }
        }
        return available;
    }

    /**
     * Reads lines from an input reader. LF, CRLF and CR end a line and newline chars are excluded.
     * 
     * @return the list of lines
     * @throws IOException if reading fails
     */
    public final List<String> readLines() throws IOException {
        List<String> lines = new ArrayList<String>();
        StringBuilder line = new StringBuilder(512);
        int ch;

        // read() always ends a stream with '\n', so the last line is normally ended by it. E.g.
        // "a\r\nb" gives [a, b], and an empty input gives one empty line.
        while ((ch = read()) != -1) {
            if (ch == '\n') {
                lines.add(line.toString());
                line.setLength(0);
            } else if (ch == '\r') {
                lines.add(line.toString());
                line.setLength(0);
                // One char of look-ahead folds CRLF into a single break; any other char starts the
                // next line.
                ch = read();
                while (ch == '\r') {
                    lines.add("");
                    ch = read();
                }

                if (ch == -1) {
                    break;
                }
                if (ch != '\n') {
                    line.append((char) ch);
                }
            } else {
                line.append((char) ch);
            }
        }
        if (line.length() > 0) {
            lines.add(line.toString());
        }

        return lines;
    }

    /**
     * Reads lines from an input reader. Lines are normalized to \n (not \r\n, not \r).
     * The newline chars are part of the string.
     * 
     * @return the list of lines
     * @throws IOException if reading fails
     */
    public final List<String> readLinesAndNormalizeLineBreaks() throws IOException {
        List<String> lines = new ArrayList<String>();
        StringBuilder line = new StringBuilder(512);
        int ch;

        // Example: "a\rb" gives ["a\n", "b\n"].
        while ((ch = read()) != -1) {
            if (ch == '\n') {
                line.append((char) ch);
                lines.add(line.toString());
                line.setLength(0);
            } else if (ch == '\r') {
                line.append('\n');
                ch = read();
                while (ch == '\r') {
                    lines.add(line.toString());
                    line.setLength(0);
                    line.append('\n');
                    ch = read();
                }

                if (ch == -1) {
                    break;
                }
                if (ch == '\n') {
                    lines.add(line.toString());
                    line.setLength(0);
                } else {
                    lines.add(line.toString());
                    line.setLength(0);
                    line.append((char) ch);
                }
            } else {
                line.append((char) ch);
            }
        }
        if (line.length() > 0) {
            lines.add(line.toString());
        }

        return lines;
    }

    /**
     * Reads the content of a stream. Newline chars are normalized to \n and
     * contained in the output.
     * 
     * @return the content
     * @throws IOException if reading fails
     */
    public String readContent() throws IOException {
        StringBuilder content = new StringBuilder(512);
        int ch;

        // Example: "x\r\ny" gives "x\ny\n", with the last break coming from read().
        while ((ch = read()) != -1) {
            if (ch == '\n') {
                content.append((char) ch);
            } else if (ch == '\r') {
                content.append('\n');
                ch = read();
                while (ch == '\r') {
                    content.append('\n');
                    ch = read();
                }

                if (ch == -1) {
                    break;
                }
                if (ch != '\n') {
                    content.append((char) ch);
                }
            } else {
                content.append((char) ch);
            }
        }
        return content.toString();
    }

}
