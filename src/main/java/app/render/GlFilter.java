/*
 * Compiles one vertex and one fragment shader into a program as soon as it is constructed and
 * looks up the locations of its two matrix uniforms and two attributes once, so the constructor
 * needs a current GL context. Each draw then binds that program and the given texture on unit 0,
 * loads both matrices, feeds positions and texture coordinates, draws a triangle strip and unbinds
 * everything again. The release method deletes the program, so every draw belongs before it. A
 * failed compile or link throws a RuntimeException carrying the GL info log.
 */
package app.render;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * A GLES 2 shader program that draws a texture onto the current surface. TEXTURE_EXT samples an
 * external (camera SurfaceTexture) texture as it is. Must be created, used and released on the
 * thread that holds the GL context.
 */
public class GlFilter {
    /**
     * Only one value exists; the constructor picks the external target and shader without reading
     * it.
     */
    public enum FilterType {
        TEXTURE_EXT
    }

    /**
     * Positions are multiplied by uMVPMatrix, and texture coordinates by uTexMatrix keeping only
     * xy, so a SurfaceTexture transform can flip or crop the sampled area.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";

    /**
     * The extension line must come first for samplerExternalOES to compile; each fragment takes
     * the sampled colour unchanged.
     */
    private static final String FRAGMENT_SHADER_EXT =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    private final FilterType filterType;
    /**
     * Every bind in this class uses this target, so textures from createTextureObject and those
     * passed to draw must be external ones.
     */
    private final int textureTarget;
    private int program;
    private final int mvpMatrixLoc;
    private final int texMatrixLoc;
    private final int positionLoc;
    private final int textureCoordLoc;
    private int textureWidth;
    private int textureHeight;

    public GlFilter(FilterType filterType) {
        this.filterType = filterType;
        // TEXTURE_EXT is the only type.
        textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER_EXT);
        // A name missing from the linked program yields -1; the names here must match the shader
        // strings.
        mvpMatrixLoc = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        texMatrixLoc = GLES20.glGetUniformLocation(program, "uTexMatrix");
        positionLoc = GLES20.glGetAttribLocation(program, "aPosition");
        textureCoordLoc = GLES20.glGetAttribLocation(program, "aTextureCoord");
    }

    public FilterType getFilterType() {
        return filterType;
    }

    /**
     * The size of the incoming texture in pixels. The plain TEXTURE_EXT copy samples by texture
     * coordinates and does not read it; it is kept with the filter for filters that need it.
     */
    public void setTextureSize(int width, int height) {
        textureWidth = width;
        textureHeight = height;
    }

    /**
     * A new texture object of this filter's target, with linear filtering and edge clamping.
     */
    public int createTextureObject() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        int textureId = textures[0];
        // The new texture stays bound to the target when the method returns.
        GLES20.glBindTexture(textureTarget, textureId);
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textureId;
    }

    /**
     * Draws vertexCount vertices as a triangle strip, 2 floats per vertex and per texture
     * coordinate.
     */
    public void draw(float[] mvpMatrix, FloatBuffer vertices, int vertexCount, float[] texMatrix,
                     FloatBuffer texCoords, int textureId) {
        GLES20.glUseProgram(program);
        // sTexture is never set, so it keeps its default of unit 0, which is why unit 0 is
        // selected here.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureId);
        GLES20.glUniformMatrix4fv(mvpMatrixLoc, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(positionLoc);
        // Stride 8 is 2 floats of 4 bytes; the buffers are read from their current position, so it
        // must be 0, as FullFrameRect's are.
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 8, vertices);
        GLES20.glEnableVertexAttribArray(textureCoordLoc);
        GLES20.glVertexAttribPointer(textureCoordLoc, 2, GLES20.GL_FLOAT, false, 8, texCoords);
        // Four vertices make two triangles covering the rectangle; FullFrameRect passes 8 floats /
        // 2 = 4.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(textureCoordLoc);
        // Unbinding leaves no program or texture bound for other GL work on this thread.
        GLES20.glBindTexture(textureTarget, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        GLES20.glDeleteProgram(program);
        program = -1;
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader;
        // If the fragment shader fails, the vertex shader is deleted before rethrowing so it is
        // not left behind.
        try {
            fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        } catch (RuntimeException e) {
            GLES20.glDeleteShader(vertexShader);
            throw e;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // Once attached, shaders are only flagged for deletion and stay alive with the program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // On link failure the log is read before the program is deleted, since it is gone
        // afterwards.
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("Could not link program: " + log);
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // On failure the shader is deleted and the GL shader type number goes into the message.
        if (compiled[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Could not compile shader " + type + ": " + log);
        }
        return shader;
    }
}
