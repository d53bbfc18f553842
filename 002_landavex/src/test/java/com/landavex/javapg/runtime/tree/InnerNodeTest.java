/*
 * Parses sums with SumGrammar and checks child lookup by name, terminal collection, positions,
 * clone with replaceNode, and a visitor's parent and inherited attribute lookup.
 */
package com.landavex.javapg.runtime.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.landavex.javapg.runtime.lalr.SumGrammar;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

class InnerNodeTest
{
   @Test
   void queriesClonesAndReplacesNodes() throws Exception
   {
      // Sum(Sum(Sum(1), 22), 333)
      InnerNode tree = SumGrammar.parser(null).parse(new StringReader("1 + 22 + 333"), "in");
      InnerNode inner = (InnerNode) tree.getChild("Sum");
      // The '+' tokens leave no nodes, so the root holds the inner Sum at 0 and Num 333 at 1, with
      // no second Num.
      assertSame(tree.getChildAt(1), tree.getChild("Num"));
      assertNull(tree.getChild("Num", 1));
      assertEquals(1, tree.getChildren("Num").size());
      assertEquals(0, tree.getChildren("Other").size());
      assertEquals(3, tree.collectTerminals().size());
      assertEquals("22", inner.collectTerminals().get(1).getLexeme());
      assertEquals("in:1:1", tree.getPosition().toString());
      // The end position is where the last terminal starts: 333 at column 10 for the root, 22 at
      // column 5 for the inner Sum.
      assertEquals("in:1:10", tree.getEndPosition().toString());
      assertEquals("in:1:5", inner.getEndPosition().toString());

      InnerNode copy = tree.clone();
      assertNotSame(inner, copy.getChild("Sum"));
      Node seven = new SumGrammar.Num();
      seven.setLexeme("7");
      copy.replaceNode(copy.getChild("Num"), seven);
      // The copy sums 1 + 22 + 7 = 30 while the original still gives 356.
      assertEquals(30, SumGrammar.sum(copy));
      assertEquals(356, SumGrammar.sum(tree));
   }

   @Test
   void visitorTracksParents() throws Exception
   {
      InnerNode tree = SumGrammar.parser(null).parse(new StringReader("1 + 2"), "in");
      tree.setAttribute("unit", "m");
      StringBuilder seen = new StringBuilder();
      SumGrammar.SumVisitor v = new SumGrammar.SumVisitor()
      {
         @Override
         public void visit(SumGrammar.Num node)
         {
            seen.append(node.getLexeme()).append(getParentNode().size()).append(getInheritedString("unit"));
         }
      };
      // Num 2 is left out, so only Num 1 is seen: parent Sum(1) has size 1 and "unit" comes from
      // the root two levels up.
      tree.visitChildren(v, tree.getChildAt(1));
      tree.visitChildren(v);
      assertEquals("11m11m22m", seen.toString());
   }
}
