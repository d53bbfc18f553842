import com.landavex.javapg.runtime.lalr.LalrParser;
import com.landavex.javapg.runtime.lexer.LexerState;
import com.landavex.javapg.runtime.lexer.TableLexer;
import com.landavex.javapg.runtime.lexer.TableState;
import com.landavex.javapg.runtime.lexer.Token;
import com.landavex.javapg.runtime.messaging.WriterReporter;
import com.landavex.javapg.runtime.tree.InnerNode;
import com.landavex.javapg.runtime.tree.LeafNode;
import com.landavex.javapg.runtime.tree.Node;
import com.landavex.javapg.runtime.tree.Visitor;

import java.io.StringReader;
import java.util.Arrays;

/**
 * Parses a sum of numbers such as "1 + 22 + 333" with the grammar Sum -> Sum + NUM | NUM, then
 * prints the tree and the sum, or the error the parser reports.
 */
public class SumExample
{
   static final int NUM = 2, PLUS = 3;

   /** Table lexer: char classes 0 digit, 1 plus, 2 white space; token -1 (white space) is dropped. */
   public static class SumLexer extends TableLexer
   {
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
         super(new LexerState[] { new TableState(new byte[] { 1, 2, 3 }, null),
               new TableState(new byte[] { 1, -1, -1 }, new Token(NUM)), new TableState(null, new Token(PLUS)),
               new TableState(new byte[] { -1, -1, 3 }, new Token(-1)) }, 0, 0, CLASSES, new char[0],
               new String[] { "eof", "error", "NUM", "+" });
      }

      public boolean isPrecious(int token) { return token == NUM; }
      public boolean isVariable(int token) { return token == NUM; }
   }

   static class Adder extends Visitor
   {
      long total;
      void visit(Sum node) { node.visitChildren(this); }
      void visit(Num node) { total += Long.parseLong(node.getLexeme()); }
   }

   static class Sum extends InnerNode
   {
      Sum() { super(null); }
      public String getNodeName() { return "Sum"; }
      public void accept(Visitor v) { ((Adder) v).visit(this); }
   }

   static class Num extends LeafNode
   {
      Num() { super(null); }
      public String getNodeName() { return "Num"; }
      public void accept(Visitor v) { ((Adder) v).visit(this); }
   }

   public static void main(String[] args) throws Exception
   {
      // (token, action) pairs per state; 0x4000 | s shifts to s, 0x8000 | r reduces by rule r,
      // 0xC000 accepts. Rule 0 is Sum -> Sum + NUM, rule 1 is Sum -> NUM.
      short[][] actions = { { NUM, 0x4001 }, { -1, (short) 0x8001 }, { PLUS, 0x4003, 0, (short) 0xC000 },
            { NUM, 0x4004 }, { -1, (short) 0x8000 } };
      short[][] gotos = { { 0, 2 } }; // Sum: from state 0 to 2
      short[] reductions = { 1, 0, 3, 1, 0, 1 }; // per rule: node, goto table, length
      LalrParser parser = new LalrParser(SumLexer.class, new WriterReporter(System.out),
            new Node[] { new Num(), new Sum() }, actions, gotos, reductions);

      InnerNode tree = parser.parse(new StringReader(String.join(" ", args)), "input");
      if (tree == null)
         System.exit(1);
      System.out.print(tree.dump());
      Adder adder = new Adder();
      tree.accept(adder);
      System.out.println("Sum: " + adder.total);
   }
}
