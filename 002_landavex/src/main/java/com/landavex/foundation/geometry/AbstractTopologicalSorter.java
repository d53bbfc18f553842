package com.landavex.foundation.geometry;

/**
 * Base of the "topological" sorters that layout rectangles on top of each other.
 *
 * @param <R> The type of the sorted rectangles.
 */
public abstract class AbstractTopologicalSorter<R extends ISortableRectangle> {

    public abstract boolean topologicalCompare(ISortableRectangle o1, ISortableRectangle o2);

}
