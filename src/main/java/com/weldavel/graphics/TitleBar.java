package com.weldavel.graphics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The bar across the top of the game screen: a title in the middle and a menu button at one end.
 * Coordinates are GL ones, with y pointing up.
 */
public class TitleBar {
    private final BitmapFont font;
    private final boolean menuAtLeft;
    private String title = "";
    private float width, y, height;
    private float menuX;
    private boolean menuDown;
    private boolean menuHeld;
    private FloatBuffer barQuad;
    private FloatBuffer buttonQuad;
    private final FloatBuffer[] glyphQuads = new FloatBuffer[3];

    /**
     * menuAtLeft puts the menu button at the left end instead of the right one.
     */
    public TitleBar(BitmapFont font, boolean menuAtLeft) {
        this.font = font;
        this.menuAtLeft = menuAtLeft;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void layout(float width, float y, float height) {
        this.width = width;
        this.y = y;
        this.height = height;
        menuX = menuAtLeft ? 0 : width - height;
        barQuad = rect(0, y, width, height);
        buttonQuad = rect(menuX, y, height, height);
        // Three bars on the button mark it as the menu.
        float bar = height / 10f;
        for (int i = 0; i < 3; i++) {
            glyphQuads[i] = rect(menuX + height / 4f, y + height / 4f + i * 2 * bar + bar / 2f, height / 2f, bar);
        }
    }

    private static FloatBuffer rect(float x, float y, float w, float h) {
        FloatBuffer b = ByteBuffer.allocateDirect(4 * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(new float[] {x, y, 0, x + w, y, 0, x + w, y + h, 0, x, y + h, 0});
        b.position(0);
        return b;
    }

    public void draw(GL10 gl) {
        if (barQuad == null) {
            return;
        }
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        fill(gl, barQuad, 0.05f, 0.2f, 0.1f);
        // The button lights up while a touch holds it.
        if (menuHeld) {
            fill(gl, buttonQuad, 0.6f, 0.5f, 0.1f);
        } else {
            fill(gl, buttonQuad, 0.15f, 0.35f, 0.2f);
        }
        for (FloatBuffer glyph : glyphQuads) {
            fill(gl, glyph, 1.0f, 1.0f, 1.0f);
        }
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnable(GL10.GL_TEXTURE_2D);

        float size = height / 2f;
        font.draw(gl, title, (width - font.textWidth(title, size)) / 2f, y + height / 4f, size);
    }

    private static void fill(GL10 gl, FloatBuffer quad, float r, float g, float b) {
        gl.glColor4f(r, g, b, 1.0f);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, quad);
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
    }

    private boolean onMenu(float x, float y) {
        return x >= menuX && x <= menuX + height && y >= this.y && y <= this.y + height;
    }

    public void onTouchDown(float x, float y) {
        menuDown = onMenu(x, y);
        menuHeld = menuDown;
    }

    public void onTouchMove(float x, float y) {
        menuHeld = menuDown && onMenu(x, y);
    }

    /**
     * Returns 0 when a touch that went down on the menu button is released on it, -1 otherwise.
     */
    public int onTouchUp(float x, float y) {
        int result = menuDown && onMenu(x, y) ? 0 : -1;
        menuDown = menuHeld = false;
        return result;
    }
}
