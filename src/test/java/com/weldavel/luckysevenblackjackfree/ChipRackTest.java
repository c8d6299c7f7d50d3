/*
 * Checks ChipRack's hit test on its row of six chip slots and the chip value that each slot
 * selects.
 */
package com.weldavel.luckysevenblackjackfree;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ChipRackTest {

    @Test
    public void aTouchInTheRowSelectsItsSlotAndTheSlotGivesItsChipValue() {
        ChipRack rack = new ChipRack(new TextureManager(null, null));
        rack.layout(480, 88, 10);                         // six 80-wide slots, rows 10..98
        int[] values = {100, 500, 1000, 5000, 10000, 50000};
        for (int slot = 0; slot < 6; slot++) {
            // x = slot * 80 + 79 is the last column of each slot and y = 98 is the top edge. For
            // example, slot 2 is hit at (239, 98), so both upper edges count as inside.
            assertTrue(rack.selectAt(slot * 80 + 79, 98));
            assertEquals(values[slot], rack.getSelectedValue());
        }
        assertFalse(rack.selectAt(200, 10));              // below the row
        assertFalse(rack.selectAt(200, 99));              // above it
        assertFalse(rack.selectAt(480, 50));              // past the sixth slot
        // Missed touches leave the last selection, the sixth slot's 50000, in place.
        assertEquals(50000, rack.getSelectedValue());
    }
}
