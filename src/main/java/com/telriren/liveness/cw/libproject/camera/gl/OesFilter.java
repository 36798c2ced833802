/*
 * Draws a camera frame held in an external OES texture. onInit compiles the two shaders and looks
 * up the vCoordMatrix uniform, onPreDraw uploads the current 4x4 matrix on every draw, and
 * bindTexture binds the texture to the external target on the unit given by getTextureType. onInit
 * must run before onPreDraw so that the uniform location is set.
 */
package com.telriren.liveness.cw.libproject.camera.gl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.util.Arrays;

public class OesFilter extends AFilter {

    /**
     * gl_Position is vPosition multiplied by vCoordMatrix, and vCoord reaches the fragment stage
     * unchanged, so with the identity default the quad is drawn exactly as given.
     */
    private static final String VERTEX_SHADER = "" +
            "attribute vec4 vPosition;\n" +        // 输入顶点坐标
            "attribute vec2 vCoord;\n" +           // 输入纹理坐标
            "uniform mat4 vMatrix;\n" +            // 顶点矩阵
            "uniform mat4 vCoordMatrix;\n" +       // 纹理矩阵
            "varying vec2 textureCoordinate;\n" +  // 输出的纹理坐标
            "\n" +
            "void main(){\n" +
            "    gl_Position = vCoordMatrix*vPosition;\n" +
            "    textureCoordinate = (vec4(vCoord,0,1)).xy;\n" +
            "}";

    private static final String FRAGMENT_SHADER = "" +
            "#extension GL_OES_EGL_image_external : require\n" +      // 必须声明背景纹理类型为扩展类型
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES vTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D( vTexture, textureCoordinate );\n" +
            "}";

    // 纹理顶点矩阵着色器变量
    private int coordMatrixLocation;

    // 纹理顶点矩阵
    private float[] coordMatrix = Arrays.copyOf(IDENTITY_MATRIX, 16);

    // 初始化着色器
    @Override
    protected void onInit() {
        createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        coordMatrixLocation = GLES20.glGetUniformLocation(program, "vCoordMatrix");
    }

    // 设置纹理矩阵
    public void setCoordMatrix(float[] matrix) {
        // Keeps the caller's array itself, not a copy, so later writes to it show up at the next
        // onPreDraw.
        coordMatrix = matrix;
    }

    // 传递纹理矩阵到着色器
    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        GLES20.glUniformMatrix4fv(coordMatrixLocation, 1, false, coordMatrix, 0);
    }

    @Override
    protected void onOutputSizeChanged(int width, int height) {

    }

    @Override
    protected void bindTexture() {
        // The same index picks the texture unit and is written to the sampler uniform, so the
        // sampler reads the unit bound here.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + getTextureType());
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, getTextureId());
        // 设置使用纹理
        GLES20.glUniform1i(textureLocation, getTextureType());
    }
}
