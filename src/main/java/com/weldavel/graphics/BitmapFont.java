package com.weldavel.graphics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a line of text from a glyph atlas of 16 by 16 cells: character code c sits in column
 * c % 16 and row c / 16, counted from the top of the image. Each character is one quad of the
 * given size, drawn cell by cell as two triangles.
 */
public class BitmapFont {
    private static final float CELL = 1.0f / 16.0f;

    private final Bindable texture;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private ShortBuffer indexBuffer;
    private String builtText;
    private float builtSize;

    public BitmapFont(Bindable texture) {
        this.texture = texture;
    }

    public float textWidth(String text, float size) {
        return text.length() * size;
    }

    /**
     * The text's lower left corner goes at (x, y). Nothing is drawn until the atlas has loaded.
     */
    public void draw(GL10 gl, String text, float x, float y, float size) {
        if (!texture.isLoaded() || text.length() == 0) {
            return;
        }
        if (!text.equals(builtText) || size != builtSize) {
            build(text, size);
        }
        texture.bind();
        gl.glTranslatef(x, y, 0.0f);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glDrawElements(GL10.GL_TRIANGLES, indexBuffer.capacity(), GL10.GL_UNSIGNED_SHORT, indexBuffer);
        gl.glTranslatef(-x, -y, 0.0f);
    }

    private void build(String text, float size) {
        int count = text.length();
        vertexBuffer = ByteBuffer.allocateDirect(count * 4 * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer = ByteBuffer.allocateDirect(count * 4 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        indexBuffer = ByteBuffer.allocateDirect(count * 6 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        for (int i = 0; i < count; i++) {
            char c = text.charAt(i);
            float left = i * size;
            // The atlas is flipped on loading, so its top row ends at v = 1.
            float u = (c % 16) * CELL;
            float v = 1.0f - (c / 16 + 1) * CELL;
            vertexBuffer.put(new float[] {left, 0, 0, left + size, 0, 0, left + size, size, 0, left, size, 0});
            texCoordBuffer.put(new float[] {u, v, u + CELL, v, u + CELL, v + CELL, u, v + CELL});
            short first = (short) (i * 4);
            indexBuffer.put(new short[] {first, (short) (first + 1), (short) (first + 2),
                    first, (short) (first + 2), (short) (first + 3)});
        }
        vertexBuffer.position(0);
        texCoordBuffer.position(0);
        indexBuffer.position(0);
        builtText = text;
        builtSize = size;
    }
}
