/*
 * Holds one board's id, name, score and list of word slots, plus a found value that findSlotValue
 * fills from the slots.
 */
package app.dialogs;

import java.util.ArrayList;

public class Board {
    public int id;
    public String name;
    public ArrayList<WordSlot> slots = new ArrayList<WordSlot>();
    public boolean complete = false;
    public int score = 0;
    public int foundValue = 0;

    public Board() {
        reset();
    }

    public void copyFrom(Board srcBoard) {
        // Resetting first means a null source leaves an empty board. addAll copies slot
        // references, so both boards then share the same WordSlot objects.
        this.reset();
        if (srcBoard != null) {
            id = srcBoard.id;
            name = srcBoard.name;
            complete = srcBoard.complete;
            score = srcBoard.score;
            foundValue = srcBoard.foundValue;
            if (srcBoard.slots != null) {
                this.slots.addAll(srcBoard.slots);
            }
        }
    }

    // takes the row of the first slot with the given direction, else 0
    public void findSlotValue(int direction) {
        // With slots of directions 2 and 1, asking for direction 1 takes the row of the second
        // slot.
        foundValue = 0;
        for (int i=0; i<this.slots.size(); i++) {
            if (this.slots.get(i).direction == direction) {
                this.foundValue = this.slots.get(i).row;
                break;
            }
        }
    }

    public void reset() {
        id = 0;
        name = "";
        slots.clear();
        complete = false;
        score = 0;
        foundValue = 0;
    }
}
