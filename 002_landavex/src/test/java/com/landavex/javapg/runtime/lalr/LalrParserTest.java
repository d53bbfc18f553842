/*
 * Drives the LalrParser built by SumGrammar on sums of numbers and checks the tree it returns and
 * the messages it reports. reporter records every message as position followed by text, so each
 * test compares exact errors, and a failed parse returns null. The last three tests pass their own
 * action, goto and reduction tables to SumGrammar.parser. Those small grammars make the parser
 * abandon its first choice and resume from a saved state.
 */
package com.landavex.javapg.runtime.lalr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.landavex.javapg.runtime.messaging.MessageReporter;
import com.landavex.javapg.runtime.tree.InnerNode;
import com.landavex.javapg.runtime.tree.Node;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LalrParserTest
{
   /**
    * JUnit creates a new instance for each test method, so every test starts with an empty list
    * and a new parser.
    */
   private final List<String> messages = new ArrayList<>();
   private final MessageReporter reporter = (severity, pos, msg) -> messages.add(pos + ": " + msg);
   private final LalrParser parser = SumGrammar.parser(reporter);

   private static String lexemes(Node tree)
   {
      return tree.collectTerminals().stream().map(Node::getLexeme).collect(Collectors.joining(" "));
   }

   @Test
   void parsesSumIntoTree() throws Exception
   {
      InnerNode tree = parser.parse(new StringReader("1 + 22\t+\n333"), "in");
      assertEquals("Sum", tree.getNodeName());
      assertEquals(2, tree.size());
      assertEquals("Sum", tree.getChildAt(0).getNodeName());
      assertEquals("333", tree.getChildAt(1).getLexeme());
      assertEquals("in:2:1", tree.getChildAt(1).getPosition().toString());
      // The plus tokens are not among the collected terminals, so only the numbers appear; 1 + 22
      // + 333 gives 356.
      assertEquals("1 22 333", lexemes(tree));
      assertEquals(356, SumGrammar.sum(tree));
      assertEquals(12, SumGrammar.sum(parser.parse(new ByteArrayInputStream("5+7".getBytes()), "stream")));
      assertEquals(List.of(), messages);
   }

   @Test
   void reportsSyntaxErrorAndInvalidToken() throws Exception
   {
      assertNull(parser.parse(new StringReader("1 +\n + 2"), "in"));
      assertEquals(List.of("in:2:2: Syntax error"), messages);
      messages.clear();
      assertNull(parser.parse(new StringReader("1 + x"), "in"));
      assertEquals(List.of("in:1:5: Invalid token"), messages);
      // The message builder keeps counting across parse calls, so the two failures give 2 even
      // though messages was cleared in between.
      assertEquals(2, parser.getMessageBuilder().getErrorCount());
   }

   @Test
   void reportsMissingFileAndUnknownEncoding(@TempDir Path dir) throws Exception
   {
      Path file = Files.writeString(dir.resolve("sum.txt"), "4 + 5");
      // The path overload reads the file in the named encoding. A missing file or an unknown
      // charset is reported with a null position and gives null rather than an exception.
      assertEquals(9, SumGrammar.sum(parser.parse(file.toString(), "UTF-8")));
      String missing = dir.resolve("missing.txt").toString();
      assertNull(parser.parse(missing, "UTF-8"));
      assertNull(parser.parse(file.toString(), "NO-SUCH-CHARSET"));
      assertEquals(List.of("null: File not found: " + missing, "null: Unknown encoding: NO-SUCH-CHARSET"), messages);
   }

   @Test
   void backtracksToSavedStateAfterFailedReduction() throws Exception
   {
      // S -> NUM T, T -> + NUM, A -> NUM; state 1 first reduces A -> NUM on '+', which fails in
      // state 2, then shifts '+'
      short[][] actions = { { SumGrammar.NUM, 0x4001 }, { SumGrammar.PLUS, (short) 0x8002, SumGrammar.PLUS, 0x4003 },
            {}, { SumGrammar.NUM, 0x4004 }, { -1, (short) 0x8001 }, { -1, (short) 0x8000 }, { 0, (short) 0xC000 } };
      short[][] gotos = { { 0, 6 }, { 1, 5 }, { 0, 2 } };
      short[] reductions = { 1, 0, 2, -1, 1, 2, 1, 2, 1 };
      // An empty message list and both numbers in the tree show that the parse recovered from the
      // failed first reduction without reporting an error.
      InnerNode tree = SumGrammar.parser(reporter, actions, gotos, reductions).parse(new StringReader("1 + 2"), "in");
      assertEquals(List.of(), messages);
      assertEquals("1 2", lexemes(tree));
      assertEquals(2, tree.size());
   }

   @Test
   void backtrackingKeepsListOfSavedState() throws Exception
   {
      // S -> NUM L +, L -> NUM L | NUM, L a list; state 2 first reduces L -> NUM L on '+', which
      // fails in state 4, then shifts '+'
      short[][] actions = { { SumGrammar.NUM, 0x4001 }, { SumGrammar.PLUS, (short) 0x8001, SumGrammar.NUM, 0x4001 },
            { SumGrammar.PLUS, (short) 0x8000, SumGrammar.PLUS, 0x4003 }, { -1, (short) 0x8002 }, {}, { 0, (short) 0xC000 } };
      short[][] gotos = { { 1, 2, 0, 4 }, { 0, 5 } };
      short[] reductions = { -1, 0, 2, -1, 0, 1, 1, 1, 3 };
      // The same check with a list nonterminal: the state saved before the failed reduction must
      // still hold the list, so both numbers reach the tree.
      InnerNode tree = SumGrammar.parser(reporter, actions, gotos, reductions).parse(new StringReader("1 2 +"), "in");
      assertEquals(List.of(), messages);
      assertEquals("1 2", lexemes(tree));
   }

   @Test
   void reducesByLastPairOfActionTable() throws Exception
   {
      // state 1 reduces Sum -> NUM on end of input and, in its last pair, on '+'
      short[][] actions = SumGrammar.ACTIONS.clone();
      // clone copies only the outer array, so replacing row 1 in the copy leaves
      // SumGrammar.ACTIONS unchanged for the other tests. A sum of 3 shows the reduction in the
      // last pair was taken when a plus followed.
      actions[1] = new short[] { 0, (short) 0x8001, SumGrammar.PLUS, (short) 0x8001 };
      InnerNode tree = SumGrammar.parser(reporter, actions, SumGrammar.GOTOS, SumGrammar.REDUCTIONS).parse(new StringReader("1 + 2"), "in");
      assertEquals(List.of(), messages);
      assertEquals(3, SumGrammar.sum(tree));
   }
}
