package app.render;

import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a texture over the whole current GL surface with a GlFilter. Must be used on the thread
 * that holds the GL context.
 */
public class FullFrameRect {
    private static final float[] FULL_RECTANGLE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    private static final float[] FULL_RECTANGLE_TEX = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    private static final FloatBuffer VERTICES = floatBuffer(FULL_RECTANGLE);
    private static final FloatBuffer TEX_COORDS = floatBuffer(FULL_RECTANGLE_TEX);
    private static final float[] IDENTITY = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY, 0);
    }

    private GlFilter filter;

    public FullFrameRect(GlFilter filter) {
        this.filter = filter;
    }

    public GlFilter getFilter() {
        return filter;
    }

    /**
     * Releases the current filter's program and draws with the new one from now on.
     */
    public void changeFilter(GlFilter newFilter) {
        filter.release();
        filter = newFilter;
    }

    public int createTextureObject() {
        return filter.createTextureObject();
    }

    /**
     * texMatrix is the SurfaceTexture's transform for the current frame.
     */
    public void drawFrame(int textureId, float[] texMatrix) {
        filter.draw(IDENTITY, VERTICES, FULL_RECTANGLE.length / 2, texMatrix, TEX_COORDS, textureId);
    }

    public void release() {
        filter.release();
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
