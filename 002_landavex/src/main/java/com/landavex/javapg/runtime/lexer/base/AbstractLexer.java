/*
 * Buffered character source and token driver for concrete lexers. nextChar reads from a growable
 * buffer refilled from the Reader and translates backslash-u escapes. Subclasses implement
 * tokenize with mark, reset and nextChar, while nextToken first advances line and column over the
 * previous token, then calls tokenize and filterToken and skips negative results. pushState and
 * popState save and restore positions on a stack, which also pins buffer text during refills.
 * Token codes carry an alternate token above ALTERNATE_SHIFT, and the public getters mask it off.
 */
package com.landavex.javapg.runtime.lexer.base;

import com.landavex.foundation.file.SmartReader;
import com.landavex.javapg.runtime.messaging.Position;

import de.schlichtherle.truezip.file.TFileInputStream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public abstract class AbstractLexer implements Lexer
{
    /**
     * The buffer starts at this size and doubles whenever compaction cannot free room.
     */
    private final static int INITIAL_BUFFER_SIZE = 8192;
    public final static int EOF_CHAR = -1;

    // holds the input incrementally; may be replaced by a larger
    // buffer, hence not final
    protected char[]  buffer;
    protected int     numChars   = 0;                    // number of chars currently in the
                                                          // buffer
    private SavedState savedStates = null;
    /**
     * It is -1 while the stack is empty; fillBuffer keeps text from here onward so saved positions
     * stay valid.
     */
    private int  savedPos     = -1;                     // starting position of first saved state

    /**
     * Full code of the last token, alternate bits included; NO_TOKEN before the first scan.
     */
    private int       currentToken = Lexer.NO_TOKEN;
    /**
     * Buffer index where the current token starts; updatePosition moves it up to currentPos while
     * counting lines.
     */
    protected int     tokenPos     = 0;
    protected int     currentPos   = 0;
    /**
     * -1 means unset; reset asserts that a mark exists.
     */
    protected int     markPos      = -1;
    protected int     line = 0;
    protected int     column       = 0;
    /**
     * Characters dropped from the buffer front by compaction, so bufferOffset plus an index gives
     * an absolute input offset.
     */
    protected int     bufferOffset = 0;

    protected Reader  input;
    protected String  inputName;
    protected boolean reachedEof   = false;
    /**
     * When set, nextToken returns currentToken again without scanning.
     */
    protected boolean repeat       = false;
    private boolean   supportingUnicodeLineTerminators = false;
    private boolean   skipKeywordSearch = false;
    private boolean   hasFatalError = false;

    /**
     * Scans one token from currentPos, leaves currentPos at its end and returns its code;
     * nextToken drops negative codes.
     */
    protected abstract int tokenize() throws IOException;

    protected AbstractLexer()
    {
    }

    public void init()
    {
        // nothing
    }

    public boolean hasFatalError()
    {
        return this.hasFatalError;
    }
    public void setFatalError()
    {
        this.hasFatalError = true;
    }
    public boolean isSupportingUnicodeLineTerminators()
    {
        return this.supportingUnicodeLineTerminators;
    }
    public void setSupportingUnicodeLineTerminators(boolean supportingUnicodeLineTerminators)
    {
        this.supportingUnicodeLineTerminators = supportingUnicodeLineTerminators;
    }
    public boolean isSkipKeywordSearch()
    {
        return this.skipKeywordSearch;
    }
    public void setSkipKeywordSearch(boolean skipKeywordSearch)
    {
        this.skipKeywordSearch = skipKeywordSearch;
    }

    public void pushState()
    {
        // Only the outermost push records savedPos, so no compaction discards text that any saved
        // state may return to.
        if (this.savedPos == -1) this.savedPos = this.tokenPos;
        this.savedStates = new SavedState(this.savedStates, this.currentToken,
                this.tokenPos, this.currentPos, this.markPos, this.line, this.column);
    }

    public void popState()
    {
        assert (this.savedStates != null);
        this.currentToken = this.savedStates.token;
        this.tokenPos     = this.savedStates.tokenPos;
        this.currentPos   = this.savedStates.currentPos;
        this.markPos      = this.savedStates.markPos;
        this.line         = this.savedStates.line;
        this.column       = this.savedStates.column;
        this.savedStates  = this.savedStates.prev;
        // Restoring a state also cancels a pending repeatLastToken.
        this.repeat       = false;
        // With the stack empty, compaction may again start from tokenPos.
        if (this.savedStates == null) this.savedPos = -1;
    }

    private boolean fillBuffer() throws IOException
    {
        // Read before compaction: if the character before currentPos is not a newline, one is
        // appended at end of input. Empty input gives lastChar 0, so it becomes a single newline.
        final int lastChar = this.currentPos > 0 ? this.buffer[this.currentPos - 1] : 0;
        int       numRead;
        if (this.reachedEof) return false;

        // Compaction keeps text from the token start or the oldest saved state. For example, with
        // pos 100 and numChars 8192, 8092 characters move to index 0, every position drops by 100
        // and bufferOffset grows by 100.
        int pos = this.savedPos == -1? this.tokenPos: this.savedPos;
        if (pos > 0) {
            System.arraycopy(this.buffer, pos, this.buffer, 0, this.numChars    - pos);
            this.currentPos  -= pos;
            this.numChars    -= pos;
            if (this.markPos != -1) this.markPos     -= pos;
            this.tokenPos    -= pos;
            this.bufferOffset += pos;
            if (this.savedPos != -1) {
                this.savedPos     = 0;
                // Saved positions shift along with the buffer so they still point at the same
                // text.
                this.savedStates.adjust(pos);
            }
        }
        // If compaction freed nothing, the buffer doubles, so a token longer than the buffer still
        // fits.
        if (this.numChars == this.buffer.length) {
            final char[] newBuf = new char[this.buffer.length * 2];
            System.arraycopy(this.buffer, 0, newBuf, 0, this.numChars);
            this.buffer = newBuf;
        }

        // The loop runs until read returns characters or -1.
        while ((numRead = this.input.read(this.buffer, this.numChars,
                this.buffer.length - this.numChars)) == 0)
            ;
        // At end of input the reader is closed and dropped, and true is returned only when the
        // final newline was just appended.
        if (numRead == -1) {
            this.input.close();
            this.input = null;
            this.reachedEof = true;
            if (lastChar != '\n') {
                this.buffer[this.numChars++] = '\n';
                return true;
            } else
                return false;
        }
        assert (numRead > 0);
        this.numChars += numRead;
        return true;
    }

    private void updatePosition()
    {
        // Walks from tokenPos to currentPos over the previous token's text, so line and column end
        // at the start of the next token.
        while (this.tokenPos < this.currentPos) {
            final char ch = this.buffer[this.tokenPos++];
            switch (ch) {
            // The line and paragraph separators break lines only when enabled; otherwise they fall
            // through to default and advance the column.
            case '\u2028':
            case '\u2029':
                if (this.supportingUnicodeLineTerminators) {
                    this.line++;
                    this.column = 1;
                    break;
                }
            default:
                this.column++;
                break;
            case '\r':
                // A carriage return before a newline leaves the count to the newline, so CRLF
                // counts once. A carriage return in the last buffered slot changes neither line
                // nor column.
                if (this.tokenPos < this.numChars && this.buffer[this.tokenPos] != '\n') {
                    this.line++;
                    this.column = 1;
                }
                break;
            case '\n':
                this.line++;
                this.column = 1;
                break;
            }
        }
    }

    /**
     * Hook applied to every scanned code; a negative return drops the token.
     */
    protected int filterToken(int tok) throws IOException
    {
        return tok;
    }

    public void assignInput(Reader inp, String name)
    {
        // The first call allocates the buffer; later calls reuse it and clear the scanning state,
        // so one lexer can read several inputs.
        if (this.buffer == null)
            this.buffer = new char[INITIAL_BUFFER_SIZE];
        else {
            this.numChars = 0;
            this.tokenPos = 0;
            this.currentPos = 0;
            this.currentToken = Lexer.NO_TOKEN;
            this.markPos = -1;
            this.reachedEof = false;
            this.savedStates = null;
            this.savedPos = -1;
            this.repeat = false;
            this.bufferOffset = 0;
        }
        this.line = 1;
        this.column = 1;
        this.input = inp;
        this.inputName = name;
    }

    public void assignInput(String fileName) throws FileNotFoundException
    {
        TFileInputStream inputFile = new TFileInputStream(fileName);
        SmartReader inp = new SmartReader(inputFile);
        assignInput(inp, fileName);
    }

    public void assignInput(String fileName, String charSet)
        throws FileNotFoundException, UnsupportedEncodingException
    {
        TFileInputStream inputFile = new TFileInputStream(fileName);
        InputStreamReader inp;
        // If the charset name is unknown, the opened stream is closed before rethrowing.
        try {
            inp = new InputStreamReader(inputFile, charSet);
        } catch (UnsupportedEncodingException e) {
            try {
                inputFile.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
        assignInput(inp, fileName);
    }

    public void assignInput(InputStream inputStream, String name)
    {
        SmartReader inp = new SmartReader(inputStream);
        assignInput(inp, name);
    }

    /**
     * Meaningful only for hex digits, so callers check isHexDigit first.
     */
    private static int hexValue(int ch)
    {
        if (ch >= '0' && ch <= '9')
            return ch - '0';
        else if (ch >= 'a' && ch <= 'f')
            return ch + 10 - 'a';
        else
            return ch + 10 - 'A';
    }

    private static boolean isHexDigit(int ch)
    {
        if (ch >= '0' && ch <= '9') return true;
        if (ch >= 'a' && ch <= 'f') return true;
        if (ch >= 'A' && ch <= 'F') return true;
        return false;
    }

    public int nextChar() throws IOException
    {
        int currentChar;
        // A refill may compact the buffer and shift currentPos.
        if (this.currentPos >= this.numChars) {
            if (this.reachedEof || !fillBuffer()) {
                return EOF_CHAR;
            }
        }

        currentChar = this.buffer[this.currentPos++];

        // A backslash, a 'u' and four hex digits become one character, for example the sequence
        // for 0041 yields 'A' after consuming six slots. The digits are read through nextChar, so
        // they may span a refill.
        if (currentChar == '\\') {
            boolean foundUnicodeCodePoint = false;
            final int pos  = this.bufferOffset + this.currentPos;
            final int next = nextChar();
            if (next == 'u') {
                final int hex1 = nextChar();
                if (isHexDigit(hex1)) {
                    final int hex2 = nextChar();
                    if (isHexDigit(hex2)) {
                        final int hex3 = nextChar();
                        if (isHexDigit(hex3)) {
                            final int hex4 = nextChar();
                            if (isHexDigit(hex4)) {
                                final int codePoint = hexValue(hex4) +
                                        16 * hexValue(hex3)   +
                                        256 * hexValue(hex2)  +
                                        4096 * hexValue(hex1);
                                // Escapes for the line and paragraph separators, double quote,
                                // apostrophe and newline stay untranslated, and the backslash is
                                // returned alone.
                                foundUnicodeCodePoint = codePoint != 0x2028 &&
                                        codePoint != 0x2029 &&
                                        codePoint != '"' &&
                                        codePoint != '\'' &&
                                        codePoint != '\n';
                                if (foundUnicodeCodePoint) {
                                    currentChar = codePoint;
                                }
                            }
                        }
                    }
                }
            }
            // pos is the offset just after the backslash; a refill may have moved the buffer.
            if (!foundUnicodeCodePoint) this.currentPos = pos - this.bufferOffset;
        }
        return currentChar;
    }

    // Returns the next character without consuming it
    public int peekChar() throws IOException
    {
        // A unicode escape takes several slots; a refill may have moved the buffer.
        final int pos = this.bufferOffset + this.currentPos;
        final int result = nextChar();
        // Rewinds so the same character, or a whole escape, is read again.
        this.currentPos = pos - this.bufferOffset;
        return result;
    }

    public void pushBack(int ch)
    {
        if (ch != EOF_CHAR) {
            assert (ch >= 0);
            assert (this.currentPos > 0);
            // Overwrites the previous slot, so the next nextChar returns ch even if the input held
            // a different character there; EOF is ignored.
            this.buffer[--this.currentPos] = (char) ch;
        }
    }

    public void mark()
    {
        this.markPos = this.currentPos;
    }

    public void reset()
    {
        assert (this.markPos != -1); // mark() was called
        this.currentPos = this.markPos;
    }

    /**
     * Moves the marked position by the given offset and resets the current position to it.
     * If given parameter is 0 this is the same as reset(). A negative parameter moves the
     * marked position back, a positive one moves it forward.
     *
     * @param offset a valid position offset. Must not be used for the empty string, else currentPos will become invalid.
     */
    public void reset(int offset)
    {
        assert (this.markPos != -1); // mark() was called
        this.markPos += offset;
        this.currentPos = this.markPos;
    }

    public void repeatLastToken()
    {
        // The next nextToken returns the same token without consuming input.
        this.repeat = true;
    }

    /**
     * Reads the next token from the input. If no more such tokens are available, return zero.
     */
    public int nextToken() throws IOException
    {
        if (this.repeat) {
            this.repeat = false;
            return this.currentToken & TOKEN_MASK;
        }

        // Each pass first counts lines over the text just consumed, so discarded tokens still
        // advance line and column.
        do {
            updatePosition();
            this.currentToken = tokenize();
            this.currentToken = filterToken(this.currentToken);
        } while (this.currentToken < 0);
        // Alternate bits are stripped; getCurrentTokenCode returns the full value.
        return this.currentToken & TOKEN_MASK;
    }

    public int getCurrentToken()
    {
        return this.currentToken & TOKEN_MASK;
    }

    public int getCurrentTokenCode()
    {
        return this.currentToken;
    }

    public boolean isWeakToken()
    {
        // A code such as (7 << 12) | 42 is weak, with token 42 and alternate 7.
        return (this.currentToken >> Lexer.ALTERNATE_SHIFT) != 0;
    }

    public boolean isWeakToken(int tok)
    {
        return (tok >> Lexer.ALTERNATE_SHIFT) != 0;
    }

    public int getAlternateToken()
    {
        return this.currentToken >> Lexer.ALTERNATE_SHIFT;
    }

    public Position getPosition()
    {
        // After nextToken, tokenPos, line and column describe the token start and currentPos its
        // end; the offset is absolute through bufferOffset.
        return new Position(this.inputName, this.line,
                this.column, this.bufferOffset + this.tokenPos, this.currentPos - this.tokenPos);
    }

    public int getColumn()
    {
        return this.column;
    }

    public int getLine()
    {
        return this.line;
    }

    public int getOffset()
    {
        return this.bufferOffset + this.tokenPos;
    }

    public String getInputName()
    {
        return this.inputName;
    }

    public String getLexeme()
    {
        // At end of input the text eof is returned instead of an empty string.
        if (this.currentToken == EOF_TOKEN)
            return "eof";
        else
            return new String(this.buffer, this.tokenPos, this.currentPos - this.tokenPos);
    }

    public String getPrintableLexeme()
    {
        String result = getLexeme();
        final int len = result.length();
        // An empty lexeme, or one holding a control character below 32, falls back to the token's
        // literal from decode.
        if (len == 0) {
            result = decode(this.currentToken & TOKEN_MASK);
        } else {
            for (int i = 0; i < len; i++) {
                if (result.charAt(i) < 32) {
                    result = decode(this.currentToken & TOKEN_MASK);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Moves the lexer to a position created by markPosition. Not supported here;
     * subclasses may override.
     *
     * @param position
     * @return the re-filled buffer size.
     */
    public int gotoPosition(Object position)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Will return a position object that can be used for calling gotoPosition.
     *
     * @return position object
     */
    public Object markPosition()
    {
        throw new UnsupportedOperationException();

    }

    /**
     * Allows the lexer to release the position.
     *
     * @param position to release
     */
    public void releasePosition(Object position)
    {
        throw new UnsupportedOperationException();
   }
}
