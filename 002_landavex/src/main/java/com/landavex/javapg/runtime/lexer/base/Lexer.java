/*
 * Contract for lexers used by the parser runtime: input assignment, token stepping, lexeme and
 * position queries, token decoding and optional position marks. A token code packs the token
 * number in its low ALTERNATE_SHIFT bits and an alternate token above them.
 */
package com.landavex.javapg.runtime.lexer.base;

import com.landavex.javapg.runtime.messaging.Position;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public interface Lexer
{
    /**
     * End of input and error have the fixed codes 0 and 1, and NO_TOKEN means no token has been
     * read yet.
     */
    int EOF_TOKEN      = 0;
    int ERROR_TOKEN    = 1;
    int NO_TOKEN              = -1;

    int ALTERNATE_SHIFT = 12;
    /**
     * With a shift of 12 the mask is 4095, so token numbers must stay below 4096.
     */
    int TOKEN_MASK      = (1 << ALTERNATE_SHIFT) - 1;

    void assignInput(Reader inp, String name);
    void assignInput(String fileName) throws FileNotFoundException;
    void assignInput(String fileName, String charSet) throws FileNotFoundException, UnsupportedEncodingException;
    void assignInput(InputStream inputStream, String name);
    int nextToken() throws IOException;
    Object markPosition() throws IOException;
    int gotoPosition(Object mark);
    void releasePosition(Object mark);
    int getCurrentToken();

	Position getPosition();
    int getOffset();
    int getLine();
    String getLexeme();
    int getAlternateToken();
    boolean isWeakToken();
    boolean isWeakToken(int tok);
    boolean hasFatalError();
    int getCurrentTokenCode();
    String decode(int token);
    String getPrintableLexeme();
    public boolean isPrecious(int token);
    public boolean isVariable(int token);
    int getNumberOfTokens();

    /**
     * Initializes the lexer.
     */
    void init();
}
