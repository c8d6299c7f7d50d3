/*
 * Shows a number as a row of equal-width textured cells, using direct buffers for vertices,
 * texture coordinates and indices that GL10 reads at draw time. layout builds the geometry, two
 * triangles per cell; setValue and setValueWithHalf rewrite only the texture coordinates, picking
 * one glyph per cell from a grid in the texture. Digits are right-aligned. Nothing is visible
 * until layout has filled the vertex and index buffers.
 */
package com.weldavel.luckysevenblackjackfree;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class DigitDisplay {
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private ShortBuffer indexBuffer;
    public float segmentWidth;
    private int digitCount;
    private TextureManager.Texture texture;
    private int value;

    /**
     * digitCount is the cell count and sizes every buffer.
     */
    DigitDisplay(TextureManager textureManager, int digitCount){
        this.digitCount=digitCount;
        texture=textureManager.getTexture("tex/chips/nums.png");

        // digitCount cells × 4 vertices × 3 floats × 4 bytes, e.g. 3 cells need 144 bytes; native
        // byte order lets GL read the floats as stored.
        ByteBuffer vbb = ByteBuffer.allocateDirect(digitCount * 4 * 3 * 4); // (# of coordinate values * 4 bytes per float)
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        ByteBuffer tccbb = ByteBuffer.allocateDirect(digitCount * 4 * 2 * 4); //digits*verts/digit*floats/vert*bytes/float
        tccbb.order(ByteOrder.nativeOrder());
        texCoordBuffer = tccbb.asFloatBuffer();

        // Six indices per cell for two triangles, e.g. 3 cells hold 18 shorts in 36 bytes.
        ByteBuffer ibb = ByteBuffer.allocateDirect(digitCount * 6 * 2); //2 bytes per short
        ibb.order(ByteOrder.nativeOrder());
        indexBuffer = ibb.asShortBuffer();
    }


    public int getValue(){
        return value;

    }

    public void layout(float width, float height, float centerHeight){
        // Cells share the width evenly, e.g. width 50 over 5 cells gives 10 each; centerHeight
        // lifts the whole row and height is the cell height.
        segmentWidth=width/digitCount;

        vertexBuffer.position(0);
        indexBuffer.position(0);
        for(int i=0;i<digitCount;i++){

            float xPos=i*segmentWidth;

            vertexBuffer.put(xPos+0.00F);
            vertexBuffer.put(centerHeight+0f);
            vertexBuffer.put(0.00F);

            vertexBuffer.put(segmentWidth+xPos+0.00F);
            vertexBuffer.put(centerHeight+0f);
            vertexBuffer.put(0.00F);

            vertexBuffer.put(segmentWidth+xPos+0f);//x2
            vertexBuffer.put(centerHeight + height);//y2
            vertexBuffer.put(0.00F);

            vertexBuffer.put(xPos+0f);//x3
            vertexBuffer.put(centerHeight + height);//y3
            vertexBuffer.put(0.00F);

            // Cell i uses vertices 4i to 4i+3 as triangles (0,1,2) and (0,2,3); the short indices
            // limit a display to 8192 cells.
            short startNdx=(short)(i * 4);
            indexBuffer.put(startNdx);
            indexBuffer.put((short)(startNdx + 1));
            indexBuffer.put((short) (startNdx + 2));
            indexBuffer.put(startNdx);
            indexBuffer.put((short) (startNdx + 2));
            indexBuffer.put((short)(startNdx + 3));

        }
        // GL reads these buffers from their current position, so they are rewound after filling.
        vertexBuffer.position(0);
        indexBuffer.position(0);

        // Refills the texture coordinates through setValue, so a ".5" added earlier by
        // setValueWithHalf is not kept.
        setValue(value);
    }

    public void setValue(int val){
        setValueWithHalf(val,false);
    }


    public void setValueWithHalf(int val, boolean half){
        value=val;
        String valStr = Integer.toString(val);
        if(half){
            valStr=valStr+".5";
        }
        int numDigits=valStr.length();
        int numMaxSegments=digitCount;
        // The glyph grid has cells 0.25 wide and 0.328125 high: row 0 holds 0–3, row 1 holds 4–7,
        // and row 2 holds 8, 9, '.' and a blank in column 3.
        float scaleX=0.25f;
        float scaleY=0.328125f;
        int ndx=0;

        texCoordBuffer.position(0);
        // Cells are filled left to right, and ndx advances only after the leading blanks; e.g. 42
        // on 4 cells gives blank, blank, '4', '2'.
        for(int i=0;i<numMaxSegments;i++){
            float xPos=0f;
            float yPos=0f;
            float sizeTexCoordStart = scaleX * 3.0f;
            char c;
            if(numDigits>numMaxSegments){
                // value too long: every cell shows the '9' glyph
                yPos=(scaleY*2f);
                xPos=scaleX*1f;
            } else if (i < (numMaxSegments - numDigits)) {
                // leading blank cells
                yPos=(scaleY*2f);
                xPos= sizeTexCoordStart;
            } else {
                c = valStr.charAt(ndx);
                ndx++;

                switch (c) {
                    case '0':
                        xPos = 0.0f;
                        yPos = scaleY*0f;
                        break;
                    case '1':
                        xPos = scaleX*1f;
                        yPos = scaleY*0f;
                        break;
                    case '2':
                        xPos = scaleX*2f;
                        yPos = scaleY*0f;
                        break;
                    case '3':
                        xPos = scaleX*3f;
                        yPos = scaleY*0f;
                        break;
                    case '4':
                        xPos = 0.0f;
                        yPos = scaleY*1f;
                        break;
                    case '5':
                        xPos = scaleX*1f;
                        yPos = scaleY*1f;
                        break;
                    case '6':
                        xPos = scaleX*2f;
                        yPos = scaleY*1f;
                        break;
                    case '7':
                        xPos = scaleX*3f;
                        yPos = scaleY*1f;
                        break;
                    case '8':
                        xPos = 0.0f;
                        yPos = scaleY*2f;
                        break;
                    case '9':
                        xPos = scaleX*1f;
                        yPos = scaleY*2f;
                        break;
                    case '.':
                        xPos = scaleX*2f;
                        yPos = scaleY*2f;
                        break;
                    // Any other character, such as a minus sign, shows the blank cell.
                    default:
                        xPos = sizeTexCoordStart;
                        yPos = scaleY*2f;
                        break;


                }
            }

            // Corners go in the same order as layout's vertices, so corner k of the glyph cell
            // lands on vertex k of the quad.
            texCoordBuffer.put(xPos);
            texCoordBuffer.put(yPos);

            texCoordBuffer.put(xPos+scaleX);
            texCoordBuffer.put(yPos);

            texCoordBuffer.put(xPos+scaleX);//x2
            texCoordBuffer.put(yPos+scaleY);//y2

            texCoordBuffer.put(xPos);//x3
            texCoordBuffer.put(yPos + scaleY);//y3



        }
        texCoordBuffer.position(0);
    }

    /**
     * Draws nothing until the texture has loaded, and always draws every cell, blank or not; it
     * does not enable the vertex or texture-coordinate client states itself.
     */
    public void draw(GL10 gl)
    {
        if(texture!=null && texture.loaded) {
            texture.bind();
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
            gl.glDrawElements(GL10.GL_TRIANGLES, indexBuffer.capacity(), GL10.GL_UNSIGNED_SHORT, indexBuffer);
        }
    }

    /**
     * Returns 1 when the texture exists and is loaded, otherwise 0.
     */
    public int getTextureState() {
        int ret=0;
        if(texture!=null && texture.loaded){
            ret++;
        }
        return ret;
    }

    public boolean isTextureReady() {
        return getTextureState()==1;
    }
}
