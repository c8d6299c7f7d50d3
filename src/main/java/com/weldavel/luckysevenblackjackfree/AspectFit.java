/*
 * Scales a texture's size by one factor so it fits inside the screen while keeping its aspect
 * ratio.
 */
package com.weldavel.luckysevenblackjackfree;

public class AspectFit {
	public static class Size {
		Size(float width, float height) {
			this.width = width;
			this.height = height;
		}
		
		public float width;
		public float height;
	}
	
	public static Size fitToScreen(float textureWidth, float textureHeight, float screenWidth, float screenHeight) {
		float scale;
        // A screen proportionally narrower than the texture lets width set the scale; e.g. 100x50
        // on 80x80 gives ratio 1 < 2, scale 0.8, size 80x40.
        if ((screenWidth/screenHeight) < (textureWidth/textureHeight))
        	scale = screenWidth / textureWidth;
        else
        	scale = screenHeight / textureHeight;
        return new Size(textureWidth * scale, textureHeight * scale);
	}
}
