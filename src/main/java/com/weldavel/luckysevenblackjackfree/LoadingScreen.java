/*
 * Draws a loading screen: a textured sprite at the screen center, then below it a progress bar
 * made of a red outline and a red fill whose width follows the load fraction. One four-vertex
 * buffer serves both shapes; draw sets its right-edge x values to the full width 119 for the
 * outline, then to the fraction's width for the fill. setScreenSize must be called before draw,
 * since the translations use the stored size.
 */
package com.weldavel.luckysevenblackjackfree;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class LoadingScreen {
	private FloatBuffer vertexBuffer;
	private ShortBuffer indexBuffer;
	private TextureManager.Texture texture;
	private QuadMesh sprite;
	private int screenWidth, screenHeight;

	LoadingScreen(TextureManager textures) {
		// Load the textures
		texture = textures.loadTexture("tex/ui/loading.png", false);
		initBuffers();
	}

	private void initBuffers() {
		sprite = new QuadMesh(-64, 0, 128, 128, 0.0f, 0.0f, 1.0f, 1.0f);
		// Four vertices of three floats at four bytes each: 48 bytes.
		final int vertexSize = (3 * 4) * 4;
		ByteBuffer bb = ByteBuffer.allocateDirect(vertexSize);
		bb.order(ByteOrder.nativeOrder());
		vertexBuffer = bb.asFloatBuffer();
		// Vertices run counter-clockwise around a 119 by 32 rectangle; buffer entries 3 and 6 are
		// the right-edge x values that draw rewrites.
		vertexBuffer.put(0.0f);  // x0
		vertexBuffer.put(0.0f);  // y0
		vertexBuffer.put(0.0f);  // z

		vertexBuffer.put(119.0f); // x1
		vertexBuffer.put(0.0f);   // y1
		vertexBuffer.put(0.0f);  // z1

		vertexBuffer.put(119.0f);  // x2
		vertexBuffer.put(32.0f);  // y2
		vertexBuffer.put(0.0f);  // z

		vertexBuffer.put(0.0f);   // x3
		vertexBuffer.put(32.0f);  // y3
		vertexBuffer.put(0.0f);   // z3

		// Setup index-array buffer.  Indices in short.
		bb = ByteBuffer.allocateDirect(6 * 2 /* ShortByte=2 */);
		bb.order(ByteOrder.nativeOrder());
		indexBuffer = bb.asShortBuffer();
		// Only four of the six allocated shorts are filled, and both draw calls read exactly four
		// indices.
		indexBuffer.put((short) 0);
		indexBuffer.put((short) 1);
		indexBuffer.put((short) 2);
		indexBuffer.put((short) 3);
		((Buffer) indexBuffer).position(0);
	}

	public void setScreenSize(int width, int height) {
		this.screenWidth = width;
		this.screenHeight = height;
	}

	/**
	 * loadFraction is a fraction from 0 to 1, not 0 to 100. It is scaled by the bar width, so 0.5
	 * gives a fill 59.5 wide.
	 */
	public void draw(GL10 gl, float loadFraction) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glEnable(GL10.GL_BLEND);
		GlUtil.setTextureMode(gl);
		// Bind the texture
		texture.bind();
		gl.glTranslatef(screenWidth / 2.0f, screenHeight / 2.0f, 0.0f);
		sprite.draw(gl);
		// With the next line this moves to the bar's lower-left corner, 59 left of and 96 below
		// the center.
		gl.glTranslatef(-59.0f, -16.0f, 0.0f);
		gl.glTranslatef(0.0f, -80.0f, 0.0f);
		((Buffer) vertexBuffer).position(3);
		// Restores the full width for the outline, because the previous frame left the fill width
		// in these slots.
		vertexBuffer.put(119.0f);
		((Buffer) vertexBuffer).position(6);
		vertexBuffer.put(119.0f);
		((Buffer) vertexBuffer).position(0);
		
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		
		// The bar uses a flat color, so blending, texturing and per-vertex colors are turned off
		// and only the vertex array stays in use.
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glColor4f(201.0f / 255.0f, 26.0f / 255.0f, 43.0f / 255.0f, 1.0f);
		gl.glDrawElements(GL10.GL_LINE_LOOP, 4, GL10.GL_UNSIGNED_SHORT, indexBuffer);
		float x = loadFraction * 119.0f;
		((Buffer) vertexBuffer).position(3);
		vertexBuffer.put(x);
		((Buffer) vertexBuffer).position(6);
		vertexBuffer.put(x);
		((Buffer) vertexBuffer).position(0);
		gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, indexBuffer);
		// Resets the color to white so later draws are not tinted red.
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		// Undoes the three translations, whose total was (w/2 - 59, h/2 - 96), leaving the
		// modelview as it was before draw.
		gl.glTranslatef(-(screenWidth / 2.0f - 59), -(screenHeight / 2.0f - 16.0f - 80.0f), 0.0f);
	}
}
