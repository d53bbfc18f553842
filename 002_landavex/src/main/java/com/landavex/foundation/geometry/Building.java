package com.landavex.foundation.geometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A 3D graphic building with eight vertices and six walls.
 *
 */
public final class Building {

    private static final Logger LOGGER = LoggerFactory.getLogger(Building.class);

    private final Vertex4 m_lov;
    private final Vertex4 m_luv;
    private final Vertex4 m_ruv;
    private final Vertex4 m_rov;
    private final Vertex4 m_loh;
    private final Vertex4 m_luh;
    private final Vertex4 m_ruh;
    private final Vertex4 m_roh;

    private final Wall m_roof;
    private final Wall m_base;
    private final Wall m_front;
    private final Wall m_left;
    private final Wall m_back;
    private final Wall m_right;

    /**
     * Create a new instance.
     *
     * @param width The width of the building in x direction.
     * @param height The height of the building in y direction.
     * @param length The length of the building in z direction.
     */
    public Building(double width, double height, double length) {

        // The assertions run only with -ea enabled. Without it, zero or negative sizes pass
        // through unchecked.
        assert width > 0;
        assert height > 0;
        assert length > 0;

        // x and y are halved so the box is centred on the z axis, but z is not halved, so the box
        // runs from z = 0 to z = length. Example: width 4, height 2, length 3 gives x in [-2, 2],
        // y in [-1, 1] and z in [0, 3].
        final double x = width / 2;
        final double y = height / 2;
        final double z = length;

        m_lov = new Vertex4(-x, -y, 0.0);
        m_luv = new Vertex4(-x, y, 0.0);
        m_ruv = new Vertex4(x, y, 0.0);
        m_rov = new Vertex4(x, -y, 0.0);

        m_loh = new Vertex4(-x, -y, z);
        m_luh = new Vertex4(-x, y, z);
        m_ruh = new Vertex4(x, y, z);
        m_roh = new Vertex4(x, -y, z);

        // The vertex order in each wall fixes which three points getNormVector uses, and so which
        // walls count as visible. The roof-and-base constructor also reads corners back by
        // position, so change these orders together in all three constructors.
        m_roof = new Wall(m_loh, m_roh, m_ruh, m_luh, Wall.Direction.TOP);
        m_base = new Wall(m_rov, m_lov, m_luv, m_ruv, Wall.Direction.BOTTOM);
        m_right = new Wall(m_lov, m_loh, m_luh, m_luv, Wall.Direction.RIGHT);
        m_left = new Wall(m_roh, m_rov, m_ruv, m_ruh, Wall.Direction.LEFT);
        m_front = new Wall(m_lov, m_rov, m_roh, m_loh, Wall.Direction.FRONT);
        m_back = new Wall(m_ruv, m_luv, m_luh, m_ruh, Wall.Direction.BACK);

    }

    /**
     * Create a new instance from its eight corner vertices.
     */
    public Building(
        Vertex4 lov, Vertex4 luv, Vertex4 ruv, Vertex4 rov,
        Vertex4 loh, Vertex4 luh, Vertex4 ruh, Vertex4 roh) {
        // There is no null check here. A null vertex is caught only by the Wall constructor's
        // assertions.
        m_lov = lov;
        m_luv = luv;
        m_ruv = ruv;
        m_rov = rov;
        m_loh = loh;
        m_luh = luh;
        m_ruh = ruh;
        m_roh = roh;
        m_roof = new Wall(loh, roh, ruh, luh, Wall.Direction.TOP);
        m_base = new Wall(rov, lov, luv, ruv, Wall.Direction.BOTTOM);
        m_right = new Wall(lov, loh, luh, luv, Wall.Direction.RIGHT);
        m_left = new Wall(roh, rov, ruv, ruh, Wall.Direction.LEFT);
        m_front = new Wall(lov, rov, roh, loh, Wall.Direction.FRONT);
        m_back = new Wall(ruv, luv, luh, ruh, Wall.Direction.BACK);

    }

    /**
     * Create a new instance with name, roof and base. Create missing values.
     *
     * @param name The name (not used).
     * @param roof The roof of the building.
     * @param base The base of the building.
     */
    public Building(String name, Wall roof, Wall base) {

        // Roof and base are stored as given, so they keep their own direction values. Only the
        // four side walls are rebuilt.
        m_roof = roof;
        m_base = base;

        // Corners are read back by position, matching the order the other constructors use: base
        // is (m_rov, m_lov, m_luv, m_ruv) and roof is (m_loh, m_roh, m_ruh, m_luh). Walls built in
        // any other order give mixed-up corners and side walls.
        m_lov = base.getV2();
        m_luv = base.getV3();
        m_ruv = base.getV4();
        m_rov = base.getV1();

        m_loh = roof.getV1();
        m_luh = roof.getV4();
        m_ruh = roof.getV3();
        m_roh = roof.getV2();

        m_right = new Wall(m_lov, m_loh, m_luh, m_luv, Wall.Direction.RIGHT);
        m_left = new Wall(m_roh, m_rov, m_ruv, m_ruh, Wall.Direction.LEFT);
        m_front = new Wall(m_lov, m_rov, m_roh, m_loh, Wall.Direction.FRONT);
        m_back = new Wall(m_ruv, m_luv, m_luh, m_ruh, Wall.Direction.BACK);

    }

    public Wall getBase() {
        return m_base;
    }

    public Wall getRoof() {
        return m_roof;
    }

    public Wall getFront() {
        return m_front;
    }

    public Wall getLeft() {
        return m_left;
    }

    public Wall getBack() {
        return m_back;
    }

    public Wall getRight() {
        return m_right;
    }

    public List<Vertex4> getVertices() {
        // This is a fixed-size list backed by an array, so add and remove throw
        // UnsupportedOperationException. The order matches the eight-vertex constructor's
        // parameters.
        return Arrays.asList(m_lov, m_luv, m_ruv, m_rov, m_loh, m_luh, m_ruh, m_roh);
    }

    public List<Wall> getWalls() {
        // The base is not included, so BOTTOM never appears in the filtered list or in either
        // visible-direction set. The list is fixed-size.
        return Arrays.asList(m_front, m_left, m_back, m_right, m_roof);
    }

    public List<Wall> getWalls(EnumSet<Wall.Direction> visibleDirections) {
        // Returns a new mutable list in getWalls order. An empty set gives an empty list.
        List<Wall> result = new ArrayList<Wall>();
        for (Wall w : getWalls()) {
            if (visibleDirections.contains(w.getDirection())) {
                result.add(w);
            }
        }
        return result;
    }

    /**
     * Compute the visible direction of walls with the transformation matrix 'transform', based on
     * the normal direction of the walls after the transform.
     *
     * @param transform Matrix used to transform the building.
     * @return Set of visible walls.
     */
    public static EnumSet<Wall.Direction> getVisibleDirections(Matrix4 transform) {
        assert transform != null : "Parameter 'transform' of method 'getVisibleWalls' must not be null";
        EnumSet<Wall.Direction> result = EnumSet.noneOf(Wall.Direction.class);

        // A unit prototype is used, so the result depends only on the transform, not on any real
        // building's size or position.
        final Building prototype = new Building(/* width= */1.0, /* height= */1.0, /* length= */1.0);
        for (Wall w : prototype.getWalls()) {
            // Unlike the other overload, no perspective division is applied here. v4 is not needed
            // for the normal.
            Vertex4 v1 = transform.transform(w.getV1());
            Vertex4 v2 = transform.transform(w.getV2());
            Vertex4 v3 = transform.transform(w.getV3());
            Vertex3 normVector = NormVector.getNormVector(v1, v2, v3);
            // A z of exactly 0, an edge-on wall, counts as visible.
            if (normVector.getZ() >= 0) {
                result.add(w.getDirection());
            }
        }

        LOGGER.debug(result.toString());

        return result;
    }

    /**
     * Compute the visible direction of walls with the transformation matrix 'transform', based on
     * the normal direction of the walls after the transform.
     *
     * @param transform Matrix used to transform the building.
     * @return Set of visible walls.
     */
    public static EnumSet<Wall.Direction> getVisibleDirections(Building building, Matrix4 transform,
            Matrix4 transformP, int magic) {

        assert building != null : "Parameter 'building' of method 'getVisibleDirections' must not be null";
        assert transform != null : "Parameter 'transform' of method 'getVisibleWalls' must not be null";
        assert transformP != null : "Parameter 'transformP' of method 'getVisibleDirections' must not be null";

        EnumSet<Wall.Direction> result = EnumSet.noneOf(Wall.Direction.class);

        for (Wall w : building.getWalls()) {
            // The order is transform, then divide, then transformP. The division is not linear, so
            // reordering these steps changes the normals.
            w = w.transform(transform).perspectiveDivision(magic).transform(transformP);
            Vertex3 normVector = w.getNormVector();
            if (normVector.getZ() >= 0) {
                result.add(w.getDirection());
            }
        }

        LOGGER.trace(result.toString());

        return result;
    }

    @Override
    public int hashCode() {
        // Uses all fourteen fields, the same set as equals, which keeps hashCode consistent with
        // it.
        return Objects.hash(
            m_back, m_base, m_front, m_left, m_loh, m_lov,
            m_luh, m_luv, m_right, m_roh, m_roof, m_rov,
            m_ruh, m_ruv);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof Building))
            return false;
        Building other = (Building)obj;
        if (Objects.equals(m_back, other.m_back) && Objects.equals(m_base, other.m_base)
            && Objects.equals(m_front, other.m_front) && Objects.equals(m_left, other.m_left)
            && Objects.equals(m_loh, other.m_loh) && Objects.equals(m_lov, other.m_lov)
            && Objects.equals(m_luh, other.m_luh) && Objects.equals(m_luv, other.m_luv)
            && Objects.equals(m_right, other.m_right) && Objects.equals(m_roh, other.m_roh)
            && Objects.equals(m_roof, other.m_roof) && Objects.equals(m_rov, other.m_rov)
            && Objects.equals(m_ruh, other.m_ruh) && Objects.equals(m_ruv, other.m_ruv)) {
            return true;
        }
        return false;
    }
}
