package com.landavex.foundation.geometry;

import java.util.Objects;

/**
 * Four vertices plus a direction label. The label is only carried along and is never derived from
 * the geometry.
 */
public class Wall {

    private final Vertex4 m_v1;
    private final Vertex4 m_v2;
    private final Vertex4 m_v3;
    private final Vertex4 m_v4;

    private final Direction m_direction;

    public enum Direction {
        TOP, BOTTOM, FRONT, BACK, LEFT, RIGHT
    }

    /**
     * Create a new instance with the four vertices as parameters.
     * <p>
     * The four points span the rectangle as follows:
     * <p>
     * v1---------v2 <br>
     * | |<br>
     * v4---------v3
     *
     * @param direction The direction in which the wall is orientated: Top, bottom, front, back,
     * right, left.
     */
    public Wall(Vertex4 v1, Vertex4 v2, Vertex4 v3, Vertex4 v4, Direction direction) {

        assert v1 != null : "Parameter 'v1' of method 'Wall' must not be null";
        assert v2 != null : "Parameter 'v2' of method 'Wall' must not be null";
        assert v3 != null : "Parameter 'v3' of method 'Wall' must not be null";
        assert v4 != null : "Parameter 'v4' of method 'Wall' must not be null";
        assert direction != null : "Parameter 'direction' of method 'Wall' must not be null";

        m_v1 = v1;
        m_v2 = v2;
        m_v3 = v3;
        m_v4 = v4;
        m_direction = direction;

    }

    /**
     * Create a new instance.
     *
     * @param x Position in x direction.
     * @param y Position in y direction.
     * @param width Width in x direction.
     * @param height Height in y direction.
     * @param direction The direction in which the wall is orientated: Top, bottom, front, back,
     * right, left.
     */
    public Wall(double x, double y, double width, double height, Direction direction) {

        assert direction != null : "Parameter 'direction' of method 'Wall' must not be null";

        // Example: x 1, y 2, width 3, height 4 gives v1 (1, 2), v2 (4, 2), v3 (4, 6) and v4 (1,
        // 6), all at z = 0, following the diagram above.
        m_v1 = new Vertex4(x, y, /* z= */0);
        m_v2 = new Vertex4(x + width, y, /* z= */0);
        m_v3 = new Vertex4(x + width, y + height, /* z= */0);
        m_v4 = new Vertex4(x, y + height, /* z= */0);
        m_direction = direction;
    }

    /**
     * Create a new instance with the given width and height.
     *
     * @param width Width in x direction.
     * @param height Height in y direction.
     */
    public Wall(double width, double height) {
        // A wall at the origin, labelled TOP.
        this(/* x= */0, /* y= */0, width, height, Direction.TOP);
    }

    public Vertex4 getV1() {
        return m_v1;
    }

    public Vertex4 getV2() {
        return m_v2;
    }

    public Vertex4 getV3() {
        return m_v3;
    }

    public Vertex4 getV4() {
        return m_v4;
    }

    public Direction getDirection() {
        return m_direction;
    }

    public Wall transform(Matrix4 matrix) {
        assert matrix != null : "Parameter 'matrix' of method 'transform' must not be null";
        // Keeps the current direction label.
        return transform(matrix, getDirection());
    }

    public Wall transform(Matrix4 matrix, Direction newDirection) {

        assert matrix != null : "Parameter 'matrix' of method 'transform' must not be null";
        assert getDirection() != null : "Parameter 'direction' of method 'transform' must not be null";

        // All four vertices go through the matrix into a new wall; this wall is left unchanged.
        final Vertex4 t1 = matrix.transform(getV1());
        final Vertex4 t2 = matrix.transform(getV2());
        final Vertex4 t3 = matrix.transform(getV3());
        final Vertex4 t4 = matrix.transform(getV4());

        return new Wall(t1, t2, t3, t4, newDirection);
    }

    public Wall perspectiveDivision(int magic) {
        // Each vertex is divided separately, and the direction label is kept.
        return new Wall(
            getV1().perspectiveDivision(magic),
            getV2().perspectiveDivision(magic),
            getV3().perspectiveDivision(magic),
            getV4().perspectiveDivision(magic), getDirection());
    }

    /**
     * Only v1 to v3 are used, so v4 has no effect on the normal or on visibility.
     */
    Vertex3 getNormVector() {
        return NormVector.getNormVector(getV1(), getV2(), getV3());
    }

    /**
     * Returns the RectangleD that is the hull of the projection of the rectangle on the
     * x y plane.
     *
     * @return A rectangle.
     */
    public RectangleD getXYHull() {

        // Example: x values {1, 4, 4, 1} and y values {2, 2, 6, 6} give RectangleD(1, 2, 3, 4).
        // Width and height are never negative.
        double minX = Math.min(Math.min(Math.min(getV1().getX(), getV2().getX()), getV3().getX()), getV4().getX());
        double minY = Math.min(Math.min(Math.min(getV1().getY(), getV2().getY()), getV3().getY()), getV4().getY());
        double maxX = Math.max(Math.max(Math.max(getV1().getX(), getV2().getX()), getV3().getX()), getV4().getX());
        double maxY = Math.max(Math.max(Math.max(getV1().getY(), getV2().getY()), getV3().getY()), getV4().getY());

        return new RectangleD(minX, minY, maxX - minX, maxY - minY);

    }

    /**
     * Returns the RectangleD that is the hull of the projection of the rectangle on the
     * x z plane.
     *
     * @return A rectangle.
     */
    public RectangleD getXZHull() {

        // Same as getXYHull, with z as the second axis.
        double minX = Math.min(Math.min(Math.min(getV1().getX(), getV2().getX()), getV3().getX()), getV4().getX());
        double minZ = Math.min(Math.min(Math.min(getV1().getZ(), getV2().getZ()), getV3().getZ()), getV4().getZ());
        double maxX = Math.max(Math.max(Math.max(getV1().getX(), getV2().getX()), getV3().getX()), getV4().getX());
        double maxZ = Math.max(Math.max(Math.max(getV1().getZ(), getV2().getZ()), getV3().getZ()), getV4().getZ());

        return new RectangleD(minX, minZ, maxX - minX, maxZ - minZ);

    }

    /**
     * Drops z and w and keeps the vertex order.
     */
    public QuadrangleD getXYProjection() {
        return new QuadrangleD(
            new PointD(getV1().getX(), getV1().getY()),
            new PointD(getV2().getX(), getV2().getY()),
            new PointD(getV3().getX(), getV3().getY()),
            new PointD(getV4().getX(), getV4().getY()));
    }

    public QuadrangleD getXZProjection() {
        return new QuadrangleD(
            new PointD(getV1().getX(), getV1().getZ()),
            new PointD(getV2().getX(), getV2().getZ()),
            new PointD(getV3().getX(), getV3().getZ()),
            new PointD(getV4().getX(), getV4().getZ()));
    }

    public QuadrangleD getYZProjection() {
        return new QuadrangleD(
            new PointD(getV1().getY(), getV1().getZ()),
            new PointD(getV2().getY(), getV2().getZ()),
            new PointD(getV3().getY(), getV3().getZ()),
            new PointD(getV4().getY(), getV4().getZ()));
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_direction, m_v1, m_v2, m_v3, m_v4);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof Wall))
            return false;
        Wall other = (Wall)obj;
        if (m_direction == other.m_direction && Objects.equals(m_v1, other.m_v1) && Objects.equals(m_v2, other.m_v2)
            && Objects.equals(m_v3, other.m_v3) && Objects.equals(m_v4, other.m_v4)) {
            return true;
        }
        return false;
    }

    public boolean isVisible() {
        // A z of exactly 0 counts as visible, the same threshold Building.getVisibleDirections
        // uses.
        if (getNormVector().getZ() >= 0) {
            return true;
        }
        return false;
    }

    public double getAngle() {
        // The absolute value means a wall facing away and one facing toward with the same tilt
        // give the same result.
        double angleCos = Math.abs(getNormVector().getZ());
        return angleCos;
    }

}
