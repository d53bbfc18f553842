package com.landavex.javapg.runtime.tree;

import com.landavex.javapg.runtime.messaging.Position;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base functionality shared by all types of node. Mainly extensible attribute
 * storage is managed in this class. Has separate implementations for
 * {@code InnerNode} and {@code LeafNode}.
 * 
 *
 */
public abstract class Node implements Cloneable
{
   /**
    * Reserved keys for the built-in properties; LeafNode keeps these in fields instead of the map.
    */
   protected static final String POSITION = "$position";
   protected static final String END = "$end";
   protected static final String LEXEME = "$lexeme";
   protected static final String TYPE = "$type";

   /**
    * Created on the first non-null set, so null means no attributes.
    */
   private HashMap<String, Object> m_Attributes = null;

   /**
    * Creates a node without a parent.
    */
   protected Node()
   {
   }

   /**
    * Constructs a new node and, if the parent isn't {@code null}, appends
    * the node to the children of the parent.
    * 
    * @param parent
    *           Parent node.
    */
   protected Node(InnerNode parent)
   {
      if (parent != null)
      {
         // The node joins the parent's children while still under construction, before subclass
         // constructor bodies run.
         parent.addChild(this);
      }
   }

   /**
    * Returns {@code false} here; leaves override this method.
    * 
    * @return Is it a leaf?
    */
   public boolean isLeaf()
   {
      return false;
   }

   /**
    * Sets a new attributes. Old attributes with same key are replaced. If the
    * value is {@code null} the attribute is deleted.
    * 
    * @param key
    *           Attribute's key.
    * @param value
    *           Attribute's value.
    * @return The old attribute value.
    */
   public Object setAttribute(String key, Object value)
   {
      if (this.m_Attributes == null)
      {
         // Clearing a key on a node without a map does nothing and allocates no map.
         if (value == null)
            return null;
         this.m_Attributes = new HashMap<String, Object>();
      }
      // A null value deletes the key, so null is never stored and getAttribute cannot tell an
      // absent key from a cleared one.
      if (value != null)
         return this.m_Attributes.put(key, value);
      else
         return this.m_Attributes.remove(key);
   }

   /**
    * Get an attribute of this node.
    * 
    * @param key
    *           Attribute's key value.
    * @return Attribute's attached key value or {@code null}.
    */
   public Object getAttribute(String key)
   {
      return this.m_Attributes == null ? null : this.m_Attributes.get(key);
   }

   /**
    * Get an attribute of this node by a key. The value must be a string.
    * 
    * @param key
    *           Attribute's key value.
    * @return Attribute's attached key string or {@code null}.
    */
   public String getString(String key)
   {
      // Throws ClassCastException if the stored value is not a String.
      return (String) this.getAttribute(key);
   }

   /**
    * Retrieves a nodes position. Since general nodes don't hold these instances,
    * we have to store these values as attributes.
    * 
    * @return The position stored for this node or {@code null}.
    * 
    * @see #setPosition(Position)
    */
   public Position getPosition()
   {
      return (Position) this.getAttribute(POSITION);
   }

   /**
    * Retrieves the end position stored for this node.
    * 
    * @return Position or {@code null}.
    */
   public Position getEndPosition()
   {
      return (Position) this.getAttribute(END);
   }

   public void setPosition(Position pos)
   {
      this.setAttribute(POSITION, pos);
   }

   public int getType()
   {
      Integer type = (Integer) this.getAttribute(TYPE);
      // -1 means no type was set.
      return type != null ? type.intValue() : -1;
   }

   public void setType(int type)
   {
      this.setAttribute(TYPE, type);
   }

   /**
    * Optional lexeme of this node.
    * 
    * @return The lexeme or {@code null}.
    */
   public String getLexeme()
   {
      return getString(LEXEME);
   }

   @Override
   public Node clone() throws CloneNotSupportedException
   {
      Node result = (Node) super.clone();
      if (this.m_Attributes != null)
      {
         // Shallow copy: the clone gets its own map, but the attribute values are shared with the
         // original.
         result.m_Attributes = (HashMap<String, Object>) this.m_Attributes.clone();
      }
      return result;
   }

   /**
    * Performs a clone, but in addition add the new node automatically as a child
    * to the given new parent.
    * 
    * @param parent
    *           Parent that keeps the cloned node.
    * @return The clone.
    */
   public Node clone(InnerNode parent)
   {
      Node result = null;
      try
      {
         // Calls the overridable clone(), so subclass overrides apply; InnerNode's also copies the
         // children.
         result = this.clone();
      }
      catch (CloneNotSupportedException e)
      {
         // Impossible case, since Node implements 'Cloneable'
         assert false : "Impossible exception caught";
      }
      if (parent != null)
      {
         // The clone is appended after copying, so the new parent receives the whole copied
         // subtree as a single child.
         parent.addChild(result);
      }
      return result;
   }

   public void setLexeme(String lexeme)
   {
      this.setAttribute(LEXEME, lexeme);
   }

   /**
    * Adds the terminals of this node to the given list.
    * 
    * @param terminals
    *           Collected terminals are added to this list.
    */
   protected abstract void collectTerminals(List<Node> terminals);

   /**
    * Returns all terminals of this node in order of appearance.
    * 
    * @return A list of terminal nodes.
    */
   public List<Node> collectTerminals()
   {
      List<Node> result = new ArrayList<Node>();
      this.collectTerminals(result);
      return result;
   }

   /**
    * Returns the name of this node, used to look up and select nodes by name.
    * 
    * @return The name of this node.
    */
   public abstract String getNodeName();

   /**
    * Accepts a visitor for this node according to the general visitor pattern.
    * 
    * @param v
    *           Visitor to pass down.
    */
   public abstract void accept(Visitor v);

   /**
    * Converts the tree to a string. For debugging purposes only.
    * 
    * @return String generated.
    */
   public abstract String dump();

   protected HashMap<String, Object> getAttributes()
   {
      // Live map or null; dump prints it directly.
      return m_Attributes;
   }
}
