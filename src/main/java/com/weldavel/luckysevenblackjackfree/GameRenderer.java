package com.weldavel.luckysevenblackjackfree;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer {
	private Context context;
	private TextureManager textures;
	private VideoPokerGame game;

	public GameRenderer(VideoPokerGame game, Context context) {
		this.context = context;
		textures = null;
		this.game = game;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		boolean shouldDraw = false;
		// Waits for game.state 1 (frame ready) while holding game.lock. State 2 returns without
		// drawing. Any other state releases the lock before sleeping, so the game thread can
		// advance.
		do {
			game.lock.acquireUninterruptibly();
			// State 1: frame ready to draw, 2: shutting down
			if (game.state == 1) {
				shouldDraw = true;
			}
			else if (game.state == 2) {
				game.lock.release();
				return;
			}
			else {
				game.lock.release();
				try {
					// sleep(0) only yields, so this loop busy-waits.
					Thread.sleep(0);
				} catch (InterruptedException e) {}
			}
		} while (!shouldDraw);
		// Process texture load requests
		textures.processNext();
		// Reset the Modelview Matrix
		gl.glLoadIdentity();
		// Render the game objects
		game.draw(gl);
		// The frame is marked consumed while the lock is still held, so the game thread never sees
		// a stale state 1.
		game.state = 0;
		game.lock.release();
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// The game learns the new size before the projection is rebuilt.
		game.onResize(width, height);
		// Sets the current view port to the new size.
		gl.glViewport(0, 0, width, height);// Reset the projection matrix
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();// Select the modelview matrix
		// A pixel-unit orthographic projection with the origin at the bottom-left and y pointing
		// up.
		GLU.gluOrtho2D(gl, 0, width, 0, height);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor(0, 0, 0, 1);
		// perspective calculations.
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		gl.glEnable(GL10.GL_TEXTURE_2D); // Enable Texture Mapping
        gl.glEnable(GL10.GL_DITHER); 
        gl.glDisable(GL10.GL_LIGHTING);
        gl.glDisable(GL10.GL_DEPTH_TEST);
	    // Premultiplied-alpha blending: the source colour is not scaled by its alpha.
	    gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	    // TextureManager needs the live GL context, so it is built here. onDrawFrame relies on
	    // this, since textures is null until then.
	    textures = new TextureManager(context, gl);
	    game.start(context, textures);
	}
}
