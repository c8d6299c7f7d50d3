/*
 * Draws a blackjack hand total as one cell of three 3x3 texture sheets, with an optional soft-hand
 * overlay. layout must run first; it builds lowMesh for the total and highMesh, which is offset
 * one card size up and right, for the overlay. draw chooses the sheet by range, shifts lowMesh to
 * the value's cell, draws it, then shifts it back.
 */
package com.weldavel.luckysevenblackjackfree;

import android.graphics.PointF;

import javax.microedition.khronos.opengles.GL10;

public class ScoreSprite {
	
	
	private QuadMesh lowMesh;
	private QuadMesh highMesh;
	private TextureManager.Texture[] digitTextures;
	private PointF offset;
	
	ScoreSprite(TextureManager textures) {
		digitTextures = new TextureManager.Texture[3];
		digitTextures[0] =  textures.getTexture("tex/score/1.png");
		digitTextures[1] =  textures.getTexture("tex/score/10.png");
		digitTextures[2] = textures.getTexture("tex/score/19.png");
		offset = new PointF();
	}
	
	public int getState() {
		return 0;
	}
	
	public void layout(float cardSize) {
		float cardWidth = cardSize*2;
		float bump = cardSize*0.25f;
		// Each quad is a square two card sizes wide that samples one third of the sheet in each
		// direction. lowMesh starts at cell (0,0) and highMesh at cell (2/3,2/3).
		lowMesh = new QuadMesh(-cardSize+-bump, -cardSize+-bump, cardWidth, cardWidth, 0.0f, 0.0f, 0.33333334f, 0.33333334f);
		highMesh = new QuadMesh(-bump, -bump, cardWidth, cardWidth, 0.66666664f, 0.66666664f, 1.0f, 1.0f);
	}
	
	/**
	 * Below 10 uses 1.png, 10 through 18 uses 10.png, and 19 or more uses 19.png, which also holds
	 * 22.
	 */
	private void selectTexture(int value) {
		if (value < 10) {
			digitTextures[0].bind();
		} else if (value < 19) {
			digitTextures[1].bind();
		} else {
			digitTextures[2].bind();
		}
	}
	
	/**
	 * Each sheet lists its values row by row from its first value. For example, 14 is the fifth
	 * entry of 10.png and gets offset (1/3,1/3), the centre cell. 10 and 19 fall through to
	 * default and use cell (0,0).
	 */
	private void setFrameOffset(GL10 gl, int frameIndex) {
		offset.x = offset.y = 0.0f;
		
		switch (frameIndex) {
		case 2:
		case 20:
		case 11:
			offset.x = 1.0f/3;
			break;
		case 3:
		case 21:
		case 12:
			offset.x = 2.0f/3;
			break;
		case 4:
		case 22:
		case 13:
			offset.y = 1.0f/3;
			break;
		case 5:
		case 14:
			offset.x = 1.0f/3;
			offset.y = 1.0f/3;
			break;

		case 6:
		case 15:
			offset.x = 2.0f/3;
			offset.y = 1.0f/3;
			break;
		case 7:
		case 16:
			offset.y = 2.0f/3;
			break;
		case 8:
		case 17:
			offset.x = 1.0f/3;
			offset.y = 2.0f/3;
			break;
		case 9:
		case 18:
			offset.x = 2.0f/3;
			offset.y = 2.0f/3;
			break;
		case 0:
		case 1:
		default:

			break;
		}
		
		lowMesh.translateTexCoords(offset.x, offset.y);
	}
	
	public void draw(GL10 gl, int value, boolean soft, boolean blackjack) {

		// Totals outside 1 to 21 draw nothing. A blackjack is replaced by 22 only after this
		// check.
		if (value < 1 || value > 21)
			return;
		if (blackjack)
			value = 22;
		selectTexture(value);
		setFrameOffset(gl, value);
		lowMesh.draw(gl);

		// Undoes the shift so the next draw starts again from cell (0,0).
		lowMesh.translateTexCoords(-offset.x, -offset.y);
		
		// The soft-total overlay cell comes from 19.png, whatever the value, and is skipped for a
		// blackjack.
		if (soft && !blackjack) {
			digitTextures[2].bind();
			highMesh.draw(gl);
		}
	}
}
