/*
 * Tokenizes with a table-driven automaton. tokenize starts in the start-of-line or initial state,
 * maps each character to a class, and follows transitions while marking the end of the latest
 * accepting state. On a dead end it rewinds to that mark, so the longest match wins, and then lets
 * the token resolve keywords. getLexeme caches the string until the current position moves.
 */
package com.landavex.javapg.runtime.lexer;

import com.landavex.javapg.runtime.lexer.base.AbstractLexer;
import com.landavex.javapg.runtime.lexer.base.Lexer;

import java.io.IOException;

public abstract class TableLexer extends AbstractLexer
{
    public static final Token errorToken = new Token(Lexer.ERROR_TOKEN);

    private final int initialState;
    private final int atBolState;
    private final LexerState[] states;
    private final byte[] clsMap;
    private final char[] rangeMap;
    private final String[] literals;

    private String lexeme = null;
    private int lexemeEnd = -1;

    protected TableLexer(LexerState[] states, int initialState, int atBolState, byte clsMap[], char[] rangeMap, String[] tokenLiterals)
    {
        this.initialState = initialState;
        this.atBolState = atBolState;
        this.states = states;
        this.clsMap = clsMap;
        this.rangeMap = rangeMap;
        this.literals = tokenLiterals;
    }

    public String getLexeme()
    {
        // The cache holds only while currentPos is where it was when the cache was built.
        if (this.lexeme == null || this.currentPos != this.lexemeEnd) {
            this.lexeme = super.getLexeme();
            this.lexemeEnd = this.currentPos;
        }
        return this.lexeme;
    }

    public void popState()
    {
        super.popState();
        // Restored positions make the cached text stale even if currentPos happens to equal
        // lexemeEnd.
        this.lexeme = null;
    }

    public String decode(int token)
    {
        // literals is indexed by token number, so its length is the token count.
        assert token >= 0 && token < this.literals.length;
        return this.literals[token];
    }

    public int getNumberOfTokens()
    {
        return this.literals.length;
    }

    protected int tokenize() throws IOException
    {
        this.lexeme = null;

        int ch = nextChar();
        if (ch == EOF_CHAR) return EOF_TOKEN;

        // Column 1 selects the start-of-line state, for example right after updatePosition passes
        // a newline.
        int stateNo = this.column == 1? this.atBolState: this.initialState;
        LexerState currentState = this.states[stateNo];
        // Until some state accepts, the result is the error token.
        Token token = errorToken;
        // The mark sits just after the first character: if no state accepts, reset leaves that one
        // character as the error token, so input always advances.
        mark();
        while (true) {
            int charClass;
            if (ch == EOF_CHAR) {
                // At end of input with nothing accepted, the error token spans everything read.
                if (token == errorToken) mark();
                break;
            }
            if (ch >= 128) {
                // binary search for the range containing ch in rangeMap
                charClass = -1;
                // rangeMap holds sorted triples of low bound, high bound and class; a character
                // outside every range keeps class -1, which ends the scan.
                int high = this.rangeMap.length / 3;
                int low = 0;
                while (low < high) {
                    final int mid = (high + low) / 2;
                    if (this.rangeMap[3 * mid] > ch) {
                        high = mid;
                    } else if (ch <= this.rangeMap[3 * mid + 1]) {
                        charClass = this.rangeMap[3 * mid + 2];
                        break;
                    } else {
                        low = mid + 1;
                    }
                }
            } else {
                // ASCII characters index clsMap directly; a -1 entry also stops the scan.
                charClass = this.clsMap[ch];
            }
            if (charClass == -1) break;
            currentState = currentState.nextState(this.states, charClass);
            if (currentState == null) break;
            final Token newToken = currentState.getToken();
            if (newToken != null) {
                // Records the end of the longest accepted prefix so far.
                mark();
                token = newToken;
            }
            ch = nextChar();
        }
        // Rewinding to that end leaves unmatched lookahead to be read again by the next token.
        reset();
        // Passing null skips the keyword lookup when keyword search is disabled.
        return token.resolve(isSkipKeywordSearch() ? null: this);
    }
}
