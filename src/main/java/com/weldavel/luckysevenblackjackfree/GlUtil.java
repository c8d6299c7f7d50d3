package com.weldavel.luckysevenblackjackfree;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Utility functions for use with OpenGL type objects.
 * 
 */
public class GlUtil {

	/**
	 * Creates a native-ordered direct float buffer holding the array, rewound to the start.
	 */
	public static final FloatBuffer createFloatBuffer(float[] array) {
		// Four bytes per float. The buffer is direct so GL can read its memory.
		ByteBuffer bb = ByteBuffer.allocateDirect(array.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(array);
		((Buffer) fb).position(0);
		return fb;
	}

	/**
	 * Creates a native-ordered direct short buffer holding the array, rewound to the start.
	 */
	public static final ShortBuffer createShortBuffer(short[] array) {
		ByteBuffer bb = ByteBuffer.allocateDirect(array.length * 2);
		bb.order(ByteOrder.nativeOrder());
		ShortBuffer sb = bb.asShortBuffer();
		sb.put(array);
		((Buffer) sb).position(0);
		return sb;
	}

	/**
	 * For per-vertex colours: texturing and texcoords off, colour array on. Blending is left
	 * untouched.
	 */
	public static final void setColorMode(GL10 gl) {
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	/**
	 * The reverse of setColorMode. GL_BLEND is not changed here either.
	 */
	public static final void setTextureMode(GL10 gl) {
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}

}
