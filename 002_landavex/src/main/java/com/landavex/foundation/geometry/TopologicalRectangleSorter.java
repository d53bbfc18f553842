/*
 * Orders rectangles by whether one "casts a shadow" on another, judged from the corners picked out
 * by the current Direction. The direction can be set directly, or changeDirectionIfNeeded can
 * derive it: it builds a Building over a rectangle, runs its walls through both matrices and maps
 * the visible walls to a Direction. m_direction is mutable shared state that every later
 * topologicalCompare reads, so the direction in effect is the one set before the comparison runs.
 */
package com.landavex.foundation.geometry;

import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A "topological" sorter that can be used to layout rectangles on top of each other.
 *
 * The sort direction can be derived from the visible walls computed with the provided transform matrices.
 *
 */
public final class TopologicalRectangleSorter<R extends ISortableRectangle> extends AbstractTopologicalSorter<R> {

    private static final Logger LOGGER = LoggerFactory.getLogger(TopologicalRectangleSorter.class);

    /**
     * Not final, because changeDirectionIfNeeded and setDirection replace it between comparisons.
     */
    private Direction m_direction;

    private final Matrix4 m_transform;
    private final Matrix4 m_transformP;

    /**
     * Both matrices stay null here, but changeDirectionIfNeeded passes them to
     * Building.getVisibleDirections, which asserts they are non-null, so that method needs the
     * three-argument constructor.
     */
    public TopologicalRectangleSorter(Direction direction) {
        this(direction, /* transform= */null, /* transformP= */null);
    }

    public TopologicalRectangleSorter(Direction direction, Matrix4 transform, Matrix4 transformP) {

        assert direction != null : "Parameter 'direction' of method 'TopologicalSorter' must not be null";

        m_direction = direction;
        m_transform = transform;
        m_transformP = transformP;
    }

    public Direction getDirection() {
        return m_direction;
    }

    public void setDirection(Direction direction) {
        m_direction = direction;
    }

    /**
     * Builds a box one unit deep, from z = 1 to z = 2, over the node's rectangle; with slope 0 the
     * top corners lie exactly over the base corners. The visible walls of the transformed box are
     * turned into a Direction. Only the four diagonal results replace the current direction; EAGLE
     * and RADISH leave it unchanged.
     */
    public void changeDirectionIfNeeded(ISortableRectangle node, int magic) {
        final int length = 1;
        final int base = 1;
        final double slope = 0;
        final Vertex4 lov = new Vertex4(node.getAbsoluteX(), node.getAbsoluteY(), base);
        final Vertex4 luv = new Vertex4(node.getAbsoluteX(), node.getAbsoluteY() + node.getHeight(), base);
        final Vertex4 ruv = new Vertex4(node.getAbsoluteX() + node.getWidth(), node.getAbsoluteY() + node.getHeight(),
            base);
        final Vertex4 rov = new Vertex4(node.getAbsoluteX() + node.getWidth(), node.getAbsoluteY(), base);
        final Vertex4 loh = new Vertex4(node.getAbsoluteX() + slope, node.getAbsoluteY() + slope, base + length);
        final Vertex4 luh = new Vertex4(node.getAbsoluteX() + slope, node.getAbsoluteY() + node.getHeight() - slope,
            base + length);
        final Vertex4 ruh = new Vertex4(node.getAbsoluteX() + node.getWidth() - slope,
            node.getAbsoluteY() + node.getHeight() - slope, base + length);
        final Vertex4 roh = new Vertex4(node.getAbsoluteX() + node.getWidth() - slope, node.getAbsoluteY() + slope,
            base + length);

        Building building = new Building(lov, luv, ruv, rov, loh, luh, ruh, roh);
        EnumSet<Wall.Direction> visibleDirections = Building.getVisibleDirections(building, m_transform, m_transformP,
            magic);

        final Direction fromBuilding = getDirectionFromVisibleWalls(visibleDirections);

        // For example, if FRONT and RIGHT are visible, the result is NORTH_WEST and is stored; if
        // only TOP is visible, the result is EAGLE and is ignored.
        if (fromBuilding != getDirection() && (fromBuilding != Direction.EAGLE && fromBuilding != Direction.RADISH)) {
            LOGGER.trace("Direction changed from {} to {} for {}",
                getDirection(), fromBuilding, node.getName());
            setDirection(fromBuilding);
        }

    }

    /**
     * For EAGLE or RADISH the default branch returns false, so no rectangle is ordered before
     * another.
     */
    @Override
    public boolean topologicalCompare(ISortableRectangle o1, ISortableRectangle o2) {

        assert o1 != o2;
        if (o1 == o2) {
            return false;
        }

        switch (m_direction) {
        case NORTH_WEST:
            // Example for NORTH_WEST: o1 at (0,0) with size 10x10 and o2 at (20,20) with size 5x5
            // give corners (0,0) and (25,25), so the result is true.
            return checkCastsShadow(getCorner(o1, Direction.NORTH_WEST), getCorner(o2, Direction.SOUTH_EAST));
        case NORTH_EAST:
            return checkCastsShadow(getCorner(o1, Direction.NORTH_EAST), getCorner(o2, Direction.SOUTH_WEST));
        case SOUTH_WEST:
            return checkCastsShadow(getCorner(o1, Direction.SOUTH_WEST), getCorner(o2, Direction.NORTH_EAST));
        case SOUTH_EAST:
            return checkCastsShadow(getCorner(o1, Direction.SOUTH_EAST), getCorner(o2, Direction.NORTH_WEST));
        default:
            return false;
        }

    }

    /**
     * Both comparisons are strict, so corners that share an x or y value never count as casting a
     * shadow.
     */
    private boolean checkCastsShadow(PointI p1, PointI p2) {
        switch (m_direction) {
        case NORTH_WEST:
            if (p1.getX() < p2.getX() && p1.getY() < p2.getY()) {
                return true;
            }
            break;
        case NORTH_EAST:
            if (p1.getX() > p2.getX() && p1.getY() < p2.getY()) {
                return true;
            }
            break;
        case SOUTH_WEST:
            if (p1.getX() < p2.getX() && p1.getY() > p2.getY()) {
                return true;
            }
            break;
        case SOUTH_EAST:
            if (p1.getX() > p2.getX() && p1.getY() > p2.getY()) {
                return true;
            }
            break;
        default:
            assert false : "Unsupported direction " + m_direction;
            return false;
        }
        return false;
    }

    /**
     * NORTH corners use the rectangle's absolute y and SOUTH corners use y plus height. Any other
     * direction, including EAGLE and RADISH, falls back to the top-left corner.
     */
    private PointI getCorner(ISortableRectangle r, Direction d) {
        switch (d) {
        case NORTH_EAST:
            return new PointI(r.getAbsoluteX() + r.getWidth(), r.getAbsoluteY());
        case SOUTH_WEST:
            return new PointI(r.getAbsoluteX(), r.getAbsoluteY() + r.getHeight());
        case SOUTH_EAST:
            return new PointI(r.getAbsoluteX() + r.getWidth(), r.getAbsoluteY() + r.getHeight());
        case NORTH_WEST:
        default:
            return new PointI(r.getAbsoluteX(), r.getAbsoluteY());
        }
    }

    public enum Direction {
        NORTH_WEST, NORTH_EAST, SOUTH_WEST, SOUTH_EAST, EAGLE, RADISH
    }

    /**
     * The pairs are tested in a fixed order, so when more pairs are present FRONT+RIGHT wins over
     * BACK+LEFT, FRONT+LEFT and BACK+RIGHT. TOP alone gives EAGLE, and an empty set gives RADISH.
     */
    public static Direction getDirectionFromVisibleWalls(EnumSet<Wall.Direction> visibleDirections) {

        assert visibleDirections != null
            : "Parameter 'visibleDirections' of method 'getDirectionFromVisibleWalls' must not be null";

        Direction result;
        if (visibleDirections.contains(Wall.Direction.FRONT) && visibleDirections.contains(Wall.Direction.RIGHT)) {
            result = Direction.NORTH_WEST;
        } else if (visibleDirections.contains(Wall.Direction.BACK) && visibleDirections.contains(Wall.Direction.LEFT)) {
            result = Direction.SOUTH_EAST;
        } else if (visibleDirections.contains(Wall.Direction.FRONT) && visibleDirections.contains(Wall.Direction.LEFT)) {
            result = Direction.NORTH_EAST;
        } else if (visibleDirections.contains(Wall.Direction.BACK) && visibleDirections.contains(Wall.Direction.RIGHT)) {
            result = Direction.SOUTH_WEST;
        } else if (visibleDirections.contains(Wall.Direction.TOP)) {
            result = Direction.EAGLE;
        } else {
            result = Direction.RADISH;
        }
        return result;
    }
}
