/*
 * Token with a fixed code, which resolve returns unchanged; KeywordToken overrides resolve.
 */
package com.landavex.javapg.runtime.lexer;

import com.landavex.javapg.runtime.lexer.base.AbstractLexer;

public class Token
{
    int code;
    public Token(int code)
    {
        this.code = code;
    }

    int resolve(AbstractLexer lexer) { return this.code; };
}
