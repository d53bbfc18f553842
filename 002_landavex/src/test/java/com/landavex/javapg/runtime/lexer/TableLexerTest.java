package com.landavex.javapg.runtime.lexer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.landavex.javapg.runtime.lexer.base.Lexer;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class TableLexerTest
{
   static final int IDENT = 2, IF = 3, LT = 4, LE = 5;

   static class KeywordLexer extends TableLexer
   {
      // char classes: 0 letter, 1 '<', 2 '=', 3 white space
      private static final byte[] CLASSES = new byte[128];
      static
      {
         Arrays.fill(CLASSES, (byte) -1);
         Arrays.fill(CLASSES, 'a', 'z' + 1, (byte) 0);
         CLASSES['<'] = 1;
         CLASSES['='] = 2;
         CLASSES[' '] = CLASSES['\n'] = 3;
      }

      KeywordLexer()
      {
         // State 0 starts each token: letters go to 1, '<' to 2 and white space to 4, while '='
         // alone has no move; state 2 goes on to 3 on '=', so "<=" comes out as one LE, not LT.
         super(new LexerState[] { new TableState(new byte[] { 1, 2, -1, 4 }, null),
               new TableState(new byte[] { 1, -1, -1, -1 },
                     new KeywordToken(IDENT, new Keyword[] { new Keyword("if", IF) }, false)),
               new TableState(new byte[] { -1, -1, 3, -1 }, new Token(LT)), new TableState(null, new Token(LE)),
               new TableState(new byte[] { -1, -1, -1, 4 }, new Token(-1)) }, 0, 0, CLASSES, new char[0],
               new String[] { "eof", "error", "IDENT", "if", "<", "<=" });
      }

      public boolean isPrecious(int token) { return token == IDENT; }
      public boolean isVariable(int token) { return token == IDENT; }
   }

   @Test
   void lexesKeywordsLongestOperatorsAndPositions() throws Exception
   {
      KeywordLexer lexer = new KeywordLexer();
      lexer.assignInput(new StringReader("if iffy\n  <= <"), "in");
      List<String> tokens = new ArrayList<>();
      while (lexer.nextToken() != Lexer.EOF_TOKEN) {
         tokens.add(lexer.decode(lexer.getCurrentToken()) + " " + lexer.getLexeme() + " " + lexer.getPosition());
      }
      // Lines and columns count from 1, so "<=" after the newline and two spaces is at 2:3; "iffy"
      // stays IDENT because only the whole lexeme is matched as a keyword.
      assertEquals(List.of("if if in:1:1", "IDENT iffy in:1:4", "<= <= in:2:3", "< < in:2:6"), tokens);
   }

   @Test
   void peekCharLeavesUnicodeEscapeUnread() throws Exception
   {
      KeywordLexer lexer = new KeywordLexer();
      lexer.assignInput(new StringReader("\\u0061b"), "in");
      // peekChar already resolves the escape to 'a' but leaves it unread, so nextChar returns it
      // again.
      assertEquals('a', lexer.peekChar());
      assertEquals('a', lexer.nextChar());
      assertEquals('b', lexer.nextChar());
   }

   @Test
   void readsBackslashBeforeUnicodeEscape() throws Exception
   {
      KeywordLexer lexer = new KeywordLexer();
      lexer.assignInput(new StringReader("\\\\\\u0062c"), "in");
      StringBuilder text = new StringBuilder();
      for (int ch = lexer.nextChar(); ch != -1; ch = lexer.nextChar()) text.append((char) ch);
      // The two leading backslashes come out as plain chars and only the third starts the escape;
      // a newline is added at end of input before nextChar gives -1.
      assertEquals("\\\\bc\n", text.toString());
   }

   @Test
   void newInputDropsSavedStateAndRepeat() throws Exception
   {
      KeywordLexer lexer = new KeywordLexer();
      lexer.assignInput(new StringReader("if a b"), "in");
      lexer.nextToken();
      lexer.nextToken();
      lexer.pushState();
      lexer.repeatLastToken();
      // Neither the pushed state nor the repeat carries over to new input, so the first token
      // comes from the new reader.
      lexer.assignInput(new StringReader("if"), "in");
      assertEquals(IF, lexer.nextToken());
   }
}
