package com.weldavel.luckysevenblackjackfree;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws card faces from tex/cards/faces.png, 16 columns by 4 rows with rank r in column r - 1 and
 * suit s in row s from the bottom, and card backs from tex/cards/backs.png, one column per style of
 * card_col_array. layout must run before draw.
 */
public class CardRenderer {
    private static final int BACK_STYLES = 4;

    /**
     * The card back style, an index into card_col_array.
     */
    public int style;

    private TextureManager.Texture faceTexture;
    private TextureManager.Texture backTexture;
    private QuadMesh faceMesh;
    private QuadMesh backMesh;

    CardRenderer(TextureManager textures) {
        faceTexture = textures.getTexture("tex/cards/faces.png");
        backTexture = textures.getTexture("tex/cards/backs.png");
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void layout(float width, float height) {
        faceMesh = new QuadMesh(width, height, 0.0f, 0.0f, 1.0f / 16.0f, 0.25f);
        backMesh = new QuadMesh(width, height, 0.0f, 0.0f, 1.0f / BACK_STYLES, 1.0f);
    }

    /**
     * The back of the current style. Each texture shift is undone after drawing.
     */
    public void draw(GL10 gl) {
        float u = style / (float) BACK_STYLES;
        backTexture.bind();
        backMesh.translateTexCoords(u, 0.0f);
        backMesh.draw(gl);
        backMesh.translateTexCoords(-u, 0.0f);
    }

    /**
     * The face of card 1 to 52.
     */
    public void draw(GL10 gl, int card) {
        float u = (CardUtil.normalizeRank(card) - 1) / 16.0f;
        float v = CardUtil.suitIndex(card) / 4.0f;
        faceTexture.bind();
        faceMesh.translateTexCoords(u, v);
        faceMesh.draw(gl);
        faceMesh.translateTexCoords(-u, -v);
    }

    public int countLoadedTextures() {
        return (faceTexture.loaded ? 1 : 0) + (backTexture.loaded ? 1 : 0);
    }
}
