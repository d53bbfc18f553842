package com.landavex.foundation.geometry;

/**
 * A 4x4 transformation matrix for homogeneous coordinates.
 *
 */
public final class Matrix4 {

    private final double[][] m_m;

    /**
     * Create a new instance from its 16 values, row by row.
     */
    public Matrix4(
        double m00, double m01, double m02, double m03,
        double m10, double m11, double m12, double m13,
        double m20, double m21, double m22, double m23,
        double m30, double m31, double m32, double m33) {
        m_m = new double[][] {
            { m00, m01, m02, m03 },
            { m10, m11, m12, m13 },
            { m20, m21, m22, m23 },
            { m30, m31, m32, m33 } };
    }

    /**
     * Returns M v, with all four components of v.
     */
    public Vertex4 transform(Vertex4 v) {
        assert v != null : "Parameter 'v' of method 'transform' must not be null";
        final double[] in = { v.getX(), v.getY(), v.getZ(), v.getW() };
        final double[] out = new double[4];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                out[row] += m_m[row][col] * in[col];
            }
        }
        return new Vertex4(out[0], out[1], out[2], out[3]);
    }

}
