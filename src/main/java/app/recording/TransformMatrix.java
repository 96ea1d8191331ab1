package app.recording;

import android.opengl.Matrix;

/**
 * Simple class for encapsulating the transform matrices
 * used for rendering.
 */
public final class TransformMatrix {

    // Transformation matrix & secondary matrix
    private final float[] matrix;
    private float[] secondaryMatrix;

    // Properties for use in setting the transformation
    private final int rotation;
    private final int width;
    private final int height;

    // Precalculated aspect ratio of the target dimensions
    private final float aspect;

    public TransformMatrix(float[] matrix, int rotation, int width, int height) {
        this.matrix = matrix;
        this.rotation = rotation;
        this.width = width;
        this.height = height;
        // The secondary matrix is its own copy, while the primary array is the caller's and
        // buildTransform overwrites it in place.
        this.secondaryMatrix = matrix.clone();
        // Width over height, e.g. 1920 by 1080 gives about 1.78; the float casts avoid integer
        // division.
        this.aspect = (float) width / (float) height;
    }

    public final float[] getSecondaryMatrix() {
        return secondaryMatrix;
    }

    public final void buildTransform() {
        // Normalize negative rotations
        double rot = rotation < 0.0 ? rotation + 360 : rotation;

        // Make base matrix
        Matrix.setIdentityM(matrix, 0);
        // Make secondary matrix
        Matrix.setIdentityM(secondaryMatrix, 0);

        // Translate to center point.
        Matrix.translateM(matrix, 0, 0.5f, 0.5f, 0.f);
        // The secondary matrix gets the same centering, X flip and recentering, but no aspect
        // scale and no rotation.
        Matrix.translateM(secondaryMatrix, 0, 0.5f, 0.5f, 0.f);

        // Account for aspect ratio difference between source surface and target surface
        Matrix.scaleM(matrix, 0, 1.0f, aspect, 1.f);

        // Flip along X axis
        Matrix.rotateM(matrix, 0, 180.f, 1.f, 0, 0);
        Matrix.rotateM(secondaryMatrix, 0, 180.f, 1.f, 0, 0);

        // Rotate by the rotation angle
        Matrix.rotateM(matrix, 0, (float) rot, 0, 0, 1.f);

        // Translate back to origin
        Matrix.translateM(matrix, 0, -0.5f, -0.5f, 0);
        Matrix.translateM(secondaryMatrix, 0, -0.5f, -0.5f, 0);
    }

    /**
     * orthoM writes the whole matrix rather than multiplying into it. With aspect 2, x from -2 to
     * 2 maps to clip -1 to 1, and the scale then multiplies x and y by 2.
     */
    public final void applyOrthoScale() {
        // Convert from regular graphics coordinates to OpenGL coordinates
        Matrix.orthoM(matrix, 0, -aspect, aspect, -1, 1, -1, 1);
        // Scale to stretch to fill the screen
        Matrix.scaleM(matrix, 0, aspect, aspect, 1f);
    }
}
