/*
 * Decorator that forwards input assignment, offsets, decoding, fatal-error state and position
 * marks to a wrapped lexer. It leaves nextToken, init, the lexeme, line, position and
 * current-token accessors to subclasses, which can thus reshape the token stream while reusing the
 * wrapped lexer's input handling.
 */
package com.landavex.javapg.runtime.lexer.base;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public abstract class LexerWrapper implements Lexer
{
    /**
     * Protected, so subclasses can drive the wrapped lexer directly, for instance to pull its
     * tokens.
     */
    protected Lexer lexer;

    public LexerWrapper(Lexer lexer)
    {
        this.lexer = lexer;
    }

    @Override
    public void assignInput(Reader inp, String name)
    {
        this.lexer.assignInput(inp, name);
    }

    @Override
    public void assignInput(String fileName) throws FileNotFoundException
    {
        this.lexer.assignInput(fileName);
    }

    @Override
    public boolean hasFatalError()
    {
        return this.lexer.hasFatalError();
    }

    @Override
    public void assignInput(String fileName, String charSet) throws FileNotFoundException,
		    UnsupportedEncodingException
    {
        this.lexer.assignInput(fileName, charSet);
    }

    @Override
    public void assignInput(InputStream inputStream, String name)
    {
        this.lexer.assignInput(inputStream, name);
    }

    @Override
    public int getOffset()
    {
        return this.lexer.getOffset();
    }

    @Override
    public String decode(int token)
    {
        return this.lexer.decode(token);
    }

    @Override
    public String getPrintableLexeme()
    {
        return this.lexer.getPrintableLexeme();
    }

    @Override
    public int getNumberOfTokens()
    {
        return this.lexer.getNumberOfTokens();
    }

    @Override
    public boolean isPrecious(int token)
    {
        return this.lexer.isPrecious(token);
    }

    @Override
    public boolean isVariable(int token)
    {
        return this.lexer.isVariable(token);
    }

    @Override
    public int gotoPosition(Object mark)
    {
        return this.lexer.gotoPosition(mark);
    }

    @Override
    public Object markPosition() throws IOException
    {
        return this.lexer.markPosition();
    }

    @Override
    public void releasePosition(Object mark)
    {
        this.lexer.releasePosition(mark);
    }

    @Override
    public boolean isWeakToken()
    {
        // Uses this wrapper's getCurrentTokenCode rather than the wrapped lexer's, so a subclass
        // that rewrites the current token also decides its weak flag.
        return (getCurrentTokenCode() >> ALTERNATE_SHIFT) != 0;
    }

    @Override
    public boolean isWeakToken(int tok)
    {
        // A token is weak when bits at or above ALTERNATE_SHIFT are set, for example 4096 plus any
        // token number.
        return (tok >> Lexer.ALTERNATE_SHIFT) != 0;
    }

}
