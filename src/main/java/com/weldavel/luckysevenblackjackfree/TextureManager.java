/*
 * Caches OpenGL textures by asset path, with two loading modes. getTexture returns the cached
 * texture, or a new unloaded one whose request is queued; processNext loads one queued request per
 * call, so callers keep calling it on the thread that owns the GL context until textures report
 * loaded. loadTexture instead decodes and uploads at once. The semaphore guards the pending list
 * and the map inserts made by getTexture.
 */
package com.weldavel.luckysevenblackjackfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLUtils;

import com.weldavel.graphics.Bindable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.opengles.GL10;

public class TextureManager {
	
	/**
	 * Pairs a queued texture with its asset path and filter choice; getTexture always sets linear
	 * to true.
	 */
	public class TextureRequest {
		public Texture texture;
		public String path;
		public boolean linear;
	}
	
	private HashMap<String, Texture> textures;
	private Context context;
	private GL10 gl;
	Semaphore lock;
	ArrayList<TextureRequest> pending;
	
	TextureManager(Context appContext, GL10 glHandle) {
		context = appContext;
		gl = glHandle;
		textures = new HashMap<String, Texture>();
		lock = new Semaphore(1);
		pending = new ArrayList<TextureRequest>(); 
	}
	
	private Bitmap readBitmap(String path) throws IOException {
		InputStream is = context.getAssets().open(path);
        // The bitmap is flipped because GL texture coordinates start at the bottom row while
        // bitmap rows start at the top. The original is recycled once the flipped copy exists.
        Bitmap original = BitmapFactory.decodeStream(is);
        is.close();
        
		//flip bitmap to fit opengl
		Matrix flip = new Matrix();
		flip.setScale(1f, -1f);
		Bitmap flipped = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), flip, false);
		original.recycle();
		return flipped;
	}
	
	/**
	 * Asking for the same path twice returns the same Texture and queues only one request.
	 */
	Texture getTexture(String path) {
		Texture s = textures.get(path);
		
		if (s == null) {
			TextureRequest req = new TextureRequest();
			req.linear = true;
			req.path = path;
			req.texture = new Texture();
			lock.acquireUninterruptibly();
			pending.add(req);
			textures.put(path,req.texture);
			lock.release();
			s = req.texture;
		}
		
		return s;
	}
	
	/**
	 * If getTexture already cached this path, that texture is returned even if it is not loaded
	 * yet. On IOException, null is returned and nothing is cached, so a later call tries again.
	 */
	Texture loadTexture(String path, boolean linear) {
		Texture s = textures.get(path);
		
		if (s == null) {
			try {
				s = new Texture(path, linear);
				textures.put(path,s);
			} catch (IOException ex) {
				ex.printStackTrace();
				s = null;
			}
		}
		
		return s;
	}
	
	/**
	 * Handles the oldest request, one per call. The request is removed even when loading fails,
	 * which leaves that texture's loaded flag false. getTexture waits while a load holds the lock.
	 */
	void processNext() {
		lock.acquireUninterruptibly();
		if (pending.size() >= 1) {
			TextureRequest req = pending.get(0);
			try {
				req.texture.load(req.path, req.linear);
			} catch(IOException ex) {
				ex.printStackTrace();
			}
			pending.remove(0);
		}
		lock.release();
	}
	
	public class Texture implements Bindable {
		/**
		 * Stays 0 until load generates a real name.
		 */
		private int textureId;
		public boolean loaded;
		
		Texture(String path, boolean linear) throws IOException {
			loaded = false;
			load(path, linear);
		}
		
		Texture() {
			loaded = false;
		}
		
		private void generateId() {
			int[] temp = new int[1];
			gl.glGenTextures(1, temp, 0);
			textureId = temp[0];
		}
		
		@Override
		public void bind() {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		}
		
		/**
		 * Each call creates a new texture name, which is bound before texImage2D so the upload
		 * goes to it. A minification filter is always set because GL's default one needs mipmaps,
		 * which are never uploaded here. loaded becomes true only after the upload, so an
		 * exception leaves it false.
		 */
		public void load(String path, boolean linear) throws IOException {
			generateId();
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
			Bitmap bmp = readBitmap(path);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
			bmp.recycle();
			System.gc();
			if (linear) {
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			} else {
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			}
			loaded = true;
		}

		@Override
		public boolean isLoaded() {
			return loaded;
		}
	}
}
