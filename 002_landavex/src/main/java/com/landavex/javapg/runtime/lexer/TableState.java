/*
 * Transition-table state: each character class indexes a byte holding the next state's number, and
 * -1 or a null table means no move.
 */
package com.landavex.javapg.runtime.lexer;

public final class TableState extends LexerState
{
    byte _transitions[];

    public TableState(byte[] transitions, Token token)
    {
        super(token);
        this._transitions = transitions;
    }

    LexerState nextState(LexerState[] states, int inputCharClass)
    {
        if (this._transitions == null)
            return null;
        final byte index = this._transitions[inputCharClass];
        if (index == -1) return null;
        return states[index];
    }
}
