package com.landavex.foundation.geometry;

import java.util.ArrayList;
import java.util.List;

/**
 * A nested rectangle consists of an x, an y, a width and a height and supports relative and absolute positions and
 * knows its parents.
 */
public final class NestedRectangle implements ISortableRectangle
{
   private final NestedRectangle m_parent;
   private final List<NestedRectangle> m_children = new ArrayList<>();
   private final String m_id;
   private final int m_x;
   private final int m_y;
   private final int m_width;
   private final int m_height;
   private static final String ID_SEPARATOR = "#";

   /**
    * The parent must exist before the child, so the tree grows top-down and cannot form a cycle.
    * This constructor is the only place that fills a parent's child list.
    */
   public NestedRectangle(final String id, final NestedRectangle parent, final int x, final int y, final int width,
                          final int height)
   {
      this.m_id = id;
      this.m_parent = parent;
      this.m_x = x;
      this.m_y = y;
      this.m_width = width;
      this.m_height = height;

      if(parent != null)
      {
         parent.addChild(this);
      }
   }

   /**
    * This returns the live child list, not a copy.
    */
   public List<? extends ISortableRectangle> getChildren()
   {
      return this.m_children;
   }

   private void addChild(final NestedRectangle nestedRectangle)
   {
      assert nestedRectangle != null;
      // This holds because addChild is only called from the constructor, after m_parent is set.
      assert nestedRectangle.getParent() == this;

      this.m_children.add(nestedRectangle);
   }

   @Override
   public String getName()
   {
      if(getParent() == null)
      {
         return this.m_id;
      }
      else
      {
         // The name joins the ids from the root down, e.g. root "a" with child "b" gives "a#b".
         return getParent().getName() + ID_SEPARATOR + this.m_id;
      }
   }

   @Override
   public int getRelativeX()
   {
      return this.m_x;
   }

   @Override
   public int getRelativeY()
   {
      return this.m_y;
   }

   @Override
   public int getWidth()
   {
      return this.m_width;
   }

   @Override
   public int getHeight()
   {
      return this.m_height;
   }

   /**
    * Gets the parent.
    *
    * @return The parent or null, if this rectangle is not nested inside another rectangle
    */
   public NestedRectangle getParent()
   {
      return this.m_parent;
   }

   /**
    * Retrieves the level (nesting depth of this rectangle).
    *
    * @return The level (nesting depth of this rectangle)
    */
   public int getLevel()
   {
      if(getParent() == null)
      {
         return 0;
      }
      else
      {
         // The recursion depth equals the nesting level, as in getName and getAbsoluteX/Y.
         return getParent().getLevel() + 1;
      }
   }

   @Override
   public int getAbsoluteX()
   {
      if(getParent() == null)
      {
         return getRelativeX();
      }
      else
      {
         // Relative offsets are summed up the parent chain: a parent at absolute x = 10 with a
         // child at relative x = 5 gives 15.
         return getParent().getAbsoluteX() + getRelativeX();
      }
   }

   @Override
   public int getAbsoluteY()
   {
      if(getParent() == null)
      {
         return getRelativeY();
      }
      else
      {
         return getParent().getAbsoluteY() + getRelativeY();
      }
   }

   @Override
   public String toString()
   {
      return getName();
   }
}
