/*
 * Base for drawing one texture on a full-viewport quad. A subclass's onInit must call
 * createProgram to set program, and create then looks up the four shader variables on it. draw
 * makes the program current, lets the subclass set uniforms and bind its texture, feeds the two
 * vertex arrays and draws a four-vertex triangle strip. create must run before draw, and both need
 * a current GL context.
 */
package com.telriren.liveness.cw.libproject.camera.gl;

import android.opengl.GLES20;

import com.telriren.liveness.cw.util.LoggerUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws one texture over the whole viewport with a shader program that a subclass gives in
 * onInit. The program has the attributes vPosition and vCoord and the uniforms vMatrix and
 * vTexture. create and draw run on the GL thread; the constructor makes no GL call.
 */
public abstract class AFilter {

    /**
     * The identity matrix.
     */
    public static final float[] IDENTITY_MATRIX = new float[]{
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1
    };

    // 全屏矩形的顶点坐标与对应的纹理坐标
    private static final float[] POSITIONS = {-1, 1, -1, -1, 1, 1, 1, -1};
    /**
     * The coordinates pair with POSITIONS vertex by vertex: top-left (-1,1) gets (0,1),
     * bottom-left gets (0,0), top-right gets (1,1) and bottom-right gets (1,0). The strip order
     * TL, BL, TR, BR forms two triangles covering the viewport.
     */
    private static final float[] COORDS = {0, 1, 0, 0, 1, 1, 1, 0};

    protected int program;
    protected int textureLocation;
    private int positionLocation;
    private int coordLocation;
    private int matrixLocation;
    private int textureId;
    /**
     * glVertexAttribPointer reads a client Buffer only when it is direct, which is why these are
     * direct, native-order buffers.
     */
    private final FloatBuffer positionBuffer = toBuffer(POSITIONS);
    private final FloatBuffer coordBuffer = toBuffer(COORDS);

    private static FloatBuffer toBuffer(float[] values) {
        // Four bytes per float, so the 8 values here take 32 bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // put leaves the position at the end, so it is reset to 0 for GL to read from the first
        // value.
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * Builds the program and finds its variables.
     */
    public void create() {
        // onInit must run first because the lookups below query program; a name the shaders do not
        // use gives -1.
        onInit();
        positionLocation = GLES20.glGetAttribLocation(program, "vPosition");
        coordLocation = GLES20.glGetAttribLocation(program, "vCoord");
        matrixLocation = GLES20.glGetUniformLocation(program, "vMatrix");
        // textureLocation is protected so a subclass's bindTexture can point the sampler at its
        // texture unit.
        textureLocation = GLES20.glGetUniformLocation(program, "vTexture");
    }

    public void draw() {
        GLES20.glUseProgram(program);
        // glUniform writes to the program in use, so onPreDraw must follow glUseProgram.
        onPreDraw();
        bindTexture();
        GLES20.glEnableVertexAttribArray(positionLocation);
        // Each vertex has 2 floats, and a stride of 0 means they are tightly packed.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glEnableVertexAttribArray(coordLocation);
        GLES20.glVertexAttribPointer(coordLocation, 2, GLES20.GL_FLOAT, false, 0, coordBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // The arrays are disabled after the draw so this attribute state does not carry over into
        // other drawing.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(coordLocation);
    }

    /**
     * The base class returns 0.
     */
    public int getTextureType() {
        return 0;
    }

    public int getTextureId() {
        return textureId;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    /**
     * Compiles and links the two shaders into program; 0 when that fails.
     */
    protected void createProgram(String vertexSource, String fragmentSource) {
        // loadShader returns the shader even when compiling failed, so that failure surfaces here
        // as a failed link.
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        // On a failed link the program is deleted and program is set to 0, which draw then uses.
        if (linked[0] != GLES20.GL_TRUE) {
            LoggerUtil.e("AFilter", "link: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A compile status of 0 is GL_FALSE.
        if (compiled[0] == 0) {
            LoggerUtil.e("AFilter", "compile: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    /**
     * Builds the program with createProgram.
     */
    protected abstract void onInit();

    /**
     * Sets the uniforms before a draw.
     */
    protected void onPreDraw() {
        // The identity matrix passes positions through unchanged. OpenGL ES 2 requires transpose
        // to be false.
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, IDENTITY_MATRIX, 0);
    }

    protected abstract void onOutputSizeChanged(int width, int height);

    /**
     * draw calls this after onPreDraw and before the arrays are fed.
     */
    protected abstract void bindTexture();
}
