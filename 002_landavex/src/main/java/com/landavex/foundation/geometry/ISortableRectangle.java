package com.landavex.foundation.geometry;

/**
 * A named rectangle with relative and absolute positions that a topological sorter can order.
 */
public interface ISortableRectangle
{
   String getName();

   int getRelativeX();

   int getRelativeY();

   int getWidth();

   int getHeight();

   int getAbsoluteX();

   int getAbsoluteY();
}
