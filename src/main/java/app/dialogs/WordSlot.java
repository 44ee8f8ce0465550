/*
 * Mutable record of one word placed on a grid: where it starts, its direction, text, hint, score,
 * position, length and solved flag, with helpers to copy or clear it.
 */
package app.dialogs;

public class WordSlot {

   public int row = 0;
   public int column = 0;
   public int direction = 0;
   public String word = "";
   public String hint = "";
   public int score = 0;
   public int position = 0;
   public int length = 0;
   public boolean solved = false;

   //--------------------------------
   public WordSlot() {
      reset();
   }

   //--------------------------------
   public void copyFrom(WordSlot srcSlot) {
      // Copies all nine fields from a non-null source; the two slots are independent afterwards,
      // since strings are immutable.
      this.row = srcSlot.row;
      this.column = srcSlot.column;
      this.direction = srcSlot.direction;
      this.word = srcSlot.word;
      this.hint = srcSlot.hint;
      this.score = srcSlot.score;
      this.position = srcSlot.position;
      this.length = srcSlot.length;
      this.solved = srcSlot.solved;
   }

   //--------------------------------
   public void reset() {
      row = 0;
      column = 0;
      direction = 0;
      word = "";
      hint = "";
      score = 0;
      position = 0;
      length = 0;
      solved = false;
   }


}
