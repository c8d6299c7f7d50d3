/*
 * Draws a hand-result banner from the single atlas texture banners.png. layout must run before
 * draw, because it builds the three quads that draw uses, all centred on x: a top quad sized from
 * 64x32, a wide quad sized from 128x32, and a strip of the top quad's width and half its height.
 * The top quad shows one of four atlas cells: selectFrame shifts its texture coordinates and
 * restoreFrame shifts them back, so the mesh returns to its base cell between draws.
 */
package com.weldavel.luckysevenblackjackfree;

import android.graphics.PointF;

import javax.microedition.khronos.opengles.GL10;

public class BannerSprite {
	private TextureManager.Texture texture;
	private QuadMesh topMesh;
	private QuadMesh bottomMesh;
	private QuadMesh wideMesh;
	private PointF offset;
	private float halfHeight;
	
	BannerSprite(TextureManager textures) {
		texture = textures.getTexture("tex/ui/banners.png");
		this.offset = new PointF();
	}
	
	/**
	 * Frame 1 moves half the atlas width right, 2 moves a quarter down and 3 does both; 0 and any
	 * other value keep the base cell. For example, frame 3 turns u 0..0.5 into 0.5..1.0 and v
	 * 0..0.25 into 0.25..0.5. The offset is kept so restoreFrame can subtract the same amounts.
	 */
	private void selectFrame(GL10 gl, int frameIndex) {
		switch(frameIndex) {
		case 1:
			offset.x = 0.5f;
			offset.y = 0.0f;
			break;
		case 2:
			offset.x = 0.0f;
			offset.y = 0.25f;
			break;
		case 3:
			offset.x = 0.5f;
			offset.y = 0.25f;
			break;
		case 0:
		default:
			offset.y = offset.x = 0.0f;
			break;
		}
		topMesh.translateTexCoords(offset.x, offset.y);
	}
	
	/**
	 * Must follow each selectFrame, or the shifts pile up and later draws show the wrong cell.
	 */
	private void restoreFrame(GL10 gl) {
		topMesh.translateTexCoords(-offset.x, -offset.y);
	}
	
	/**
	 * Returns 1 once TextureManager has uploaded the atlas, otherwise 0.
	 */
	public int getLoadedState() {
		return texture.loaded ? 1 : 0;
	}
	
	public void layout(float x, float screenWidth, float screenHeight) {
		
		AspectFit.Size topSize = AspectFit.fitToScreen(64, 32, screenWidth, screenHeight);
		topMesh = new QuadMesh(x-topSize.width/2, 0, topSize.width, topSize.height, 0.0f, 0.0f, 0.5f, 0.25f);
		
		AspectFit.Size wideSize = AspectFit.fitToScreen(128, 32, screenWidth, screenHeight);
		wideMesh = new QuadMesh(x-wideSize.width/2, 0, wideSize.width, wideSize.height, 0.0f, 0.75f, 1.0f, 1.0f);
		
		halfHeight = topSize.height/2;
		// The strip reuses the top quad's width and left edge. It is half as tall and samples v
		// 0.5625..0.6875.
		bottomMesh = new QuadMesh(x-topSize.width/2, 0, topSize.width, halfHeight, 0.0f, 0.5625f, 0.5f, 0.6875f);
	}
	
	/**
	 * Frame 5 draws nothing and frame 4 draws the wide banner. For a doubled hand, the strip goes at
	 * the base and the frame is raised by halfHeight. The translation is undone, so the matrix is
	 * unchanged on return.
	 */
	public void draw(GL10 gl, int frame, boolean doubled) {
		if (frame == TableScene.RESULT_NONE)
			return;

		texture.bind();
		if (frame == TableScene.RESULT_BLACKJACK) {
			//"tex/ui/banners.png",0.0f,0.75f,1.0f,1.0f
			wideMesh.draw(gl);
		} else {
			//"tex/ui/banners.png",0.0f,0.0f,0.5f,0.25f,64,32,
			if (doubled) {
				bottomMesh.draw(gl);
				gl.glTranslatef(0, halfHeight, 0);
			}
			selectFrame(gl,frame);
			topMesh.draw(gl);
			restoreFrame(gl);
			if (doubled) {
				gl.glTranslatef(0, -halfHeight, 0);
			}
		}
		
	}
}
