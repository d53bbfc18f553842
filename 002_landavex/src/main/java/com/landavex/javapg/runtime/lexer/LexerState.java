/*
 * Automaton state holding the token accepted on reaching it, or null, and choosing successors by
 * character class.
 */
package com.landavex.javapg.runtime.lexer;

public abstract class LexerState
{

    Token token;

    protected LexerState(Token token)
    {
        this.token = token;
    }

    abstract LexerState nextState(LexerState[] states, int inputCharClass);

    Token getToken()
    {
        return this.token;
    }

}
