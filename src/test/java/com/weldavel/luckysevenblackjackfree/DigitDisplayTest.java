/*
 * Reads DigitDisplay's texture coordinates back into characters to check how values fill its
 * cells. Values are right-aligned, a half adds ".5", unused cells on the left show the blank
 * glyph, and a value too long to fit shows all nines.
 */
package com.weldavel.luckysevenblackjackfree;

import org.junit.Test;

import java.nio.FloatBuffer;

import static org.junit.Assert.assertEquals;

public class DigitDisplayTest {
    /** The glyph grid: four columns of 0.25, rows of 0.328125; row 2 is 8, 9, '.', blank. */
    private static final String GLYPHS = "0123456789._";

    /**
     * Each cell holds 8 floats, four (u, v) corners. Corner 0 gives the glyph's lower left, and
     * the floats at offsets 4 and 5 must be one glyph cell up and to the right. The glyph is row ×
     * 4 + column; for example, u = 0.25 and v = 0.65625 give row 2, column 1, which is '9'.
     */
    private static String shown(DigitDisplay display, int cells) {
        FloatBuffer coords = TestSupport.field(display, "texCoordBuffer");
        StringBuilder text = new StringBuilder();
        for (int cell = 0; cell < cells; cell++) {
            float u = coords.get(cell * 8);
            float v = coords.get(cell * 8 + 1);
            assertEquals(u + 0.25f, coords.get(cell * 8 + 4), 1e-6f);
            assertEquals(v + 0.328125f, coords.get(cell * 8 + 5), 1e-6f);
            text.append(GLYPHS.charAt(Math.round(v / 0.328125f) * 4 + Math.round(u / 0.25f)));
        }
        return text.toString();
    }

    private static DigitDisplay display(int cells) {
        DigitDisplay display = new DigitDisplay(new TextureManager(null, null), cells);
        display.layout(cells * 10, 10, 0);
        return display;
    }

    @Test
    public void valuesAreRightAlignedWithAHalfAndTooLongShowsNines() {
        DigitDisplay three = display(3);
        three.setValue(42);
        assertEquals("_42", shown(three, 3));
        three.setValue(907);
        assertEquals("907", shown(three, 3));
        three.setValueWithHalf(2, true);
        assertEquals("2.5", shown(three, 3));
        // getValue gives only the whole part, 2, without the half.
        assertEquals(2, three.getValue());
        three.setValueWithHalf(12, true);                 // "12.5" needs four cells
        assertEquals("999", shown(three, 3));

        DigitDisplay six = display(6);
        six.setValueWithHalf(3816, true);
        // "3816.5" takes exactly six cells, so it shows in full.
        assertEquals("3816.5", shown(six, 6));
    }
}
