/*
 * Node of the pushState stack, newest first, holding the token code, buffer positions, mark, line
 * and column needed to restore scanning.
 */
package com.landavex.javapg.runtime.lexer.base;

final class SavedState
{
    SavedState prev;
    int token;
    int tokenPos       = 0;
    int currentPos     = 0;
    int markPos        = -1;
    int line   = 0;
    int column         = 0;

    SavedState(SavedState prev,
               int token,
               int tokenPos,
               int currentPos,
               int markPos,
               int line,
               int column)
    {
        this.prev = prev;
        this.token = token;
        this.tokenPos     = tokenPos;
        this.currentPos   = currentPos;
        this.markPos      = markPos;
        this.line         = line;
        this.column       = column;
    }

    /**
     * Called after compaction moves the buffer left by pos. It shifts this node and every older
     * one so restored positions index the same text, and keeps an unset mark at -1.
     */
    void adjust(int pos)
    {
        if (this.prev != null) this.prev.adjust(pos);
        this.currentPos   -= pos;
        this.tokenPos     -= pos;
        if (this.markPos != -1) this.markPos      -= pos;
    }
}
