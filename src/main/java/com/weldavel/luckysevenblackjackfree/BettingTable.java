/*
 * Draws the blackjack table: a tinted, tiled felt, two trim strips and two bet circles, plus a
 * pulsing glow over both circles, and hit-tests touches on the circles. layout must run before any
 * drawing, hit test or position getter, because it builds every mesh and computes circleSize,
 * leftX, rightX and circleY from the surface width and the bottom margin ht. advance adds up
 * elapsed milliseconds, which set the glow's alpha. The getters return the same centres and sizes
 * that the hit tests use.
 */
package com.weldavel.luckysevenblackjackfree;

import javax.microedition.khronos.opengles.GL10;

public class BettingTable {

    private QuadMesh feltQuad;
    private QuadMesh leftBetCircle;
    private QuadMesh rightBetCircle;
    private QuadMesh topTrim;
    private QuadMesh bottomTrim;
    private QuadMesh bonusCircleQuad;
    private float leftX;
    private float rightX;
    /**
     * Milliseconds summed by advance; used only as the phase of the glow pulse.
     */
    private long elapsedTime;
    private float circleSize;
    private float circleY;
    private TextureManager.Texture betTexture;
    private TextureManager.Texture trimTexture;
    private TextureManager.Texture bgTexture;
    private TextureManager.Texture bonusTexture;
    private TextureManager.Texture glowTexture;
    /**
     * RGB multiplier passed to glColor4f for the felt; values may exceed 1.0, as in the magenta
     * case.
     */
    private float[] feltColor;

    BettingTable(TextureManager textureManager, int feltTint){
        betTexture=textureManager.getTexture("tex/table/bet.png");
        trimTexture=textureManager.getTexture("tex/table/trim.png");
        bgTexture=textureManager.getTexture("tex/table/bg.png");
        bonusTexture=textureManager.getTexture("tex/table/bonus_circle.png");
        glowTexture=textureManager.getTexture("tex/table/circle_glow.png");
        feltColor=new float[3];
        setFeltColor(feltTint);
    }


    /**
     * Checks bet, bonus, background and glow textures, so a fully loaded table returns 4.
     */
    public int countLoadedTextures(){
        int ret=0;
        if (betTexture.loaded)
            ret++;
        if (bonusTexture.loaded)
            ret++;
        if (bgTexture.loaded)
            ret++;
        if (glowTexture.loaded)
            ret++;

        return ret;

    }


    public void setFeltColor(int feltTint){

        // A tint outside 0..4 matches no case and leaves feltColor as it was; straight after
        // construction that is the zeroed array, giving black felt.
        switch(feltTint){
            case 0:
                feltColor[0]=0.025f;
                feltColor[1]=0.025f;
                feltColor[2]=0.025f;
                break;
            case 1: //blue
                feltColor[0]=0.0f;
                feltColor[1]=0.0f;
                feltColor[2]=1.0f;
                break;
            case 2: //lime
                feltColor[0]=0.0f;
                feltColor[1]=1.0f;
                feltColor[2]=0.0f;
                break;
            case 3: //magenta
                feltColor[0]=1.15f;
                feltColor[1]=0.0f;
                feltColor[2]=1.15f;
                break;
            case 4: //red
                feltColor[0]=1.0f;
                feltColor[1]=0.0f;
                feltColor[2]=0.0f;
                break;
        }

    }

    public void layout(int w, int h, float ht){
        // The felt covers everything above the ht-high bottom strip; texture coordinates run to
        // w/128 and h/128, so one texture width spans 128 pixels, e.g. ten widths across a
        // 1280-pixel surface.
        feltQuad=new QuadMesh(0, ht, w, h-ht, 0.0f, 0.0f, w / 128.0f, h / 128.0f);
        // Example: w 1050 gives circleSize 200, leftX 425 and rightX 625, so the two circles meet
        // at the centre line.
        circleSize=w/5.25f;
        leftX=(w/2f)-((circleSize)/2f);
        rightX=(w/2f)+((circleSize)/2f);
        // Circle centre: bottom edge ht + circleSize/4 plus half a circle, e.g. ht 100 and
        // circleSize 200 give 250.
        circleY=ht+(circleSize/4f)+(circleSize/2f);
        leftBetCircle=new QuadMesh(leftX-(circleSize/2f), ht+(circleSize/4f), circleSize, circleSize, 0.0f, 0.0f, 1.0f, 1.0f);
        rightBetCircle=new QuadMesh(rightX-(circleSize/2f), ht+(circleSize/4f),circleSize, circleSize, 0.0f, 0.0f, 1.0f, 1.0f);
        // The glow quad is 1.2 circles wide and starts at x = -circleSize/2, so drawGlow can place
        // it over either circle by translating to leftX or rightX.
        bonusCircleQuad=new QuadMesh(0-(circleSize/2f), ht+(circleSize/4f), circleSize*1.2f, circleSize*1.2f, 0.0f, 0.0f, 1.0f, 1.0f);
        topTrim=new QuadMesh(w/2f, ht, 0.05f, 0.0f,  0.95f, 0.5f);
        bottomTrim=new QuadMesh(w/2f, 0.0f, w/2f, ht,  0.95f, 0.0f, 0.05f, 0.5f);

    }

    public void advance(long millis){
        elapsedTime+=millis;
    }

    /**
     * The colour goes back to opaque white right after the felt, so the trim and circles are drawn
     * untinted.
     */
    public void drawTable(GL10 gl){
        bgTexture.bind();
        gl.glColor4f(feltColor[0], feltColor[1], feltColor[2],  1.0f);
        feltQuad.draw(gl);
        gl.glColor4f( 1.0f,  1.0f,  1.0f,  1.0f);
        trimTexture.bind();
        topTrim.draw(gl);
        bottomTrim.draw(gl);
        betTexture.bind();
        leftBetCircle.draw(gl);
        bonusTexture.bind();
        rightBetCircle.draw(gl);
    }

    /**
     * True when (x, y) is within circleSize/2 of (leftX, circleY), in the coordinate space that
     * layout used.
     */
    public boolean touchesLeft(float x, float y){
        return GeometryUtil.isWithinRange(x, y, leftX, circleY, (circleSize/2f));
    }

    public float getLeftX(){
        return leftX;
    }



    public void drawGlow(GL10 gl){
        // Maps sin(t) from -1..1 to an alpha of 0..1; one cycle lasts 2π seconds, e.g. at 1571 ms
        // the alpha is about 1.
        float pulse=(float)Math.sin(elapsedTime/1000.0f);
        pulse++;
        pulse/=2.0f;

        gl.glColor4f( 1.0f,  1.0f,  1.0f,  pulse);
        glowTexture.bind();
        // The pointers are bound once and the indices drawn twice, so one mesh serves both
        // circles.
        bonusCircleQuad.bindPointers(gl);
        // Shifting by -0.1·circleSize centres the 1.2× quad on the circle: x spans -0.6 to +0.6
        // circles around leftX, and y spans ht+0.15 to ht+1.35 circles, whose middle is circleY.
        gl.glTranslatef(-(circleSize*0.1f), -(circleSize*0.1f), 0.0f);
        gl.glTranslatef(leftX, 0.0f, 0.0f);
        bonusCircleQuad.drawIndices(gl);
        gl.glTranslatef(-leftX+rightX, 0.0f, 0.0f);
        bonusCircleQuad.drawIndices(gl);
        // These two lines undo the earlier translations, so the matrix returns to its state on
        // entry without a push or pop.
        gl.glTranslatef(-rightX, 0.0f, 0.0f);
        gl.glTranslatef((circleSize*0.1f), (circleSize*0.1f), 0.0f);


        // Resets to opaque white so later draws are not faded by the pulse alpha.
        gl.glColor4f( 1.0f,  1.0f,  1.0f,  1.0f);
    }

    public boolean touchesRight(float x, float y){
        return GeometryUtil.isWithinRange(x, y, rightX, circleY, (circleSize/2f));
    }

    public float getRightX(){
        return rightX;
    }

    public float getCircleY(){
        return circleY;
    }

    public float getCircleSize(){
        return circleSize;
    }

    /**
     * With the layout example above, this gives 250 + 100 = 350.
     */
    public float getCircleTopY(){
        return getCircleY()+(circleSize/2f);
    }



}
