/*
 * Builds an axis-aligned textured rectangle for OpenGL ES 1 client arrays and draws it as a
 * four-vertex triangle fan. Corners go bottom-left, bottom-right, top-right, top-left when y
 * points up, and each takes the matching corner of the texture rectangle (u, v)-(U, V).
 * translateTexCoords shifts the texture rectangle in place to show another atlas cell, and callers
 * undo the shift themselves. draw sets both pointers and draws. bindPointers and drawIndices split
 * those steps, so several draws can share one set of pointers.
 */
package com.weldavel.luckysevenblackjackfree;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class QuadMesh {
	private FloatBuffer vertexBuffer;
	private FloatBuffer texCoordBuffer;
	private ShortBuffer indexBuffer;
	
	/**
	 * Places the quad with its lower-left corner at the origin.
	 */
	QuadMesh(float width, float height, float u, float v, float U, float V) {
		initBuffers(0.0f,0.0f,width,height,u,v,U,V);
	}

	QuadMesh(float x, float y, float width, float height, float u, float v, float U, float V) {
		initBuffers(x,y,width,height,u,v,U,V);
	}
	
	private void initBuffers(float x, float y, float width, float height, float u, float v, float U, float V) {
		final float verts[] = {x,y,0,
			  	   			   x+width,y,0,
			  	   			   x+width,y+height,0,
			  	   			   x,y+height,0};
		final float texCoords[] = {u,v, U,v, U,V, u,V};
		
		final short indexes[] = { 0, 1, 2, 3 };
		
		// GL reads these arrays outside the Java heap, so they must be direct buffers in native
		// byte order; each float takes 4 bytes.
		ByteBuffer vbb = ByteBuffer.allocateDirect(verts.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();
		vertexBuffer.put(verts);
		// Rewinds to the start, because GL reads from the buffer's current position.
		vertexBuffer.position(0);
		
		ByteBuffer tbb = ByteBuffer.allocateDirect(texCoords.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		texCoordBuffer = tbb.asFloatBuffer();
		texCoordBuffer.put(texCoords);
		texCoordBuffer.position(0);
		
		ByteBuffer ibb = ByteBuffer.allocateDirect(indexes.length * 2);
		ibb.order(ByteOrder.nativeOrder());
		indexBuffer = ibb.asShortBuffer();
		indexBuffer.put(indexes);
		indexBuffer.position(0);

	}
	
	/**
	 * Absolute get and put leave the buffer position at 0, so draw still reads from the first
	 * coordinate. For example, uOff 0.5 turns u 0..0.5 into 0.5..1.0.
	 */
	public void translateTexCoords(float uOff, float vOff) {
		for (int ix = 0; ix < 4; ++ix) {
			texCoordBuffer.put(ix*2+0,texCoordBuffer.get(ix*2+0)+uOff);
			texCoordBuffer.put(ix*2+1,texCoordBuffer.get(ix*2+1)+vOff);
		}
	}
	
	public void draw(GL10 gl) {
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		gl.glVertexPointer(3, GL10.GL_FLOAT,0, vertexBuffer);
		// With indices 0..3, the fan forms triangles 0-1-2 and 0-2-3. The caller must already have
		// enabled the vertex and texture-coordinate arrays.
		gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, indexBuffer);
	}
	
	public void bindPointers(GL10 gl) {
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		gl.glVertexPointer(3, GL10.GL_FLOAT,0, vertexBuffer);
	}
	
	/**
	 * Draws with whatever pointers were set last, so this is only correct after this mesh's
	 * bindPointers or after a mesh with identical buffers.
	 */
	public void drawIndices(GL10 gl) {
		gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, indexBuffer);
	}
}
