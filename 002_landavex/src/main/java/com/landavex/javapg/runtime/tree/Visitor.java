package com.landavex.javapg.runtime.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for all visitors on trees. Keeps track of the parents of the
 * nodes being visited.
 * 
 *
 */
public abstract class Visitor
{
   private final List<InnerNode> m_parents = new ArrayList<InnerNode>(64);
   /**
    * Always equals m_parents.size(); every pushParent must be matched by a popParent.
    */
   private int m_size;

   public Visitor()
   {
   }

   public void pushParent(InnerNode p)
   {
      m_parents.add(p);
      ++m_size;
   }

   public void popParent()
   {
      // Removes by index, so the most recently pushed parent goes first.
      m_parents.remove(--m_size);
   }

   /**
    * Nearest ancestral node in tree.
    * 
    * @return Immediate parent node.
    */
   public InnerNode getParentNode()
   {
      // Throws IndexOutOfBoundsException when no parent has been pushed.
      return m_parents.get(m_size - 1);
   }

   /**
    * Get a parent above the current level. 0 points at the immediate parent and
    * produces the same result like {@linkplain #getParentNode()}.
    * 
    * @param level
    *           Amount of levels to go up before a result is returned.
    * @return The parent of this level.
    */
   public InnerNode getParentAt(int level)
   {
      // Example: after pushing root, a, b, level 0 gives b, level 2 gives root, and level 3
      // throws.
      return m_parents.get(m_size - 1 - level);
   }

   /**
    * Looks up an attribute on the ancestor nodes and returns the first one found.
    * 
    * @param key
    *           Attribute key to look up.
    * @return The first found value of the key in an ancestor node or {@code null}
    */
   public Object getInheritedAttribute(String key)
   {
      // Nearest ancestor first; the node being visited is not itself searched.
      Object result = null;
      // Search attribute upwards
      for (int i = m_size - 1; i >= 0; i--)
      {
         result = m_parents.get(i).getAttribute(key);
         if (result != null)
         {
            break;
         }
      }
      return result;
   }

   /**
    * Looks for a string attribute on the ancestor nodes and returns the first one found.
    * 
    * @param key
    *           Attribute key to look up.
    * @return The first found value of the key in an ancestor node or {@code null}
    */
   public String getInheritedString(String key)
   {
      return (String) this.getInheritedAttribute(key);
   }
}
