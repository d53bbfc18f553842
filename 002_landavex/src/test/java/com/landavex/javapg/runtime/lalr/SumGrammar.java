package com.landavex.javapg.runtime.lalr;

import com.landavex.javapg.runtime.lexer.LexerState;
import com.landavex.javapg.runtime.lexer.TableLexer;
import com.landavex.javapg.runtime.lexer.TableState;
import com.landavex.javapg.runtime.lexer.Token;
import com.landavex.javapg.runtime.messaging.MessageReporter;
import com.landavex.javapg.runtime.tree.InnerNode;
import com.landavex.javapg.runtime.tree.LeafNode;
import com.landavex.javapg.runtime.tree.Node;
import com.landavex.javapg.runtime.tree.Visitor;

import java.util.Arrays;

/**
 * The example's grammar Sum -> Sum + NUM | NUM: a table lexer, tree nodes, a visitor and LALR tables.
 */
public final class SumGrammar
{
   public static final int NUM = 2, PLUS = 3;

   public static class SumLexer extends TableLexer
   {
      // char classes: 0 digit, 1 plus, 2 white space
      private static final byte[] CLASSES = new byte[128];
      static
      {
         Arrays.fill(CLASSES, (byte) -1);
         Arrays.fill(CLASSES, '0', '9' + 1, (byte) 0);
         CLASSES['+'] = 1;
         CLASSES[' '] = CLASSES['\t'] = CLASSES['\r'] = CLASSES['\n'] = 2;
      }

      public SumLexer()
      {
         // token -1 (white space) is dropped by nextToken
         super(new LexerState[] { new TableState(new byte[] { 1, 2, 3 }, null),
               new TableState(new byte[] { 1, -1, -1 }, new Token(NUM)), new TableState(null, new Token(PLUS)),
               new TableState(new byte[] { -1, -1, 3 }, new Token(-1)) }, 0, 0, CLASSES, new char[0],
               new String[] { "eof", "error", "NUM", "+" });
      }

      public boolean isPrecious(int token) { return token == NUM; }
      public boolean isVariable(int token) { return token == NUM; }
      // marks for backtracking keep the buffer through pushState
      public Object markPosition() { pushState(); return null; }
      public int gotoPosition(Object mark) { popState(); return 0; }
      public void releasePosition(Object mark) { popState(); }
   }

   public static class SumVisitor extends Visitor
   {
      public long total;
      public void visit(Sum node) { node.visitChildren(this); }
      public void visit(Num node) { total += Long.parseLong(node.getLexeme()); }
   }

   public static class Sum extends InnerNode
   {
      public Sum() { super(null); }
      public String getNodeName() { return "Sum"; }
      public void accept(Visitor v) { ((SumVisitor) v).visit(this); }
   }

   public static class Num extends LeafNode
   {
      public Num() { super(null); }
      public String getNodeName() { return "Num"; }
      public void accept(Visitor v) { ((SumVisitor) v).visit(this); }
   }

   // (token, action) pairs per state; 0x4000 | s shifts to s, 0x8000 | r reduces by rule r, 0xC000 accepts
   static final short[][] ACTIONS = { { NUM, 0x4001 }, { -1, (short) 0x8001 }, { PLUS, 0x4003, 0, (short) 0xC000 },
         { NUM, 0x4004 }, { -1, (short) 0x8000 } };
   // goto table 0 (Sum): from state 0 to 2
   static final short[][] GOTOS = { { 0, 2 } };
   // per rule: node, goto table, length; rule 0 is Sum -> Sum + NUM, rule 1 is Sum -> NUM
   static final short[] REDUCTIONS = { 1, 0, 3, 1, 0, 1 };

   public static LalrParser parser(MessageReporter rep)
   {
      return parser(rep, ACTIONS, GOTOS, REDUCTIONS);
   }

   static LalrParser parser(MessageReporter rep, short[][] actions, short[][] gotos, short[] reductions)
   {
      return new LalrParser(SumLexer.class, rep, new Node[] { new Num(), new Sum() }, actions, gotos, reductions);
   }

   public static long sum(Node tree)
   {
      SumVisitor v = new SumVisitor();
      tree.accept(v);
      return v.total;
   }
}
