/*
 * Pairs a keyword's text with the token code returned when a lexeme matches that text exactly.
 */
package com.landavex.javapg.runtime.lexer;

public final class Keyword
{
    String text;
    int    code;
    public Keyword(String keyword, int code)
    {
        this.code = code;
        this.text = keyword;
    }
    int getCode()
    {
        return this.code;
    }
    public String getText()
    {
        return this.text;
    }
}
