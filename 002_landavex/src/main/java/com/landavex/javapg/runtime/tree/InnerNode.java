package com.landavex.javapg.runtime.tree;

import com.landavex.javapg.runtime.messaging.Position;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Base class for all inner nodes.
 * 
 *
 */
public abstract class InnerNode extends Node implements Iterable<Node>
{
   /**
    * Shared by every node without children and returned by getChildren(), so it must stay empty:
    * callers must not add to the list they get for a childless node.
    */
   static final List<Node> EMPTY = new ArrayList<Node>();
   
   /**
    * Created on the first add, so null means no child was ever added. An addChildren call with an
    * empty argument leaves an empty list here instead of null.
    */
   ArrayList<Node> m_Children = null;

   /**
    * Creates a new inner node and, if not {@code null}, stores it as a child in
    * its parent.
    * 
    * @param parent
    *           Parent of constructed node. May be {@code null}.
    */
   public InnerNode(InnerNode parent)
   {
      super(parent);
   }

   /**
    * Stores a node as children of this node.
    * 
    * @param child
    *           New node to insert as a child.
    */
   public void addChild(Node child)
   {
      if (m_Children == null)
      {
         // Small initial capacity; fitToSize() can trim it once the tree is built.
         m_Children = new ArrayList<Node>(4);
      }
      m_Children.add(child);
   }

   /**
    * Appends a list of children to this node. The method also accepts children
    * passed as lists of lists... The nodes are inserted into a linear list
    * in the same order as they are iterated over. Elements that are neither
    * nodes nor lists are skipped.
    * 
    * @param children
    *           Child nodes to append.
    * 
    */
   @SuppressWarnings("unchecked")
   public void addChildren(List<Object> children)
   {
      assert children != null: "Parameter 'children' of method 'addChildren' must not be null";
      if (m_Children == null)
      {
         // Capacity is the top-level element count; nested lists may grow it further.
         m_Children = new ArrayList<Node>(children.size());
      }
      // Lists are flattened depth first: [a, [b, c], "x", null, d] appends a, b, c, d. Arrays
      // inside the list are skipped, not flattened.
      for (Object o : children)
      {
         if (o instanceof List)
         {
            addChildren((List<Object>) o);
            continue;
         }
         if (o instanceof Node)
         {
            addChild((Node) o);
         }
      }
   }

   /**
    * Appends an array of children to this node. The method also accepts children
    * passed as arrays of arrays... The nodes are inserted into a linear list
    * in the same order as they are iterated over. Elements that are neither
    * nodes nor arrays are skipped.
    * 
    * @param children
    *           Child nodes to append.
    * 
    */
   public void addChildren(Object[] children)
   {
      assert children != null: "Parameter 'children' of method 'addChildren' must not be null";
      if (m_Children == null)
      {
         m_Children = new ArrayList<Node>(children.length);
      }
      // Arrays are flattened the same way as in addChildren(List), but a List inside the array is
      // skipped.
      for (int i = 0; i < children.length; i++)
      {
         Object child = children[i];
         if (child instanceof Node)
         {
            addChild((Node) child);
            continue;
         }
         if (child instanceof Object[])
         {
            addChildren((Object[]) child);
            continue;
         }
      }
   }

   /**
    * Get size of children.
    * 
    * @return Amount of children.
    */
   public int size()
   {
      return m_Children == null ? 0 : m_Children.size();
   }

   /**
    * Returns a children based on its position.
    * 
    * @param i
    *           Children's position in child array.
    * @return Existing child at given position.
    * @throws IllegalArgumentException
    *            If this node has no children.
    */
   public Node getChildAt(int i)
   {
      // Only a node without a child list throws IllegalArgumentException; an out-of-range index
      // throws IndexOutOfBoundsException from the list.
      if (m_Children == null)
         throw new IllegalArgumentException();
      return m_Children.get(i);
   }

   /**
    * Returns a child based on its node name. If there are several children of
    * this type you also have to pass an occurrence number to select the twins.
    * 
    * @param name
    *           Node name to look up in direct children.
    * @param occurence
    *           Number of twins to ignore before selecting the next one.
    * @return The found node or {@code null} if no such node was found.
    */
   public Node getChild(String name, int occurence)
   {
      if (m_Children == null)
         return null;
      // Example: for children named A, B, A, getChild("A", 1) skips the first A and returns the
      // third child. A negative occurrence never reaches 0 and gives null. Every child must have a
      // non-null name.
      int index = 0;
      Node node;
      for (int size = m_Children.size(); index < size; )
      {
         node = m_Children.get(index++);
         if (node.getNodeName().equals(name))
         {
            if (occurence == 0)
               return node;
            --occurence;
         }
      }
      return null;
   }
   
   /**
    * Returns the selected children matching a given node name.
    * 
    * @param name
    *           Node name to look up in direct children.
    * @return A list of children having the name given. 
    */
   public List<Node> getChildren(String name) {
      // Builds a new list on each call; it is empty if nothing matches.
      return getChildren().stream().filter(n -> n.getNodeName().equals(name)).collect(Collectors.toList());
   }

   /**
    * Returns the first found child of a given node name.
    * 
    * @param name
    *           Node name to look up in direct children.
    * @return The first found node of this type or {@code null} if no such node
    *         was found.
    */
   public Node getChild(String name)
   {
      return this.getChild(name, 0);
   }

   /**
    * Get an attribute of this node.
    * 
    * @param key
    *           Attribute's key value.
    * @return Attribute value or {@code null}.
    */
   public Object getAttribute(String key)
   {
      return super.getAttribute(key);
   }

   /**
    * Get an attribute of the first child having the given node name.
    * 
    * @param nodeName
    *           Node name of child node.
    * @param attrName
    *           Attribute's key value.
    * @return Attribute value or {@code null}.
    */
   public Object getAttribute(String nodeName, String attrName)
   {
      // Only the first child with that name is consulted; a missing child and a missing attribute
      // both give null.
      Node node = this.getChild(nodeName);
      if (node == null)
         return null;
      return node.getAttribute(attrName);
   }

   /**
    * Obtain direct children.
    * 
    * @return Can be empty when there are none.
    */
   public List<Node> getChildren()
   {
      // When children exist this is the live list, so changes made through it alter this node.
      return m_Children != null ? m_Children : InnerNode.EMPTY;
   }
   
   /**
    * Walks down the children of this node and visits each of them. Optionally,
    * allows to ignore a given set of nodes, i.e. these won't be visited.
    * 
    * @param v
    *           Visits each child node.
    * @param ignore
    *           Set of nodes to ignore. If empty, all nodes will be visited.
    */
   public void visitChildren(Visitor v, Node... ignore)
   {
      if (m_Children == null)
         return;
      // The parent is pushed only when there are children and popped after all of them, so
      // getParentNode() inside a child's accept returns this node.
      v.pushParent(this);

      if (ignore.length == 0)
      {
         for (Iterator<Node> it = m_Children.iterator(); it.hasNext();)
         {
            Node node = it.next();
            node.accept(v);
         }
      }
      else
      {
         for (Iterator<Node> it = m_Children.iterator(); it.hasNext();)
         {
            Node node = it.next();
            boolean ignored = false;
            // Matching is by identity, not equals, so only the exact instances passed are skipped.
            for (Node nextToIgnore : ignore)
            {
               if (nextToIgnore == node)
               {
                  ignored = true;
                  break;
               }
            }
            if (!ignored) node.accept(v);
         }
      }
      v.popParent();
   }

   /**
    * Will only visit those direct children having the given node name.
    * 
    * @param v
    *           Visitor.
    * @param nodeName
    *           Addressed node names.
    */
   public void visitChildren(Visitor v, String nodeName)
   {
      if (m_Children == null)
         return;
      // This variant pushes no parent, so during these visits the visitor's parent stack is
      // whatever the caller left it.
      for (Iterator<Node> it = m_Children.iterator(); it.hasNext();)
      {
         Node node = it.next();
         if (node.getNodeName().equals(nodeName))
         {
            node.accept(v);
         }
      }
   }

   /**
    * Will only visit those direct children not having the given node name.
    * 
    * @param v
    *           Visitor.
    * @param nodeName
    *           Excluded node names.
    */
   public void visitChildrenExcept(Visitor v, String nodeName)
   {
      if (m_Children == null)
         return;
      for (Iterator<Node> it = m_Children.iterator(); it.hasNext();)
      {
         Node node = it.next();
         if (!node.getNodeName().equals(nodeName))
         {
            node.accept(v);
         }
      }
   }
   
   /**
    * Get an iterator over the children.
    * 
    * @return Iterator over children.
    */
   public Iterator<Node> iterator()
   {
      // Requires at least one added child, so for-each over a childless node fails; getChildren()
      // also covers childless nodes.
      assert this.m_Children != null;
      return this.m_Children.iterator();
   }
   
   /**
    * Replaces one node by another new. While this method provides a convenient way
    * to replace a known node by another new one it is not very efficient, since
    * the node position is searched.
    * 
    * @param oldNode Node to replace.
    * @param newNode New node to use.
    */
   public void replaceNode(Node oldNode, Node newNode)
   {
      assert this.m_Children != null;
      // indexOf uses equals and replaces only the first match; if oldNode is not a child, pos is
      // -1 and set throws IndexOutOfBoundsException.
      int pos = this.m_Children.indexOf(oldNode);
      this.m_Children.set(pos, newNode);
   }

   /**
    * Uses the stored position or else the first position found among the
    * children, which is then stored.
    */
   @Override
   public Position getPosition()
   {
      // Computed lazily; once stored, later changes to the children do not update it.
      Position result = super.getPosition();
      if (result == null)
      {
         int sz = this.size();
         if (sz > 0)
         {
            // The first non-null child position wins: child positions null, p1, p2 store p1. Inner
            // children may compute and store their own on the way.
            int i = 0;
            do
            {
               result = this.m_Children.get(i++).getPosition();
            }
            while (result == null && i < sz);
            if (result != null)
               this.setAttribute(POSITION, result);
            return result;
         }
      }
      return result;
   }

   /**
    * Uses the stored end position or else the last end position found among
    * the children, which is then stored.
    */
   @Override
   public Position getEndPosition()
   {
      Position result = super.getEndPosition();
      if (result == null)
      {
         int sz = this.size();
         if (sz > 0)
         {
            // Scans from the last child backwards, so the last non-null end position wins.
            int i = sz;
            do
            {
               result = this.m_Children.get(--i).getEndPosition();
            }
            while (result == null && i > 0);
            if (result != null)
               this.setAttribute(END, result);
            return result;
         }
      }
      return result;
   }

   @Override
   public InnerNode clone() throws CloneNotSupportedException
   {
      // super.clone copies the attribute map but leaves result.m_Children pointing at this node's
      // list.
      InnerNode result = (InnerNode) super.clone();
      if (m_Children != null)
      {
         // A fresh list is needed before adding; otherwise addChild would append the clones to the
         // original's children.
         result.m_Children = new ArrayList<Node>(m_Children.size());
         for (Node n : m_Children)
         {
            // Node.clone() without a parent, so each copy is added exactly once, here; inner
            // children are copied recursively.
            n = n.clone();
            result.addChild(n);
         }
         return result;
      }
      return result;
   }

   @Override
   protected void collectTerminals(List<Node> terminals)
   {
      // Depth first, left to right, so terminals come in order of appearance.
      this.getChildren().forEach(n -> n.collectTerminals(terminals));
   }

   @Override
   public String dump()
   {
      StringBuilder sb = new StringBuilder();
      sb.append("InnerNodeName: "+getNodeName()).append("\n");
      sb.append("Lexeme:   " + getLexeme()).append("\n");
      sb.append("Attributes: " + getAttributes()).append("\n");
      sb.append("Children: ").append("\n");;
      
      // Child dumps are concatenated without indentation, so nesting does not show in the text.
      for (Node node : getChildren()) {
         sb.append(node.dump());
      }
      
      return sb.toString();
   }
   
   /**
    * Calls {@code ArrayList#trimToSize()}, if there are children.
    */
   public void fitToSize() {
      // Meant for a finished tree; adding children afterwards grows the list again.
      if (m_Children != null) m_Children.trimToSize();
   }
   
}
