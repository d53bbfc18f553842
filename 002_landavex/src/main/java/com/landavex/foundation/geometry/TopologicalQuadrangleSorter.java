package com.landavex.foundation.geometry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Topological sorter which orders rectangles by checking whether their transformed projections cast a shadow on each other.
 *
 * @param <R> The type of the sorted rectangles.
 */
public class TopologicalQuadrangleSorter<R extends ISortableRectangle> extends AbstractTopologicalSorter<R> {
    private static final Logger LOGGER = LoggerFactory.getLogger(TopologicalQuadrangleSorter.class);

    private final Matrix4 m_transform;

    public TopologicalQuadrangleSorter(final Matrix4 transform) {
        assert transform != null : "Parameter 'transform' of method 'TopologicalQuadrangleSorter' must not be null";
        m_transform = transform;
    }

    @Override
    public boolean topologicalCompare(final ISortableRectangle x, final ISortableRectangle y) {

        if (x == y) {
            assert false;
            return false;
        }

        final Wall w1 = new Wall(x.getRelativeX(), x.getRelativeY(), x.getWidth(), x.getHeight(), Wall.Direction.BOTTOM)
                .transform(m_transform).perspectiveDivision();

        final Wall w2 = new Wall(y.getRelativeX(), y.getRelativeY(), y.getWidth(), y.getHeight(), Wall.Direction.BOTTOM)
                .transform(m_transform).perspectiveDivision();

        final QuadrangleD q1 = w1.getXZProjection();
        final QuadrangleD q2 = w2.getXZProjection();

        return checkCastsShadow(q1, q2);
    }

    @SuppressWarnings("null")
    protected static boolean checkCastsShadow(final QuadrangleD q1, final QuadrangleD q2) {
        //viewpoint far in front of both quadrangles
        final PointD eye = new PointD(0.0, -1000.0);

        for (final PointD point : q1.getPoints()) {
            //try to find an intersection on q2
            final LineD ray = new LineD(eye, point);
            final PointD intersection = q2.getIntersectionPoint(ray);
            if (intersection != null) {
                final boolean result = intersection.distanceTo(eye) > point.distanceTo(eye);
                LOGGER.debug("castShadow {} because of ray", Boolean.valueOf(result));
                return result;
            }
        }

        //inverted ray for the case that q2 is in front of q1
        for (final PointD point : q2.getPoints()) {
            //try to find an intersection on q1
            final LineD ray = new LineD(eye, point);
            final PointD intersection = q1.getIntersectionPoint(ray);
            if (intersection != null) {
                final boolean result = intersection.distanceTo(eye) < point.distanceTo(eye);
                LOGGER.debug("castShadow {} because of inverse ray", Boolean.valueOf(result));
                return result;
            }

        }

        LOGGER.debug("castShadow false because of no intersection at all");
        return false;
    }
}
