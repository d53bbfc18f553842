package com.landavex.javapg.runtime.tree;

import com.landavex.javapg.runtime.messaging.Position;

import java.util.List;

/**
 * Base class for all leaf nodes.
 * 
 *
 */
public abstract class LeafNode extends Node
{

   /**
    * These fields back the reserved LEXEME, POSITION and TYPE keys, so leaves need no map for
    * them.
    */
   private String lexeme = null;
   private Position position = null;
   private int type = -1;

   /**
    * Creates a new leaf node and, if not {@code null}, stores it as a child in
    * its parent.
    * 
    * @param parent
    *           Parent of constructed node. May be {@code null}.
    */
   public LeafNode(InnerNode parent)
   {
      super(parent);
   }

   /**
    * Leafes return always an affirmative result.
    * 
    * @return {@code True}.
    */
   @Override
   public boolean isLeaf()
   {
      return true;
   }

   /**
    * Lexeme, position and type are kept in fields; other keys go to the
    * attribute map.
    */
   @Override
   public Object setAttribute(String key, Object value)
   {
      Object ret;
      // key must not be null. Setting LEXEME or POSITION to null clears the field; TYPE needs a
      // non-null Integer, since it is unboxed.
      if (key.equals(LEXEME))
      {
         ret = this.lexeme;
         this.lexeme = (String) value;
      }
      else if (key.equals(POSITION))
      {
         ret = this.position;
         this.position = (Position) value;
      }
      else if (key.equals(TYPE))
      {
         // Returns the old type boxed, -1 if it was never set.
         ret = this.type;
         this.type = ((Integer) value).intValue();
      }
      else
      {
         ret = super.setAttribute(key, value);
      }
      return ret;
   }

   @Override
   public Object getAttribute(String key)
   {
      Object ret;
      if (key.equals(LEXEME))
      {
         ret = this.lexeme;
      }
      else if (key.equals(POSITION))
      {
         ret = this.position;
      }
      else if (key.equals(TYPE))
      {
         // Never null for TYPE: an unset type comes back as -1, where Node would return null.
         ret = this.type;
      }
      else
      {
         ret = super.getAttribute(key);
      }
      return ret;
   }

   @Override
   public Position getEndPosition()
   {
      // A leaf has a single position, so its start and end are the same.
      return position;
   }

   @Override
   public Position getPosition()
   {
      return position;
   }

   @Override
   public void setPosition(Position pos)
   {
      this.position = pos;
   }

   @Override
   public String getLexeme()
   {
      return this.lexeme;
   }

   @Override
   public void setLexeme(String lexeme)
   {
      this.lexeme = lexeme;
   }

   @Override
   public int getType()
   {
      return this.type;
   }

   @Override
   public void setType(int type)
   {
      this.type = type;
   }

   @Override
   protected void collectTerminals(List<Node> terminals)
   {
      // A leaf is its own single terminal.
      terminals.add(this);
   }

   @Override
   public String dump()
   {
      StringBuilder sb = new StringBuilder();
      sb.append("LeafName: " + getNodeName()).append("\n");
      sb.append("Lexeme:   " + getLexeme()).append("\n");
      // The map printed here excludes position and type, which live in fields.
      sb.append("Attributes: " + getAttributes()).append("\n");
      return sb.toString();
   }

}
