package app.dialogs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class WordSlotList {

    public boolean changed = false;

    public ArrayList<WordSlot> slots = new ArrayList<WordSlot>();

    //--------------------------------
    public void copyFrom(WordSlotList srcList) {
        // Builds new WordSlot objects, so later edits to either list's slots do not reach the
        // other. The changed flag is not copied.
        slots.clear();
        int count = srcList.slots.size();
        for (int i=0; i<count; i++) {
            WordSlot slot = new WordSlot();
            slot.copyFrom( srcList.slots.get(i) );
            this.slots.add(slot);
        }
    }

    //--------------------------------
    public void sortSlots () {
        // sort "slots" in the list
        Collections.sort(slots, new Comparator<WordSlot>() {
            @Override
            public int compare(WordSlot slot1, WordSlot slot2) {
                // Rows 0 and -1 take the first branch. Rows 0 and 3 take the second branch.
                // Positive rows come first, ascending, then rows zero or below.
                int rval = 0;

                // both rows zero or below
                if ( (slot1.row <= 0) &&
                        (slot2.row <= 0) ) {
                    // unsolved slots come first
                    if ( (slot1.solved && !slot2.solved) ||
                            ( !slot1.solved && slot2.solved) ) {
                        if (slot1.solved)
                            rval = 1;
                        else  // slot2 solved
                            rval = -1;
                    } else { // both are solved, or both not solved
                        // Only equal rows are ranked by score. Different rows in this branch
                        // go ascending.
                        if (slot1.row == slot2.row) {
                            if (slot1.score == slot2.score) {
                                rval = 0;
                            } else {
                                if (slot1.score < slot2.score) {
                                    // higher score first
                                    rval = 1;
                                } else {
                                    rval = -1;
                                }
                            }
                        } else {
                            rval = (slot1.row > slot2.row) ? 1 : -1;
                        }
                    }
                } else {
                    // a row zero or below goes last, otherwise ascending by row
                    if (slot1.row <= 0) {
                        rval = 1;
                    } else if (slot2.row <= 0) {
                        rval = -1;
                    } else {
                        // Ascending: rows 2 and 5 put 2 first, and equal rows compare as 0.
                        if (slot1.row > slot2.row) {
                            rval = 1;
                        } else if (slot1.row < slot2.row) {
                            rval = -1;
                        }
                    }
                }

                return rval;
            }
        });

    }

    //-----------------------------
    public void clear() {
        changed = false;
        // slots is public and not final, so it may have been replaced with null.
        if (slots != null) {
            slots.clear();
        }
    }

}
