/*
 * Refines a token's code by matching the current lexeme against a keyword table. resolve reads the
 * lexer's lexeme and binary-searches the keywords, returning the matched keyword's code, or this
 * token's own code on a miss or a null lexer.
 */
package com.landavex.javapg.runtime.lexer;

import com.landavex.javapg.runtime.lexer.base.AbstractLexer;

import java.util.Locale;

public final class KeywordToken extends Token
{
    Keyword[] keywords;
    boolean   caseInsensitive;

    public KeywordToken(int code, Keyword[] keywords, boolean insensitive)
    {
        super(code);
        this.keywords = keywords;
        this.caseInsensitive = insensitive;
    }

    public boolean isKeyword(String lexeme)
    {
        // Reports a keyword only when the matched code differs from this token's own code, so a
        // keyword sharing that code reads as a miss.
        final int tok = this.lookup(lexeme, this.code);
        return tok != this.code;
    }

    /**
     * The keywords array must be sorted by String.compareTo; when case-insensitive its texts must
     * be lowercase, since only the lexeme is lowercased. The code argument is what a miss returns.
     */
    private int lookup(String lexeme, int code)
    {
        if (this.caseInsensitive) lexeme = lexeme.toLowerCase(Locale.ROOT);
        int low = 0;
        int high = this.keywords.length;
        while (low < high) {
            final int mid = (high + low) >> 1;
            final Keyword kw = this.keywords[mid];
            final int rel = lexeme.compareTo(kw.getText());
            if (rel < 0) {
                high = mid;
            } else if (rel > 0) {
                low = mid + 1;
            } else {
                return kw.getCode();
            }
        }
        return code;
    }

    public int resolve(AbstractLexer lexer)
    {
        // TableLexer passes null when keyword search is skipped, which yields the plain code.
        if (lexer != null) return lookup(lexer.getLexeme(), this.code);
        else return this.code;
    }
}
