/*
 * Draws and hit-tests a row of six chip denominations used to pick a bet, and draws one chip
 * showing any amount in cents. Slot i maps to 100, 500, 1000, 5000, 10000 or 50000 through
 * getSelectedValue. layout must run before drawing or hit testing, because it creates the chip and
 * selection meshes and sizes the five DigitDisplay instances. readState and writeState persist
 * only the selected slot. A chip face is chosen by shifting chipShape's texture coordinates to one
 * quarter-sized cell of the chip texture and then shifting them back.
 */
package com.weldavel.luckysevenblackjackfree;

import android.graphics.PointF;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

public class ChipRack {
    private QuadMesh chipShape;
    private QuadMesh selectionMark;
    private float rowHeight;
    private float chipSize; //square, so width==height
    private float slotWidth;
    private float originY;

    /**
     * Five displays with 2 to 6 cells; drawAmount picks one by how many characters the amount
     * needs.
     */
    private DigitDisplay[] digits=new DigitDisplay[5];

    private TextureManager.Texture chipTexture;
    private int selectedSlot;
    /**
     * Index into digits chosen by the latest drawAmount call.
     */
    private int activeDigit;
    private PointF textOffset;

    ChipRack(TextureManager textureManager) {
        digits[0]=new DigitDisplay(textureManager, 2);
        digits[1]=new DigitDisplay(textureManager, 3);
        digits[2]=new DigitDisplay(textureManager, 4);
        digits[3]=new DigitDisplay(textureManager, 5);
        digits[4]=new DigitDisplay(textureManager, 6);
        chipTexture=textureManager.getTexture("tex/chips/chips.png");
        selectedSlot=0;
        activeDigit=0;
        textOffset=new PointF();
    }

    /**
     * Amounts that have their own chip face; any other positive amount is drawn as a cash chip
     * with digits on top.
     */
    private boolean isChipValue(int value){
        boolean ret=false;
        switch(value){
            case 100:
            case 200:
            case 500:
            case 1000:
            case 2000:
            case 2500:
            case 5000:
            case 10000:
            case 15000:
            case 20000:
            case 50000:
            case 100000:

                ret=true;
                break;
        }

        return ret;
    }

    /**
     * Moves the quad's texture coordinates in steps of 0.25 to select a face; unmatched values,
     * including 100, keep the offset (0,0). drawChip undoes the shift with textOffset, so the
     * field must not change between the two calls.
     */
    private void setTextOffset(int value) {
        textOffset.x = 0.0f;
        textOffset.y = 0.0f;
        switch (value) {
            case -69: //cash chip
                textOffset.x = 0.50f;
                textOffset.y = 0.75f;
                break;
            case 200:
                textOffset.x = 0.25f;
                break;
            case 500:
                textOffset.x = 0.50f;
                break;
            case 1000:
                textOffset.x = 0.75f;
                break;
            case 2000:
                textOffset.y = 0.25f;
                break;
            case 2500:
                textOffset.x = 0.25f;
                textOffset.y = 0.25f;
                break;
            case 5000:
                textOffset.x = 0.50f;
                textOffset.y = 0.25f;
                break;
            case 10000:
                textOffset.x = 0.75f;
                textOffset.y = 0.25f;
                break;
            case 15000:
                textOffset.y = 0.50f;
                break;
            case 20000:
                textOffset.x = 0.25f;
                textOffset.y = 0.50f;
                break;
            case 50000:
                textOffset.x = 0.50f;
                textOffset.y = 0.50f;
                break;
            case 100000:
                textOffset.x = 0.75f;
                textOffset.y = 0.50f;
                break;
        }
        chipShape.translateTexCoords(textOffset.x, textOffset.y);
    }

    public void layout(int w, float ht, float startY){
        originY = startY;
        // Six equal slots span the width; the chip is fitted to 85% of a slot's width and 85% of
        // the row height from a 64 by 64 source, and chipSize keeps only the width because the
        // source is square.
        slotWidth = w / 6f;
        float fitWidth = slotWidth * 0.85f;
        rowHeight = ht;
        AspectFit.Size closeFit = AspectFit.fitToScreen(64f, 64f, fitWidth, rowHeight * 0.85f);
        chipSize = closeFit.width;
        // The chip quad is centred on the origin, so callers translate to the chip centre before
        // drawing; it samples one 0.25 by 0.25 cell.
        chipShape = new QuadMesh(-(chipSize / 2f), -(chipSize / 2f), closeFit.width, closeFit.height, 0.00f, 0.00f, 0.25f, 0.25f);
        selectionMark = new QuadMesh(slotWidth, slotWidth, 0.75f, 0.75f, 1.0f, 1.0f);

        // Every display first gets a half-chip box; the 5- and 6-cell displays are then laid out
        // again with a shorter box raised by chipSize/16.
        for(int i=0;i<5;i++){
            digits[i].layout(chipSize*0.5f,chipSize*0.5f,0.0f);
        }
        digits[3].layout(chipSize*0.5f,chipSize*0.375f,(chipSize*1/16));
        digits[4].layout(chipSize * 0.5f, chipSize * 0.375f, (chipSize * 1 / 16));

    }

    /**
     * No range check: a stored value outside 0..5 makes getSelectedValue return 0 and moves the
     * highlight off the row.
     */
    public void readState(DataInputStream dis) throws IOException {
        selectedSlot = dis.readInt();
    }

    public void writeState(DataOutputStream dos) throws IOException {
        dos.writeInt(selectedSlot);
    }

    public void drawRack(GL10 gl){
        chipTexture.bind();
        // First translation: to the selected slot, with the highlight centred vertically in the
        // row. Next: back to x 0 and on to the first slot centre, then one slotWidth per chip. The
        // final translation subtracts the total (slotWidth/2 + 5·slotWidth, originY +
        // rowHeight/2), so the matrix ends where it started.
        gl.glTranslatef(selectedSlot * slotWidth, originY + (rowHeight / 2f) - (slotWidth / 2f), 0.0f);
        selectionMark.draw(gl);
        gl.glTranslatef(-(selectedSlot * slotWidth), -((rowHeight / 2f) - (slotWidth / 2f)), 0.0f);
        gl.glTranslatef(slotWidth/2f,(rowHeight/2f),0.0f);
        // Drawn without drawChip: the cell in place is offset (0,0), the 100 face, because every
        // drawChip call restores the offset.
        chipShape.draw(gl);//1
        gl.glTranslatef(slotWidth, 0, 0);
        drawChip(gl, 500);//2
        gl.glTranslatef(slotWidth, 0, 0);
        drawChip(gl, 1000);//3
        gl.glTranslatef(slotWidth, 0, 0);
        drawChip(gl, 5000);//4
        gl.glTranslatef(slotWidth, 0, 0);
        drawChip(gl, 10000);//5
        gl.glTranslatef(slotWidth, 0, 0);
        drawChip(gl, 50000);//6
        gl.glTranslatef(-(slotWidth/2f)-(5f*slotWidth),-((rowHeight/2f)+originY),0);
    }

    /**
     * Draws around the current origin, which the caller places at the chip centre; amounts of zero
     * or less draw nothing. Every translation made here is undone before returning.
     */
    public void drawAmount(GL10 gl, int amount) {
        if (amount > 0) {
            chipTexture.bind();
            if (isChipValue(amount)) {
                drawChip(gl, amount);
            } else {
                // Any cents remainder is shown as ".5", whatever the cents are; e.g. 1250 cents
                // shows "12.5" on the 4-cell display.
                boolean hasCents = (amount % 100) != 0;
                drawChip(gl, -69);//cash chip
                if (hasCents) {

                    // The display is chosen so the string fills it: e.g. 750 cents gives "7.5" on
                    // 3 cells, and without cents anything under 10000 is at most two digits on 2
                    // cells.
                    if (amount < 1000) {
                        activeDigit = 1;

                        // The 3-cell display is moved right by half a cell here and moved back at
                        // the end of the method.
                        gl.glTranslatef(digits[activeDigit].segmentWidth / 2f, 0, 0);
                    } else if (amount < 10000) {
                        activeDigit = 2;
                    } else if (amount < 100000) {
                        activeDigit = 3;
                    } else {
                        activeDigit = 4;
                    }
                    digits[activeDigit].setValueWithHalf((amount / 100), true);
                } else {
                    if (amount < 10000) {
                        activeDigit = 0;
                    } else if (amount < 100000) {
                        activeDigit = 1;
                    } else if (amount < 1000000) {
                        activeDigit = 2;
                    } else {
                        activeDigit = 3;
                    }
                    digits[activeDigit].setValue((amount / 100));
                }
                // The box is moved down and left by chipSize/4, which centres the half-chip box on
                // the chip; a value under 10 moves a further chipSize/8 left, and both moves are
                // reversed after drawing.
                int val = digits[activeDigit].getValue();
                float heightHalved = chipSize * 0.5f;
                float heightQuartered = heightHalved / 2.0f;
                gl.glTranslatef(-heightQuartered, -heightQuartered, 0.0f);
                if (val < 10) {
                    gl.glTranslatef(-heightHalved / 4.0f, 0.0f, 0.0f);
                }
                digits[activeDigit].draw(gl);
                if (val < 10) {
                    gl.glTranslatef(heightHalved / 4.0f, 0.0f, 0.0f);
                }
                gl.glTranslatef(heightQuartered, heightQuartered, 0.0f);

                if (hasCents && activeDigit == 1) {
                    gl.glTranslatef(-digits[activeDigit].segmentWidth / 2f, 0, 0);

                }
            }
        }

    }
    
    /**
     * A touch counts only when y is in (originY, originY+rowHeight]; the first slot whose right
     * edge is past x wins, so an x beyond the sixth slot is not handled and keeps the old
     * selection.
     */
    public boolean selectAt(float x, float y){
        boolean handled=false;
        if(y>originY && y<=originY+rowHeight){
            for(int i=0;i<6;i++){
                if(x<(i+1)*slotWidth){
                    selectedSlot=i;
                    handled=true;
                    break;
                }
            }
        }
        return handled;
    }

    public boolean isLoaded() {
        // True when the digit texture (checked through digits[0]) and the chip texture are both
        // loaded.
        return countLoadedTextures()==2;
    }

    public int countLoadedTextures() {
        int ret=0;
        if(digits[0].isTextureReady()){
            ret++;
        }
        if(chipTexture.loaded){
            ret++;
        }
        return ret;
    }

    private void drawChip( GL10 gl , int cents) {
        setTextOffset(cents);
        chipShape.draw(gl);
        chipShape.translateTexCoords(-textOffset.x, -textOffset.y);
    }

    public float getRowHeight(){
        return rowHeight;
    }

    public int getSelectedValue(){
        int ret=0;
        switch(selectedSlot){
            case 0:
                ret=100;
                break;
            case 1:
                ret=500;
                break;
            case 2:
                ret=1000;
                break;
            case 3:
                ret=5000;
                break;
            case 4:
                ret=10000;
                break;
            case 5:
                ret=50000;
                break;
        }
        return ret;
    }

    public float getChipSize(){
        return chipSize;
    }

    public float getSelectedCenterX() {
        // Slot centre plus one unit, e.g. slotWidth 180 and slot 2 give 90 + 1 + 360 = 451.
        return (slotWidth/2f)+1.0f+(selectedSlot*slotWidth);
    }

    public float getCenterY(){
        return originY+rowHeight/2f;
    }
}
