/*
 * Lays out, draws and hit-tests up to six round buttons, indexed 0 to 5, with OpenGL ES 1.x.
 * layout must run first, because it builds the three shared meshes and sets every button centre.
 * Each draw step binds a texture and translates to a button centre. It then shifts a mesh's
 * texture coordinates to pick an image, draws, and undoes both the shift and the translation, so
 * the meshes and matrix are left as found. Button faces come from 2x2 cells of texture1 or
 * texture2 through bigButton, and labels from 1/3-sized cells of labelTexture.
 */
package com.weldavel.luckysevenblackjackfree;

import android.graphics.PointF;

import javax.microedition.khronos.opengles.GL10;

public class CardTableButtons {

	/**
	 * canDouble governs button 4 and canSplit governs button 5, both in drawAllButtons and in
	 * hitTestAll.
	 */
	public boolean canSplit;
	public boolean canDouble;

	/**
	 * Set by layout; hit radius is half of it, and label quads are placed relative to it.
	 */
	private float buttonSize;

	/**
	 * Label meshes; every setSmallOffset must be followed by resetSmallOffset with the same index
	 * to return the mesh to its base cell.
	 */
	private QuadMesh thirdButton;
	private QuadMesh halfButton;
	private QuadMesh bigButton;

	private TextureManager.Texture texture1;
	private TextureManager.Texture texture2;
	private TextureManager.Texture labelTexture;

	private PointF posButton0;
	private PointF posButton1;
	private PointF posButton2;
	private PointF posButton3;
	private PointF posButton4;
	private PointF posButton5;

	public CardTableButtons(TextureManager textureManager) {
		texture1 = textureManager.getTexture("tex/buttons/buttons1.png");
		texture2 = textureManager.getTexture("tex/buttons/buttons2.png");
		labelTexture = textureManager.getTexture("tex/buttons/button_labels.png");
		posButton0 = new PointF();
		posButton1 = new PointF();
		posButton2 = new PointF();
		posButton3 = new PointF();
		posButton4 = new PointF();
		posButton5 = new PointF();
	}

	/**
	 * Returns 0 to 3, one for each texture whose loaded flag is set.
	 */
	public int countLoadedTextures() {
		int result = 0;
		if (texture1.loaded) ++result;
		if (texture2.loaded) ++result;
		if (labelTexture.loaded) ++result;
		return result;
	}

	/**
	 * Both faces are drawn before the label texture is bound, so the labels land on top of the
	 * faces. Button 1 gets label cell (2/3, 0) and button 0 gets cell (1/3, 1/3).
	 */
	public void drawTopButtons(GL10 gl) {
		texture2.bind();
		gl.glTranslatef(posButton1.x, posButton1.y, 0f);
		anchorButton(1);
		bigButton.draw(gl);
		restoreAnchor(1);
		gl.glTranslatef(-posButton1.x, -posButton1.y, 0f);

		gl.glTranslatef(posButton0.x, posButton0.y, 0f);
		anchorButton(0);
		bigButton.draw(gl);
		restoreAnchor(0);
		gl.glTranslatef(-posButton0.x, -posButton0.y, 0f);

		labelTexture.bind();
		gl.glTranslatef(posButton1.x, posButton1.y, 0f);
		setSmallOffset(1);
		halfButton.draw(gl);
		resetSmallOffset(1);
		gl.glTranslatef(-posButton1.x, -posButton1.y, 0f);

		// thirdButton starts at x = buttonSize - detailSize, so shifting left by buttonSize puts
		// its left edge detailSize left of the centre.
		gl.glTranslatef(posButton0.x - buttonSize, posButton0.y, 0f);
		setSmallOffset(0);
		thirdButton.draw(gl);
		resetSmallOffset(0);
		gl.glTranslatef(-posButton0.x +buttonSize, -posButton0.y, 0f);
	}

	/**
	 * Draws only button 0; its label comes from cell (0, 2/3) instead of the cell drawTopButtons
	 * uses.
	 */
	public void drawSecondary(GL10 gl) {
		texture2.bind();
		gl.glTranslatef(posButton0.x, posButton0.y, 0f);
		anchorButton(0);
		bigButton.draw(gl);
		restoreAnchor(0);
		gl.glTranslatef(-posButton0.x, -posButton0.y, 0f);

		labelTexture.bind();
		gl.glTranslatef(posButton0.x - buttonSize, posButton0.y, 0f);
		thirdButton.translateTexCoords(0, 2f / 3f);
		thirdButton.draw(gl);
		thirdButton.translateTexCoords(0, -2f / 3f);
		gl.glTranslatef(-posButton0.x + buttonSize, -posButton0.y, 0f);
	}

	/**
	 * The label is drawn under the same translation as the face, so the matrix is undone once at
	 * the end.
	 */
	public void drawPrimary(GL10 gl) {
		texture2.bind();
		gl.glTranslatef(posButton1.x, posButton1.y, 0f);
		anchorButton(1);
		bigButton.draw(gl);
		restoreAnchor(1);

		labelTexture.bind();
		setSmallOffset(1);
		halfButton.draw(gl);
		resetSmallOffset(1);
		gl.glTranslatef(-posButton1.x, -posButton1.y, 0f);
	}

	public void drawAllButtons(GL10 gl) {
		texture1.bind();
		gl.glTranslatef(posButton2.x, posButton2.y, 0f);
		anchorButton(2);
		bigButton.draw(gl);
		restoreAnchor(2);
		gl.glTranslatef(-posButton2.x, -posButton2.y, 0f);
		gl.glTranslatef(posButton3.x, posButton3.y, 0f);
		anchorButton(3);
		bigButton.draw(gl);
		restoreAnchor(3);
		gl.glTranslatef(-posButton3.x, -posButton3.y, 0f);
		// The double and split buttons are drawn only when their flag is set. hitTestAll checks
		// the same flags, so a hidden button cannot be hit.
		if (canSplit || canDouble) {
			if (canDouble) {
				gl.glTranslatef(posButton4.x, posButton4.y, 0f);
				anchorButton(4);
				bigButton.draw(gl);
				restoreAnchor(4);
				gl.glTranslatef(-posButton4.x, -posButton4.y, 0f);
			}
			if (canSplit) {
				gl.glTranslatef(posButton5.x, posButton5.y, 0f);
				anchorButton(5);
				bigButton.draw(gl);
				restoreAnchor(5);
				gl.glTranslatef(-posButton5.x, -posButton5.y, 0f);
			}
		}
		// The label pass repeats the face pass's flag checks, so a hidden button gets no label.
		labelTexture.bind();
		gl.glTranslatef(posButton2.x - buttonSize, posButton2.y, 0f);
		setSmallOffset(2);
		thirdButton.draw(gl);
		resetSmallOffset(2);
		gl.glTranslatef(-posButton2.x + buttonSize, -posButton2.y, 0f);
		gl.glTranslatef(posButton3.x, posButton3.y, 0f);
		// Button 3's label uses halfButton's base cell, so no offset is applied.
		halfButton.draw(gl);
		gl.glTranslatef(-posButton3.x, -posButton3.y, 0f);
		if (canSplit || canDouble) {
			if (canDouble) {
				gl.glTranslatef(posButton4.x - buttonSize, posButton4.y, 0f);
				setSmallOffset(4);
				thirdButton.draw(gl);
				resetSmallOffset(4);
				gl.glTranslatef(-posButton4.x + buttonSize, -posButton4.y, 0f);
			}
			if (canSplit) {
				gl.glTranslatef(posButton5.x, posButton5.y, 0f);
				setSmallOffset(5);
				halfButton.draw(gl);
				resetSmallOffset(5);
				gl.glTranslatef(-posButton5.x, -posButton5.y, 0f);
			}
		}
	}

	/**
	 * Moves a label mesh to a button's cell in thirds of labelTexture. Index 3 and unknown indices
	 * change nothing.
	 */
	private void setSmallOffset(int idx) {
		switch (idx) {
			case 0:
				thirdButton.translateTexCoords(1f / 3f, 1f / 3f);
				break;
			case 1:
				halfButton.translateTexCoords(2f / 3f, 0f);
				break;
			case 2:
				thirdButton.translateTexCoords(0, 1f / 3f);
				break;
			case 4:
				thirdButton.translateTexCoords(2f / 3f, 1f / 3f);
				break;
			case 5:
				halfButton.translateTexCoords(1f / 3f, 0f);
				break;
		}
	}

	private void resetSmallOffset(int idx) {
		switch (idx) {
			case 0:
				thirdButton.translateTexCoords(-1f / 3f, -1f / 3f);
				break;
			case 1:
				halfButton.translateTexCoords(-2f / 3f, 0f);
				break;
			case 2:
				thirdButton.translateTexCoords(0, -1f / 3f);
				break;
			case 4:
				thirdButton.translateTexCoords(-2f / 3f, -1f / 3f);
				break;
			case 5:
				halfButton.translateTexCoords(-1f / 3f, 0f);
				break;
		}
	}

	/**
	 * Checks button 0 before 1 and returns the first hit, else -1.
	 */
	public int hitTestTopButtons(float x, float y) {
		float radius = buttonSize / 2f;
		if (GeometryUtil.isWithinRange(x, y, posButton0, radius)) return 0;
		if (GeometryUtil.isWithinRange(x, y, posButton1, radius)) return 1;
		return -1;
	}

	public int hitTestPrimary(float x, float y) {
		float radius = buttonSize / 2f;
		if (GeometryUtil.isWithinRange(x, y, posButton0, radius)) return 0;
		return -1;
	}

	public int hitTestAll(float x, float y) {
		float radius = buttonSize / 2f;
		if (GeometryUtil.isWithinRange(x, y, posButton2, radius)) return 2;
		if (GeometryUtil.isWithinRange(x, y, posButton3, radius)) return 3;
		if (canDouble && GeometryUtil.isWithinRange(x, y, posButton4, radius)) return 4;
		if (canSplit && GeometryUtil.isWithinRange(x, y, posButton5, radius)) return 5;
		return -1;
	}

	/**
	 * Must run before any draw or hit test, because the meshes are created here. Example:
	 * screenWidth 800 gives buttons 3, 5, 4, 2 at x = 100, 200, 600, 700. With rowBottom 100 and
	 * rowTop 300, the row sits at y = 200.
	 */
	public void layout(float screenWidth, float rowBottom, float rowTop, float size, float circleSize) {
		float halfSize = size / 2f;

		buttonSize = size;
		bigButton = new QuadMesh(-halfSize, -halfSize, buttonSize, buttonSize, 0f, 0f, 0.5f, 0.5f);
		// Labels are 95% of the button. For size 100 they are 95 wide, and thirdButton starts at x
		// = 5, so its right edge is at 100.
		float detailSize = buttonSize * 0.95f;
		halfButton = new QuadMesh(detailSize, detailSize, 0f, 0f, 19f / 60f, 19f / 60f);
		thirdButton = new QuadMesh(buttonSize - detailSize, 0f, detailSize, detailSize, 0.01666668f, 0f, 20f / 60f, 19f / 60f);

		float halfWidth = screenWidth / 2f;
		float fourthWidth = halfWidth / 4f;
		float sideGutter = (screenWidth - circleSize) / 2f;
		float buttonGutter = sideGutter / 2f;
		float rowMiddle = (rowTop - rowBottom) / 2f + rowBottom;

		posButton1.x = buttonGutter;
		posButton0.x = screenWidth - posButton1.x;
		posButton1.y = posButton0.y = rowMiddle;
		posButton3.set(fourthWidth, posButton0.y);
		// Buttons 5 and 4 sit one buttonSize below the row, between buttons 3 and 2.
		posButton5.set(2f * fourthWidth, posButton0.y - buttonSize);
		posButton2.set(halfWidth + 3f * fourthWidth, posButton0.y);
		posButton4.set(halfWidth + 2f * fourthWidth, posButton0.y - buttonSize);
		// Buttons 1 and 0 end on the centres of buttons 3 and 2 (x = 100 and 700 for width 800),
		// so the top pair and the full set occupy the same spots.
		posButton1.x = posButton3.x;
		posButton0.x = posButton2.x;
	}

	/**
	 * Picks bigButton's quarter of the button texture: 1 and 4 keep (0, 0), 0 and 5 use (0.5, 0),
	 * 2 uses (0, 0.5), and 3 uses (0.5, 0.5).
	 */
	private void anchorButton(int index) {
		switch (index) {
			case 0:
			case 5:
				bigButton.translateTexCoords(0.5f, 0f);
				break;
			case 2:
				bigButton.translateTexCoords(0f, 0.5f);
				break;
			case 3:
				bigButton.translateTexCoords(0.5f, 0.5f);
				break;
		}
	}

	/**
	 * Must mirror anchorButton for the same index, or every later button draws from the wrong
	 * quarter.
	 */
	private void restoreAnchor(int index) {
		switch (index) {
			case 0:
			case 5:
				bigButton.translateTexCoords(-0.5f, 0f);
				break;
			case 2:
				bigButton.translateTexCoords(0f, -0.5f);
				break;
			case 3:
				bigButton.translateTexCoords(-0.5f, -0.5f);
				break;
		}
	}

}
